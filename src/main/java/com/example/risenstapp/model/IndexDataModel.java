/*
 * Holds a response whose payload is spread over many optional lists. Some use the typed Data
 * entries, others carry rows as String-to-String maps, and navButtons reuses ConfigModel's bottom
 * menu button type. Status values such as success and recordcount are Strings.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class IndexDataModel {
  public String success;
  public String error;
  public String msg;
  public String recordcount;
  public List<Data> data;
  public List<Map<String,String>> newsList;
  public List<Map<String,String>> listData;
  public List<Map<String,String>> emList;
  public List<Data> buttonList;
  public List<Map<String,String>> contentList;
  public List<Data> topList;
  public List<Data> centerList;
  public List<Data> userInfoList;
  public List<Map<String,String>> userInfoCustomList;
  public Map<String,String> userInfo;
  /**
   * The element type is a non-static inner class nested three levels deep, so building one in code
   * needs enclosing ConfigModel, ViewDesign and BottomMenus instances.
   */
  public List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtons;
  public String uploadFileUrl;
  public String outerurl;

  public class Data{
    public String title;
    public String iconUrl;
    public String iconType;
    public String numColumn;
    public String hintCount;
    public String action;
    public String fontSize;
    public String onClick;
    public String background;
    //根据后台返回的图片数据对应设置图片
    public String image;
  }
}
