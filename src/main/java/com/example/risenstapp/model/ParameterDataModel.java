/*
 * Holds a response whose data is a single Data object rather than a list. All values, including
 * status fields and money, are Strings.
 */
package com.example.risenstapp.model;

public class ParameterDataModel {

  public String error;
  public String msg;
  public String recordcount;
  public String success;
  public Data data;
  public class Data {
    public String action;
    public String title;
    public String numColumn;
    public String hintCount;
    public String iconType;
    public String fontSize;
    public String iconUrl;
    public String onClick;
    public String money;
  }
}
