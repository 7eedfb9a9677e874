package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带下拉刷新头部的ListView，用法与XListView相同（监听接口为其中的IXListViewListener）
 */
public class XHeaderListView extends XListView {

    /**
     * Adds nothing of its own and behaves exactly like XListView.
     */
    public XHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
