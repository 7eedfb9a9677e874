/*
 * Holds a response with data rows as maps to Object values, a single records map and a UserInfo2
 * block. This UserInfo2 is its own class, separate from ConfigModel's, and adds backgroundImg.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class InfoValueModel {
  public String success;
  public String error;
  public String recordcount;
  public List<Map<String, Object>> data;
  public Map<String, Object> records;
  public UserInfo2 UserInfo2;

  public class UserInfo2 {
    public String background;
    public String userName;
    public String userNameColor;
    public String userNameSize;
    public String userIDCard;
    public String userIDCardColor;
    public String userIDCardSize;
    public String usericon;
    public String usericonOnclick;
    public String backgroundImg;
  }
}
