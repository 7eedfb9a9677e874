package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.TCApplication;
import com.example.risenstapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 图片浏览ViewPager的适配器：每页按URL加载一张图片，加载时显示进度圈
 */
public class SamplePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> urls;

    public SamplePagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added once below, and the same view is
        // returned as the page key.
        View page = LayoutInflater.from(context).inflate(R.layout.pager_image, container, false);
        ImageView imageView = (ImageView) page.findViewById(R.id.pager_image);
        final View progress = page.findViewById(R.id.pager_progress);
        ImageLoader.getInstance().displayImage(urls.get(position), imageView, TCApplication.options,
                new SimpleImageLoadingListener() {
                    // The progress circle is hidden on both success and failure, so a broken image
                    // does not leave it spinning.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progress.setVisibility(View.GONE);
                    }
                });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key, so comparing identity is enough.
        return view == object;
    }
}
