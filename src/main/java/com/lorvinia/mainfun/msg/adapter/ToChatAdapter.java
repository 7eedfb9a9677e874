/*
 * Renders chat messages in a list, choosing a send or a receive layout for each message by its
 * type and by whether its sender id matches the current user's id. Types 1, 2 or 21, and 3 each
 * have their own pair of layouts; 3 is handled as an image and 2 or 21 as a file. getView asks
 * getListViewItem for a row and looks up every child view, and ids the layout lacks come back
 * null, which bindView checks. bindView then fills text, name and avatar, and wires clicks that
 * open an image viewer or the file manager screen. Received images missing from the local photo
 * folder are fetched through FileService. downloadFile, openFile and addFavoriteFile wire a click
 * that either opens a downloaded file or starts its download and reports it to the server.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TCApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.filemanager.FileManagerActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.model.UserMsg;
import com.lorvinia.service.FileService;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ToChatAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater layoutInflater;
    /**
     * Holds the child views of one row. It is built anew on every getView call and never stored on
     * the row, and any field whose id the chosen layout lacks stays null.
     */
    public class ViewHodler{
        public ImageView iv_userhead;
        public ImageView ivSendImg;
        public ImageView imgFileType;

        public TextView tvFileName;
        public TextView tvFileSize;
        public TextView tvFileType;
        LinearLayout layoutJd;
        public ImageView imgJd;
        public TextView tv_sendtime;
        public TextView tv_username;
        public TextView tv_chatcontent;
        public TextView tvProgress;
        public ProgressBar pSendBar;
    }
    private List<UserMsg> list;
    //与消息发送者作比较，相同则使用发送布局，不相同则使用接收布局
    String sendUserId="";
    //传给文件管理界面的配置代码
    private int configCode;

    ToChatActivity activity;
    public Map<String,TextView> mapUpload;
    /**
     * The context must be a ToChatActivity, since it is cast to one so the avatar ids can be read;
     * any other context throws ClassCastException here.
     */
    public ToChatAdapter(Context context,String sUID){
        this.mContext = context;
        this.sendUserId=sUID;
        this.activity=(ToChatActivity)context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mapUpload=new HashMap<String, TextView>();
    }

    /**
     * Same as the first constructor, plus configCode, which file rows forward to
     * FileManagerActivity; the first constructor leaves it at 0.
     */
    public ToChatAdapter(Context context,String sUID,int configCode){
        this.mContext = context;
        this.sendUserId=sUID;
        this.activity=(ToChatActivity)context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mapUpload=new HashMap<String, TextView>();
        this.configCode=configCode;
    }
    /**
     * Replaces mapUpload with a new empty map, dropping all entries.
     */
    public void setMapUpload(){
        mapUpload=new HashMap<String, TextView>();
    }

    @Override
    public int getCount() {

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

        UserMsg users = list.get(position);
        ViewHodler v=new ViewHodler();
        // getListViewItem inflates a new row for types 1, 2, 21 and 3 even when convertView is
        // given. For any other type it hands convertView back unchanged; when that is null, an
        // empty View is returned and the message shows nothing.
        convertView = getListViewItem(users.getMsgType(),convertView,users.getSendUserId());
        if (convertView == null) {
            return new View(mContext);
        }

        // These lookups run on every call because no holder is tagged on the row.
        v.ivSendImg = (ImageView) convertView.findViewById(R.id.ivSendImg);

        v.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
        //文件
        v.imgFileType = (ImageView) convertView.findViewById(R.id.imgFileType);
        v.imgJd=(ImageView)convertView.findViewById(R.id.imgJd);
        v.pSendBar = (ProgressBar) convertView.findViewById(R.id.pSendBar);
        v.tvProgress=   (TextView) convertView.findViewById(R.id.tvProgress);
        v.tvFileName=   (TextView) convertView.findViewById(R.id.tvFileName);
        v.tvFileSize=   (TextView) convertView.findViewById(R.id.tvFileSize);;
        v.tvFileType=   (TextView) convertView.findViewById(R.id.tvFileType);
        v.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
        v.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        v.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        v.layoutJd=(LinearLayout)convertView.findViewById(R.id.layoutJd);
        bindView(v, users, position, convertView);

        // Records this row's tvFileType under the message id in ToChatActivity's static pdMap. A
        // later row for the same id overwrites the entry, and for layouts without that view the
        // stored value is null.
        ToChatActivity.pdMap.put( users.getMsgId(), v.tvFileType);
        return convertView;

    }

    private void bindView(ViewHodler v, final UserMsg u, final int i,
                          View view) {

        if (v.tv_sendtime != null) {
            if(String.valueOf(u.getSendUserName()).equals(sendUserId)){

                v.tv_sendtime.setText(String.valueOf(u.getSendTime()));
            }else{

                v.tv_sendtime.setText(String.valueOf(u.getSendTime()));
            }

        }
        if (v.tv_chatcontent != null) {
            // The "##remind##" marker in message text is shown as a fixed notice text.
            // String.valueOf turns null content into "null" instead of throwing.
            v.tv_chatcontent.setText(String.valueOf(u.getMsgContent()).replace("##remind##","抖动了一下"));


        }
        if (v.tv_username != null) {
            // A message counts as the user's own when its sender id matches sendUserId either as
            // it is or after removing "/LinkTime"; for example, "u1/LinkTime" matches "u1".
            // Avatars load from DOWNLOADURL plus the avatar id plus ".jpg". An empty sendAvatar
            // leaves the head image unchanged.
            if (String.valueOf(u.getSendUserId()).equals(sendUserId)||
                    String.valueOf(u.getSendUserId()).replace("/LinkTime", "").equals(sendUserId)) {

                if (!activity.sendAvatar.equals("")){
                    ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL+activity.sendAvatar+".jpg", v.iv_userhead);
                }

                v.tv_username.setText(ToChatActivity.myname);
            } else {

                if (!activity.receiveAvatar.equals("")){
                    ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL+activity.receiveAvatar + ".jpg", v.iv_userhead);

                }else{

                    // With no receiveAvatar, the avatar id is looked up by the receiver's name
                    // through getSpAvatarid, which needs mContext to also be a TCComActivity.
                    ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL+((TCComActivity)mContext).getSpAvatarid(u.getReceiveUserName())+ ".jpg", v.iv_userhead);
                }

                v.tv_username.setText(String.valueOf(u.getSendUserName()));

            }
            if (!u.getSendUserId().contains("linktimegroup.gsqzf")){}
        }
        //文件类型
        //照片
        if (u.getMsgType() == 3) {
            String SDCard = TCApplication.photoPath;
            // Keeps the last path segment as the local file name; for example, "pics/2/a.jpg"
            // gives "a.jpg". This name is used both for the cached copy under photoPath and for
            // the viewer path.
            String n = u.getFileName().substring(u.getFileName().lastIndexOf("/") + 1, u.getFileName().length());
            if (((v.ivSendImg!=null)&(u.getFileName().contains("http://")==false))){

                BitmapFactory.Options op=new BitmapFactory.Options();
                op.outWidth=100;
                op.outHeight=100;
                v.ivSendImg.setImageBitmap((BitmapFactory.decodeFile(u.getFileName(), op)));
            }
            // Images from other senders are read from photoPath when a copy exists, decoded with
            // inSampleSize 10 so that each side is about a tenth of the original. Otherwise
            // FileService is asked to download the image, with the row position as mapIndex, while
            // ImageLoader shows the remote image in the meantime.
            if (!u.getSendUserId().equals(this.sendUserId)) {
                File f = new File(SDCard + "/" + n);

                if (f.exists()) {
                    BitmapFactory.Options op=new BitmapFactory.Options();
                    op.outWidth=100;
                    op.outHeight=100;
                    op.inSampleSize=10;
                    v.ivSendImg.setImageBitmap(BitmapFactory.decodeFile(f.getPath(), op));
                } else {
                Intent intent = new Intent(mContext, FileService.class);
                intent.putExtra("fileName", n);
                intent.putExtra("filePath", u.getFileName());
                intent.putExtra("fileType", "download");
                intent.putExtra("mapIndex", i);
                mContext.startService(intent);
                    ImageLoader.getInstance().displayImage(u.getFileName(),v.ivSendImg);
                }

            }

            // The click opens photoPath plus the file name for sent and received images alike.
            openBigImg(v.ivSendImg,SDCard + "/" + n);

        }
        //文件
        else if ((u.getMsgType() == 2)|(u.getMsgType() == 21)) {

            String fn = u.getMsgContent();
            String fileType = "";
            if (fn.lastIndexOf(".") != -1) {
                fileType = fn.substring(fn.lastIndexOf(".") + 1, fn.length());
            }
            if(v.imgFileType!=null){
                // The type icon comes from the extension of msgContent, which the row also shows
                // as the file name.
                v.imgFileType.setBackgroundResource(getImgId(u.getMsgContent()));
            }
            if(v.tvFileName!=null){
                String n = u.getFileName().substring(u.getFileName().lastIndexOf("/") + 1, u.getFileName().length());
                v.tvFileName.setText(u.getMsgContent());

            }
            if (v.tvFileSize!=null){

                // The stored size is shown with a "k" suffix appended; for example, "35" becomes
                // "35k".
                v.tvFileSize.setText(u.getFileSize()+"k");
            }
            // Clicking anywhere on a file row opens FileManagerActivity with the sender, send
            // time, file name, size, the message's fileName as the URL, and configCode.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FileManagerActivity.class);
                    intent.putExtra("sendName",u.getSendUserName());
                    intent.putExtra("sendTime",u.getSendTime());
                    intent.putExtra("sendId",u.getSendUserId());
                    intent.putExtra("fileName",u.getMsgContent());
                    intent.putExtra("fileSize",u.getFileSize());
                    intent.putExtra("fileUrl",u.getFileName());
                    intent.putExtra("configCode",configCode);
                    mContext.startActivity(intent);
                }
            });


            // Both file layouts must contain tvFileType, since it is hidden here unconditionally.
            v.tvFileType.setVisibility(View.GONE);


        }


    }

    private void openBigImg(ImageView iv,final String path) {

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewFile = new Intent(Intent.ACTION_VIEW);
                viewFile.setDataAndType(Uri.parse("file://" + path), "image/*");
                mContext.startActivity(viewFile);
            }
        });
    }

    private int getImgId(String s) {

        int id=R.mipmap.ico_filed;
        // Takes the text after the last dot, or the whole string if there is none; s must be
        // non-null. Here log and txt map to bg_filex, so "notes.txt" gives bg_filex, and unmatched
        // extensions keep ico_filed.
        String str = s.substring(s.lastIndexOf(".") + 1, s.length());
        if ((str.equals("docx")) | (str.equals("doc"))) {
            id=R.mipmap.bg_filew ;
        } else if ((str.equals("xls"))) {
            id=R.mipmap.bg_filex  ;
        } else if ((str.equals("ppt")) | (str.equals("pptx"))) {
            id=R.mipmap.bg_filep;
        } else if ((str.equals("log")) | (str.equals("txt"))) {
            id=R.mipmap.bg_filex   ;
        } else if ((str.equals("zip")) | (str.equals("rar"))) {
            id=R.mipmap.ico_filez ;
        }
        return id;
    }
    public List<UserMsg> getList() {
        return list;
    }

    public void setList(List<UserMsg> list) {
        this.list = list;
    }

