/*
 * Starts a WeChat Pay request through the WeChat open SDK. pay(params) first checks that the
 * WeChat client is installed, and shows a toast if it is not. Otherwise genPayReq copies the
 * server-issued order fields into one reused PayReq, and sendPayReq passes that request to the
 * IWXAPI built in the constructor. pay(url) only sends a string request, logs the response and
 * closes the shared StringRequestUtil dialog.
 */
package com.example.risenstapp.wxapi;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.model.WeiXinParamsBean;
import com.example.risenstapp.util.StringRequestUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayApi {

    /**
     * 微信支付API
     *
     */
    private Context context;
    private IWXAPI api;
    /**
     * Created once and reused; each genPayReq call overwrites all seven fields before sending.
     */
    private PayReq request;

    public WxPayApi(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, MyApplication.WEI_XIN_APP_ID);
        request = new PayReq();
    }

    /**
     * 生成支付参数
     */
    private void genPayReq(WeiXinParamsBean.ParamsBean params) {
        request.appId = MyApplication.WEI_XIN_APP_ID;
        request.partnerId = params.partnerid;
        request.prepayId = params.prepayid;
        // Fixed package value that the WeChat SDK expects for app payments, unlike the other
        // fields, which come from the server response.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = params.noncestr;
        request.timeStamp = params.timestamp;
        request.sign = params.sign;
        sendPayReq();
    }
    /**
     * 调用微信支付
     */
    private void sendPayReq() {

        api.sendReq(request);
    }

    /**
     * 微信支付请求方法
     */
    public void pay(String url) {

        new StringRequestUtil(context, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("aa", response);

                // The dialog is a static field shared through StringRequestUtil, so it may be null
                // here.
                if(StringRequestUtil.dialog!=null) {
                    StringRequestUtil.dialog.dismiss();
                }
            }
        });
    }

    public void pay(WeiXinParamsBean.ParamsBean params) {
        //判断微信客户端是否安装
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信客服端", Toast.LENGTH_SHORT).show();
        } else {
            genPayReq(params);
        }
    }
}
