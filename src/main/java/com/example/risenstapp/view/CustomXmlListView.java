/*
 * Builds a form screen from a ConfigModel and turns the user's input back into an action string.
 * setAdapter walks the body components and makes one row per component, through getContentView or
 * GetCustomItemView. It tags each row with the component id and records the component kind in
 * mapType. It then builds the footer buttons with getButtonView. When a button, send button or
 * head-bar button is pressed, the action is split by actionUtil.subTxtArray, each "key=[this.id]"
 * placeholder is filled from the row with that tag after a required-field check, and the result
 * goes to actionUtil. Pickers, scanners, downloads and uploads report back through broadcast
 * receivers that write into peopleMapText/peopleMapValue, the static attachment counters and
 * MyApplication.filePath/voicePath, and registerAppReceiver records every receiver so
 * onDetachedFromWindow can unregister them.
 */
package com.example.risenstapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.TCApplication;
import com.example.pdfviewerdemo.ScanPDFActivity;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.FileUpLoadActivity;
import com.example.risenstapp.activity.ZalteroOFDActivity;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.activity.ShowImagActivity;
import com.example.risenstapp.activity.WebViewActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromSubmitConfigModel;
import com.example.risenstapp.model.PopBean;
import com.example.risenstapp.model.SpeechBean;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AudioRecoderUtils;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.DownLoadFile;
import com.example.risenstapp.util.GetCustomItemView;
import com.example.risenstapp.util.JsonToParser;
import com.example.risenstapp.util.LogUtil;
import com.example.risenstapp.util.NetworkAvailable;
import com.example.risenstapp.util.PopUtil;
import com.example.risenstapp.util.StringToListMap;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.UploadFile;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.timeselector.TimeSelector;
import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.util.CrameUtils;
import com.lorvinia.util.FileUtils;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.zxing.TCMipcaActivityCapture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 配置xml渲染成视图
 */
