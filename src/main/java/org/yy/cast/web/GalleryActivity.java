/*
 * Shows a list of image URLs, passed in the launching intent, as swipeable zoomable pages. start
 * packs the list and a starting position into the intent, and onCreate unpacks them into an
 * ImgAdapter on the ViewPager. Key handling lets a remote control swipe with left/right and zoom
 * the visible page with up/down. getCurrentPhotoView finds the visible page through the position
 * tag that ImgAdapter puts on each page.
 */
package org.yy.cast.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.yy.cast.base.BaseActivity;
import org.yy.cast.tv.R;

import uk.co.senab.photoview.PhotoView;

import unnamed.AnalyticsTracker;
import unnamed.GalleryPageListener;

/**
 * 使用PhotoView实现图片的缩放，使用ViewPager左右切换图片
 */
public class GalleryActivity extends BaseActivity {
    public ViewPager viewPager;
    public ArrayList<String> imageList;
    public int index;
    public TextView pageIndicator;

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only key-down events are handled here; key-up events and unhandled keys go to the
        // default dispatch at the end.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The result of arrowScroll decides whether the event counts as consumed.
                    return viewPager.arrowScroll(View.FOCUS_LEFT);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return viewPager.arrowScroll(View.FOCUS_RIGHT);
                case KeyEvent.KEYCODE_DPAD_UP:
                    PhotoView photoView = getCurrentPhotoView();
                    if (photoView != null) {
                        // Doubles the current zoom, e.g. 1.0 becomes 2.0; if no page view is found
                        // nothing changes, but the key is still consumed.
                        photoView.setScale(photoView.getScale() * 2);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    PhotoView photoView2 = getCurrentPhotoView();
                    if (photoView2 != null) {
                        // Halves the zoom, the reverse of the up key, e.g. 2.0 goes back to 1.0.
                        photoView2.setScale(photoView2.getScale() / 2);
                    }
                    return true;
                default:
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        viewPager = findViewById(R.id.viewpager);
        pageIndicator = findViewById(R.id.tv_page);
        // The starting page defaults to 0 when the caller gave no index.
        index = getIntent().getIntExtra("index", 0);
        imageList = getIntent().getStringArrayListExtra("image_list");
        // The listener is attached before setCurrentItem, so a jump to a nonzero start page is
        // reported to it.
        viewPager.addOnPageChangeListener(new GalleryPageListener(this));
        viewPager.setAdapter(new ImgAdapter(imageList));
        viewPager.setCurrentItem(index);
        // The indicator is one-based, e.g. index 2 of five images shows 3/5.
        pageIndicator.setText((index + 1) + "/" + imageList.size());
        AnalyticsTracker.getInstance().trackPicGallery();
    }

    /**
     * Start.
     *
     * @param context   the context
     * @param index     the position
     * @param imageList the image list
     */
    public static void start(Context context, int index, ArrayList<String> imageList) {
        // The extra keys here must match the ones onCreate reads.
        Intent intent = new Intent();
        intent.putExtra("index", index);
        intent.putStringArrayListExtra("image_list", imageList);
        intent.setClass(context, GalleryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Gets current photo view.
     *
     * @return the current photo view
     */
    public final PhotoView getCurrentPhotoView() {
        // pages are tagged with their position by the adapter
        View currentView = viewPager.findViewWithTag(viewPager.getCurrentItem());
        // Null when no attached page carries the current position's tag; the key handlers check
        // for this.
        if (currentView != null) {
            PhotoView photoView = currentView.findViewById(R.id.show_webimage_imageview);
            return photoView;
        }
        return null;
    }
}
