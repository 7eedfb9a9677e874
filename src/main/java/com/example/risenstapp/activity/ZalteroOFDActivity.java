package com.example.risenstapp.activity;

import com.example.pdfviewerdemo.ScanPDFActivity;

/**
 * 本地OFD查看(filePaths为已下载的本地文件路径)。
 * 这是OFD阅读器的替身：阅读器(文档渲染引擎)无法获得，与ScanPDFActivity一样只显示文件名和大小，并可用手机上的其他应用打开该文件。
 */
public class ZalteroOFDActivity extends ScanPDFActivity {
}
