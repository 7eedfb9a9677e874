package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.TCApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片网格（MyGridView）的适配器：按URL显示方形缩略图，urls为null时没有图片
 */
public class ImageViewAdapter extends BaseAdapter {
    private final Context context;
    private final String[] urls;

    public ImageViewAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.length;
    }

    @Override
    public Object getItem(int position) {
        // urls must not be null here. getCount is 0 in that case, so the grid never asks for an
        // item.
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A new cell gets the column width as its height, which makes it square. Recycled
            // cells keep the height they were given.
            int size = ((GridView) parent).getColumnWidth();
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        }
        ImageLoader.getInstance().displayImage(urls[position], imageView, TCApplication.options);
        return imageView;
    }
}
