/*
 * Shows the message screen: it sets up a head bar titled "消息" with a visible back item and hidden
 * right item, then fills layout_content with a MessageFragment. The fragment receives the current
 * user's name from MyApplication under the "name" argument key.
 */
package com.example.risenstapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.fragment.MessageFragment;
import com.example.risenstapp.view.HeadBar;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    HeadBar headbar;
    LinearLayout layout_content;
    MessageFragment mf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        headbar= (HeadBar) findViewById(R.id.headbar);
        layout_content= (LinearLayout) findViewById(R.id.layout_content);
        headbar.setTitle("消息");
        headbar.setHeadBarOnclick(this);
        headbar.setBackIsHide(false);
        headbar.setRightIsHide(true);
        // Only configuration code 10036 gets the red header with a white back icon, back text and
        // title; other codes keep the head bar's default look.
        if (MyApplication.CONFIGCODE==10036) {
            headbar.setBackground(getResources().getColor(R.color.red01));
            headbar.setLeftText("返回",R.mipmap.bg_white_back);
            headbar.setTitleTextColor(Color.WHITE);
            headbar.setLeftTextColor(Color.WHITE);
        }
        mf=new MessageFragment();
        Bundle b=new Bundle();
        b.putString("name", MyApplication.getName());
        mf.setArguments(b);
        // replace, rather than add, leaves only this fragment in layout_content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_content,mf)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // The back view finishes the screen first; the base class still gets the click afterwards.
        if (v.getId()==R.id.tvBack){
            finish();
        }
        super.onClick(v);
    }
}
