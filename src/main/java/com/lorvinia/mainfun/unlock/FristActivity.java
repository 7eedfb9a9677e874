/*
 * Shows the frist_activity layout; clicking the replse view calls ShareUtils.setIsLock with false
 * for this activity, then finish() closes the screen.
 */
package com.lorvinia.mainfun.unlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.risen.tclibrary.R;

public class FristActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frist_activity);
		findViewById(R.id.replse).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ShareUtils.setIsLock(FristActivity.this, false);
				finish();
			}
			
		});
	}
}
