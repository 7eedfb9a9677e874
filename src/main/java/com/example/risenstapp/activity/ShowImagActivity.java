/*
 * Shows a swipeable full-screen gallery of the local image files passed in the launching intent
 * and lets the user delete the picture on screen. onCreate runs initView, initData and initAdapter
 * in that order, because the ImageViews must exist before the adapter is built and the pager needs
 * its adapter before the start page is selected. The scroll listener keeps mCurPos and the counter
 * text current. The delete button removes the view at mCurPos and reports that index to the
 * PictureDeal registered through setPictureListener.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.ShowImagesAdapter;
import com.example.risenstapp.view.CustomXmlListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 显示本地大图的Activity
 * 
 */
public class ShowImagActivity extends BaseActivity implements View.OnClickListener{
	private TextView mShowimageText;
	private ArrayList<ImageView> mImageViews;
	private ViewPager mVpLoadImg;
	private int pagerNumber;
	private TextView tvBack;
	/**
	 * Static so a caller can register it with setPictureListener before starting this activity.
	 */
	private static PictureDeal pictureDeal;//文件删除接口
	private ImageView ivDelete;
	private ShowImagesAdapter shwoImagesAdapter;
	/**
	 * Index of the page the pager last reported while scrolling; the delete button removes this
	 * position.
	 */
	private int mCurPos=0;
	private ArrayList<String> mVenuePic;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_ima);
		initView();
		initData();
		initAdapter();
		// For example, a start index of 2 with five paths shows "3/5".
		mShowimageText.setText(pagerNumber + 1 + "/" + mVenuePic.size());//从哪张图片开始加载
		mVpLoadImg.setCurrentItem(pagerNumber);//设置当前展示的图片
		setListener();
	}

	private void initView() {
		mVpLoadImg = (ViewPager) findViewById(R.id.vp_load_img);
		mShowimageText = (TextView) findViewById(R.id.showimage_text);
		tvBack = (TextView) findViewById(R.id.tv_back);
		ivDelete = (ImageView) findViewById(R.id.iv_delete);
		mImageViews = new ArrayList<ImageView>();
		tvBack.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
	}
	private void initData() {
		pagerNumber=getIntent().getIntExtra("curPage",0);
		mVenuePic=getIntent().getStringArrayListExtra("pictureList");
		for (String pathSd : mVenuePic) {
			ImageView imageView=new ImageView(ShowImagActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);	
			ImageLoader.getInstance().displayImage("file://"+pathSd, imageView);
			mImageViews.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();					
				}
			});
		}
	}
	private void initAdapter() {
		shwoImagesAdapter = new ShowImagesAdapter(mImageViews);
		mVpLoadImg.setAdapter(shwoImagesAdapter);
	}
	private void setListener() {
		mVpLoadImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int returnPos, float positionOffset, int positionOffsetPixels) {
				mCurPos=returnPos;
				mShowimageText.setText(returnPos + 1 + "/" + mImageViews.size());
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {	
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tv_back){
			finish();			
		}else if(v.getId()==R.id.iv_delete){

			// Deletion goes ahead only while one of these two static checks is true; otherwise a
			// toast asks the user to wait until the upload finishes.
			if (ReportEvaluationActivity.isDelete() || CustomXmlListView.isDelete()) {
				mImageViews.remove(mCurPos);
				if(pictureDeal!=null){	
					// The listener gets the same index that was just removed from mImageViews, so
					// the caller can drop the matching file from its own list.
					pictureDeal.deletePicture(mCurPos);
					if (mImageViews.size()==0) {//长度=0说明删完了，关闭该activity
						finish();		
					}
				}
				shwoImagesAdapter.notifyDataSetChanged();
			}else {
				toast("文件正在执行上传操作,请稍候再删除...");
			}
			
			
		}
	}
	public static void setPictureListener(PictureDeal listener) {
		pictureDeal=listener;
	}
	
	/**
	 * 图片删除接口
	 *
	 */
	public interface PictureDeal {
		public void deletePicture(int position);
	}

}
