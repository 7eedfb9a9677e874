package com.example.risenstapp.model;

/**
 * 本地文件列表的一项：显示名、完整路径、是否勾选
 */
public class FileDesc {

  private String fileName;
  private String filePath;
  /**
   * Unchecked when created. Only this flag can change after construction.
   */
  private boolean checked;

  public FileDesc(String fileName, String filePath) {
    this.fileName = fileName;
    this.filePath = filePath;
  }

  public String getFileName() {
    return fileName;
  }

  public String getFilePath() {
    return filePath;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
