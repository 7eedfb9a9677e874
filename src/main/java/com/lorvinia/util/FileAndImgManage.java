/*
 * Manages folders under the external storage root and writes bitmaps there as JPEG files,
 * including QR code images it renders itself. The constructor caches the storage root,
 * createFolder builds each path segment beneath it, and getTypeFolderPath maps a Type constant to
 * its subfolder, creating it on every call. getQRPath and getHeadPath return an existing file's
 * path or create the file through createImage or saveBitmap. An empty string is the failure result
 * throughout.
 */
package com.lorvinia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class FileAndImgManage {
	final String TAG = "FileAndImgManage";
	Context mContext;
	final int QR_WIDTH = 180;// 二维码图宽
	final int QR_HEIGHT = 180;// 二维码图高
	/**
	 * Root for every folder createFolder builds; it is read once, in the constructor.
	 */
	private String  sdkPath="";
	
	public FileAndImgManage(Context ctx) {
		this.mContext=ctx;
		sdkPath= Environment.getExternalStorageDirectory().getPath();
	}
	
	//创建文件夹
	public String createFolder(String path)
	{
		// Each segment is created under the previous one, and the first under sdkPath:
		// "AndroidMobile/zxing" yields sdkPath/AndroidMobile, then sdkPath/AndroidMobile/zxing,
		// and the last path is returned.
		String[] strPath = path.split("/");
		String strTempPath = "";
		File createFile; //新建文件
		String paths = "";
		
		for(int y = 0; y < strPath.length; y++)
		{
			if (!strTempPath.equals("")) {
				paths = strTempPath;
			}else {
				paths = sdkPath;
			}
			createFile = new File(paths+"/"+strPath[y]);
			if(!createFile.exists())
			{
				// The result of mkdir is not checked, so the path is returned even if the folder
				// could not be made.
				createFile.mkdir();
			}
			strTempPath = createFile.getPath();
		}
		return strTempPath;
	}
	
	//根据Type获取文件夹路径，会自动创建文件夹
	public String getTypeFolderPath(Type t)
	{
		String folderPath = "";
		// Types are compared by reference, which works because only the three static instances
		// exist; a null type matches none and gives "".
		if (t == Type.CACHE)
		{
			folderPath = this.createFolder("AndroidMobile/Cache");
		}else if(t == Type.HEADPORTRAIT){
			folderPath = this.createFolder("AndroidMobile/headportrait");
		}else if(t == Type.ZXING){
			folderPath = this.createFolder("AndroidMobile/zxing");
		}
		
		return folderPath;
	}
	
	//判断二维码
	public String getQRPath(String content, String qrPath)
	{		
		// An existing file with this name is returned as is, so new content under an old name is
		// never encoded.
		String qr=getTypeFolderPath(Type.ZXING)+"/"+qrPath+".jpg";
			File temp=new File(qr);
			if(temp.exists())
				return temp.getPath();
			else {
				return createImage(content,qrPath);
			}
	}
	
	// 判断头像
	public String getHeadPath(String imgPath,Bitmap b) {
	// Unlike QR files, no extension is added, and the bitmap is used only when the file is
	// missing.
	File temp = new File(getTypeFolderPath(Type.HEADPORTRAIT)+"/"+imgPath);
		if(temp.exists())
		{
			return temp.getPath();	
		}else
		{
			if (saveBitmap(b,temp.getPath())) {
				return temp.getPath();
			}else {
				return "";
			}
		}
	}
	
	// 根据文件名判断头像是否存在
	public String getHeadSKCPath(String avatarName) {
		String localPath = "";
		File localFile = new File(getTypeFolderPath(Type.HEADPORTRAIT) + "/"
				+ avatarName);
		// Only looks the file up and never creates it; a missing file gives "".
		if (localFile.exists()) {
			localPath = localFile.getPath();
		}
		return localPath;
	}
	
	
	public String getTypePath(Type t){
		return getTypeFolderPath(t);
	}
	
	public String createImage(String text,String imgname)
	{
		try {		
			String strPath="";
			File temp=new File(getTypeFolderPath(Type.ZXING)+"/"+imgname+".jpg");
			if(temp.exists())
			{
				strPath = temp.getPath();
			}
				QRCodeWriter writer = new QRCodeWriter();	
				Log.i(TAG, "生成的文本："+text);
				// Empty or null text gives "" even if an image with this name already exists.
				if (text == null || "".equals(text) || text.length() < 1) {
					strPath="";
				}else {
				BitMatrix martix=writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
				System.out.println("w:" + martix.getWidth() + "h:"
						+ martix.getHeight());
				Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// 把输入的文字转化为二维码
				BitMatrix bitMatrix = new QRCodeWriter().encode(text,BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
				
				// Row-major ARGB buffer of 180 × 180 = 32400 entries; module (x=5, y=2) lands at
				// index 2*180+5 = 365, opaque black if set, else opaque white.
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if (bitMatrix.get(x, y)) {
							pixels[y * QR_WIDTH + x] = 0xff000000;
						} else {
							pixels[y * QR_WIDTH + x] = 0xffffffff;
						}
					}
				}

				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
				
				// If the write fails, strPath still holds the old file's path when one existed,
				// otherwise "".
				if (saveBitmap(bitmap,temp.getPath())) {
					strPath = temp.getPath();
				}
			}
			return strPath;
		} catch (WriterException e) {
			return "";
		}
	}
	
	/**
	 * Fixed set of folder kinds: the constructor is private, so only the three constants below
	 * exist, and a null label becomes "".
	 */
	public static class Type{
		private String value = "";
		private Type(String value){
			if (value != null) {
				this.value = value;
			}
		}
		@Override
		public String toString() {
			return this.value;
		}
		public final static Type HEADPORTRAIT = new Type("headportrait");
		public final static Type CACHE = new Type("cache");
		public final static Type ZXING = new Type("zxing");
	}
	
	
	/*保存图片*/
	public boolean saveBitmap(Bitmap b, String strFileName)
	 { 
		boolean isSave = false;
		 File myCaptureFile=new File(strFileName);  
		 try { 
			 // The file is created first if absent, and any existing content is overwritten by the
			 // stream.
			 if(!myCaptureFile.exists()){ 
				myCaptureFile.createNewFile(); 
			 }
			 FileOutputStream outStream = new FileOutputStream(myCaptureFile); 
			 // Quality 100 keeps the JPEG at the highest quality setting; the method returns true
			 // only after flush and close succeed.
			 b.compress(Bitmap.CompressFormat.JPEG, 100, outStream); 
			outStream.flush(); 
           outStream.close(); 
           isSave = true;
		} catch (FileNotFoundException e) 
		{ 
			e.printStackTrace(); 
		} catch (IOException e) 
		{ 
			 e.printStackTrace(); 
	       }
		return isSave;
	    }
}
