/*
 * Drives a chat conversation list backed by UserMsg objects, choosing a sent or received layout
 * for message types 1, 2 or 21, and 3, where 2 and 21 are bound as files and 3 as images. getView
 * inflates a row through getListViewItem, gathers its child views into a new ViewHodler and fills
 * them in bindView. It then registers the row's status text view in OtherToChatActivity.pdMap
 * under the message id. Images missing from the local photo directory are fetched by starting
 * FileService with name, path, type and index extras. Avatars and names come from the owning
 * activity, so the adapter must be built with an OtherToChatActivity context.
 */
package com.example.risenstapp.adapter;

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
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.OtherToChatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.filemanager.FileManagerActivity;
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

public class OtherToChatAdapter extends BaseAdapter {

    private List<UserMsg> list;
    Context mContext;
    /**
     * Text views keyed by string, kept public so other code can reach them directly.
     */
    public Map<String, TextView> mapUpload;
    LayoutInflater layoutInflater;
    String sendUserId = "";
    OtherToChatActivity activity;

    public OtherToChatAdapter(Context app, String sUID) {
        this.mContext = app;
        this.sendUserId = sUID;
        // The cast means any other kind of context fails here with ClassCastException.
        this.activity = (OtherToChatActivity) app;
        layoutInflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mapUpload = new HashMap<String, TextView>();
    }

