/*
 * Feeds a list view with file entries, one row per FileDesc in the list given to setList. getView
 * inflates a row once, keeps its four child views in a ViewHolder stored as the row's tag, and
 * reuses that holder when the row is recycled. bindView then fills the row, choosing a folder icon
 * or an icon picked from the file name's extension.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.model.FileDesc;

import java.util.List;

public class TCSDKFileAdapter extends BaseAdapter {

    Context mContext;
    private List<FileDesc> list;
    LayoutInflater layoutInflater;
    public TCSDKFileAdapter(Context context){
        this.mContext=context;
        layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }
    @Override
    public int getCount() {

       // Returns 0 until setList supplies a list, so the list view shows nothing instead of
       // failing before data arrives.
       return list==null?0:list.size();


    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is used only for newly inflated rows; a recycled row brings back the
        // holder tagged on it when it was first inflated here.
        ViewHolder v=new ViewHolder();
        FileDesc desc = list.get(position);
        if (convertView==null)
        {
         convertView = layoutInflater.inflate(R.layout.layout_sckfile, null);
            v.ivThumbnail=(ImageView)convertView.findViewById(R.id.ivThumbnail);
            v.tvFileName=(TextView)convertView.findViewById(R.id.tvFileName);
            v.tvFileSize=(TextView)convertView.findViewById(R.id.tvFileSize);
            v.tvFileCreateTime=(TextView)convertView.findViewById(R.id.tvFileCreateTime);
            convertView.setTag(v);
        }else{
            v=(ViewHolder)convertView.getTag();
        }
        bindView(desc,v);

        return convertView;

    }

    private void bindView(FileDesc desc, ViewHolder v) {

        if (desc!=null){

            // A size string of exactly "0" marks a directory, which gets the folder icon and no
            // size text. Any other entry shows its size and an extension icon. VISIBLE is set
            // again because a recycled row may still carry GONE from an earlier directory.
            if (desc.getFileSize().equals("0")){
                v.ivThumbnail.setImageResource(R.mipmap.bg_directory);
                v.tvFileSize.setVisibility(View.GONE);
            }else{
                v.tvFileSize.setVisibility(View.VISIBLE);
                v.ivThumbnail.setImageResource(getImgId(desc.getFileName()));
                v.tvFileSize.setText(desc.getFileSize());
            }
            v.tvFileName.setText(desc.getFileName());
            v.tvFileCreateTime.setText(desc.getFileName());

        }
    }

    class ViewHolder{

        public ImageView ivThumbnail;
        public TextView tvFileName;
        public TextView tvFileSize;
        public TextView tvFileCreateTime;
    }

    private int getImgId(String s) {

        int id=R.mipmap.ico_filed;
        if (s!=null) {
            // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
            // name is compared: "README" matches nothing and keeps ico_filed, while "report.docx"
            // yields "docx" and bg_filew. Matching is case-sensitive, so "DOCX" also falls to the
            // default.
            String str = s.substring(s.lastIndexOf(".") + 1, s.length());

            if ((str.equals("docx")) | (str.equals("doc"))) {

               id= R.mipmap.bg_filew;
            } else if ((str.equals("xls"))) {

                id= R.mipmap.bg_filex;
            } else if ((str.equals("ppt")) | (str.equals("pptx"))) {

               id= R.mipmap.bg_filep;
            } else if ((str.equals("log")) | (str.equals("txt"))) {


               id= R.mipmap.ico_filed;
            } else if ((str.equals("zip")) | (str.equals("rar"))) {

              id=R.mipmap.ico_filez;
            }
            else if ((str.equals("jpg")) | (str.equals("png"))) {

               id=R.mipmap.ico_fileimg;
            }
        }

        return id;
    }

    public List<FileDesc> getList() {
        return list;
    }

    public void setList(List<FileDesc> list) {
        this.list = list;
    }
}
