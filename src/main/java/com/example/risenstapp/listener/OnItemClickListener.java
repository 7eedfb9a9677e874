package com.example.risenstapp.listener;

import android.view.View;

/**
 * 点击事件的监听回调
 */
public interface OnItemClickListener<T> {

  /**
   * 子项点击
   *
   * @param view   点击的view
   * @param tag  查看的类型
   * @param position   查看的条目
   */
  void onItemClick(View view, int tag, T position);

}
