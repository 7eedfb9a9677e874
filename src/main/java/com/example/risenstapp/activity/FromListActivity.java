package com.example.risenstapp.activity;

import android.os.Bundle;

import com.example.risenstapp.fragment.TabListFragment;

/**
 * 列表页面(LT_STR_001 一级二级列表，TAB_LT_STR 底部功能栏列表)
 * 列表、分页、搜索和点击事件由TabListFragment完成(它的布局即activity_fromlist)，这里带上标题栏显示
 */
public class FromListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fills the window content, so no layout is set here. commitAllowingStateLoss
        // does not throw if state has already been saved.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                TabListFragment.newInstance(getIntent().getStringExtra("model"), true)).commitAllowingStateLoss();
    }
}
