package com.garvira.sportal.entry;

/**
 * 不带数据的响应，只有错误码、错误信息和原始JSON。
 */
public class SPMsgRspEmpty extends SPMsgRsp<Object> {
}
