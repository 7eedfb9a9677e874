/*
 * Loads the URL from the intent into a WebView below the app's header bar. The bar takes its
 * content from HomePageActivity.model, and a "title" extra replaces its title and left button.
 * Page navigations are intercepted: tel-style links open the dialer, links containing "onclick" go
 * to the app's action handler, and a TagUtils script is loaded after every page finishes. HTML5
 * full-screen video is moved into mVideoContainer while the WebView and header are hidden, and the
 * screen orientation flips on entering and leaving. Page script can also flip the orientation
 * through the "onClick" JavaScript object.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;

import com.example.risenstapp.util.TagUtils;
import com.example.risenstapp.view.HeadBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{

    private WebView webview;
    private IndexDictionaries dictionaries;
    private FrameLayout mVideoContainer;
    /**
     * Set only after WebView.onPause has actually run, so onResume resumes the WebView only after
     * a matching pause.
     */
    private boolean isOnPause = false;
    /**
     * Callback from the full-screen video view, kept so onHideCustomView can tell the WebView the
     * view was closed.
     */
    private WebChromeClient.CustomViewCallback mCallBack;
    private HeadBar headBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		webview = (WebView) findViewById(R.id.webview);
		headBar = (HeadBar) findViewById(R.id.headBar);
		mVideoContainer = (FrameLayout) findViewById(R.id.videoContainer);
		dictionaries = new IndexDictionaries();
		if(HomePageActivity.model != null){
			// The header changes below are made on the object returned by clone(), not on
			// HomePageActivity.model itself.
			ConfigModel configModel = (ConfigModel) HomePageActivity.model.clone();
			if(getIntent().hasExtra("title")){
				// Each nested class is an inner class, so every level needs an instance of the
				// level above it.
				ConfigModel.ViewDesign.Top.LeftButton leftButton = new ConfigModel().new ViewDesign().new Top().new LeftButton();
				// Config code 10035 gets an icon-only back button; every other config gets the
				// "返回" caption.
				if(MyApplication.CONFIGCODE == 10035){
					leftButton.caption = "";
					leftButton.iconUrl = "icon_white_back";
				}else{
					leftButton.caption = "返回";
				}
				leftButton.onClick = "return()";
				configModel.viewDesign.top.leftButton = leftButton;
				configModel.viewDesign.top.title = getIntent().getStringExtra("title");
			}
			headBar.setTopInfo(configModel.viewDesign.top);
			// The right header button is always hidden on this screen.
			headBar.setRightIsHide(true);
		}
        
        headBar.setHeadBarOnclick(this);
        initWebView();
        
        String url = getIntent().getStringExtra("url");
        Log.e("WebViewActivity", url);
    	webview.loadUrl(url);
	}
	
	@SuppressLint("NewApi")
	private void initWebView() {
		webview.getSettings().setDomStorageEnabled(true);  
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);  
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  
        webview.getSettings().setAllowFileAccess(true);  
        webview.getSettings().setDefaultTextEncodingName("UTF-8");  
        webview.getSettings().setAppCacheEnabled(true);
	    webview.getSettings().setJavaScriptEnabled(true);
	    webview.getSettings().setSupportZoom(true);
	    webview.getSettings().setBuiltInZoomControls(true);
	    webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setUseWideViewPort(true);//缩放至屏幕的大小
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setWebChromeClient(new CustomWebViewChromeClient());
		webview.setWebViewClient(new CustomWebClient());
		// Page JavaScript can reach JsObject under the name onClick, and only its
		// @JavascriptInterface method can be called.
		webview.addJavascriptInterface(new JsObject(), "onClick");
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvBack){
			// In landscape, back is treated as leaving the video: the page and header come back
			// and the container is emptied, but the orientation is left as it is. In portrait,
			// back closes the screen.
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				webview.setVisibility(View.VISIBLE);
				headBar.setVisibility(View.VISIBLE);
				mVideoContainer.removeAllViews();
				mVideoContainer.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isOnPause){
			webview.onResume();
			isOnPause = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// WebView.onPause is only called on Honeycomb and later, so isOnPause only turns true
		// there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			webview.onPause();
			isOnPause = true;
		}
	}
	 /*
	  *	横竖屏切换
	  */
	 private void fullScreen() {
		// Flips the orientation instead of forcing one, because the same method runs both when a
		// video opens and when it closes: portrait goes to landscape on show and back to portrait
		// on hide.
		int orient = getResources().getConfiguration().orientation;
		if(orient == Configuration.ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	 }

     private class CustomWebClient extends WebViewClient{

    	@Override
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		// After each finished page, the string TagUtils builds for that URL is loaded into the
    		// same view.
    		String js = TagUtils.getJs(url);
    		view.loadUrl(js);
    	}
    	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself; the dial and onclick
			// branches both do this.
			boolean b = true;
			if(url.contains("tada:tel")){
				// The number is everything after the last slash. For example "tada:tel/12345"
				// becomes "tel:12345", and ACTION_DIAL opens the dialer with it filled in but does
				// not place the call.
				String mobile = url.substring(url.lastIndexOf("/") + 1);
				Uri uri = Uri.parse("tel:" + mobile);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			} else if(url.contains("onclick")){
				try {
					// Decoding turns escapes such as "%28" back into "(" before the action string
					// is handed on. If decoding fails, the encoded URL is passed as it is.
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				actionUtil.setOnclick(url);
			} else {
				b = super.shouldOverrideUrlLoading(view, url);
			}
			return b;
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the page load for any certificate error; the rest of this method
			// only logs the error.
			handler.cancel(); // 拒绝无效证书
			Log.i("TEST", "error.toString()-------"+error.toString());
			Log.i("TEST", "error.getPrimaryError()-------"+error.getPrimaryError());
			Log.i("TEST", "error.getCertificate()-------"+error.getCertificate());
			SslCertificate sslCertificate = error.getCertificate();
			Log.i("TEST", "sslCertificate.toString()-------"+sslCertificate.toString());
			int a=error.getPrimaryError();
			switch (a) {
			case SslError.SSL_NOTYETVALID:
				// 0
				Log.i("TEST", "0-------cert is not yet valid");
				break;
			case SslError.SSL_EXPIRED:
				// 1
				Log.i("TEST", "1-------cert has expired");
				break;
			case SslError.SSL_IDMISMATCH:
				// 2
				Log.i("TEST", "2-------hostname dismatch");
				break;
			case SslError.SSL_UNTRUSTED:
				// 3
				Log.i("TEST", "3-------cert is not trusted");
				break;
			case SslError.SSL_DATE_INVALID:
				// 4
				Log.i("TEST", "4-------ssl date invalid");
				break;
			case SslError.SSL_INVALID:
				// 5
				Log.i("TEST", "5-------cert id invalid");
				break;
			}
		}
     }
     
     private class CustomWebViewChromeClient extends WebChromeClient{

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			fullScreen();
			webview.setVisibility(View.GONE);
			headBar.setVisibility(View.GONE);
			mVideoContainer.setVisibility(View.VISIBLE);
			mVideoContainer.addView(view);
			// Kept so that onHideCustomView can call onCustomViewHidden.
			mCallBack = callback;
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			fullScreen();
			if(mCallBack != null){
				mCallBack.onCustomViewHidden();
			}
			headBar.setVisibility(View.VISIBLE);
			webview.setVisibility(View.VISIBLE);
			mVideoContainer.removeAllViews();
			mVideoContainer.setVisibility(View.GONE);
			super.onHideCustomView();
		}
     }
     
     private class JsObject {
    	 
    	 @JavascriptInterface
 		 public void fullscreen(){
 			   fullScreen();
 		 }
     }
}
