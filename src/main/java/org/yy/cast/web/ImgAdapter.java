/*
 * Feeds a ViewPager one page per image URL. Each page is inflated from a layout, tagged with its
 * position, and has its PhotoView filled by Glide. The page view itself is the pager's key object,
 * which isViewFromObject and destroyItem rely on.
 */
package org.yy.cast.web;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.yy.cast.tv.R;

import uk.co.senab.photoview.PhotoView;

import com.bumptech.glide.Glide;
import unnamed.Logger;

public class ImgAdapter extends PagerAdapter {

    public ArrayList<String> images;

    /** Instantiates a new Img adapter.
     *
     * @param images the images
     */
    public ImgAdapter(ArrayList<String> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return images != null ? images.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The identity check works because instantiateItem returns the page view itself as its
        // key.
        return view == o;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View photoView = View.inflate(container.getContext(), R.layout.item_image_browser, null);
        // tag the page with its position so the current page can be found
        photoView.setTag(position);
        PhotoView imageView = photoView.findViewById(R.id.show_webimage_imageview);
        
        String item = images.get(position); 

        Logger.d("instantiateItem " + item);
        // Glide loads the URL asynchronously into the PhotoView, so the page is added to the
        // container before the image arrives.
        Glide.with(imageView.getContext()).load(item).into(imageView);

        //这里必须将photoView添加进Container
        container.addView(photoView);

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        // The key object is the view added in instantiateItem, so removing it undoes that add.
        container.removeView((View) o);
    }
}