    /**
     * Drops all entries by swapping in a new empty map, and anyone holding the old reference keeps
     * the old contents.
     */
    public void setMapUpload() {
        mapUpload = new HashMap<String, TextView>();
    }


    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View mView, ViewGroup arg2) {

        // 便利list中的数据
        UserMsg u = list.get(i);
        // A new holder is made on every call and never stored as a tag, so each lookup below runs
        // again for each row shown.
        ViewHodler v = new ViewHodler();

        // 根据类型装载列表项
        View convertView = getListViewItem(u.getMsgType(), mView, u.getSendUserId());

        // 绑定控件
        v.ivSendImg = (ImageView) convertView.findViewById(R.id.ivSendImg);
        // Each layout holds only some of these ids, so the fields for absent views stay null and
        // bindView checks them before use.
        v.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);

        v.imgFileType = (ImageView) convertView.findViewById(R.id.imgFileType);
        v.imgJd = (ImageView) convertView.findViewById(R.id.imgJd);
        v.pSendBar = (ProgressBar) convertView.findViewById(R.id.pSendBar);
        v.tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
        v.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
        v.tvFileSize = (TextView) convertView.findViewById(R.id.tvFileSize);

        v.tvFileType = (TextView) convertView.findViewById(R.id.tvFileType);

        v.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
        v.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        v.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        v.layoutJd = (LinearLayout) convertView.findViewById(R.id.layoutJd);

        // 绑定数据，并绑定事件
        bindView(v, u, i, convertView);

        // Each render overwrites the entry for this message id with the current row's status view,
        // so the map tracks the view last bound for each message.
        OtherToChatActivity.pdMap.put(u.getMsgId(), v.tvFileType);

        return convertView;
    }

    // 绑定文字，图片，并监听用户点击
    @SuppressWarnings("deprecation")
    private void bindView(ViewHodler v, final UserMsg u, int i, final View convertView) {

        // 设置普通信息发送时间
        if (v.tv_sendtime != null) {

            // Both branches set the same text, so the send time is shown as-is whoever sent it.
            if (String.valueOf(u.getSendUserName()).equals(sendUserId)) {
                v.tv_sendtime.setText(u.getSendTime() + "");
            } else {
                v.tv_sendtime.setText(u.getSendTime() + "");
            }

        }

        // 设置对话内容
        if (v.tv_chatcontent != null) {
            // A content of "##remind##" is shown as a fixed Chinese phrase instead of the raw
            // marker.
            v.tv_chatcontent.setText(String.valueOf(u.getMsgContent()).replace("##remind##", "抖动了一下"));
        }

        if (v.tv_username != null) {

            // A message counts as the user's own when its sender id matches exactly or after
            // removing "/LinkTime", so "abc/LinkTime" matches "abc".
            if (String.valueOf(u.getSendUserId()).equals(sendUserId)||String.valueOf(u.getSendUserId()).replace("/LinkTime","").equals(sendUserId)) {

                if (!activity.sendAvatar.equals("")) {
                    // The avatar URL is the download base plus the avatar id plus ".jpg", and an
                    // empty id leaves whatever image the layout already holds.
                    ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL + activity.sendAvatar + ".jpg", v.iv_userhead);
                }
                v.tv_username.setText(OtherToChatActivity.myname);
            } else {
                if (!activity.receiveAvatar.equals("")) {
                    ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL + activity.receiveAvatar + ".jpg", v.iv_userhead);
                } else {
                    // With no receive avatar set, the id is looked up by receiver name, which
                    // needs the context to be a TCComActivity.
                    ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL + (((TCComActivity) this.mContext).getSpAvatarid(u.getReceiveUserName())) + ".jpg", v.iv_userhead);

                }

                v.tv_username.setText(u.getSendUserName()+"");
            }
            if (!u.getSendUserId().contains("linktimegroup.gsqzf")) {
            }

        }// 用户名
        if (u.getMsgType() == 3) {

            String SDCard = TCApplication.photoPath;
            // The cache file name is the last path segment, so "dir/sub/b.jpg" gives "b.jpg", and
            // a name without "/" is kept whole.
            String n = u.getFileName().substring(u.getFileName().lastIndexOf("/") + 1, u.getFileName().length());

            // 本地图片
            if (v.ivSendImg != null & !(u.getFileName().contains("http://"))) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.outWidth = 100;
                op.outHeight = 100;
                v.ivSendImg.setImageBitmap(BitmapFactory.decodeFile(u.getFileName(), op));
            }

            // Received images are read from the photo directory cache when present, and otherwise
            // downloaded.
            if (!u.getSendUserId().equals(sendUserId)) {
                File f = new File(SDCard + "/" + n);
                if (f.exists()) {
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.outWidth = 100;
                    op.outHeight = 100;
                    // Subsampling decodes the cached file at a fraction of its size to keep the
                    // thumbnail's memory small.
                    op.inSampleSize = 10;
                    v.ivSendImg.setImageBitmap(BitmapFactory.decodeFile(f.getPath(), op));
                } else {
                    // 接收图片
                    // 启动下载服务，下载图片
                    Intent intent = new Intent(mContext, FileService.class);

                    // The extras tell FileService what to save, where from and which list position
                    // it belongs to.
                    intent.putExtra("fileName", n);
                    intent.putExtra("filePath", u.getFileName());
                    intent.putExtra("fileType", "download");
                    intent.putExtra("mapIndex", i);
                    mContext.startService(intent);
                    // While the service downloads, ImageLoader shows the remote image directly so
                    // the row is not empty.
                    ImageLoader.getInstance().displayImage(u.getFileName(), v.ivSendImg);
                }

            }
            // Tapping the image opens the cached copy in the photo directory, whether or not it
            // has been downloaded yet.
            openBigImg(v.ivSendImg, SDCard + "/" + n);
        } else if (u.getMsgType() == 2 | u.getMsgType() == 21) {
            String fn = u.getMsgContent();
            String fileExtName = null;
            if (fn.lastIndexOf(".") != -1)
                fileExtName = fn.substring(fn.lastIndexOf(".") + 1, fn.length());

            if (v.imgFileType != null) {
                // The icon is picked from the message content's extension by getImgId.
                v.imgFileType.setBackgroundResource(getImgId(u.getMsgContent()));
            }

            if (v.tvFileName != null) {
                String n = u.getFileName().substring(u.getFileName().lastIndexOf("/") + 1, u.getFileName().length());
                v.tvFileName.setText(u.getMsgContent());
            }

            if (v.tvFileSize != null) {
                v.tvFileSize.setText(u.getFileSize() + "k");
            }

            // Tapping a file row hands its sender, time, name, size, URL and config code to
            // FileManagerActivity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, FileManagerActivity.class);
                    intent.putExtra("sendName", u.getSendUserName());
                    intent.putExtra("sendTime", u.getSendTime());
                    intent.putExtra("sendId", u.getSendUserId());
                    intent.putExtra("fileName", u.getMsgContent());
                    intent.putExtra("fileSize", u.getFileSize());
                    intent.putExtra("fileUrl", u.getFileName());
                    intent.putExtra("configCode", MyApplication.CONFIGCODE);
                    mContext.startActivity(intent);
                }
            });

            // The status label is hidden for file rows bound here.
            v.tvFileType.setVisibility(View.GONE);

        }

    }

    private void openBigImg(ImageView iv, final String path) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String d = path;
                Uri f = Uri.parse("file://" + path);
                intent.setDataAndType(Uri.parse("file://" + path), "image/*");
                mContext.startActivity(intent);
            }
        });
    }

    private int getImgId(String s) {
        int id = R.mipmap.ico_filed;
        // Text after the last dot is the extension, so "report.docx" gives "docx", and with no dot
        // lastIndexOf gives -1, the whole string is compared and the default icon stays.
        String str = s.substring(s.lastIndexOf(".") + 1, s.length());
        // Anything not matched below keeps the default icon, and "xls", "log" and "txt" share one
        // icon.
        if (str.equals("docx") | str.equals("doc"))
            id = R.mipmap.bg_filew;
        else if (str.equals("xls"))
            id = R.mipmap.bg_filex;
        else if (str.equals("ppt") | str.equals("pptx"))
            id = R.mipmap.bg_filep;
        else if (str.equals("log") | str.equals("txt"))
            id = R.mipmap.bg_filex;
        else if (str.equals("zip") | str.equals("rar"))
            id = R.mipmap.ico_filez;

        return id;

    }

    public List<UserMsg> getList() {
        return list;
    }

    public void setList(List<UserMsg> list) {
        this.list = list;
    }

    private View getListViewItem(int t, View v, String sUId) {
        // Sender side is chosen by substring match of the configured user id inside the message
        // sender id.
        if (sUId.contains(sendUserId)) {
            // For types 1, 2, 21 and 3 a fresh layout is always inflated and tagged with the type,
            // so the recycled view is returned only for other types.
            if (t == 1) {
                v = layoutInflater.inflate(R.layout.feedback_send, null);
                v.setTag(t);
            } else if ((t == 21 | t == 2)) {
                v = layoutInflater.inflate(R.layout.layout_tochatsendfile, null);
                v.setTag(t);
            } else if (t == 3) {
                v = layoutInflater.inflate(R.layout.layout_tochatsendimg, null);
                v.setTag(t);
            }
        } else {
            if (t == 1) {
                v = layoutInflater.inflate(R.layout.feedback_receive, null);
                v.setTag(t);
            } else if ((t == 21 | t == 2)) {
                v = layoutInflater.inflate(R.layout.layout_tochatreceive, null);
                v.setTag(t);
            } else if (t == 3) {
                v = layoutInflater.inflate(R.layout.layout_tochatreceiveimg, null);
                v.setTag(t);
            }
        }
        return v;
    }

    /**
     * Plain holder for one row's child views, filled in getView and read in bindView.
     */
    public class ViewHodler {
        public ImageView ivSendImg;
        public ImageView iv_userhead;

        public ImageView imgFileType;
        public ImageView imgJd;

        public ProgressBar pSendBar;
        public TextView tvProgress;

        public TextView tvFileName;
        public TextView tvFileSize;

        public TextView tvFileType;

        public TextView tv_sendtime;
        public TextView tv_username;
        public TextView tv_chatcontent;
        LinearLayout layoutJd;

    }

    private void openFile(View v, final String n, final String t) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Files are looked up by name under AndroidMobile in external storage, and the
                // open intent is built from that path and the type argument.
                Intent intent = TCComActivity.openDonwload(Environment
                        .getExternalStorageDirectory()
                        + "/AndroidMobile/"
                        + n, t);
                if (intent == null) {
                    // A null intent means no way to open the file was found, so a short toast is
                    // shown instead.
                    Toast.makeText(mContext, "该文件无法打开", 0).show();
                } else {
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private void downloadFile(View v, final String path, final String n, final String i, final String fileSize, final String owner, final String sender, final String sendername) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("ToChatAdapter", n);
                // The row's status text decides the action: a row already marked with the finished
                // string gets an open handler, otherwise a download starts.
                String name = ((TextView) v.findViewById(R.id.tvFileType)).getText().toString();
                if (name.equals(mContext.getString(R.string.tsyxz))) {
                    // This replaces the click listener, so the file opens on the next tap rather
                    // than this one.
                    openFile(v, n, i);
                } else {
                    ((TextView) v.findViewById(R.id.tvFileType)).setText(mContext.getString(R.string.tsxzz));

                    // 启动下载服务，下载文件
                    Intent intent = new Intent(mContext, FileService.class);
                    intent.putExtra("fileName", n);
                    intent.putExtra("filePath", path);
                    intent.putExtra("fileType", "download");
                    intent.putExtra("mapIndex", i);
                    mContext.startService(intent);

                    // Each started download is also recorded remotely as a favourite file.
                    addFavoriteFile(n, path, fileSize, owner, sender, sendername);
                }
            }
        });
    }

    public void addFavoriteFile(final String fileName, final String url1, final String fileSize, final String owner, final String sender, final String sendername) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A random UUID without dashes gives a 32-character hex file id.
                    String uuId = UUID.randomUUID().toString().replace("-", "");
                    // Parameters are joined into the query string as given, with the file type
                    // fixed to "doc" and the receive time formatted as yyyyMMddHHmmss.
                    String url = TCHttpUrlUtil.addFavoriteFile + "&fileid=" + uuId + "&filename=" + fileName + "&filetype=" + "doc" + "&fileurl=" + url1 + "&filesize=" + fileSize + "&owner=" + owner + "&sender=" + sender + "&sendername=" + sendername + "&recvtime=" + TimeUtile.getDate("yyyyMMddHHmmss");
                    TCHttpUtil u = new TCHttpUtil();
                    u.httpGet(url);
                } catch (Exception e) {
                    // A failed request is only printed, and neither the caller nor the list hears
                    // of it.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