public class CustomXmlListView<T> extends LinearLayout implements FromActivity.PhotoPath,
        PushFromActivity.PhotoPath, XCFlowLayout.OnItemClick, ShowImagActivity.PictureDeal,
        FromActivity.HeadBarOnClick, ActionUtil.ChangeActivityData {
    /**
     * The hosting screen, cast from the constructor's context in initView, so this view can only
     * be created with an Activity context; every dialog, inflater and startActivityForResult call
     * below goes through it.
     */
    Activity mContext;
    ActionUtil actionUtil;
    UploadFile uploadFile;
    AudioRecoderUtils mAudioRecoderUtils;
    /**
     * Volume popup shown while a voice note is being recorded; ivVolume inside it is swapped
     * between the three vImages frames by the recorder's onUpdate callback.
     */
    AlertDialog adVolume;
    View dlVolume;
    ImageView ivVolume;
    RelativeLayout rlXmlList;
    /**
     * Container of all form rows; every submit path finds rows in it with findViewWithTag, so a
     * row is only reachable if it was added here with its component id as tag.
     */
    LinearLayout llContent;
    /**
     * Download progress strip: the download receivers set tvProgress's width to a fraction of the
     * screen width, and hideProgress hides llPro two seconds after completion.
     */
    LinearLayout llPro;
    TextView tvProgress;
    /**
     * Footer that receives the toolsBar buttons; setAdapter empties it before adding new ones.
     */
    LinearLayout llFootView;
    WindowsManagerUtil wmUtil;
    DownLoadFile downLoadFile;
    CrameUtils crameUtils;
    /**
     * Set to the people row's text view each time the multi-select picker is opened from it.
     */
    TextView tvJsr;
    Animation translateAnimationShow;
    Animation translateAnimationHide;
    /**
     * File list of the most recently built uploadFile row; submmitPic adds new attachment items
     * into it.
     */
    LinearLayout llUploadFile;
    /**
     * Voice list of the most recently built voiceFile or attachVoiceFile row.
     */
    LinearLayout llUploadVoice;
    /**
     * Options for the picture source popup, filled by initPopData with ids "0", "1", "2" in
     * resource order.
     */
    private List<PopBean> popBeanList;
    /**
     * Row id to the TextView that shows a picked value; ReceiveBroadCast writes the display part
     * of a picker result here, and setAdapter hands the same map to GetCustomItemView rows.
     */
    public Map<String, TextView> peopleMapText;
    /**
     * Row id to the raw value chosen for that row (for example a "name&&&id" string or a dialog
     * key); submit reads this map, not the visible text, for picker-style rows.
     */
    Map<String, String> peopleMapValue;
    /**
     * Component id to its kind, id and label, filled in setAdapter; the submit handlers use it to
     * decide how to read a row found by tag.
     */
    Map<String, FromSubmitConfigModel> mapType;
    /**
     * Row id to the plain text of its initial value, or "无" when the value is null.
     */
    Map<String, String> layoutMap = new HashMap<>();
    /**
     * Each recorded voice item view mapped to the audio file it plays.
     */
    Map<View, File> voices;
    /**
     * Last finished recording, set by the recorder's onStop callback and read when a new voice
     * item is built.
     */
    File voiceFile;
    private ScrollView scrollView;
    /**
     * One player shared by all voice items; it is null when nothing plays, and a play tap while it
     * is non-null stops playback instead of starting another clip.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Flow layout of the uploadPicture row; its last child is the add tile and the other children
     * are thumbnails in pictureList order.
     */
    private XCFlowLayout xcflowLayout;
    /**
     * Maps icon keys from the config to drawable resource ids when iconType is not "1".
     */
    private IndexDictionaries dictionaries;
    private ImageView ivLogo;
    private TextView tvLogoTitle;
    private RelativeLayout rlLogo;
    /**
     * Static upload counters shared by all instances: attachmentALL is set to the number of
     * accepted files in a batch and is lowered on rejection or deletion, and submits are refused
     * while attachment is below attachmentALL, after which both are reset to zero.
     */
    public static int attachment = 0;
    public static int attachmentALL = 0;

    View view;
    /**
     * Id part of a preset "name&&&id" value for the people row.
     */
    String strJsrId = "";
    /**
     * Attachment list text rebuilt for each attachFile row before it is parsed into maps.
     */
    String attatfile = "";
    String attatvoice = "";
    /**
     * Three volume frames indexed by the clamped level 0 to 2 computed in onUpdate.
     */
    int[] vImages = { R.mipmap.volume1, R.mipmap.volume2, R.mipmap.volume3 };
    int[] volumePics = {};
    final int RESULT_LOAD_IMAGE = 1000;
    final int RESULT_LOAD_PHOTOGRAPH = 1001;
    final int RESUT_LOAD_FILE = 1002;
    /**
     * Text view of the QR-code row last tapped; the FromQRCode branch of ReceiveBroadCast writes
     * the scan result into it.
     */
    TextView textView;

    /**
     * Submit saved while a pending screenshot upload runs; ReceiveBroadCast's com.submitLC branch
     * sends these three values to actionUtil.setOnclick once the upload reports back.
     */
    private String strAction_lc = "";
    private String itemId_lc = "";
    private String url_lc = "";
    /**
     * Path of the file uploaded before the deferred submit in getButtonView.
     */
    public static String FILEPATH = "";
    private ProgressDialog dialog;
    /**
     * Text view of the last built tagTextarea row; changeData writes into it.
     */
    private TextView tvContent;
    /**
     * Parser that turns attachment text into a list of key/value maps with keys such as fileName,
     * fileUrl, fileSize and downloadType.
     */
    StringToListMap listMap;

    /**
     * Static observer shared across instances; initView stops and drops any observer left by an
     * earlier form so its MODIFY event cannot trigger the deferred submit on a new form.
     */
    public static FileObserver mFileObserver;
    /**
     * Set to true by SDCardFileObserver on a MODIFY event and back to false in initView;
     * getButtonView uses it to pick the deferred-upload submit.
     */
    private static boolean lc_submit = false;
    // 语音听写UI
    public static RecognizerDialog mIatDialog;
    /**
     * Dictation pieces keyed by the result's sn field; the linked map keeps arrival order, so
     * printResult joins the pieces in the order they came.
     */
    private Map<Integer, String> mIatResults = new LinkedHashMap<Integer, String>();
    /**
     * Passed to the dictation dialog as ENGINE_TYPE in setParam.
     */
    private String mEngineType = "cloud";
    private ImageView xfYunVoice;
    /**
     * Id of the inputTextarea row that last gained focus; final dictation text is inserted into
     * that row.
     */
    private String xfYunTag;
    /**
     * Read from formView.isSpeech; only the exact string "true" shows the microphone button.
     */
    private String isSpeech = "false";
    /**
     * Attachment row disabled while its PDF downloads, re-enabled by DownLoadPDFReceiveBroadCast
     * when the download reaches 100%.
     */
    private View clickingView = null;

    /**
     * Picture paths at the same indexes as their thumbnails in xcflowLayout, so a position from
     * ShowImagActivity addresses both.
     */
    private ArrayList<String> pictureList;
    /**
     * Picture path to the status text view of its upload, used by deletePic to read that picture's
     * own state.
     */
    private Map<String, TextView> pictureStates = new HashMap<>();
    /**
     * Status view of the most recently created thumbnail, shared statically; isDelete and
     * deletePic fall back to it.
     */
    private static TextView tvUploadSize;
    /**
     * Camera output file chosen in camera(); getPhotopath uploads it when the capture returns.
     */
    public File saveFile;

    /**
     * All three constructors call initView after the superclass constructor, so the view works
     * both from XML inflation and from code, but any of them needs an Activity as context.
     */
    @SuppressLint("NewApi")
    public CustomXmlListView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CustomXmlListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomXmlListView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Sets up the view once: clears a leftover file observer, registers the com.jsr receiver,
     * creates the maps and helpers, hooks the recorder callbacks, inflates the layout and finds
     * the child views, and fills the picture popup options.
     */
    private void initView(Context context) {
        // The observer is static, so a previous form's observer would still be running here;
        // stopping it and resetting lc_submit keeps the new form on the plain submit path.
        if (mFileObserver != null) {
            lc_submit = false;
            mFileObserver.stopWatching();
            mFileObserver = null;
        }
        // Registering here puts "com.jsr" into heard, so the picker and QR rows that later try to
        // register another ReceiveBroadCast for "com.jsr" are skipped by registerAppReceiver and
        // this one instance handles their results.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter Intentfilter = new IntentFilter();
        Intentfilter.addAction("com.jsr");
        registerAppReceiver(context, receiveBroadCast, Intentfilter);

        translateAnimationShow = new TranslateAnimation(0f, 2f, 1f, 2f);
        translateAnimationHide = new TranslateAnimation(1f, 0f, 1f, 0f);

        peopleMapText = new HashMap<>();
        peopleMapValue = new HashMap<>();
        mapType = new HashMap<>();
        listMap = new StringToListMap();

        crameUtils = new CrameUtils();
        downLoadFile = new DownLoadFile(context);
        voices = new HashMap<>();

        // The recorder reports loudness while recording and the finished file path when it stops;
        // the first drives the volume icon, the second fills voiceFile.
        mAudioRecoderUtils = new AudioRecoderUtils();
        mAudioRecoderUtils
                .setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
                    @Override
                    public void onUpdate(double db, long time) {
                        // Level is (db - 60) / 10 truncated toward zero and clamped to 0..2; for
                        // example 55 dB gives -0.5, which truncates to 0; 75 dB gives 1; 95 dB
                        // gives 3, clamped to 2.
                        int v = (int) ((db - 60) / 10);
                        if (v < 0) {
                            v = 0;
                        }
                        if (v > 2) {
                            v = 2;
                        }
                        ivVolume.setBackgroundResource(vImages[v]);
                    }

                    @Override
                    public void onStop(String filePath) {
                        voiceFile = new File(filePath);
                    }
                });

        // A ClassCastException here means the view was created with a non-Activity context.
        mContext = (Activity) context;
        actionUtil = new ActionUtil(mContext);
        // Registers this view so actionUtil can push text back through changeData.
        actionUtil.setChangeActivityData(this);
        wmUtil = new WindowsManagerUtil(context);
        // The inflated layout is the only direct child; rows go into llContent and buttons into
        // llFootView inside it.
        view = LayoutInflater.from(context).inflate(
                R.layout.view_customxmllistview, null);
        addView(view);// 添加布局文件
        // 音量view
        dlVolume = LayoutInflater.from(context).inflate(R.layout.pop_volume,
                null);
        adVolume = new AlertDialog.Builder(context).setView(dlVolume).create();
        ivVolume = (ImageView) dlVolume.findViewById(R.id.ivVolume);

        rlXmlList = (RelativeLayout) view.findViewById(R.id.rlXmlList);
        llContent = (LinearLayout) view.findViewById(R.id.llContent);
        // Looked up on this view after addView, so the search covers the inflated layout.
        xfYunVoice = (ImageView) this.findViewById(R.id.xfyun_voice);
        llPro = (LinearLayout) view.findViewById(R.id.llPro);
        tvProgress = (TextView) view.findViewById(R.id.tvProgress);
        llFootView = (LinearLayout) view.findViewById(R.id.llFootView);
        rlLogo = (RelativeLayout) view.findViewById(R.id.rl_logo);
        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        tvLogoTitle = (TextView) view.findViewById(R.id.tv_logo_title);

        // Gives the list area the application's usable height from wmUtil, in FrameLayout params.
        rlXmlList.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wmUtil.getAppclitionHeight(mContext)));
        uploadFile = new UploadFile(context);
        // Created here but registered only when the user picks the file option in
        // setUploadFileView.
        uploadFileBroadCast = new uploadFileBroadCast();
        dictionaries = new IndexDictionaries();

        pictureList = new ArrayList<>();
        popBeanList = new ArrayList<>();
        initPopData();
        // Static listener, so deletions made in ShowImagActivity call deletePicture on the view
        // created last.
        ShowImagActivity.setPictureListener(this);
    }


    /**
     * 初始化数据
     */
    private void initPopData() {
        // Each option's id is its position as a string, which is what showPopWindow dispatches on.
        String[] popData = getResources().getStringArray(R.array.picture_option);
        for (int i = 0; i < popData.length; i++) {
            PopBean bean = new PopBean();
            bean.id = String.valueOf(i);
            bean.name = popData[i];
            popBeanList.add(bean);
        }
    }

    // 根据组件类型生成表单项视图
    private View getContentView(final int position, final String action,
                                final String mFrom, final String mFromContent,
                                final String mTitle, final String isEdited, final String items, final String lines,
                                final String uid, final String valign, final String parameter, final String defaltAction,
                                final String pictureURL, final String fontColor, final String hintText,
                                final String inputType, final ConfigModel.ViewDesign.Body.FormView.Components components
    ) {


        // Builds one form row for a component kind, tested against action in order, then against
        // components.component for the last kinds; setAdapter passes the component as action, so
        // both name the same value. An unknown kind returns null, which setAdapter skips. Every
        // returned view is tagged with mFrom, which is how the submit code finds it again.
        View view = null;
        // Keeps the plain text of the initial value, with HTML markup removed.
        if (mFromContent == null) {
            layoutMap.put(mFrom, "无");
        } else {
            layoutMap.put(mFrom, Html.fromHtml(mFromContent).toString());
        }
        // Fixed 50dp height for the picker-style rows that apply it.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, wmUtil.dip2px(50));

        // Date-time row: the hint strips both ASCII and full-width colons from the title, so
        // "开始时间：" gives the hint "请选择开始时间", and a tap opens the full date-time picker.
        if (action.equals("inputDateTime")) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_timeview, null);

            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            final TextView tvContent = (TextView) view
                    .findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvTitle.setText(Html.fromHtml(mTitle));
            // String.valueOf turns a null value into "null", so both a null and the literal text
            // "null" leave the field empty.
            if (!String.valueOf(mFromContent).equals("null")) {
                tvContent.setText(mFromContent);
            }
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(layoutParams);
            // A read-only row gets grey text, an invisible arrow and no click listener; isEdited
            // must not be null here.
            if (isEdited.equals("false")) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeSelected(tvContent, tvContent.getText().toString());
                    }
                });
            }
        } else if (action.equals("inputDate")) {// 单独的年月日
            // Date-only row; identical to inputDateTime except that the picker runs in YMD mode
            // and stores "yyyy-MM-dd".
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_timeview, null);
            //view的标题
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            //view的下一步标识
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            //view的显示内容
            final TextView tvContent = (TextView) view
                    .findViewById(R.id.tvContent);
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            //给标题赋值
            tvTitle.setText(Html.fromHtml(mTitle));
            //如果fc不为空赋值
            if (!String.valueOf(mFromContent).equals("null")) {
                tvContent.setText(mFromContent);
            }
            //给标题设置tag值,等于view标识
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(layoutParams);
            //判断是否可编辑
            if (isEdited.equals("false")) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                //实现弹框选择时间
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeSelected(tvContent, tvContent.getText().toString(), TimeSelector.MODE.YMD);
                    }
                });
            }

        } else if (action.equals("inputDialog")) {
            // Dropdown row: items hold "key=label" pairs; the dialog shows the labels, the chosen
            // label fills the row and its key goes to peopleMapValue under mFrom, which submit
            // sends.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            final TextView tvContent = (TextView) view
                    .findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!String.valueOf(mFromContent).equals("null")) {
                tvContent.setText(mFromContent);
            }
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(layoutParams);
            if (isEdited.equals("false")) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The non-short-circuit | evaluates both tests; the dialog opens only when
                        // items is neither null nor empty.
                        if (String.valueOf(items).equals("null") | String.valueOf(items).equals("")) {
                            ((BaseActivity) mContext).toast("无数据源");
                        } else {
                            // For items "1=是,0=否" this yields labels {是, 否} and keys {1, 0},
                            // matched by index.
                            String[] it = items.split(",");
                            String[] strValue = new String[it.length];
                            String[] strKey = new String[it.length];
                            for (int i = 0; i < it.length; i++) {
                                // An entry without "=" only shows a toast; its slots in both
                                // arrays stay null and the dialog is still built.
                                if (it[i].indexOf("=") == -1) {
                                    ((BaseActivity) mContext).toast("数据源格式有误");
                                } else {
                                    strValue[i] = it[i].split("=")[1];
                                    strKey[i] = it[i].split("=")[0];
                                }
                            }
                            alertDialog(
                                    "请选择"
                                            + mTitle.replace(":", "")
                                            .replace("：", ""),
                                    tvContent, strValue, mFrom, strKey);
                        }
                    }
                });
            }
        } else if (action.equals("inputTextarea")) {
            // Multi-line text row; the EditText sits at child index 1 of the row, which both the
            // submit code and the dictation listener rely on.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_edtview, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            EditText tvContent = (EditText) view.findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            tvContent.setHint("请输入");
            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on other text.
            if (!TextUtils.isEmpty(fontColor)) {
                tvTitle.setTextColor(Color.parseColor(fontColor));
            }
            if (!TextUtils.isEmpty(hintText)) {
                tvContent.setHint(hintText);
            }
            //设置输入类型(只支持数字)
            if (!TextUtils.isEmpty(inputType)) {
                // Only "number" changes the keyboard; any other inputType keeps the layout's
                // default.
                if (inputType.equals("number")) {
                    tvContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
            if (!TextUtils.isEmpty(mFromContent)) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            // lines must be a decimal integer string; "3" gives a field at least three lines tall.
            if (!TextUtils.isEmpty(lines)) {
                tvContent.setMinLines(Integer.valueOf(lines));
            }
            // Other valign values, or none, keep the layout's gravity.
            if (valign != null) {
                if (valign.equals("top")) {
                    tvContent.setGravity(Gravity.TOP);
                } else if (valign.equals("center")) {
                    tvContent.setGravity(Gravity.CENTER);
                } else if (valign.equals("bottom")) {
                    tvContent.setGravity(Gravity.BOTTOM);
                }
            }
            tvContent.setTag(mFrom);
            // Gaining focus makes this row the target of the next dictation result.
            tvContent.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        xfYunTag = mFrom;
                    }
                }
            });
        } else if (action.equals("inputWebView")) {
            // Web row: mFromContent is used as the URL to load.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_webview, null);
            WebView web = (WebView) view.findViewById(R.id.web);
            Integer.parseInt(lines);
            web.loadUrl(mFromContent);// 设置被加载的页面
            // Returning true after loadUrl keeps link taps inside this WebView instead of handing
            // them to another app.
            web.setWebViewClient(new WebViewClient() {// 链接在当前WebView内打开
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            web.setTag(mFrom);
        } else if (action.equals("inputText")) {
            // 适用于某个地你只需要获取数据没有选择功能
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_timeview, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvContent = (TextView) view
                    .findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            if (!TextUtils.isEmpty(mFromContent)) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            // A read-only inputText row hides the arrow but keeps the normal title color.
            if (StringUtil.getString(isEdited).equals("false")) {
                tvContent
                        .setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                ivNext.setVisibility(View.INVISIBLE);
            }

            // Placeholder words in the value are replaced by the location stored in MyApplication;
            // the checks run in order, so a value containing both "longitude" and "position" ends
            // up showing the address.
            if (String.valueOf(mFromContent).contains("longitude")) {
                tvContent.setText(MyApplication.LONGITUDE);
            }
            if (String.valueOf(mFromContent).contains("latitude")) {
                tvContent.setText(MyApplication.LATITUDE);
            }
            if (String.valueOf(mFromContent).contains("position")) {
                tvContent.setText(MyApplication.ADDRESS);
            }

            tvContent.setTag(Html.fromHtml(mFrom));
        } else if (action.equals("inputTextHeadView")) {
            // Header row with icon and text: value, when present, overrides lable; iconType "1"
            // loads iconUrl as a remote image, any other type looks iconUrl up in dictionaries.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.input_text_head_view, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

            if (!TextUtils.isEmpty(components.lable)) {
                tvContent.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tvContent.setText(components.value);
            }
            if (!TextUtils.isEmpty(components.iconUrl) && !TextUtils.isEmpty(components.iconType)) {
                if (components.iconType.equals("1")) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, ivIcon, MyApplication.options);
                } else {
                    ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }
        } else if (action.equals("attachFile")) {
            // Read-only attachment list built from the value text; tapping an item downloads or
            // opens it depending on its downloadType.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_attachfile, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final LinearLayout llArrachFile = (LinearLayout) view
                    .findViewById(R.id.llArrachFile);
            // Reset per row, so an attachFile row without a value shows "无" rather than the
            // previous row's files.
            attatfile = "";
            if (mFromContent != null) {
                // Pieces without "=" are glued back onto the previous piece to restore commas
                // inside values; for "fileName=a,b.pdf,fileUrl=x" the pieces become
                // "fileName=a,b.pdf" and "fileUrl=x".
                String[] strings = mFromContent.split(",");
                ArrayList<String> date = new ArrayList<>();
                int i;
                for (i = 0; i < strings.length; i++) {
                    if (!strings[i].contains("=")) {
                        // A piece without "=" that comes before any "key=value" piece is dropped.
                        if (!date.isEmpty()) {
                            date.set(date.size() - 1, date.get(date.size() - 1) + "," + strings[i]);
                        }
                    } else {
                        date.add(strings[i]);
                    }
                }
                // Entries are joined with a full-width comma, so the example becomes
                // "fileName=a,b.pdf，fileUrl=x" before it is parsed by listMap.
                attatfile = "";
                for (i = 0; i < date.size(); i++) {
                    if (i == date.size() - 1) {
                        attatfile += date.get(i);
                    } else {
                        attatfile += date.get(i) + "，";
                    }
                }
            }
            // Empty text or "[]" shows a single grey "无" entry instead of items.
            if (attatfile.equals("") | attatfile.equals("[]")) {
                TextView tvAttach = new TextView(mContext);
                tvAttach.setText("无");
                tvAttach.setTextColor(Color.parseColor("#979797"));
                tvAttach.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                llArrachFile.addView(tvAttach);
            } else {
                Log.i("CustomXmlListView", "defaltAction==" + defaltAction);
                // Each map in the list describes one attachment and becomes one clickable item.
                List<Map<String, String>> list = listMap.getListMap(attatfile);
                for (int itemIndex = 0; itemIndex < list.size(); itemIndex++) {
                    final Map<String, String> map = list.get(itemIndex);
                    View rlAttachFileItem = LayoutInflater.from(mContext)
                            .inflate(R.layout.view_attachfile_item, null);
                    final TextView tvAttach = (TextView) rlAttachFileItem
                            .findViewById(R.id.tvAttachFileName);
                    final TextView tvAttachFileSize = (TextView) rlAttachFileItem
                            .findViewById(R.id.tvAttachFileSize);
                    ImageView ivIcon = (ImageView) rlAttachFileItem
                            .findViewById(R.id.ivIcon);
                    ImageView ivfgx = (ImageView) rlAttachFileItem
                            .findViewById(R.id.ivfgx);
                    // The icon is chosen from the file name's type through
                    // downLoadFile.getMIMEType.
                    final int iconId = downLoadFile.getMIMEType(map
                            .get("fileName"));
                    ivIcon.setImageResource(iconId);
                    if (map.containsKey("fileName")) {
                        tvAttach.setText(Html.fromHtml(map.get("fileName"))
                                .toString());
                    }
                    if (map.containsKey("fileSize")) {
                        tvAttachFileSize.setText(map.get("fileSize"));
                    }
                    // The last item hides its divider line.
                    if (itemIndex == list.size() - 1) {
                        ivfgx.setVisibility(View.INVISIBLE);
                    }
                    tvAttach.setTextColor(Color.BLUE);
                    tvAttach.setTextSize(15);
                    tvAttach.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvAttach.getPaint().setAntiAlias(true);
                    llArrachFile.addView(rlAttachFileItem);
                    // Dispatch on downloadType: a present but empty value downloads for the PDF
                    // viewer, "1" opens the picture viewer, "0" downloads and opens the file, "2"
                    // opens the URL in a web screen, and a missing key downloads like "0".
                    rlAttachFileItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (map.containsKey("downloadType")) {
                                // This path disables the tapped item until
                                // DownLoadPDFReceiveBroadCast sees the download finish, so the
                                // same file cannot be started twice meanwhile.
                                if (TextUtils.isEmpty(map.get("downloadType"))) {
                                    // The PDF receiver is created once per view but registered on
                                    // each tap through registerAppReceiver.
                                    if (pdfReceiveBroadCast == null) {
                                        pdfReceiveBroadCast = new DownLoadPDFReceiveBroadCast();
                                    }
                                    IntentFilter intentFilterPDF = new IntentFilter();
                                    intentFilterPDF.addAction("com.download");
                                    registerAppReceiver(mContext, pdfReceiveBroadCast, intentFilterPDF);
                                    downLoadFile.donwloadFile(
                                            map.get("fileUrl"), map.get("fileName"), String.valueOf(map.get("fileSize")));
                                    llPro.setVisibility(View.VISIBLE);
                                    clickingView = rlAttachFileItem;
                                    clickingView.setEnabled(false);
                                } else {
                                    if (map.get("downloadType").equals("1")) {
                                        Intent intent = new Intent(mContext, ScanPicActivity.class);

                                        // The component's pictureURL, when set, takes precedence
                                        // over the item's own fileUrl.
                                        if (pictureURL == null) {
                                            intent.putExtra("pictureURL", map.get("fileUrl"));
                                            if ("1".equals(components.attachFileType)) {
                                                intent.putExtra("temp", "1");
                                                intent.putExtra("orientation", components.orientation);
                                            }
                                            intent.putExtra("inputTag", mFrom);
                                        } else {
                                            intent.putExtra("pictureURL", pictureURL);
                                            intent.putExtra("inputTag", mFrom);
                                        }
                                        // Request code 666 is also used by the people pickers
                                        // below.
                                        mContext.startActivityForResult(intent, 666);
                                    } else if (map.get("downloadType").equals("0")) {
                                        // The general download receiver is registered only when
                                        // first created, so it is registered once per view.
                                        if (downLoadReceiveBroadCast == null) {
                                            downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                            IntentFilter intentFilter = new IntentFilter();
                                            intentFilter.addAction("com.download");
                                            registerAppReceiver(mContext, downLoadReceiveBroadCast, intentFilter);
                                        }
                                        downLoadFile.donwloadFile(
                                                map.get("fileUrl"), map.get("fileName"), String.valueOf(map.get("fileSize")));
                                        llPro.setVisibility(View.VISIBLE);
                                    } else if (map.get("downloadType").equals("2")) {
                                        Intent intent = new Intent(mContext, WebViewActivity.class);
                                        intent.putExtra("title", map.get("fileName"));
                                        intent.putExtra("url", map.get("fileUrl"));
                                        mContext.startActivity(intent);
                                    }
                                }
                            } else {
                                if (downLoadReceiveBroadCast == null) {
                                    downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction("com.download");
                                    registerAppReceiver(mContext, downLoadReceiveBroadCast,
                                            intentFilter);
                                }
                                downLoadFile.donwloadFile(
                                        map.get("fileUrl"), map.get("fileName"), String.valueOf(map.get("fileSize")));
                                llPro.setVisibility(View.VISIBLE);
                                LogUtil.e("attachFile", "TEst");
                            }
                        }
                    });
                    // With attachFileType "1", the first attachment is opened automatically as
                    // soon as the row is built.
                    if (itemIndex == 0 && "1".equals(components.attachFileType)) {
                        LogUtil.e("CustomXmlListView", "attachFileType==" + components.attachFileType);
                        rlAttachFileItem.performClick();
                    }
                }
            }
            tvTitle.setText(mTitle);
            llArrachFile.setTag(mFrom);
        } else if (action.equals("radio")) {
            // Radio row: each "key=label" item becomes a button showing the label and tagged with
            // the key; submit sends the checked button's tag.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_rdogroup, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(mTitle);
            RadioGroup rdogp = (RadioGroup) view.findViewById(R.id.rdoGp);
            rdogp.setTag(mFrom);
            if (String.valueOf(items).equals("null")
                    | String.valueOf(items).equals("")) {
            } else {
                String[] it = items.split(",");
                for (int index = 0; index < it.length; index++) {

                    RadioButton rdoBtn = new RadioButton(mContext);
                    String spRadio = it[index];
                    // For the item "1=男" the button shows "男" and carries tag "1"; an item without
                    // "=" throws ArrayIndexOutOfBoundsException.
                    rdoBtn.setText(spRadio.split("=")[1]);
                    rdoBtn.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                    rdoBtn.setTag(spRadio.split("=")[0]);
                    rdogp.addView(rdoBtn);
                    // getId is read after addView because RadioGroup gives an id to children added
                    // without one; read earlier it would be NO_ID and check would not select the
                    // button.
                    if (index == 0) {
                        int id = rdoBtn.getId();
                        rdogp.check(id);
                    }
                }
            }
        } else if (action.equals("check")) {
            // Checkbox row: with no items a single unlabeled box tagged with mFrom is shown;
            // otherwise each "key=label" item becomes a box tagged with its key.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_checkbox, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(mTitle);
            LinearLayout layout = (LinearLayout) view
                    .findViewById(R.id.layout_check);
            layout.setTag(mFrom);
            if (String.valueOf(items).equals("null")
                    | String.valueOf(items).equals("")) {
                final CheckBox checkBox = new CheckBox(mContext);
                checkBox.setTag(mFrom);
                layout.addView(checkBox);
            } else {
                String[] it = items.split(",");
                for (String spCheck : it) {
                    final CheckBox checkBox = new CheckBox(mContext);
                    checkBox.setText(spCheck.split("=")[1]);
                    checkBox.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                    checkBox.setTag(spCheck.split("=")[0]);
                    layout.addView(checkBox);
                }
            }
        } else if (action.equals("inputSelectPeople")) {// 选择人
            // People row: a value of the form "name&&&id" shows the name, stores the id in
            // strJsrId and the whole value in peopleMapValue, so submit sends it even if the user
            // never opens the picker.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_timeview, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvContent = (TextView) view
                    .findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            if (!String.valueOf(mFromContent).equals("null")) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            // Without "&&&" the value text set above stays visible and the hint only shows when
            // that text is empty.
            int index = String.valueOf(mFromContent).indexOf("&&&");
            if (index == -1) {
                tvContent.setHint("请选择"
                        + mTitle.replace(":", "").replace("：", ""));
            } else {
                // "&&&id" with an empty name part counts as no selection and only shows the hint.
                if (mFromContent.split("&&&")[0].equals("")) {
                    tvContent.setHint("请选择"
                            + mTitle.replace(":", "").replace("：", ""));
                } else {
                    tvContent.setText(mFromContent.split("&&&")[0]);
                    strJsrId = mFromContent.split("&&&")[1];
                    peopleMapValue.put(mFrom, mFromContent);
                }
            }

            peopleMapText.put(mFrom, tvContent);
            tvContent.setTag(Html.fromHtml(mFrom));
            if (isEdited.equals("false")) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                // The picker is only attached when FromActivity.inputSelectPeopleID is empty; when
                // it holds a value setAdapter passes it in as this row's value and the row gets no
                // click listener.
                if (FromActivity.inputSelectPeopleID.equals("")) { // 判断是否是从选择人页面返回页面的
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a parameter string the address-book picker is used; otherwise
                            // the multi-select picker restricted to people.
                            if (parameter != null) {
                                Intent intent = new Intent(mContext, SelectActivity.class);
                                // Each setting is the text after its key up to the next comma;
                                // "addressBook=1,addressSelect=2,addressTop=0,addressUnique=1"
                                // gives 1, 2, 0 and 1, and all four keys must be present or
                                // split()[1] throws.
                                String addressBook = parameter.split("addressBook=")[1].split(",")[0];
                                String addressSelect = parameter.split("addressSelect=")[1].split(",")[0];
                                String addressTop = parameter.split("addressTop=")[1].split(",")[0];
                                String addressUnique = parameter.split("addressUnique=")[1].split(",")[0];
                                intent.putExtra("addressBook", addressBook);
                                intent.putExtra("addressSelect", addressSelect);
                                intent.putExtra("addressTop", addressTop);
                                intent.putExtra("addressUnique", addressUnique);
                                intent.putExtra("actAndOrgInfo", peopleMapValue.get(mFrom));
                                intent.putExtra("inputTag", mFrom);
                                intent.putExtra("onClickUrl", components.onClick);
                                mContext.startActivityForResult(intent, 666);
                            } else {
                                // Registering here is skipped when "com.jsr" is already in heard,
                                // which initView ensures, so the existing receiver handles the
                                // result.
                                tvJsr = tvContent;
                                ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("com.jsr");
                                registerAppReceiver(mContext, receiveBroadCast, intentFilter);
                                Intent intent = new Intent(mContext, SelectMuchActivity.class);
                                intent.putExtra("selectpart", "onlyPerson");
                                intent.putExtra("selecttype", "check");
                                intent.putExtra("orgId", uid);
                                intent.putExtra("actAndOrgInfo", mFromContent);
                                intent.putExtra("inputTag", mFrom);
                                intent.putExtra("onClickUrl", components.onClick);
                                mContext.startActivityForResult(intent, 666);

                            }
                        }
                    });
                }
            }
        } else if (action.equals("inputSeniorSelectPeople")) { // 高级选择人,仅限员工
            // Senior people row: the prompt is set as text rather than as a hint, so the visible
            // text is never empty; submit reads peopleMapValue, not this text.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_timeview, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvContent = (TextView) view
                    .findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            // Colons are removed from the title as in the other prompts.
            tvContent.setText("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvContent.setTag(Html.fromHtml(mFrom));
            peopleMapText.put(mFrom, tvContent);
            if (isEdited.equals("false")) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvJsr = tvContent;
                        ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.jsr");
                        registerAppReceiver(mContext, receiveBroadCast, intentFilter);
                        Intent intent = new Intent(mContext, SelectMuchActivity.class);
                        intent.putExtra("selectpart", "onlyPerson");
                        intent.putExtra("selecttype", "check");
                        intent.putExtra("seniorSelectPeople", mFromContent);
                        intent.putExtra("inputTag", mFrom);
                        mContext.startActivityForResult(intent, 666);
                    }
                });
            }
        } else if (action.contains("inputFileHandle")) {// 处理意见
            // Matched with contains, so any kind whose name includes "inputFileHandle" renders
            // this read-only row.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_filehandle, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!String.valueOf(mFromContent).equals("null")) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            tvContent.setTag(Html.fromHtml(mFrom));
        } else if (action.equals("inputNowlink")) {// 正文
            // Read-only body-text row with HTML rendered into tvContent.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_nowlink, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!String.valueOf(mFromContent).equals("null")) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            tvContent.setTag(Html.fromHtml(mFrom));
        } else if (action.equals("uploadFile")) {
            // 上传文件
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_uploadfile, null);
            // Upload row: the link opens the source popup, and chosen files are listed in
            // llUploadFile, which points at the last uploadFile row built.
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvAddAttachFile = (TextView) view
                    .findViewById(R.id.tvAddAttachFile);
            tvAddAttachFile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvAddAttachFile.setTextColor(Color.BLUE);
            tvTitle.setText(mTitle);
            // Overwrites any list from an earlier uploadFile row on the same form.
            llUploadFile = (LinearLayout) view.findViewById(R.id.llArrachFile);
            tvAddAttachFile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUploadFileView();
                }
            });
        } else if (action.equals("voiceFile")) {
            // 上传声音
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_voiceupload, null);
            // Voice row: press and hold the link to record; on release the recording is listed,
            // uploaded and playable.
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final TextView tvAddAttachVoice = (TextView) view
                    .findViewById(R.id.tvAddAttachVoice);
            tvAddAttachVoice.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(mTitle);
            llUploadVoice = (LinearLayout) view.findViewById(R.id.llArrachVoice);
            // Returning true keeps the touch stream, so the ACTION_UP that ends the recording
            // reaches this listener.
            tvAddAttachVoice.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The popup is shown at half opacity and 500 by 500 pixels while
                            // recording.
                            adVolume.show();
                            Window wd = adVolume.getWindow();
                            WindowManager.LayoutParams lp = wd.getAttributes();
                            lp.alpha = 0.5f;
                            wd.setAttributes(lp);
                            adVolume.getWindow().setLayout(500, 500);
                            tvAddAttachVoice.setText("松开上传");
                            mAudioRecoderUtils.startRecord();
                            break;
                        case MotionEvent.ACTION_UP:
                            adVolume.dismiss();
                            tvAddAttachVoice.setText("按住录音");
                            // The value from stopRecord is divided by 1000 and shown with the ″
                            // mark; a quotient of 0 is shown as 1, so 400 becomes 1 and 2600
                            // becomes 2.
                            long recordTime = mAudioRecoderUtils.stopRecord() / 1000;
                            recordTime = recordTime == 0 ? 1 : recordTime;
                            final View llAttachVoiceItem = LayoutInflater.from(
                                    mContext).inflate(
                                    R.layout.view_attachvoice_item, null);
                            // Binds the item view to the recording captured for it, so later play
                            // and delete taps act on the right file.
                            voices.put(llAttachVoiceItem, voiceFile);
                            RelativeLayout rlContent = (RelativeLayout) llAttachVoiceItem
                                    .findViewById(R.id.rlContent);
                            rlContent.setLayoutParams(new LayoutParams(
                                    wmUtil.getWindowsWidth(),
                                    LayoutParams.MATCH_PARENT));
                            TextView tvAttachVoiceName = (TextView) llAttachVoiceItem
                                    .findViewById(R.id.tvAttachVoiceName);
                            TextView tvLength = (TextView) llAttachVoiceItem
                                    .findViewById(R.id.tvLength);
                            tvLength.setText(recordTime + "″");
                            final Button bPlay = (Button) llAttachVoiceItem
                                    .findViewById(R.id.bPlay);
                            bPlay.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    try {
                                        // With no player active the clip starts and the button
                                        // shows pause; with any player active the tap releases it,
                                        // whichever item is playing.
                                        if (mMediaPlayer == null) {
                                            mMediaPlayer = new MediaPlayer();
                                            mMediaPlayer.setDataSource(voices
                                                    .get(llAttachVoiceItem)
                                                    .getPath());
                                            mMediaPlayer
                                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(
                                                                MediaPlayer arg0) {
                                                            // Completion releases the shared player and resets
                                                            // this item's icon.
                                                            mMediaPlayer.release();
                                                            mMediaPlayer = null;
                                                            bPlay.setBackgroundResource(R.mipmap.voice_play);
                                                        }
                                                    });
                                            mMediaPlayer.prepare();
                                            mMediaPlayer.start();
                                            bPlay.setBackgroundResource(R.mipmap.voice_pause);
                                        } else {
                                            mMediaPlayer.release();
                                            mMediaPlayer = null;
                                            bPlay.setBackgroundResource(R.mipmap.voice_play);
                                        }

                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Button bStop = (Button) llAttachVoiceItem
                                    .findViewById(R.id.bStop);
                            bStop.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    if (mMediaPlayer != null) {
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }
                                }
                            });
                            Button bDelete = (Button) llAttachVoiceItem
                                    .findViewById(R.id.bDelete);
                            // Delete removes the item; if its upload path "time/name" is listed in
                            // MyApplication.voicePath, that entry is taken out of the "@@@"-joined
                            // list first.
                            bDelete.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // 判断是否上传了
                                    if (MyApplication.voicePath.contains(uploadFile.time
                                            + "/"
                                            + voices.get(llAttachVoiceItem)
                                            .getName())) {
                                        // For voicePath "t/a.amr@@@t/b.amr" and content "t/b.amr",
                                        // the loop keeps only "t/a.amr".
                                        String content = uploadFile.time
                                                + "/"
                                                + voices.get(llAttachVoiceItem)
                                                .getName();
                                        String[] files = MyApplication.voicePath
                                                .split("@@@");
                                        String result = "";
                                        for (int i = 0; i < files.length; i++) {
                                            if (!content.equals(files[i])) {
                                                if (i == 0) {
                                                    result += files[i];
                                                } else {
                                                    result += "@@@" + files[i];
                                                }
                                            }
                                        }
                                        MyApplication.voicePath = result;
                                    }
                                    llUploadVoice
                                            .removeView(llAttachVoiceItem);
                                }
                            });
                            TextView tvNouse = (TextView) llAttachVoiceItem
                                    .findViewById(R.id.tvNouse);
                            // Only a recording whose file is known is listed and uploaded; tvNouse
                            // receives the upload status text.
                            if (voiceFile != null) {
                                tvAttachVoiceName.setText(voiceFile.getName());
                                uploadFile.uploadFile(voiceFile.getPath(),
                                        MyApplication.UPLOADFILE, tvNouse);
                                llUploadVoice.addView(llAttachVoiceItem);
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        } else if (action.equals("attachVoiceFile")) {
            // 编辑模式上传声音
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_voiceupload, null);
            // Read-only voice list for existing recordings: recording and delete are hidden, and
            // play streams each item's fileUrl.
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final TextView tvAddAttachVoice = (TextView) view
                    .findViewById(R.id.tvAddAttachVoice);
            tvAddAttachVoice.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvAddAttachVoice.setVisibility(View.GONE);
            tvTitle.setText(mTitle);

            llUploadVoice = (LinearLayout) view.findViewById(R.id.llArrachVoice);

            if (mFromContent != null) {
                // Every comma becomes full-width before parsing, unlike attachFile, which keeps
                // commas that sit inside values.
                attatvoice = mFromContent.replace(",", "，");
            }
            if (attatvoice.equals("") | attatvoice.equals("[]")) {
                TextView tvAttach = new TextView(mContext);
                tvAttach.setText("无");
                tvAttach.setTextColor(Color.parseColor("#979797"));
                tvAttach.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                llUploadVoice.addView(tvAttach);
            } else {
                List<Map<String, String>> list = listMap.getListMap(attatvoice);
                for (int index = 0; index < list.size(); index++) {
                    final Map<String, String> map = list.get(index);
                    final View llAttachVoiceItem = LayoutInflater.from(mContext).inflate(R.layout.view_attachvoice_item, null);
                    voices.put(llAttachVoiceItem, voiceFile);
                    TextView tvAttachVoiceName = (TextView) llAttachVoiceItem
                            .findViewById(R.id.tvAttachVoiceName);
                    if (map.containsKey("fileName")) {
                        tvAttachVoiceName.setText(Html.fromHtml(map.get("fileName")).toString());
                    }
                    final Button bPlay = (Button) llAttachVoiceItem.findViewById(R.id.bPlay);
                    bPlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {
                                if (mMediaPlayer == null) {
                                    mMediaPlayer = new MediaPlayer();
                                    // Playback streams straight from the item's URL through
                                    // MediaPlayer.setDataSource(Context, Uri).
                                    Uri uri = Uri.parse(map.get("fileUrl"));

                                    mMediaPlayer.setDataSource(
                                            mContext, uri);
                                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer arg0) {
                                            mMediaPlayer.release();
                                            mMediaPlayer = null;
                                            bPlay.setBackgroundResource(R.mipmap.voice_play);
                                        }
                                    });
                                    mMediaPlayer.prepare();
                                    mMediaPlayer.start();
                                    bPlay.setBackgroundResource(R.mipmap.voice_pause);
                                } else {
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                    bPlay.setBackgroundResource(R.mipmap.voice_play);
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Button bStop = (Button) llAttachVoiceItem.findViewById(R.id.bStop);
                    bStop.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                        }
                    });
                    Button bDelete = (Button) llAttachVoiceItem.findViewById(R.id.bDelete);
                    bDelete.setVisibility(View.GONE);
                    llUploadVoice.addView(llAttachVoiceItem);
                }
            }
        } else if (action.equals("inputQRCode")) {
            // QR row: a tap stores this row as textView and starts the scanner with request code
            // 1; ReceiveBroadCast's FromQRCode branch fills the row.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_timeview, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvContent = (TextView) view
                    .findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            if (!String.valueOf(mFromContent).equals("null")) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            if (isEdited.equals("false")) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            }
            if (!String.valueOf(mFromContent).equals("null")) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            tvContent.setTag(Html.fromHtml(mFrom));
            if (isEdited.equals("false")) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This registration is skipped when a receiver for "com.jsr" already
                        // exists, which initView ensures.
                        ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.jsr");
                        registerAppReceiver(mContext, receiveBroadCast, intentFilter);
                        textView = tvContent;
                        Intent intent = new Intent(mContext,
                                TCMipcaActivityCapture.class);
                        intent.putExtra("FromQRCode", "[this.qRCode]");

                        mContext.startActivityForResult(intent, 1);
                    }
                });
            }

        } else if (action.equals("tagTextarea")) {
            // Styled text block: background, title color and size come from the component, value
            // overrides lable, and a nonzero lines sets the height.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_textview, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.llinearLayout);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            // Stored in the field so changeData can later fill and show it.
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));

            if (!TextUtils.isEmpty(components.backgroundColor)) {
                relativeLayout.setBackgroundColor(Color.parseColor(components.backgroundColor));
            }

            if (!TextUtils.isEmpty(components.fontColor)) {
                tvTitle.setTextColor(Color.parseColor(components.fontColor));
            }

            if (!TextUtils.isEmpty(components.fontSize)) {
                tvTitle.setTextSize(Float.parseFloat(components.fontSize));
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tvTitle.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tvTitle.setText(components.value);
            }
            if (!TextUtils.isEmpty(components.lines)) {
                if (!components.lines.equals("0")) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                    // Height is lines × 90 pixels, so lines "3" gives 270 px, and the text is
                    // aligned to the top.
                    lp.height = Integer.valueOf(components.lines) * 90;
                    lp.width = LayoutParams.MATCH_PARENT;
                    tvTitle.setLayoutParams(lp);
                    tvTitle.setGravity(Gravity.TOP);
                }
            }

        } else if (action.equals("sendButton")) {
            // Send button: a tap with a non-empty onClick runs sendButtonSubmit for this
            // component.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_send_button, null);
            final Button button = (Button) view.findViewById(R.id.bt_send);
            button.setText(mTitle);
            if (!TextUtils.isEmpty(fontColor)) {
                button.setTextColor(Color.parseColor(fontColor));
            }
            if (!TextUtils.isEmpty(components.backgroundColor)) {
                button.setBackgroundColor(Color.parseColor(components.backgroundColor));
            }

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(components.onClick)) {
                        sendButtonSubmit(components);
                    }
                }
            });
        }//inputTextMulti
        else if (action.equals("inputTextMulti")) {
            // Three-text row: lableTitle, lable and value each fill their own view when present.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_textview_multi, null);
            TextView tvActivityTitle = (TextView) view.findViewById(R.id.tv_activity_title);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            final TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvActivityTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));

            if (!TextUtils.isEmpty(components.lableTitle)) {
                tvActivityTitle.setText(components.lableTitle);
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tvTitle.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tvContent.setText(components.value);
            }

        } else if (action.equals("view")) {
            // Background-only spacer row with no content.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_background, null);
        } else if (action.equals("inputTextIcon")) {
            // Icon row with text; an optional right icon runs components.onClick through
            // actionUtil.getConfigInfo.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_text_icon, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            ImageView ivFunctionIcon = (ImageView) view.findViewById(R.id.iv_function_icon);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvContetn = (TextView) view.findViewById(R.id.tv_content);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContetn.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.iconType)) {
                if (components.iconType.equals("1")) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, ivIcon, MyApplication.options);
                } else {
                    ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tvTitle.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tvContetn.setText(components.value);
            }
            if (!TextUtils.isEmpty(components.rightIcon)) {
                ivFunctionIcon.setVisibility(View.VISIBLE);
                ivFunctionIcon.setImageResource(dictionaries.getMapV(String.valueOf(components.rightIcon)));
                // The item id is read from the screen's Intent when the row is built and reused
                // for every tap.
                final String onclickItemId = mContext.getIntent().getStringExtra("onclickItemId");
                ivFunctionIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        actionUtil.getConfigInfo(components.onClick, onclickItemId);
                    }
                });
            }
        } else if (action.equals("inputTextarea01")) {
            // Title and value are set as given, including null values.
            view = LayoutInflater.from(mContext).inflate(R.layout.input_textarea01, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(components.lable);
            tvContent.setText(components.value);
        } else if (action.equals("inputTextLeftIcon")) {
            // Left-icon row; value overrides lable as in the other icon rows.
            view = LayoutInflater.from(mContext).inflate(R.layout.input_text_left_icon, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.iconUrl) && !TextUtils.isEmpty(components.iconType)) {
                if (components.iconType.equals("1")) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, ivIcon, MyApplication.options);
                } else {
                    ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }
            if (!TextUtils.isEmpty(components.lable))
                tvContent.setText(components.lable);
            if (!TextUtils.isEmpty(components.value))
                tvContent.setText(components.value);
        } else if (action.equals("inputEditText")) {
            // Single EditText row; the submit code reads it as child index 0 of the row and
            // refuses an empty value.
            view = LayoutInflater.from(mContext).inflate(R.layout.input_edittext_view, null);
            EditText tvContent = (EditText) view.findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.hintText)) {
                tvContent.setHint(components.hintText);
            }

            if (!TextUtils.isEmpty(lines)) {
                tvContent.setMinLines(Integer.valueOf(lines));
            }
            if (valign != null) {
                if (valign.equals("top")) {
                    tvContent.setGravity(Gravity.TOP);
                } else if (valign.equals("center")) {
                    tvContent.setGravity(Gravity.CENTER);
                } else if (valign.equals("bottom")) {
                    tvContent.setGravity(Gravity.BOTTOM);
                }
            }

        } else if (components.component.equals("uploadPicture")) {
            // Picture row: the flow layout starts with one item that serves as the add tile;
            // thumbnails are inserted before it by xcflowSubmitPic.
            view = LayoutInflater.from(mContext).inflate(R.layout.xcflow_layout, null);
            xcflowLayout = (XCFlowLayout) view.findViewById(R.id.xcflowLayout);
            // The add tile has 5dp right and bottom margins, the same as the thumbnails added
            // later.
            View pictureView = LayoutInflater.from(mContext).inflate(R.layout.picture_gridview_item, null);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            ll.setMargins(0, 0, wmUtil.dip2px(5), wmUtil.dip2px(5));
            pictureView.setLayoutParams(ll);
            xcflowLayout.addView(pictureView);
            xcflowLayout.setOnItemClick(this);
        } else if (components.component.equals("inputTextPicture")) {
            // Text field for the picture form; headBarButtonSubmit reads it as child index 0 and
            // refuses an empty value.
            view = LayoutInflater.from(mContext).inflate(R.layout.input_text_picture, null);
            EditText edContent = (EditText) view.findViewById(R.id.ed_content);
            edContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.hintText)) {
                edContent.setHint(components.hintText);
            }
            if (!TextUtils.isEmpty(components.lines)) {
                edContent.setMinLines(Integer.parseInt(components.lines));
            }
        } else if (components.component.equals("inputLocationText")) {
            // Location row: the stored user value "addrStr" replaces lable and value whenever it
            // is not the text "null", and a fixed fallback text is shown otherwise.
            view = LayoutInflater.from(mContext).inflate(R.layout.input_location_text, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvContetn = (TextView) view.findViewById(R.id.tv_content);
            tvContetn.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.iconUrl) && !TextUtils.isEmpty(components.iconType)) {
                if (components.iconType.equals("1")) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, ivIcon, MyApplication.options);
                } else {
                    ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tvContetn.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tvContetn.setText(components.value);
            }
            if (!MyApplication.getUserInfoValue("addrStr").equals("null")) {
                tvContetn.setText(MyApplication.getUserInfoValue("addrStr"));
            } else {
                tvContetn.setText("杭州市西湖区");
            }
        } else if (components.component.equals("pureText")) {
            // Plain text row showing only the label.
            view = LayoutInflater.from(mContext).inflate(R.layout.pure_text, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            if (!TextUtils.isEmpty(components.lable)) {
                tvTitle.setText(components.lable);
            }
        } else if (components.component.equals("inputTextareaStar")) {
            // Rating row: the star bar can be dragged and keeps whole marks; value, parsed as a
            // float, sets the starting mark.
            view = LayoutInflater.from(mContext).inflate(R.layout.input_textarea_star, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            Star_Bar starBar = (Star_Bar) view.findViewById(R.id.star_bar);
            // setIsMoved(true) lets the stars be dragged and setIntegerMark(true) rounds the mark
            // to whole numbers.
            starBar.setIsMoved(true);
            starBar.setIntegerMark(true);
            if (!TextUtils.isEmpty(components.lable)) {
                tvTitle.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                starBar.setStarMark(Float.parseFloat(components.value));
            }
        } else if (components.component.equals("view")) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_background, null);
        }
        // The component id becomes the row's tag, which setAdapter sets again and the submit code
        // searches for.
        if (view != null) {
            Log.e("mFrom", mFrom);
            view.setTag(mFrom);
        }
        return view;
    }

    private View getButtonView(final int position, final String action, String btnTxt,
                               final String itemId, int count, final ConfigModel model, String requireField) {
        // Builds one footer button for toolsBar entry position. The tap handler fills the action's
        // placeholders from the form, checks required fields and attachment uploads, then submits
        // directly, after a confirmation dialog, or through the deferred-upload path.
        Button btn = new Button(mContext);
        btn.setSingleLine(true);
        btn.setText(btnTxt);
        btn.setTextSize(16);
        // Colors come from the toolsBar entry, defaulting to white text and a drawable chosen by
        // MyApplication.CONFIGCODE.
        if (!TextUtils.isEmpty(model.viewDesign.bottom.toolsBar.get(position).fontColor)) {
            btn.setTextColor(Color.parseColor(model.viewDesign.bottom.toolsBar.get(position).fontColor));
        } else {
            btn.setTextColor(Color.parseColor("#ffffff"));
        }
        if (!TextUtils.isEmpty(model.viewDesign.bottom.toolsBar.get(position).backgroundColor)) {
            btn.setBackgroundColor(Color.parseColor(model.viewDesign.bottom.toolsBar.get(position).backgroundColor));
        } else {
            if (MyApplication.CONFIGCODE == 10019 || MyApplication.CONFIGCODE == 10035) {
                btn.setBackgroundResource(R.drawable.btn_shapred);
            } else {
                btn.setBackgroundResource(R.drawable.btn_shap);
            }
        }
        // Width is screen width / count; three buttons on a 1080 px screen get 360 px each, while
        // count 4 or more is treated as 1 so that buttons in the overflow popup span the full
        // width.
        if (count >= 4) {
            count = 1;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                wmUtil.getWindowsWidth() / count,
                wmUtil.dip2px(45));

        btn.setLayoutParams(lp);
        llFootView.setVisibility(View.VISIBLE);
        final String finalRequireField = requireField;
        // The action and the required-field list are fixed when the button is built.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(action)) {
                    String strAction = action;
                    Log.d("CustomXmlListView", "+++++++CustomXmlListView的action=" + strAction);
                    // Entries from index 2 onward are the "key=value" parameters; the first two
                    // entries are not parsed here.
                    String[] strings = actionUtil.subTxtArray(action);
                    boolean isNull = true;
                    // An entry without "=" stops the handler with a toast before anything is
                    // submitted.
                    if (strings.length > 2) {
                        for (int i = 2; i < strings.length; i++) {
                            if (strings[i].indexOf("=") == -1) {
                                ((BaseActivity) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
                                return;
                            }
                            // The row id is the value with "[this." and "]" removed, so
                            // "title=[this.subject]" looks up the row tagged "subject".
                            String tag = strings[i].split("=")[1].replace("[this.", "").replace("]", "");
                            // Row roots are cast to RelativeLayout, so the layouts of rows that
                            // submit reads need a RelativeLayout root.
                            RelativeLayout relativeLayout = (RelativeLayout) llContent.findViewWithTag(tag);
                            if (relativeLayout != null) {
                                Log.e("TAG", "+++++tag=" + tag);
                                // Only rows recorded in mapType are read; others keep their
                                // placeholder for getIntentValue below.
                                if (mapType.containsKey(tag)) {
                                    FromSubmitConfigModel model = mapType.get(tag);
                                    Log.e("TAG", "+++++tagaction=" + model.action);
                                    //多行输入框必填验证
                                    if (model.action.equals("inputTextarea")) {
                                        EditText editText = (EditText) relativeLayout.getChildAt(1);
                                        // A field counts as required when requireField equals its
                                        // id or contains "id," or ",id"; for requireField
                                        // "title,date" the id "date" matches through ",date".
                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;

                                        if (editText.getText().toString().trim().length() == 0 & isRequired) {
                                            ((BaseActivity) mContext).toast(model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            // A missing field clears isNull but the loop
                                            // continues, so every empty required field gets its
                                            // own toast before the submit is refused.
                                            isNull = false;
                                        } else {
                                            // replace swaps every occurrence of the placeholder,
                                            // so "[this.subject]" used twice in the action is
                                            // filled in both places.
                                            strAction = strAction
                                                    .replace(strings[i].split("=")[1],
                                                            editText.getText().toString());
                                        }
                                    }
                                    //单选框按钮验证
                                    else if (model.action.equals("radio")) {
                                        // The checked button's tag is sent; with no button checked
                                        // and the field optional, an empty string is sent.
                                        RadioGroup radioGroup = (RadioGroup) relativeLayout.getChildAt(1);
                                        RadioButton rdobtn = (RadioButton) radioGroup
                                                .findViewById(radioGroup
                                                        .getCheckedRadioButtonId());
                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        if (rdobtn == null & (String.valueOf(finalRequireField).equals(model.mFrom) | inList)) {
                                            ((BaseActivity) mContext).toast(model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            strAction = strAction.replace(strings[i].split("=")[1],
                                                    rdobtn == null ? "" : rdobtn.getTag().toString());
                                        }
                                    }
                                    //检查多选框按钮
                                    else if (model.action.equals("check")) {
                                        // Checked boxes' tags are joined with "@", so boxes tagged
                                        // a and c send "a@c"; this kind has no required check.
                                        LinearLayout layout = (LinearLayout) relativeLayout.getChildAt(1);
                                        String checkString = "";
                                        for (int number = 0; number < layout.getChildCount(); number++) {
                                            CheckBox checkBox = (CheckBox) layout.getChildAt(number);
                                            if (checkBox.isChecked()) {
                                                if (checkString.equals("")) {
                                                    checkString += checkBox.getTag();
                                                } else {
                                                    checkString += "@" + checkBox.getTag();
                                                }
                                            }
                                        }
                                        strAction = strAction.replace(strings[i].split("=")[1], checkString);
                                    }
                                    //选择人必填验证
                                    else if (model.action.equals("inputSelectPeople")
                                            | model.action
                                            .equals("inputSeniorSelectPeople")) {

                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;

                                        if (!peopleMapValue.containsKey(tag) & isRequired) {
                                            ((BaseActivity) mContext).toast(model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            if (peopleMapValue.containsKey(tag)) {
                                                // Full-width semicolons in the stored selection are
                                                // sent as ASCII ";".
                                                String string = peopleMapValue.get(tag).replace("；", ";");
                                                strAction = strAction.replace(strings[i].split("=")[1], string);
                                            } else {
                                                strAction = strAction.replace(strings[i].split("=")[1], "");
                                            }
                                        }
                                    }
                                    //选择类型必填验证
                                    else if (model.action.equals("inputSelectedType")) {
                                        // The type, location and term pickers send their
                                        // peopleMapValue entry; when none is stored and the field
                                        // is optional, the placeholder is left in place.
                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;

                                        if (!peopleMapValue.containsKey(tag) & isRequired) {
                                            ((BaseActivity) mContext).toast(model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            if (peopleMapValue.containsKey(tag)) {
                                                strAction = strAction
                                                        .replace(
                                                                strings[i].split("=")[1],
                                                                peopleMapValue.get(tag));
                                            }
                                        }
                                    } else if (model.action.equals("selectLocation")) {
                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;
                                        if (!peopleMapValue.containsKey(tag) & isRequired) {
                                            ((BaseActivity) mContext).toast(model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            if (peopleMapValue.containsKey(tag)) {
                                                strAction = strAction.replace(strings[i].split("=")[1], peopleMapValue.get(tag));
                                            }
                                        }
                                    } else if (model.action.equals("inputRadioTerm")) {
                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;
                                        if (!peopleMapValue.containsKey(tag) & isRequired) {
                                            ((BaseActivity) mContext).toast(model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            if (peopleMapValue.containsKey(tag)) {
                                                strAction = strAction.replace(strings[i].split("=")[1], peopleMapValue.get(tag));
                                            }
                                        }
                                    }
                                    //上传文件是否为空验证
                                    else if (model.action.equals("uploadFile")) {
                                        // Upload rows send MyApplication.filePath, one
                                        // "@@@"-joined list shared by every upload row, and a
                                        // required upload fails only when that list is empty.
                                        if ((String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom)
                                                | String.valueOf(finalRequireField).equals(model.mFrom)) & MyApplication.filePath.equals("")) {
                                            ((BaseActivity) mContext).toast(
                                                    model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            strAction = strAction.replace(
                                                    strings[i].split("=")[1], MyApplication.filePath);
                                        }
                                    }
                                    //上传声音必填验证
                                    else if (model.action.equals("attachVoiceFile")) {
                                        // Voice rows send MyApplication.voicePath in the same way.
                                        if ((String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom)
                                                | String.valueOf(finalRequireField).equals(model.mFrom)) & MyApplication.voicePath.equals("")) {
                                            ((BaseActivity) mContext).toast(
                                                    model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            strAction = strAction.replace(
                                                    strings[i].split("=")[1], MyApplication.voicePath);
                                        }
                                    }
                                    //单独选择年月日必填
                                    else if (model.action.equals("inputDate")) {
                                        // Date, date-time, text and QR rows send the visible text
                                        // of the row's child at index 1, and count as empty when
                                        // it trims to zero length.
                                        TextView textView = (TextView) relativeLayout.getChildAt(1);
                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;
                                        if (textView.getText().toString().trim().length() == 0 & isRequired) {
                                            ((BaseActivity) mContext).toast(
                                                    model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            strAction = strAction.replace(strings[i].split("=")[1],
                                                    textView.getText().toString());
                                        }
                                    }
                                    //选择日期必填
                                    else if (model.action.equals("inputDateTime")) {
                                        TextView textView = (TextView) relativeLayout.getChildAt(1);
                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;
                                        if (textView.getText().toString().trim().length() == 0 & isRequired) {
                                            ((BaseActivity) mContext).toast(
                                                    model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            strAction = strAction.replace(strings[i].split("=")[1],
                                                    textView.getText().toString());
                                        }
                                    }
                                    //单行输入框必填验证
                                    else if (model.action.equals("inputText")) {
                                        TextView textView = (TextView) relativeLayout.getChildAt(1);
                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;
                                        if (textView.getText().toString().trim().length() == 0 & isRequired) {
                                            ((BaseActivity) mContext).toast(
                                                    model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            strAction = strAction.replace(strings[i].split("=")[1],
                                                    textView.getText().toString());
                                        }
                                    }

                                    //二维码必填验证
                                    else if (model.action.equals("inputQRCode")) {
                                        TextView textView = (TextView) relativeLayout.getChildAt(1);
                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;

                                        if (textView.getText().toString().trim().length() == 0 & isRequired) {
                                            ((BaseActivity) mContext).toast(
                                                    model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            strAction = strAction.replace(strings[i].split("=")[1],
                                                    textView.getText().toString());
                                        }
                                    } else if (model.action.equals("inputDialog")) {
                                        // Dropdown rows send the stored key, or an empty string
                                        // when nothing was chosen.
                                        boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom);
                                        boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;
                                        if (!peopleMapValue.containsKey(tag) & isRequired) {
                                            ((BaseActivity) mContext).toast(model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isNull = false;
                                        } else {
                                            if (peopleMapValue.get(tag) == null) {
                                                strAction = strAction.replace(
                                                        strings[i].split("=")[1], "");
                                            } else {
                                                strAction = strAction.replace(strings[i].split("=")[1],
                                                        peopleMapValue.get(tag));
                                            }
                                        }
                                    } else if (model.action.equals("uploadPicture")) {
                                        // Picture rows send the shared filePath list, with a
                                        // single "图片不能为空!" toast when a required list is empty.
                                        if ((String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                                String.valueOf(finalRequireField).contains("," + model.mFrom)
                                                | String.valueOf(finalRequireField).equals(model.mFrom)) & MyApplication.filePath.equals("")) {
                                            ((BaseActivity) mContext).toast("图片不能为空!");
                                            isNull = false;
                                        } else {
                                            strAction = strAction.replace(
                                                    strings[i].split("=")[1], MyApplication.filePath);
                                        }
                                    }
                                }
                            }
                            // For a pair whose placeholder was not filled from a row, the whole
                            // pair is replaced with getIntentValue's result; when the placeholder
                            // was filled above, the original pair text no longer occurs and this
                            // changes nothing.
                            String value = getIntentValue(strings[i]);
                            strAction = strAction.replace(strings[i], value);
                            Log.e("strAction", strAction);
                        }
                    }

                    // "[this.itemId]" is filled with the item id given when the button was built.
                    if (action.contains("[this.itemId]")) {
                        strAction = strAction.replace("[this.itemId]", itemId + "");
                    }

                    // Actions containing openRSView are handed to getConfigInfo whatever the
                    // validation result.
                    if (action.contains("openRSView")) {
                        actionUtil.getConfigInfo(strAction, itemId);
                    } else if (action.equals("")) {
                        ((BaseActivity) mContext).toast("参数配置错误!");
                    } else {
                        Log.d("CustomXmlListView", "2+++++++CustomXmlListView的action=" + strAction);
                        if (isNull) {
                            // While attachment is below attachmentALL some upload is still counted
                            // as pending, and the submit waits.
                            if (attachment < attachmentALL) {
                                new AlertDialog.Builder(mContext).setTitle("提示")
                                        .setMessage("附件未上传完，请稍候提交！")
                                        .setNegativeButton("确定", null).show();
                            } else {
                                // Both counters are reset before the submit so the next form
                                // starts from zero.
                                attachment = 0;
                                attachmentALL = 0;
                                // Without a defaultValue the action is submitted at once; with
                                // one, a confirmation dialog shows that text first.
                                if (model.viewDesign.bottom.toolsBar.get(position).defaultValue == null
                                        || model.viewDesign.bottom.toolsBar.get(position).defaultValue.equals("")) {
                                    // When the file observer has seen a modification, an action
                                    // whose first entry contains "attachment" uploads FILEPATH
                                    // first and submits only when com.submitLC arrives.
                                    if (lc_submit) {
                                        // The observer is stopped first so further changes to the
                                        // watched file cannot set lc_submit again.
                                        if (strings[0].contains("attachment")) { // 保证乐橙的截图
                                            mFileObserver.stopWatching();
                                            dialog = new ProgressDialog(mContext);// 实例化ProgressDialog
                                            dialog.setMessage("正在上传附件,请稍候...");
                                            dialog.show();
                                            CustomXmlListView<T>.ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
                                            IntentFilter intentFilter = new IntentFilter();
                                            intentFilter.addAction("com.submitLC");
                                            registerAppReceiver(mContext, receiveBroadCast, intentFilter);
                                            strAction_lc = strAction;
                                            itemId_lc = itemId;
                                            url_lc = model.viewData.ds_Main.url;
                                            // The upload gets no status view; completion comes
                                            // back only as the com.submitLC broadcast.
                                            uploadFile.uploadFile(FILEPATH,
                                                    MyApplication.UPLOADFILE, null);
                                        } else {
                                            actionUtil.setOnclick(strAction, itemId, null,
                                                    model.viewData.ds_Main.url, "");
                                        }

                                    } else {
                                        actionUtil.setOnclick(strAction, itemId, null,
                                                model.viewData.ds_Main.url, "");
                                    }
                                } else {
                                    // Copied to a final local so the dialog's click listener can
                                    // submit the finished action.
                                    final String dowhat = strAction;
                                    final DialogUtil du = new DialogUtil(
                                            mContext);
                                    du.setOnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            du.dismiss();
                                            actionUtil.setOnclick(dowhat, itemId, null,
                                                    model.viewData.ds_Main.url, "");
                                        }
                                    });
                                    // "[app.time]" in the confirmation text becomes the current
                                    // time from TimeUtile.getHHmm.
                                    du.viewInfo(R.layout.dialog_cance,
                                            model.viewDesign.bottom.toolsBar.get(
                                                    position).defaultValue
                                                    .replace(
                                                            "[app.time]",
                                                            TimeUtile
                                                                    .getHHmm()), true,
                                            0);
                                }
                            }
                        }
                    }
                }
            }
        });
        return btn;

    }

    private void sendButtonSubmit(ConfigModel.ViewDesign.Body.FormView.Components button) {
        // Submit for an in-form send button. Only pairs whose text contains "this" are read from
        // rows: inputEditText at child 0, where emptiness aborts, and inputTextarea at child 1,
        // where a missing required value only shows a toast. The item id comes from the screen's
        // onclickItemId extra, and no attachment check is made.
        String strAction = button.onClick;
        String[] strings = actionUtil.subTxtArray(button.onClick);
        final String finalRequireField = button.requireField;
        if (strings.length > 2) {
            for (int i = 2; i < strings.length; i++) {
                if (strings[i].indexOf("=") == -1) {
                    ((BaseActivity) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
                    return;
                }
                // Pairs without "this" skip the row lookup and go straight to getIntentValue.
                if (strings[i].contains("this")) {
                    String tag = strings[i].split("=")[1].replace("[this.", "").replace("]", "");
                    RelativeLayout relativeLayout = (RelativeLayout) llContent.findViewWithTag(tag);
                    if (relativeLayout != null) {
                        if (mapType.containsKey(tag)) {
                            FromSubmitConfigModel model = mapType.get(tag);
                            // An empty EditText stops the whole submit, whether or not the field
                            // is listed as required.
                            if (model.action.equals("inputEditText")) {
                                EditText editText = (EditText) relativeLayout.getChildAt(0);
                                if (TextUtils.isEmpty(editText.getText().toString())) {
                                    ((BaseActivity) mContext).toast("内容不能为空！");
                                    return;
                                } else {
                                    strAction = strAction.replace(strings[i].split("=")[1], editText.getText().toString());
                                }
                            } else if (model.action.equals("inputTextarea")) {
                                // For inputTextarea a missing required value shows a toast, but
                                // the loop and the submit continue without filling that
                                // placeholder.
                                EditText editText = (EditText) relativeLayout.getChildAt(1);
                                boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                        String.valueOf(finalRequireField).contains("," + model.mFrom);
                                boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;
                                if (editText.getText().toString().trim().length() == 0 & isRequired) {
                                    ((BaseActivity) mContext).toast(model.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                } else {
                                    strAction = strAction.replace(strings[i].split("=")[1], editText.getText().toString());
                                }
                            }
                        }
                    }
                }
                // Remaining placeholders are filled from the screen's Intent extras.
                String value = getIntentValue(strings[i]);
                strAction = strAction.replace(strings[i], value);
            }
        }
        // "[this.itemId]" is filled from the Intent's onclickItemId extra.
        if (button.onClick.contains("[this.itemId]")) {
            strAction = strAction.replace("[this.itemId]", mContext.getIntent().getStringExtra("onclickItemId"));
        }
        // openRSView actions open another configured view; other actions are submitted with no
        // URL.
        if (button.onClick.contains("openRSView")) {
            actionUtil.getConfigInfo(strAction, mContext.getIntent().getStringExtra("onclickItemId"));
        } else if (button.onClick.equals("")) {
            ((BaseActivity) mContext).toast("参数配置错误!");
        } else {
            actionUtil.setOnclick(strAction, mContext.getIntent().getStringExtra("onclickItemId"), null, "", "");
        }
    }

    public void headBarButtonSubmit(ConfigModel.ViewDesign.Top.RightButton button) {
        // Submit for the head-bar button, called through setOnClick. It reads inputEditText and
        // inputTextPicture at child 0, uploadPicture from the shared filePath and
        // inputLocationText at child 1, and any failed check ends the submit immediately. Unlike
        // sendButtonSubmit, it waits for pending uploads before submitting.
        String strAction = button.onClick;
        String[] strings = actionUtil.subTxtArray(button.onClick);
        final String finalRequireField = button.requireField;
        if (strings.length > 2) {
            for (int i = 2; i < strings.length; i++) {
                if (strings[i].indexOf("=") == -1) {
                    ((BaseActivity) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
                    return;
                }
                String tag = strings[i].split("=")[1].replace("[this.", "").replace("]", "");
                RelativeLayout relativeLayout = (RelativeLayout) llContent.findViewWithTag(tag);
                if (relativeLayout != null) {
                    if (mapType.containsKey(tag)) {
                        FromSubmitConfigModel model = mapType.get(tag);
                        if (model.action.equals("inputEditText")) {
                            EditText editText = (EditText) relativeLayout.getChildAt(0);
                            if (TextUtils.isEmpty(editText.getText().toString())) {
                                ((BaseActivity) mContext).toast("内容不能为空！");
                                return;
                            } else {
                                strAction = strAction.replace(strings[i].split("=")[1], editText.getText().toString());
                            }
                        } else if (model.action.equals("inputTextPicture")) {
                            // The picture form's text field refuses an empty value, whether or not
                            // it is listed as required.
                            EditText editText = (EditText) relativeLayout.getChildAt(0);
                            if (TextUtils.isEmpty(editText.getText().toString())) {
                                ((BaseActivity) mContext).toast("内容不能为空!");
                                return;
                            } else {
                                strAction = strAction.replace(strings[i].split("=")[1], editText.getText().toString());
                            }
                        } else if (model.action.equals("uploadPicture")) {
                            // A required picture field fails when no upload path is recorded in
                            // MyApplication.filePath.
                            if ((String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                    String.valueOf(finalRequireField).contains("," + model.mFrom)
                                    | String.valueOf(finalRequireField).equals(model.mFrom)) & MyApplication.filePath.equals("")) {
                                ((BaseActivity) mContext).toast("图片不能为空!");
                                return;
                            } else {
                                strAction = strAction.replace(strings[i].split("=")[1], MyApplication.filePath);
                            }
                        } else if (model.action.equals("inputLocationText")) {
                            // The location text is required only when listed in requireField.
                            TextView textView = (TextView) relativeLayout.getChildAt(1);
                            boolean inList = String.valueOf(finalRequireField).contains(model.mFrom + ",") |
                                    String.valueOf(finalRequireField).contains("," + model.mFrom);
                            boolean isRequired = String.valueOf(finalRequireField).equals(model.mFrom) | inList;
                            if (TextUtils.isEmpty(textView.getText().toString()) & isRequired) {
                                ((BaseActivity) mContext).toast("内容不能为空!");
                                return;
                            } else {
                                strAction = strAction.replace(strings[i].split("=")[1], textView.getText().toString());
                            }
                        }
                    }
                }
                String value = getIntentValue(strings[i]);
                strAction = strAction.replace(strings[i], value);
            }
        }
        if (button.onClick.contains("[this.itemId]")) {
            strAction = strAction.replace("[this.itemId]", mContext.getIntent().getStringExtra("onclickItemId"));
        }
        if (button.onClick.contains("openRSView")) {
            actionUtil.getConfigInfo(strAction, mContext.getIntent().getStringExtra("onclickItemId"));
        } else if (button.onClick.equals("")) {
            ((BaseActivity) mContext).toast("参数配置错误!");
        } else {
            // Submits only when every counted upload is done, then resets both counters.
            if (attachment < attachmentALL) {
                new AlertDialog.Builder(mContext).setTitle("提示")
                        .setMessage("图片未上传完，请稍候提交！")
                        .setNegativeButton("确定", null).show();
            } else {
                attachment = 0;
                attachmentALL = 0;
                actionUtil.setOnclick(strAction, mContext.getIntent().getStringExtra("onclickItemId"), null, "", "");
            }
        }
    }

    public void setAdapter(ConfigModel model) {
        // Rebuilds the whole form: resets the upload counters, empties llContent, makes one row
        // per component, sets up the dictation button and logo header, then the footer buttons. A
        // null model leaves the form empty.
        attachment = 0;
        attachmentALL = 0;
        // Rows from a previous model are removed; mapType and the people maps are not cleared, so
        // entries for ids that reappear are overwritten.
        llContent.removeAllViews();
        if (model != null) {
            // 添加内容描述
            int i;
            for (i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
                // Kind, id and label are recorded before the row is built, so the submit code can
                // interpret the row later.
                FromSubmitConfigModel fromSubmitConfigModel = new FromSubmitConfigModel();
                fromSubmitConfigModel.action = model.viewDesign.body.formView.components.get(i).component;
                fromSubmitConfigModel.mFrom = model.viewDesign.body.formView.components.get(i).id;
                fromSubmitConfigModel.mTitle = model.viewDesign.body.formView.components.get(i).lable;
                mapType.put(model.viewDesign.body.formView.components.get(i).id, fromSubmitConfigModel);
                String isShow = String.valueOf(model.viewDesign.body.formView.components.get(i).isShow);
                View view;
                // These kinds are built by GetCustomItemView; the picker kinds share peopleMapText
                // so ReceiveBroadCast can update their text.
                if (model.viewDesign.body.formView.components.get(i).component.equals("inputButton")) {
                    view = GetCustomItemView
                            .newInstance(mContext, model).getButtonView(i);
                } else if (model.viewDesign.body.formView.components.get(i).component.equals("inputCallPhone")) {
                    view = GetCustomItemView
                            .newInstance(mContext, model).getCallPhone(i);
                } else if (model.viewDesign.body.formView.components.get(i).component.equals("inputSelectedType")) {
                    view = GetCustomItemView
                            .newInstance(mContext, model, peopleMapText).getSelectedView(i);
                } else if (model.viewDesign.body.formView.components.get(i).component.equals("inputRadioTerm")) {
                    view = GetCustomItemView
                            .newInstance(mContext, model, peopleMapText).getRadioTerm(i);
                } else if (model.viewDesign.body.formView.components.get(i).component.equals("selectLocation")) {
                    view = GetCustomItemView
                            .newInstance(mContext, model, peopleMapText).getSelectedLocationView(i);
                } else if (model.viewDesign.body.formView.components.get(i).component.equals("map")) {
                    view = GetCustomItemView
                            .newInstance(mContext, model, peopleMapText).getMapView(i);
                } else if (!FromActivity.inputSelectPeopleID.equals("")
                        && model.viewDesign.body.formView.components.get(i).component
                        .equals("inputSelectPeople")) {// 判断是否是从选择人页面返回页面的
                    // When returning from the people picker, the stored
                    // FromActivity.inputSelectPeopleID replaces the component's own value.
                    view = getContentView(
                            i,
                            model.viewDesign.body.formView.components.get(i).component,
                            model.viewDesign.body.formView.components.get(i).id,
                            FromActivity.inputSelectPeopleID,
                            model.viewDesign.body.formView.components.get(i).lable,
                            model.viewDesign.body.formView.components.get(i).isEdited,
                            model.viewDesign.body.formView.components.get(i).items,
                            model.viewDesign.body.formView.components.get(i).lines,
                            FromActivity.orgUuid,
                            model.viewDesign.body.formView.components.get(i).valign,
                            model.viewDesign.body.formView.components.get(i).parameter,
                            model.viewDesign.body.formView.components.get(i).defaultAction,
                            model.viewDesign.body.formView.components.get(i).pictureURL,
                            model.viewDesign.body.formView.components.get(i).fontColor,
                            model.viewDesign.body.formView.components.get(i).hintText,
                            model.viewDesign.body.formView.components.get(i).inputType,
                            model.viewDesign.body.formView.components.get(i)
                    );
                } else {
                    // Every other kind goes through getContentView with the component's own value.
                    view = getContentView(
                            i,
                            model.viewDesign.body.formView.components.get(i).component,
                            model.viewDesign.body.formView.components.get(i).id,
                            model.viewDesign.body.formView.components.get(i).value,
                            model.viewDesign.body.formView.components.get(i).lable,
                            model.viewDesign.body.formView.components.get(i).isEdited,
                            model.viewDesign.body.formView.components.get(i).items,
                            model.viewDesign.body.formView.components.get(i).lines,
                            FromActivity.orgUuid,
                            model.viewDesign.body.formView.components.get(i).valign,
                            model.viewDesign.body.formView.components.get(i).parameter,
                            model.viewDesign.body.formView.components.get(i).defaultAction,
                            model.viewDesign.body.formView.components.get(i).pictureURL,
                            model.viewDesign.body.formView.components.get(i).fontColor,
                            model.viewDesign.body.formView.components.get(i).hintText,
                            model.viewDesign.body.formView.components.get(i).inputType,
                            model.viewDesign.body.formView.components.get(i)
                    );
                }

                // isShow is compared as text, so only the exact value "false" hides the row.
                if (isShow.equals("false")) {
                    view.setVisibility(View.GONE);
                }
                if (view != null) {
                    // Re-tagging with the component id lets the submit code find the row in
                    // llContent.
                    view.setTag(model.viewDesign.body.formView.components.get(i).id);
                    llContent.addView(view);
                    TextView tv = null;
                    if (view.findViewById(R.id.tvTitle) != null) {
                        tv = (TextView) view.findViewById(R.id.tvTitle);
                    }
                    // Title color is applied only to rows with a tvTitle; null and empty fontColor
                    // values are skipped because String.valueOf turns null into "null".
                    if (tv != null & (!String.valueOf(model.viewDesign.body.formView.components.get(i).fontColor).equals(""))) {
                        if (!String
                                .valueOf(
                                        model.viewDesign.body.formView.components
                                                .get(i).fontColor).equals(
                                        "null")) {
                            tv.setTextColor(Color.parseColor(model.viewDesign.body.formView.components.get(i).fontColor));
                        }
                    }

                    if (tv != null & (!String.valueOf(model.viewDesign.body.formView.components.get(i).fontSize).equals(""))) {
                        if (!String
                                .valueOf(
                                        model.viewDesign.body.formView.components
                                                .get(i).fontSize).equals(
                                        "null")) {
                            // fontSize must be an integer string such as "16", applied in scaled
                            // pixels.
                            tv.setTextSize(Integer.parseInt(model.viewDesign.body.formView.components.get(i).fontSize));
                        }
                    }

                    // A marginsTop value such as "20" replaces the row's layout params with a 50dp
                    // height and a 20 px top margin.
                    if (!String.valueOf(model.viewDesign.body.formView.components.get(i).marginsTop).equals("")) {
                        if (!String
                                .valueOf(
                                        model.viewDesign.body.formView.components
                                                .get(i).marginsTop).equals(
                                        "null")) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, wmUtil.dip2px(50));
                            layoutParams
                                    .setMargins(
                                            0,
                                            Integer.parseInt(model.viewDesign.body.formView.components.get(i).marginsTop),
                                            0, 0);
                            view.setLayoutParams(layoutParams);
                        }
                    }

                }
            }
            if (model.viewDesign.body.formView.isSpeech != null) {
                isSpeech = model.viewDesign.body.formView.isSpeech;
            }
            if (isSpeech.equals("true")) {
                xfYunVoice.setVisibility(View.VISIBLE);
                // The dialog is created only when dictation is enabled, and mInitListener reports
                // a failed start with the error code.
                mIatDialog = new RecognizerDialog(mContext, mInitListener);
                xfYunVoice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dictation needs the network; without it only a toast is shown.
                        if (NetworkAvailable.isNetworkAvailable(mContext)) {
                            setXfyunSpeech();
                        } else {
                            ((BaseActivity) mContext).toast("当前网络不可用");
                        }
                    }
                });
            }
            // The logo header appears only when the model has a CarouselList; iconType "1" loads a
            // remote image, any other type uses a dictionary icon.
            if (model.viewDesign.body.CarouselList != null) {
                rlLogo.setVisibility(View.VISIBLE);
                if (model.viewDesign.body.CarouselList.iconType.equals("1")) {
                    ImageLoader.getInstance().displayImage(model.viewDesign.body.CarouselList.iconUrl, ivLogo, MyApplication.options);
                } else {
                    ivLogo.setImageResource(dictionaries.getMapV(model.viewDesign.body.CarouselList.iconUrl));
                }
                tvLogoTitle.setText(model.viewDesign.body.CarouselList.title);
                if (model.viewDesign.body.CarouselList.fontColor != null) {
                    if (!model.viewDesign.body.CarouselList.fontColor.equals("")) {
                        tvLogoTitle.setTextColor(Color.parseColor(model.viewDesign.body.CarouselList.fontColor));
                    }
                }
            }

            // 添加按钮控件
            if (model.viewDesign.bottom.toolsBar != null) {
                // Old buttons are removed before new ones are added.
                llFootView.removeAllViews();
                // Up to three toolsBar entries become inline buttons; four or more are put behind
                // a single "操作" button that opens a popup.
                if (model.viewDesign.bottom.toolsBar.size() < 4) {
                    for (i = 0; i < model.viewDesign.bottom.toolsBar.size(); i++) {
                        // The item id is taken from the screen's Intent at build time.
                        View view = getButtonView(
                                i,
                                model.viewDesign.bottom.toolsBar.get(i).onClick,
                                model.viewDesign.bottom.toolsBar.get(i).caption,
                                mContext.getIntent().getStringExtra("onclickItemId"),
                                model.viewDesign.bottom.toolsBar.size(),
                                model,
                                model.viewDesign.bottom.toolsBar.get(i).requireField);
                        if (view != null) {
                            llFootView.addView(view);
                        }
                    }
                } else {
                    Button btn = new Button(mContext);
                    btn.setText("操作");
                    btn.setTextSize(16);
                    btn.setTextColor(Color.parseColor("#ffffff"));
                    // This background choice tests only CONFIGCODE 10019, unlike getButtonView.
                    if (MyApplication.CONFIGCODE == 10019) {
                        btn.setBackgroundResource(R.drawable.btn_shapred);
                    } else {
                        btn.setBackgroundResource(R.drawable.btn_shap);
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wmUtil.getWindowsWidth(),
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    btn.setLayoutParams(lp);
                    llFootView.setVisibility(View.VISIBLE);
                    // Copied to a final local for use in the popup's height.
                    final int size = model.viewDesign.bottom.toolsBar.size();
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WindowsManagerUtil util = new WindowsManagerUtil(mContext);
                            View popV = LayoutInflater.from(mContext).inflate(R.layout.pop_button, null);
                            // The popup is 46dp tall per button, so five buttons give 230dp, and
                            // its buttons are built anew on each open.
                            PopupWindow popw = new PopupWindow(popV, wmUtil.getWindowsWidth(),
                                    util.dip2px(46) * size, true);
                            popw.setBackgroundDrawable(new BitmapDrawable());
                            popw.setFocusable(true);
                            popw.setOutsideTouchable(true);
                            LinearLayout llButton = (LinearLayout) popV.findViewById(R.id.llButton);
                            for (int i = 0; i < model.viewDesign.bottom.toolsBar.size(); i++) {
                                View view = getButtonView(
                                        i,
                                        model.viewDesign.bottom.toolsBar.get(i).onClick,
                                        model.viewDesign.bottom.toolsBar.get(i).caption,
                                        mContext.getIntent().getStringExtra("onclickItemId"),
                                        model.viewDesign.bottom.toolsBar.size(),
                                        model,
                                        model.viewDesign.bottom.toolsBar.get(i).requireField);
                                if (view != null) {
                                    llButton.addView(view);
                                }
                            }
                            // Shown at the bottom of the screen, raised by 46dp.
                            popw.showAtLocation(mContext.getWindow().getDecorView(),
                                    Gravity.BOTTOM, 0, util.dip2px(46));
                        }
                    });
                    llFootView.addView(btn);
                }

            } else {
                // Without a toolsBar, the dictation button is moved to the bottom-right corner.
                if (isSpeech.equals("true")) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    xfYunVoice.setLayoutParams(layoutParams);
                }
            }
        }

    }

    /**
     * 解析含有this的值,修改Intent传递进来的值替换
     */
    private String getIntentValue(String text) {
        // Replaces the value side of a "key=this.name" pair with the screen's Intent extra named
        // by the value with "this." removed; "id=this.docId" becomes "id=" plus the docId extra.
        // Text without "this." or without "=", or a missing extra, is returned unchanged.
        if (text.contains("this.")) {
            if (text.indexOf("=") != -1) {
                String strKey = text.split("=")[1].replace("this.", "");
                if (mContext.getIntent().hasExtra(strKey)) {
                    text = text.replace(text.split("=")[1], mContext.getIntent().getStringExtra(strKey));
                }
            }
        }
        return text;
    }

    /**
     * Date-time picker that writes its result into textView as given.
     */
    private void timeSelected(final TextView textView, String date) {
        TimeSelector timeSelector = new TimeSelector(mContext, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                textView.setText(time);
            }
        }, "2013-01-01 01:01", (Calendar.getInstance().get(Calendar.YEAR) + 10) + "-12-30 24:00");
        timeSelector.show();
        // A non-empty value is reformatted as "yyyy-MM-dd HH:mm" and used as the starting time;
        // empty or "null" starts at TimeUtile.getDate().
        if (!String.valueOf(date).equals("") & !String.valueOf(date).equals("null")) {
            String strDate = TimeUtile.getsimpleDateForString(date,
                    "yyyy-MM-dd HH:mm");
            timeSelector.setDefaultTime(strDate);
        } else {
            timeSelector.setDefaultTime(TimeUtile.getDate());
        }
    }

    /**
     * Same picker with a chosen mode; the result is reformatted to "yyyy-MM-dd" before it is
     * shown.
     */
    private void timeSelected(final TextView textView, String date, TimeSelector.MODE mode) {
        TimeSelector timeSelector = new TimeSelector(mContext, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                String strDate = TimeUtile.getsimpleDateForString(time,
                        "yyyy-MM-dd");
                textView.setText(strDate);
            }
        }, "2013-01-01 01:01", (Calendar.getInstance().get(Calendar.YEAR) + 10) + "-12-30 24:00");
        timeSelector.show();
        // The mode is applied after show(), with the same range and default rules as the other
        // overload.
        timeSelector.setMode(mode);
        if (!String.valueOf(date).equals("") & !String.valueOf(date).equals("null")) {
            String strDate = TimeUtile.getsimpleDateForString(date,
                    "yyyy-MM-dd");
            timeSelector.setDefaultTime(strDate);
        } else {
            timeSelector.setDefaultTime(TimeUtile.getDate());
        }
    }

    @SuppressLint("NewApi")
    private void alertDialog(String title, final TextView textView, final String[] str,
                             final String tag, final String[] strKey) {
        // Shows labels in a list dialog; picking index which shows str[which] and records
        // strKey[which] under tag.
        Dialog dialog = new AlertDialog.Builder(mContext, R.style.diag)
                .setItems(str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText(str[which]);
                        // With labels {是, 否} and keys {1, 0}, picking 否 shows "否" and stores "0"
                        // for submit.
                        peopleMapValue.put(tag, strKey[which]);
                    }
                }).create();
        dialog.show();

    }

    /**
     * Created lazily when a PDF-type attachment is first tapped.
     */
    public CustomXmlListView<T>.DownLoadPDFReceiveBroadCast pdfReceiveBroadCast;
    private DownLoadReceiveBroadCast downLoadReceiveBroadCast;
    public uploadFileBroadCast uploadFileBroadCast;

    /**
     * Reacts to "com.download" progress: "data" is the completed fraction, with 1 or more meaning
     * finished.
     */
    public class DownLoadReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            double message = intent.getDoubleExtra("data", 0);
            Log.d("CustomXmlListView", "donwload" + message + "%"
                    + intent.getStringExtra("fileUrl"));
            String fileUrl = intent.getStringExtra("fileUrl");
            // The bar is screen width × fraction, so 0.25 on a 1080 px screen gives 270 px.
            int widght = (int) (wmUtil.getWindowsWidth() * message);
            tvProgress.setLayoutParams(new LinearLayout.LayoutParams(widght,
                    LayoutParams.MATCH_PARENT));
            // When finished, the bar hides after two seconds and the file is opened: ".ofd" files
            // go to ZalteroOFDActivity, all others to downLoadFile.openDonwload.
            if (message >= 1) {
                hideProgress();
                // ofd阅读
                if (fileUrl.endsWith(".ofd")) {
                    Intent ofdIntent = new Intent(mContext, ZalteroOFDActivity.class);
                    ofdIntent.putExtra("filePaths", fileUrl);
                    mContext.startActivity(ofdIntent);
                } else {
                    downLoadFile.openDonwload(fileUrl);
                }
            }
        }
    }

    /**
     * Same progress handling as DownLoadReceiveBroadCast, but when finished it re-enables the
     * tapped item and opens only ".pdf" files; both receivers listen on "com.download", so when
     * both are registered each broadcast reaches both.
     */
    public class DownLoadPDFReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            double message = intent.getDoubleExtra("data", 0);
            Log.d("CustomXmlListView", "donwload" + message + "%"
                    + intent.getStringExtra("fileUrl"));
            String fileUrl = intent.getStringExtra("fileUrl");
            int widght = (int) (wmUtil.getWindowsWidth() * message);
            tvProgress.setLayoutParams(new LinearLayout.LayoutParams(widght,
                    LayoutParams.MATCH_PARENT));
            if (message >= 1) {
                hideProgress();
                if (clickingView != null) {
                    clickingView.setEnabled(true);
                }
                if (fileUrl.endsWith(".pdf")) {
                    Intent intentPdf = new Intent(mContext, ScanPDFActivity.class);
                    intentPdf.putExtra("filePaths", fileUrl);
                    mContext.startActivity(intentPdf);
                }
            }
        }
    }

    /**
     * Handles results for this form, chosen by the extras present: "data" from the people pickers,
     * "FromQRCode" from the scanner, "inputSelectedType", "selectLocation", and finally the
     * com.submitLC signal of the deferred upload.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String inputSelectedType;
            // inputTag names the row the result belongs to; results for tags not in peopleMapText
            // are ignored in the data branch.
            String inputTag = null;
            if (intent.hasExtra("inputTag")) {
                inputTag = intent.getStringExtra("inputTag");
            }
            if (intent.hasExtra("data")) {
                String message = intent.getStringExtra("data");
                if (peopleMapText.get(inputTag) != null) {
                    // "&&&" alone means the selection was cleared: the row's text is emptied and
                    // every stored selection in peopleMapValue is dropped, not only this row's.
                    if (message.equals("&&&")) {
                        peopleMapText.get(inputTag).setText("");
                        peopleMapValue.clear();
                    } else {
                        // For "A&&&u1" the row shows "A" and the full string is kept for submit.
                        if (peopleMapText.containsKey(inputTag)) {
                            peopleMapValue.put(inputTag, message);
                            peopleMapText.get(inputTag).setText(
                                    message.split("&&&")[0]);
                        }
                    }
                }
            } else if (intent.hasExtra("FromQRCode")) {
                // Fills the row remembered when the scanner was opened.
                if (textView != null) {
                    textView.setText(intent.getStringExtra("FromQRCode"));
                }
            } else if (intent.hasExtra("inputSelectedType")) {
                if (inputTag != null) {
                    // The value is "label&&&value": the label is shown and the value part is
                    // stored for submit.
                    inputSelectedType = intent.getStringExtra("inputSelectedType");
                    peopleMapText.get(inputTag).setText(inputSelectedType.split("&&&")[0]);
                    peopleMapValue.put(inputTag, inputSelectedType.split("&&&")[1]);
                }
            } else if (intent.hasExtra("selectLocation")) {//选择地点
                if (inputTag != null) {
                    String selectLocation = intent.getStringExtra("selectLocation");
                    // For a location the part before "@@@" is shown and the whole string is
                    // stored.
                    peopleMapText.get(inputTag).setText(selectLocation.split("@@@")[0]);
                    peopleMapValue.put(inputTag, selectLocation);
                }
            } else if (intent.getAction().equals("com.submitLC")) {
                // Reached only for intents without the extras above; it closes the upload dialog
                // and sends the saved submit.
                dialog.dismiss();
                actionUtil.setOnclick(strAction_lc, itemId_lc, null,
                        url_lc, "");
            }
        }
    }

    /**
     * The receivers registered for this form, unregistered when it leaves the window. A picker row
     * tapped again registers no second ReceiveBroadCast for an action that one already hears.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    /**
     * Actions that already have a ReceiveBroadCast registered in this view.
     */
    private final Set<String> heard = new HashSet<String>();

    /**
     * Unregisters every receiver this view registered; clearing the lists lets a re-attached view
     * register again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (BroadcastReceiver receiver : receivers) {
            try {
                // Uses the constructor's context, the same one used for registering.
                getContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already unregistered by the screen (FromActivity.onDestroy)
            }
        }
        receivers.clear();
        heard.clear();
    }

    /**
     * Registers a receiver with the given context and records it for unregistering on detach.
     */
    private void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Only ReceiveBroadCast instances are deduplicated, by their filter's first action: a
        // second attempt for "com.jsr" returns here, while download and upload receivers are
        // registered on every call.
        if (receiver instanceof CustomXmlListView.ReceiveBroadCast && !heard.add(filter.getAction(0))) {
            return;
        }
        receivers.add(receiver);
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Hides the progress strip two seconds later: the Timer thread posts to handler, which runs on
     * the thread that created this view, and then cancels itself.
     */
    private void hideProgress() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                timer.cancel();
            }
        }, 2000);
    }

    /**
     * Any message dispatched here hides llPro; the message content is not read.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            llPro.setVisibility(GONE);
        }
    };
    public CustomXmlListView<T>.ReceiveBroadCast receiveBroadCast;

    /**
     * Shows a bottom popup with three sources: album, camera, or the file picker screen, whose
     * result comes back through uploadFileBroadCast.
     */
    private void setUploadFileView() {

        final PopupWindow popupWindow = new PopupWindow(mContext);
        View view1 = LayoutInflater.from(mContext).inflate(
                R.layout.layout_uploadfile, null);

        LinearLayout layoutTK = (LinearLayout) view1
                .findViewById(R.id.layoutTK);
        // The album is opened through crameUtils with this screen as the caller.
        layoutTK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                crameUtils.album(mContext);
                popupWindow.dismiss();

            }
        });

        LinearLayout layoutPZ = (LinearLayout) view1
                .findViewById(R.id.layoutPZ);
        // The camera path sets saveFile, which getPhotopath uploads when the capture returns.
        layoutPZ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                camera(mContext);
                popupWindow.dismiss();
            }
        });
        LinearLayout layoutWJ = (LinearLayout) view1
                .findViewById(R.id.layoutWJ);
        layoutWJ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                IntentFilter intentFilter = new IntentFilter("com.uploadFile");
                // The file picker's result arrives as "com.uploadFile" and goes to submmitPic.
                registerAppReceiver(mContext, uploadFileBroadCast, intentFilter);
                Intent intent = new Intent(mContext, FileUpLoadActivity.class);
                mContext.startActivity(intent);
            }
        });
        popupWindow.setContentView(view1);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        // Dims the screen while the popup is open; the dismiss listener restores full opacity.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        popupWindow.showAtLocation(mContext.getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Starts the camera with request code 2, writing into a new ".jpg" under
     * TCApplication.photoPath named by FileUtils.setFileName.
     */
    public void camera(Activity activity) {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String filePth = FileUtils.setFileName();
            File file = new File(TCApplication.photoPath, filePth
                    + ".jpg");

            // The camera writes to this file, and saveFile is read back in getPhotopath once the
            // result returns. From Android 7 a file: URI may not leave the app, so the camera gets
            // the file provider's content URI for it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file) : Uri.fromFile(file));
            saveFile = file;
            // saveFile is set before the camera starts, so the returning result finds the file.
            activity.startActivityForResult(intent, 2);
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Sets the whole window's alpha; 0.5 dims it while a popup shows and 1.0 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 监听SD卡的文件
     */
    public static class SDCardFileObserver extends FileObserver {
        /**
         * Watches a path; the event is masked with ALL_EVENTS, and only MODIFY changes state, by
         * setting the static lc_submit flag that getButtonView checks.
         */
        public SDCardFileObserver(String path, int mask) {
            super(path, mask);
        }

        public SDCardFileObserver(String path) {
            super(path);
        }

        @Override
        public void onEvent(int event, String path) {
            int action = event & FileObserver.ALL_EVENTS;
            switch (action) {
                case FileObserver.OPEN:
                    System.out.println("event: 文件或目录被打开, path: " + path);
                    break;
                case FileObserver.ACCESS:
                    System.out.println("event: 文件或目录被访问, path: " + path);
                    break;
                case FileObserver.MODIFY:
                    System.out.println("event: 文件或目录被修改, path: " + path);
                    // Setting the flag makes the next suitable footer submit upload FILEPATH
                    // first.
                    lc_submit = true;
                    break;
                case FileObserver.DELETE:
                    System.out.println("event: 文件或目录被删除, path: " + path);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives picked files from the file picker as an "@@@"-joined "filesPath" extra.
     */
    public class uploadFileBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filesPath = "";
            // A missing or empty extra adds nothing.
            if (intent.getStringExtra("filesPath") == null) {
                filesPath = "";
            } else {
                filesPath = intent.getStringExtra("filesPath");
            }
            if (!filesPath.equals("")) {
                submmitPic(filesPath);
            }
        }
    }

    /**
     * Adds picked files to llUploadFile and uploads each one: files over the size limit are listed
     * in one toast and taken off attachmentALL, the others get an item with open and delete
     * actions.
     */
    private void submmitPic(String filesPath) {
        String[] filesPathArrary = filesPath.split("@@@");
        String uploadNot = "";
        // The total is overwritten with the size of this batch, not added to it, and rejected
        // files are taken off below. For example, picking 3 files gives attachmentALL = 3 even if
        // earlier files were queued.
        attachmentALL = filesPathArrary.length;
        for (int i = 0; i < filesPathArrary.length; i++) {
            final String path = filesPathArrary[i];

            View rlAttachFileItem = LayoutInflater.from(mContext).inflate(R.layout.view_attachfile_item, null);
            final LinearLayout linearLayout = (LinearLayout) rlAttachFileItem
                    .findViewById(R.id.llRightMenu);
            TextView tvAttach = (TextView) rlAttachFileItem
                    .findViewById(R.id.tvAttachFileName);
            TextView tvAttachFileSize = (TextView) rlAttachFileItem
                    .findViewById(R.id.tvAttachFileSize);
            final Button btnOpen = (Button) rlAttachFileItem
                    .findViewById(R.id.btnOpen);
            Button btnDelete = (Button) rlAttachFileItem.findViewById(R.id.btnDelete);
            ImageView ivIcon = (ImageView) rlAttachFileItem
                    .findViewById(R.id.ivIcon);
            int iconId = downLoadFile.getMIMEType(path);
            ivIcon.setImageResource(iconId);
            File file = new File(path);

            // Integer division in MiB: a 10.9 MiB file gives 10 and is accepted, an 11 MiB file
            // gives 11 and is rejected.
            if (file.length() / 1048576 > 10) {
                attachmentALL--;
                if (uploadNot.equals("")) {
                    uploadNot += file.getName();
                } else {
                    uploadNot += "," + file.getName();
                }
            } else {
                tvAttach.setText(file.getName());
                // With no uploadFile row on the form, the items go into a freshly inflated list of
                // their own.
                if (llUploadFile == null) {
                    View viewtable = LayoutInflater.from(mContext).inflate(
                            R.layout.view_uploadfile, null);
                    llUploadFile = (LinearLayout) viewtable.findViewById(R.id.llArrachFile);
                }

                // The index i counts rejected files too and is capped at the list's child count,
                // so each item is added at or before the end.
                llUploadFile.addView(rlAttachFileItem, Math.min(i, llUploadFile.getChildCount()));
                // tvAttachFileSize receives the upload status text, which the delete button reads.
                uploadFile.uploadFile(file.getPath(),
                        MyApplication.UPLOADFILE, tvAttachFileSize);
                // Tapping the item toggles its open/delete menu.
                rlAttachFileItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (linearLayout.getVisibility() == View.GONE) {
                            linearLayout.setVisibility(View.VISIBLE);
                        } else {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }
                });
                btnOpen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downLoadFile.openDonwload(path);
                    }
                });
                btnDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting is allowed only once the status text shows a final result,
                        // success or one of the error texts; during an upload a toast asks to
                        // wait.
                        String state = tvAttachFileSize.getText().toString();
                        if (state.equals("上传成功") | state.equals("上传失败") | state.equals("请求服务器错误") |
                                state.equals("网络错误,请检查您的网络") | state.equals("文件写入错误") | state.equals("上传错误")) {
                            // 判断是否上传了
                            if (MyApplication.filePath.contains(uploadFile.time
                                    + "/" + file.getName())) {
                                String content = uploadFile.time + "/" + file.getName();
                                // Removes "time/name" from the "@@@"-joined filePath; for
                                // "t/a.jpg@@@t/b.jpg" and "t/b.jpg" the result is "t/a.jpg".
                                String[] files = MyApplication.filePath.split("@@@");
                                String result = "";
                                for (int i = 0; i < files.length; i++) {
                                    if (!content.equals(files[i])) {
                                        if (i == 0) {
                                            result += files[i];
                                        } else {
                                            result += "@@@" + files[i];
                                        }
                                    }
                                }
                                MyApplication.filePath = result;
                                // attachment is lowered only when the path was recorded and is
                                // never taken below zero.
                                if (attachment > 0) {
                                    attachment--;
                                }
                            }
                            llUploadFile.removeView(rlAttachFileItem);
                            // attachmentALL is lowered for every deleted item, recorded or not.
                            attachmentALL--;
                        } else {
                            ((BaseActivity) mContext).toast("文件正在执行上传操作,请稍候再删除...");
                        }
                    }
                });
            }
        }
        // All oversized names are reported together, comma-separated.
        if (!uploadNot.equals("")) {
            ((BaseActivity) mContext).toast(uploadNot + "该文件太大，无法上传");
        }
    }

    /**
     * Picture-row variant of submmitPic: each accepted file gets a thumbnail before the add tile,
     * is added to pictureList and pictureStates, and is uploaded.
     */
    private void xcflowSubmitPic(String filesPath) {
        String[] filesPathArrary = filesPath.split("@@@");
        String uploadNot = "";
        attachmentALL = filesPathArrary.length;
        int added = 0;
        for (int i = 0; i < filesPathArrary.length; i++) {
            final String path = filesPathArrary[i];
            final View pictureView = LayoutInflater.from(mContext).inflate(R.layout.picture_gridview_item, null);
            ImageView ivPicture = (ImageView) pictureView.findViewById(R.id.iv_picture);
            // The static field ends up pointing at the status view of the last file in the batch.
            tvUploadSize = (TextView) pictureView.findViewById(R.id.tv_picture_size);
            ImageLoader.getInstance().displayImage("file://" + path, ivPicture);
            File file = new File(path);
            if (file.length() / 1048576 > 10) {
                attachmentALL--;
                if (uploadNot.equals("")) {
                    uploadNot += file.getName();
                } else {
                    uploadNot += "," + file.getName();
                }
            } else {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                ll.setMargins(0, 0, wmUtil.dip2px(5), wmUtil.dip2px(5));
                pictureView.setLayoutParams(ll);
                // New paths take the same index in pictureList as their views in the flow layout,
                // where new views are inserted before the add tile.
                xcflowLayout.addView(pictureView, added);
                pictureList.add(added, path);
                pictureStates.put(path, tvUploadSize);
                added++;
                // Six children means five pictures plus the add tile; the tile is hidden so no
                // more can be added, and deletePicture shows it again.
                if (xcflowLayout.getChildCount() == 6) {
                    xcflowLayout.getChildAt(xcflowLayout.getChildCount() - 1).setVisibility(View.GONE);
                }
                // Each accepted picture is uploaded with its own status view.
                uploadFile.uploadFile(file.getPath(),
                        MyApplication.UPLOADFILE, tvUploadSize);
            }
        }
        if (!uploadNot.equals("")) {
            ((BaseActivity) mContext).toast(uploadNot + "该文件太大，无法上传");
        }
    }


    /**
     * Camera result: with CONFIGCODE 10035 the photo goes to the picture row, otherwise to the
     * file list.
     */
    @Override
    public void getPhotopath() {
        if (MyApplication.CONFIGCODE == 10035) {
            xcflowSubmitPic(saveFile.getPath());
        } else {
            submmitPic(saveFile.getPath());
        }

    }

    /**
     * Album result, with the same routing by CONFIGCODE as getPhotopath.
     */
    @Override
    public void getImagepath(String dataPath) {
        if (MyApplication.CONFIGCODE == 10035) {
            xcflowSubmitPic(dataPath);
        } else {
            submmitPic(dataPath);
        }
    }

    /**
     * 语音听写监听器。
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Each result is merged into mIatResults; only the last one is inserted at the cursor of
        // the row tagged xfYunTag, after which the dialog closes.
        public void onResult(RecognizerResult results, boolean isLast) {
            String content = printResult(results);
            // If the target row no longer exists, the text is dropped and the dialog still closes
            // on the last result.
            RelativeLayout relativeLayout = (RelativeLayout) llContent.findViewWithTag(xfYunTag);
            if (relativeLayout == null) {
                if (isLast) {
                    mIatDialog.cancel();
                }
                return;
            }
            EditText tvContent = (EditText) relativeLayout.getChildAt(1);
            if (isLast) {
                // 最后的结果
                int selectionIndex = tvContent.getSelectionStart();//获取光标所在位置
                // The text is inserted at the cursor rather than replacing the field, so existing
                // input is kept.
                Editable editable = tvContent.getText();
                editable.insert(selectionIndex, content.toString());
                tvContent.requestFocus();
                mIatDialog.cancel();
            }

        }

        // Recognition errors are ignored here.
        public void onError(SpeechError error) {
        }

    };
    /**
     * 初始化监听。
     */
    private InitListener mInitListener = new InitListener() {

        // A nonzero code means the recognizer failed to start; it is shown in a toast.
        @Override
        public void onInit(int code) {
            Log.e("mInitListener", "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                ((BaseActivity) mContext).toast("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * Starts a fresh dictation: earlier pieces are cleared, parameters set and the listener
     * attached before the dialog opens.
     */
    private void setXfyunSpeech() {
        mIatResults.clear();
        setParam();
        mIatDialog.setListener(mRecognizerDialogListener);
        if (null != mIatDialog) {
            mIatDialog.show();
        }
        ((BaseActivity) mContext).toast("请开始说话");
    }

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mIatDialog.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIatDialog.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIatDialog.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // 设置语言
        mIatDialog.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        mIatDialog.setParameter(SpeechConstant.ACCENT, "mandarin");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIatDialog.setParameter(SpeechConstant.VAD_BOS, "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIatDialog.setParameter(SpeechConstant.VAD_EOS, "1000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIatDialog.setParameter(SpeechConstant.ASR_PTT, "1");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIatDialog.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        mIatDialog.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Parses one result's text and its sn number, stores the text under that sn, and returns all
     * pieces joined in arrival order; pieces with sn 1 "今天" and sn 2 "天气" give "今天天气", and a
     * repeated sn replaces its earlier text.
     */
    private String printResult(RecognizerResult results) {
        String text = JsonToParser.parseIatResult(results.getResultString());

        // 读取json结果中的sn字段
        Gson gson = new Gson();
        // Gson reads the same JSON again only to get the sn field.
        SpeechBean speechBean = gson.fromJson(results.getResultString(), SpeechBean.class);
        ArrayList<SpeechBean.WsBean> wsBeenList = (ArrayList<SpeechBean.WsBean>) speechBean.getWs();

        mIatResults.put(speechBean.getSn(), text);

        StringBuilder resultBuffer = new StringBuilder();
        for (Integer key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        return resultBuffer.toString();

    }

    /**
     * 显示类别
     */
    private void showPopWindow() {
        // Shows the picture source popup; its ids come from initPopData.
        PopUtil popUtil = PopUtil.getInstance(mContext, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, popBeanList);
        popUtil.show();
        popUtil.setListener(new PopUtil.OnDatePopClickListener() {
            @Override
            public void onClick(PopUtil pu, PopBean date) {
                String id = date.id;
                popUtil.dismiss();
                // "0" opens the album, "1" the camera, and "2" does nothing.
                if (id.equals("0")) {
                    crameUtils.album(mContext);
                } else if (id.equals("1")) {
                    camera(mContext);
                } else if (id.equals("2")) {

                }
            }
        });
    }

    @Override
    public void onSingleClick(View view, int pos) {
        // The last child is always the add tile; other positions open the viewer at that picture,
        // using the matching pictureList order.
        if (pos == xcflowLayout.getChildCount() - 1) {
            showPopWindow();
        } else {
            Intent intent = new Intent(mContext, ShowImagActivity.class);
            intent.putExtra("curPage", pos);
            intent.putStringArrayListExtra("pictureList", pictureList);
            mContext.startActivity(intent);
        }

    }

    @Override
    public void deletePicture(int position) {
        String deletePath = pictureList.get(position);
        // View and path are removed at the same index, keeping pictureList aligned with the
        // thumbnails.
        xcflowLayout.removeViewAt(position);
        pictureList.remove(position);

        // Re-shows the add tile hidden when five pictures were present.
        View lastView = xcflowLayout.getChildAt(xcflowLayout.getChildCount() - 1);
        if (lastView.getVisibility() == View.GONE) {
            lastView.setVisibility(View.VISIBLE);
        }
        deletePic(deletePath);
    }

    /**
     * 删除图片
     */

    public void deletePic(String path) {
        // Uses the picture's own status view when known, otherwise the last created one.
        TextView tvState = pictureStates.containsKey(path) ? pictureStates.remove(path) : tvUploadSize;
        String state = tvState.getText().toString();
        // Only a finished upload is undone; during an upload nothing is changed.
        if (state.equals("上传成功") | state.equals("上传失败") | state.equals("请求服务器错误") |
                state.equals("网络错误,请检查您的网络") | state.equals("文件写入错误") | state.equals("上传错误")) {
            File file = new File(path);
            // 判断是否上传了
            if (MyApplication.filePath.contains(uploadFile.time
                    + "/" + file.getName())) {
                String content = uploadFile.time + "/" + file.getName();
                String[] files = MyApplication.filePath.split("@@@");
                String result = "";
                for (int i = 0; i < files.length; i++) {
                    if (!content.equals(files[i])) {
                        if (i == 0) {
                            result += files[i];
                        } else {
                            result += "@@@" + files[i];
                        }
                    }
                }
                MyApplication.filePath = result;
                if (attachment > 0) {
                    attachment--;
                }
            }
            // Lowered even when the path was not found in filePath.
            attachmentALL--;
        }
    }

    /**
     * 判断图片是否可删除
     */
    public static boolean isDelete() {
        // Reports whether the most recent picture upload has finished, successfully or with an
        // error; with no picture yet it returns false.
        String state = "";
        if (tvUploadSize != null) {
            state = tvUploadSize.getText().toString();
        }
        return state.equals("上传成功") | state.equals("上传失败") | state.equals("请求服务器错误") |
                state.equals("网络错误,请检查您的网络") | state.equals("文件写入错误") | state.equals("上传错误");

    }

    /**
     * Head-bar button taps from the screen are routed to headBarButtonSubmit.
     */
    @Override
    public void setOnClick(ConfigModel.ViewDesign.Top.RightButton righButtontModel) {
        headBarButtonSubmit(righButtontModel);
    }

    /**
     * Shows data in the last tagTextarea row; null or empty data, or a form without that row,
     * leaves the view untouched.
     */
    @Override
    public void changeData(String data) {
        if (tvContent != null) {
            if (!TextUtils.isEmpty(data)) {
                tvContent.setVisibility(VISIBLE);
                tvContent.setText(data);
            }
        }
    }
}
