/*
 * A header bar that inflates a fixed layout into itself and exposes that layout's back, refresh,
 * right-image and send buttons and its title text. The constructor inflates the layout and then
 * runs initWidget, so every widget field is set before any getter, setter or
 * setWidgetClickListener is called.
 */
package com.lorvinia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.risen.tclibrary.R;

public class TCHeadBar extends RelativeLayout {
	private ImageButton btnBack;
	private ImageButton btnResh;
	private ImageButton imgRight;
	private TextView tvTitle;
	private Button btnSend;
	
	public TCHeadBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout root's own layout parameters are not applied;
		// addView then gives it default ones.
		view = layoutInflater.inflate(R.layout.view_headbar1, null);
		addView(view);
		
		initWidget();
	}
	
	public void initWidget()
	{
		btnBack=(ImageButton)view.findViewById(R.id.Btn_Back06);
		btnResh=(ImageButton)view.findViewById(R.id.Btn_Backshuaxin);
		imgRight=(ImageButton)view.findViewById(R.id.ib_right);
		tvTitle=(TextView)view.findViewById(R.id.tv_Title);
		btnSend = (Button)view.findViewById(R.id.btnSend);
	}
	
	public Button getBtnSend() {
		return btnSend;
	}

	/**
	 * Only swaps the stored reference; the button shown in the bar stays in place, and a later
	 * setWidgetClickListener attaches to whichever button is stored.
	 */
	public void setBtnSend(Button b) {
		this.btnSend = b;
	}


	public ImageButton getBtnResh() {
		return btnResh;
	}

	public void setBtnResh(ImageButton btnResh) {
		this.btnResh = btnResh;
	}

	public ImageButton getBtnBack() {
		return btnBack;
	}
	
	public void setBtnBack(ImageButton btnBack) {
		this.btnBack = btnBack;
	}


	public ImageButton getImgRight() {
		return imgRight;
	}
	public String getTitle(){
		return tvTitle.getText().toString();
	}
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	public void setRightImg(int id){
		imgRight.setBackgroundResource(id);
	}
	
	public void setHeadBarBackground(int color)
	{
		view.setBackgroundColor(color);
	}
	
	
	/**
	 * One listener serves all four buttons, so it has to tell them apart by the clicked view.
	 */
	public void setWidgetClickListener( OnClickListener clickListener )
	{
		btnBack.setOnClickListener( clickListener );
		btnResh.setOnClickListener(clickListener);
		imgRight.setOnClickListener(clickListener);
		btnSend.setOnClickListener(clickListener);
	}
	
	private View view;
}
