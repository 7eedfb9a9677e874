/*
 * Shows the meeting screen by placing a MeetingFragment, built from the "model" intent extra with
 * the flag true, inside llMeetingContent.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.example.risenstapp.R;
import com.example.risenstapp.fragment.MeetingFragment;

/**
 * 功能描述:会议界面
 */

public class MeetingActivity extends BaseActivity {

    LinearLayout llMeetingContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        llMeetingContent=(LinearLayout)findViewById(R.id.llMeetingContent);
        // commitAllowingStateLoss lets the transaction go through even if the activity state was
        // already saved.
        getSupportFragmentManager().beginTransaction().add(R.id.llMeetingContent,
                MeetingFragment.newInstance(getIntent().getStringExtra("model"), true)).commitAllowingStateLoss();
    }
}
