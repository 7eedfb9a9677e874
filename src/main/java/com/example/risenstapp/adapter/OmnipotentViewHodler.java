package com.example.risenstapp.adapter;

import android.view.View;

import com.lorvinia.mainfun.msg.adapter.AllpowerfuViewHodler;

/**
 * OmnipotentAdapter 的行缓存（即 AllpowerfuViewHodler）：按id缓存行里查找过的View
 */
public class OmnipotentViewHodler extends AllpowerfuViewHodler {

    /**
     * Package-private, so only adapters in this package create it.
     */
    OmnipotentViewHodler(View convertView) {
        super(convertView);
    }
}
