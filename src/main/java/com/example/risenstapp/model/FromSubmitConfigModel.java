package com.example.risenstapp.model;

/**
 * 表单提交时按组件id查到的组件配置：组件类型、组件id、标题
 */
public class FromSubmitConfigModel {

  // 组件类型（component），如 inputText、attachFile
  public String action;
  // 组件id
  public String mFrom;
  // 组件标题（lable）
  public String mTitle;
}
