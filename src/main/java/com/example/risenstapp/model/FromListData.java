/*
 * Holds a list response: String status fields plus data, whose rows are maps from String keys to
 * String values.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class FromListData {

  public String success;
  public String error;
  public String msg;
  public String recordcount;
  public String tips;
  public List<Map<String,String>> data;

  public class Data{
    public String id;
    public String ResearchTitle;
    public String sender;
    public String RealName;
    public String senderDept;
    public String IsRead;
    public String SendTime;
  }

}
