package com.example.risenstapp.model;

import com.example.risenstapp.util.StringUtil;

/**
 * 应用中心的一项应用
 */
public class AppInfo {

  private String title;
  private String iconType;
  private String iconUrl;
  private String appDescription;
  private String onClick;
  private String apkUrl;

  /**
   * 应用包名，取自 onClick（addAPP/deleteAPP）的第4个参数 "package=包名"；没有时为 null。
   */
  public String getApplicationId() {
    // With args[3] = "package=com.x.y" this returns "com.x.y". Fewer than four arguments, or no
    // "=", gives null. Only the text between the first and second "=" is kept.
    String[] args = StringUtil.subTxtArray(onClick);
    if (args.length > 3 && args[3].contains("=")) {
      return args[3].split("=")[1];
    }
    return null;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getIconType() {
    return iconType;
  }

  public void setIconType(String iconType) {
    this.iconType = iconType;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public String getAppDescription() {
    return appDescription;
  }

  public void setAppDescription(String appDescription) {
    this.appDescription = appDescription;
  }

  public String getOnClick() {
    return onClick;
  }

  public void setOnClick(String onClick) {
    this.onClick = onClick;
  }

  public String getApkUrl() {
    return apkUrl;
  }

  public void setApkUrl(String apkUrl) {
    this.apkUrl = apkUrl;
  }
}
