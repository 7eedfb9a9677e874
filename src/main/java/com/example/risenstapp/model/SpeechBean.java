package com.example.risenstapp.model;

import java.util.List;

/**
 * 讯飞听写结果（json）：sn 为结果序号，ws 为分词，每个分词的 cw 为候选词，w 为文字
 */
public class SpeechBean {

  private int sn;
  /**
   * There are no setters, so all values come from the parsed result json.
   */
  private List<WsBean> ws;

  public int getSn() {
    return sn;
  }

  public List<WsBean> getWs() {
    return ws;
  }

  public static class WsBean {
    private List<CwBean> cw;

    public List<CwBean> getCw() {
      return cw;
    }
  }

  public static class CwBean {
    private String w;

    public String getW() {
      return w;
    }
  }
}
