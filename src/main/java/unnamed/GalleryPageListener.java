/*
 * Keeps the gallery's page counter in step with the ViewPager, showing the one-based page over the
 * size of the activity's image list.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import org.yy.cast.web.GalleryActivity;

/**
 * 相册页面切换监听
 */
public class GalleryPageListener implements ViewPager.OnPageChangeListener {

    public final GalleryActivity activity;

    public GalleryPageListener(GalleryActivity activity) {
        this.activity = activity;
    }

    // 不能少
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // 不能少
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With five images, page 0 shows "1/5".
        activity.pageIndicator.setText((position + 1) + "/" + activity.imageList.size());
    }

}
