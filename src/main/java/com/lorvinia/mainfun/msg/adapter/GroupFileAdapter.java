/*
 * Binds one of two row sources into the same group-file row layout: group files, which can be
 * opened from a local cache or downloaded, or favourite files, which are display only. bindView
 * reads list whenever it is non-null and falls back to fList, while getCount prefers fList's size,
 * so the row count and the rows come from different lists when both are set. Each row gets a
 * file-type icon from its extension and, through dayForWeek, a month header whose repetition is
 * suppressed by the shared indexT counter. Downloads and deletes run on new threads, and a delete
 * removes its row on the UI thread afterwards.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.lorvinia.model.FavoriteFiles;
import com.lorvinia.model.GroupFile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupFileAdapter extends BaseAdapter
{
	@SuppressWarnings("unchecked")
	public List<GroupFile> getList() {
		return list;
	}
	@SuppressWarnings("unchecked")
	public void setList(List<GroupFile> list) {
		this.list = list;
	}

	Context mContext;
	/**
	 * Group code of the last header handled by dayForWeek (0 none, 1 or 3 from the month
	 * comparison); a header shows only when a row's group differs from the previous row's, so it
	 * depends on rows being bound in order.
	 */
	int indexT;
	LayoutInflater layoutInflater;
	@SuppressWarnings("unchecked")
	private List<GroupFile> list;
	private List<FavoriteFiles> fList;
	Button btn;
	
	public GroupFileAdapter(Context context){
		this.mContext=context;
		layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns fList's size when fList is set, else list's size, else 0.
	 */
	@Override
	public int getCount() {
		int c=0;
		if(list!=null)
			c=list.size();
		if(fList!=null)
			c=fList.size();
		return c;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	public List<FavoriteFiles> getfList() {
		return fList;
	}
	
	public void setfList(List<FavoriteFiles> fList) {
		this.fList = fList;
	}
	
	private boolean type;
	
	public boolean isType() {
		return type;
	}
	
	/**
	 * Resetting indexT makes the next bound row show its header again.
	 */
	public void setType(boolean type) {
		indexT=0;
		this.type = type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so each row's
		// listeners and header state start from scratch.
		ViewHolder holder=new ViewHolder();
		convertView=layoutInflater.inflate(R.layout.layout_groupfile, null);
		holder.tvFileName=convertView.findViewById(R.id.tvFileName);
		holder.tvOwner=convertView.findViewById(R.id.tvOwner);
		holder.btnDownload=convertView.findViewById(R.id.btnDownload);
		holder.btnDel=convertView.findViewById(R.id.btnDel);
		holder.ivFileIcon=convertView.findViewById(R.id.ivFileIcon);
		holder.tvFileSize=convertView.findViewById(R.id.tvFileSize);
		holder.layoutGTime=convertView.findViewById(R.id.layoutGTime);
		holder.itemRl=convertView.findViewById(R.id.itemRl);
		convertView.setTag(holder);
		bindView(holder,position);
		return convertView;
	}
	
	private void bindView(final ViewHolder v,final int i){
	
		// With type false the header is hidden here, and dayForWeek keeps it hidden in every
		// branch.
		if(!isType()){
			v.layoutGTime.setVisibility(View.GONE);
		}
		
		if(list!=null){
			final GroupFile g=list.get(i);
			if(g!=null){
				v.tvFileName.setText(g.getFileName());
				v.tvOwner.setText(g.getOwner());
				v.tvFileSize.setText(g.getFileSize()+"k");
				v.ivFileIcon.setBackgroundResource(getImgId(g.getFileName()));
				// The cache file is keyed by the last path segment of the file name, e.g.
				// "docs/plan.doc" is looked for as AndroidMobile/Cache/plan.doc under external
				// storage.
				final String localName = localFileName(g.getFileName());
				final String SDCard = Environment.getExternalStorageDirectory()+"/AndroidMobile/Cache/"+localName;
				final File f=new File(SDCard);
				
				try
				{
					// A publish time that does not parse as yyyy-MM-dd throws and is only logged,
					// leaving the header as set above.
					dayForWeek(g.getFilePublishTime(),v);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// A cached file opens directly: the button shows the cached-state label, and
				// tapping the row asks GroupFileActivity.openFile for an intent, passing the text
				// after the last dot of the name as the extension; a path with no dot gets no row
				// listener.
				if(f.exists()){
					v.btnDownload.setText(mContext.getString(R.string.tsxdk));
					final String name1=f.getPath();
					if(name1.lastIndexOf(".")!=-1){
						v.itemRl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mContext.startActivity(((GroupFileActivity)mContext).openFile(name1,f.getName().substring(f.getName().lastIndexOf(".")+1, f.getName().length())));
							}
						});
					}
				}else{
					// For an uncached file the button label picks the action on a worker thread:
					// "下载" starts a download, "打开" or "已下载" open the file, and any other label
					// does nothing.
					v.itemRl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Thread thread=new Thread(new Runnable(){
								@Override
								public void run() {
									
									if(v.btnDownload.getText().equals("下载")){
										btn=v.btnDownload;
										TCHttpUtil xiHUHttpUtil=new TCHttpUtil();
										
										((GroupFileActivity) mContext).map.put(i+"", v.btnDownload);
										// Remote path: "/" becomes the URL base with the slash
										// dropped; otherwise the text from the last dot on is
										// removed, e.g. "a/plan.doc" becomes "a/plan".
										String p = g.getFilePath();
										String p2 = "";
										
										if(p.equals("/")){
											p2 = TCHttpUrlUtil.URL + g.getFilePath().substring(1, g.getFilePath().length());
										}else{
											if(p.lastIndexOf(".")!=-1){
												p2=p.replace(p.substring(p.lastIndexOf(".")), "");
											}else{
												p2=p;
											}
										}
										// The position string passed here is the same key the
										// row's button was stored under in the activity's map just
										// above; the file is saved under the local cache name.
										xiHUHttpUtil.httpDownload(TCHttpUrlUtil.DOWNLOADURL+"ftp/groupfiles/"+p2, localName, "AndroidMobile/Cache", g.getFileSize(),i+"",mContext);
									}else if(v.btnDownload.getText().equals("打开")||v.btnDownload.getText().equals("已下载")){
										mContext.startActivity(((GroupFileActivity)mContext).openFile(f.getPath(),f.getName().substring(f.getName().lastIndexOf(".")+1, f.getName().length())));
									}
								}
							});
							thread.start();
						}
					});
				}
				v.btnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
							Thread thread=new Thread(new Runnable(){
								@Override
								public void run() {
									btn=v.btnDownload;
									TCHttpUtil xiHUHttpUtil=new TCHttpUtil();
									// The row is removed locally whatever the request returns,
									// since httpGet's result is not read.
									xiHUHttpUtil.httpGet(TCHttpUrlUtil.deleteFavoriteFile+"&fileid="+g.getFileId());
									// the list changes on the UI thread
									view.post(new Runnable() {
										@Override
										public void run() {
											// Removing and notifying on the UI thread keeps the
											// list from changing while the ListView reads it.
											list.remove(g);
											notifyDataSetChanged();
										}
									});
								}
							});
							thread.start();
					}
				});
			}
		}else{
			// Favourite rows show name, sender and size, hide the download button and get no click
			// listeners.
			final FavoriteFiles f=fList.get(i);
			if(f!=null){
				v.tvFileName.setText(f.getFilename());
				v.tvOwner.setText(f.getSendername());
				v.tvFileSize.setText(f.getFilesiez()+"k");
				v.btnDownload.setVisibility(View.GONE);
				v.ivFileIcon.setBackgroundResource(getImgId(f.getFilename()));
				try
				{
					dayForWeek(f.getSubmittime(),v);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Keeps only the last path segment, e.g. "a/b/c.txt" gives "c.txt"; null stays null.
	 */
	private static String localFileName(String name) {
		if(name==null){
			return null;
		}
		return new File(name).getName();
	}
	
	/**
	 * Picks an icon from the text after the last dot; a name with no dot is compared whole because
	 * lastIndexOf returns -1. "xls" is matched with contains, so "plan.xlsx" also gets the Excel
	 * icon; unmatched or null names keep icon_fmr.
	 */
	private int getImgId(String s) {
		int id=R.mipmap.icon_fmr;
		if(s!=null){
			String str=s.substring(s.lastIndexOf(".")+1, s.length());
			if(str.equals("docx")|str.equals("doc")){
				id=R.mipmap.word;
			}else if(str.contains("xls")){
				id=R.mipmap.excel;
			}else if(str.equals("fpf")){
				id=R.mipmap.pdf;
			}else if(str.equals("png")){
				id=R.mipmap.icon_fpic;
			}else if(str.equals("jpg")){
				id=R.mipmap.icon_fpic;
			}else if(str.equals("wps")){
				id=R.mipmap.word;
			}else if(str.equals("exe")){
				id=R.mipmap.exe;
			}else if(str.equals("ppt")|str.equals("pptx")){
				id=R.mipmap.ppt;
			}else if(str.equals("log")|str.equals("txt")){
				id=R.mipmap.txt;
			}else if(str.equals("zip")|str.equals("rar")){
				id=R.mipmap.rar;
			}
		}
		return id;
	}
	
	private void setLayoutTSH(String t){
	}
	
	// Sets the time group header of the item and returns its label
	private String dayForWeek(String pTime,ViewHolder v) throws Exception
	{
		String s="\ufffd\ufffd\ufffd";
		// Throws ParseException if pTime does not start with a yyyy-MM-dd date; trailing text such
		// as a time after the date is ignored by parse.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c =  Calendar.getInstance();
	    c.setTime(format.parse(pTime));
	    
	    // pM is the month of the parsed publish date and nM the month of the current date.
	    int pM = c.get(Calendar.MONTH)+1;
	    int i = Calendar.MONTH+1;
	    
	    Calendar c1 = Calendar.getInstance();
	    c1.setTime(new Date());
	    int nM = c1.get(Calendar.MONTH)+1;
	    int i1 = Calendar.MONTH+1;

	    // Only months are compared, not years: a date from month 12 seen in month 3 takes this
	    // branch (group 3), while month 3 seen in month 3 takes the other (group 1). The header
	    // becomes visible only when type is set and the previous row was in another group.
	    if(pM >nM){
	    	s="\u04bb\ufffd\ufffd\ufffd\ufffd\u01f0";
			if (indexT!=3&isType())
			{
				((TextView)v.layoutGTime.getChildAt(0)).setText(s);
				v.layoutGTime.setVisibility(View.VISIBLE);
			} else
			{
				v.layoutGTime.setVisibility(View.GONE);
			}
			indexT=3;
	    }else{
	    	if(isType()){
		    	if(false){
					s="\u04bb\ufffd\ufffd\u01f0";
					if (indexT!=2&isType())
					{
						((TextView)v.layoutGTime.getChildAt(0)).setText(s);
						v.layoutGTime.setVisibility(View.VISIBLE);
					} else
					{
						v.layoutGTime.setVisibility(View.GONE);
					}
					indexT=2;
				}else{
					s="\ufffd\ufffd\ufffd";
					if (indexT!=1&isType())
					{
						v.layoutGTime.setVisibility(View.VISIBLE);
						((TextView)v.layoutGTime.getChildAt(0)).setText(s);
					} else
					{
						v.layoutGTime.setVisibility(View.GONE);
					}
					indexT=1;
				}
			}
	    }
		return s;
	}
	
	class ViewHolder{
		public TextView tvTime;
		public TextView tvFileName;
		public TextView tvOwner;
		public TextView tvFileSize;
		public Button btnDownload;
		public Button btnDel;
		public ImageView ivFileIcon;
		LinearLayout layoutGTime;
		RelativeLayout itemRl;
	}
}
