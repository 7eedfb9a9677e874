package com.example.risenstapp.model;

/**
 * 微信支付下单接口的返回结果，params 是调起微信支付所需的参数
 */
public class WeiXinParamsBean {

  public ParamsBean params;

  public static class ParamsBean {
    /**
     * Public fields named as in the returned json.
     */
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
  }
}