private View getListViewItem(int t, View view,String sUId) {

        // Chooses the send layouts when sUId contains sendUserId as a substring, so ids with extra
        // text such as "/LinkTime" still count as the user's. The message type is stored as the
        // row's tag.
        if(sUId.contains(sendUserId)){
            if(t==1){
           view = layoutInflater.inflate(R.layout.feedback_send, null);
           view.setTag(t);
            }
            else if ((t==21)|(t==2))
            {
             view = layoutInflater.inflate(R.layout.layout_tochatsendfile, null);
               view.setTag(t);
            }else if(t==3){
              view = layoutInflater.inflate(R.layout.layout_tochatsendimg, null);
                view.setTag(t);
            }
        }else {
            if (t==1){
             view = layoutInflater.inflate(R.layout.feedback_receive, null);
                view.setTag(t);
            }
            else if ((t==21)|(t==2))
            {
                view = layoutInflater.inflate(R.layout.layout_tochatreceive, null);
                view.setTag(t);
            }
            else if(t==3){
             view = layoutInflater.inflate(R.layout.layout_tochatreceiveimg, null);
             view.setTag(t);
             }
        }

    return view;
}

    private void openFile(final View v, final String n,final String t) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks for the file under AndroidMobile on external storage. When openDonwload
                // returns null, the user sees a short toast saying the file cannot be opened.
                Intent intent=TCComActivity.openDonwload(Environment.getExternalStorageDirectory() + "/AndroidMobile/" + n,t);
                if (intent==null){
                    Toast.makeText(mContext,"该文件无法打开",Toast.LENGTH_SHORT).show();
                }else{
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private void downloadFile(final View v, final String path, final String n,final String i,final String fileSize,final String owner,final String sender,final String sendername) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ToChatAdapter",n);
                // The label in the clicked view's tvFileType decides the action. If it reads the
                // tsyxz string, openFile is called. Otherwise the label becomes tsxzz, FileService
                // starts the download with i as mapIndex, and the file is reported through
                // addFavoriteFile.
                String name = ((TextView) v.findViewById(R.id.tvFileType)).getText().toString();
                if (name.equals(mContext.getString(R.string.tsyxz))) {

                    openFile(v,n,i);
                } else {
                    ((TextView) v.findViewById(R.id.tvFileType)).setText(mContext.getString(R.string.tsxzz));
                    Intent intent = new Intent(mContext, FileService.class);
                    intent.putExtra("fileName", n);
                    intent.putExtra("filePath", path);
                    intent.putExtra("fileType", "download");
                    intent.putExtra("mapIndex", i);

                    mContext.startService(intent);

                    addFavoriteFile(n,path,fileSize,owner,sender,sendername);


                }
            }
        });
    }


    public void addFavoriteFile(final String fileName,final String url1,final String fileSize,final String owner,final String sender,final String sendername) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removing the dashes from a random UUID gives a 32-character hex file id.
                    String uuId = UUID.randomUUID().toString().replace("-", "");
                    // Every value is appended as a query parameter. filetype is always "doc", and
                    // recvtime is the current time formatted as yyyyMMddHHmmss.
                    String url = TCHttpUrlUtil.addFavoriteFile
                            +"&fileid="+uuId
                            +"&filename="+fileName
                            +"&filetype="+"doc"
                            +"&fileurl="+url1
                            +"&filesize="+fileSize
                            +"&owner="+owner
                            +"&sender="+sender
                            +"&sendername="+sendername
                            +"&recvtime="+ TimeUtile.getDate("yyyyMMddHHmmss");
                    TCHttpUtil u = new TCHttpUtil();
                    u.httpGet(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
