package com.example.risenstapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 本地图片预览ViewPager的适配器，页面就是传入的ImageView列表；
 * 列表删除图片后 notifyDataSetChanged 会重建全部页面
 */
public class ShowImagesAdapter extends PagerAdapter {
    private final ArrayList<ImageView> imageViews;

    public ShowImagesAdapter(ArrayList<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews.get(position);
        // The given ImageView itself is added, so it must have no parent. destroyItem removes it
        // again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page after a change, so deleted
        // images disappear and later pages move up.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
