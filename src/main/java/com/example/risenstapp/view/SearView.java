/*
 * Shows a search box whose tap opens SearchActivity and passes the box's current text under the
 * extra key type.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.SearchActivity;

public class SearView extends RelativeLayout implements View.OnClickListener {
    TextView tvSearchTitle;
    RelativeLayout rlSearch;
    View view;
    Context mContext;

    public SearView(Context context) {
        super(context);
        initView(context);

    }

    public SearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchTitle);
        String tetSTitle = a.getString(R.styleable.SearchTitle_textSearchTitle);
        initView(context);
        // The attribute value becomes the hint and not the text, so onClick does not send it.
        tvSearchTitle.setHint(tetSTitle);

    }

    public SearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        // Inflating with this as root attaches the layout directly, so view is this layout itself.
        view = LayoutInflater.from(context).inflate(R.layout.view_search, this);
        tvSearchTitle = view.findViewById(R.id.tvSearchTitle);
        rlSearch = view.findViewById(R.id.rlSearch);
        // Only rlSearch is clickable, and this class is its listener.
        rlSearch.setOnClickListener(this);
    }

    public void setTitle(String str) {
        tvSearchTitle.setText(str);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, SearchActivity.class);
        // getText ignores the hint, so when only a hint is set the extra is an empty string.
        intent.putExtra("type", tvSearchTitle.getText().toString());
        mContext.startActivity(intent);

    }
}
