package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.UploadFile;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.lorvinia.util.CrameUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问卷投票(ZTD_STR_002)：按formView.components列出题目(radio单选、check多选、其他为文字输入)，
 * 可附图片(component为uploadPicture时)，底部按钮执行toolsBar第一项的onClick，
 * 其中的[this.题目id]换成作答内容，图片题换成上传后的路径(MyApplication.filePath)
 */
public class ReportEvaluationActivity extends BaseActivity implements ShowImagActivity.PictureDeal {

	/** 已上传完成的图片数(UploadFile上传成功时加1) */
	public static int attachment = 0;
	/** 选择上传的图片数 */
	private static int attachmentALL = 0;
	/** 上传状态(UploadFile写入) */
	private static TextView tvUploadSize;

	private ConfigModel model;
	private ActionUtil actionUtil;
	private Map<String, View> answerViews = new HashMap<String, View>();
	private Map<String, String> titles = new HashMap<String, String>();
	private String pictureId = "";
	private ArrayList<String> pictures = new ArrayList<String>();
	private LinearLayout llPictures;
	private UploadFile uploadFile;
	private CrameUtils crameUtils = new CrameUtils();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_evaluation);
		model = new Gson().fromJson(getIntent().getStringExtra("model"), ConfigModel.class);
		actionUtil = new ActionUtil(this);
		// 每个UploadFile清空MyApplication.filePath，本页只用一个
		uploadFile = new UploadFile(this);
		attachment = 0;
		attachmentALL = 0;

		HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
		headBar.setTopInfo(model.viewDesign.top);
		headBar.setHeadBarOnclick(this);
		tvUploadSize = (TextView) findViewById(R.id.tvUploadSize);
		llPictures = (LinearLayout) findViewById(R.id.llPictures);
		findViewById(R.id.tvAddPicture).setOnClickListener(this);

		LinearLayout llContent = (LinearLayout) findViewById(R.id.llContent);
		for (ConfigModel.ViewDesign.Body.FormView.Components c : model.viewDesign.body.formView.components) {
			titles.put(c.id, String.valueOf(c.lable));
			if ("uploadPicture".equals(c.component)) {
				pictureId = c.id;
				findViewById(R.id.llPictureArea).setVisibility(View.VISIBLE);
			} else {
				llContent.addView(getQuestionView(c));
			}
		}

		TextView btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		if (model.viewDesign.bottom != null && model.viewDesign.bottom.toolsBar != null
				&& model.viewDesign.bottom.toolsBar.size() > 0) {
			btnSubmit.setText(model.viewDesign.bottom.toolsBar.get(0).caption);
			btnSubmit.setOnClickListener(this);
		} else {
			btnSubmit.setVisibility(View.GONE);
		}
	}

	/**
	 * 题目：items为"值=文字"，用逗号分隔
	 */
	private View getQuestionView(ConfigModel.ViewDesign.Body.FormView.Components c) {
		String[] items = TextUtils.isEmpty(c.items) ? new String[0] : c.items.split(",");
		View view;
		if ("radio".equals(c.component)) {
			view = LayoutInflater.from(this).inflate(R.layout.view_rdogroup, null);
			RadioGroup group = (RadioGroup) view.findViewById(R.id.rdoGp);
			for (String item : items) {
				RadioButton rb = new RadioButton(this);
				rb.setText(item.split("=")[1]);
				rb.setTag(item.split("=")[0]);
				group.addView(rb);
			}
			answerViews.put(c.id, group);
		} else if ("check".equals(c.component)) {
			view = LayoutInflater.from(this).inflate(R.layout.view_checkbox, null);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_check);
			for (String item : items) {
				CheckBox cb = new CheckBox(this);
				cb.setText(item.split("=")[1]);
				cb.setTag(item.split("=")[0]);
				layout.addView(cb);
			}
			answerViews.put(c.id, layout);
		} else {
			view = LayoutInflater.from(this).inflate(R.layout.view_edtview, null);
			EditText editText = (EditText) view.findViewById(R.id.tvContent);
			editText.setHint(c.hintText);
			if (!TextUtils.isEmpty(c.value)) {
				editText.setText(c.value);
			}
			answerViews.put(c.id, editText);
		}
		((TextView) view.findViewById(R.id.tvTitle)).setText(c.lable);
		return view;
	}

	/**
	 * 作答内容：单选为选中项的值，多选为选中项的值用@连接，文字题为输入的文字
	 */
	private String getAnswer(String id) {
		if (id.equals(pictureId)) {
			return MyApplication.filePath;
		}
		View v = answerViews.get(id);
		if (v instanceof RadioGroup) {
			View checked = v.findViewById(((RadioGroup) v).getCheckedRadioButtonId());
			return checked == null ? "" : checked.getTag().toString();
		} else if (v instanceof EditText) {
			return ((EditText) v).getText().toString().trim();
		}
		String answer = "";
		LinearLayout layout = (LinearLayout) v;
		for (int i = 0; i < layout.getChildCount(); i++) {
			CheckBox cb = (CheckBox) layout.getChildAt(i);
			if (cb.isChecked()) {
				answer += (answer.equals("") ? "" : "@") + cb.getTag();
			}
		}
		return answer;
	}

	private void submit() {
		ConfigModel.ViewDesign.Bottom.ToolsBar tool = model.viewDesign.bottom.toolsBar.get(0);
		String itemId = String.valueOf(getIntent().getStringExtra("onclickItemId"));
		String action = tool.onClick.replace("[this.itemId]", itemId);
		String[] strings = actionUtil.subTxtArray(action);
		for (int i = 2; i < strings.length; i++) {
			if (!strings[i].contains("=")) {
				continue;
			}
			String value = strings[i].split("=")[1];
			String id = value.replace("[this.", "").replace("]", "");
			if (answerViews.containsKey(id) || id.equals(pictureId)) {
				String answer = getAnswer(id);
				// requireField为必填题目id，用逗号分隔
				if (answer.equals("") && ("," + tool.requireField + ",").contains("," + id + ",")) {
					toast(titles.get(id) + "不能为空!");
					return;
				}
				action = action.replace(value, answer);
			}
		}
		if (attachment < attachmentALL) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("图片未上传完，请稍候提交！")
					.setNegativeButton("确定", null).show();
			return;
		}
		attachment = 0;
		attachmentALL = 0;
		actionUtil.setOnclick(action, itemId, null, "", "");
	}

	/**
	 * 添加一张图片并上传，点击缩略图可查看和删除
	 */
	private void addPicture(String path) {
		pictures.add(path);
		ImageView iv = new ImageView(this);
		int size = getResources().getDisplayMetrics().widthPixels / 5;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = size / 10;
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage("file://" + path, iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowImagActivity.setPictureListener(ReportEvaluationActivity.this);
				Intent intent = new Intent(ReportEvaluationActivity.this, ShowImagActivity.class);
				intent.putStringArrayListExtra("pictureList", pictures);
				intent.putExtra("curPage", llPictures.indexOfChild(v));
				startActivity(intent);
			}
		});
		llPictures.addView(iv);
		++attachmentALL;
		tvUploadSize.setText("正在上传...");
		uploadFile.uploadFile(path, MyApplication.UPLOADFILE, tvUploadSize);
	}

	@Override
	public void deletePicture(int position) {
		// 已上传的从filePath中去掉
		String uploaded = uploadFile.time + "/" + new File(pictures.remove(position)).getName();
		boolean wasUploaded = ("@@@" + MyApplication.filePath + "@@@").contains("@@@" + uploaded + "@@@");
		String result = "";
		for (String p : MyApplication.filePath.split("@@@")) {
			if (!p.equals("") && !p.equals(uploaded)) {
				result += (result.equals("") ? "" : "@@@") + p;
			}
		}
		MyApplication.filePath = result;
		llPictures.removeViewAt(position);
		attachmentALL--;
		if (wasUploaded && attachment > 0) {
			attachment--;
		}
	}

	/**
	 * 图片是否可删除：没有正在上传的图片
	 */
	public static boolean isDelete() {
		String state = tvUploadSize == null ? "" : tvUploadSize.getText().toString();
		return state.equals("上传成功") | state.equals("上传失败") | state.equals("请求服务器错误") |
				state.equals("网络错误,请检查您的网络") | state.equals("文件写入错误") | state.equals("上传错误");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && resultCode == RESULT_OK && data != null) {//选择相册
			addPicture(crameUtils.getPath(this, data.getData()));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tvBack) {
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,
					model.viewDesign.menus, "", model.viewTemplate.id);
		} else if (v.getId() == R.id.ivRight) {
			String onClick = model.viewDesign.top.rightButton.onClick;
			if (String.valueOf(onClick).contains("openRSView")) {
				actionUtil.getConfigInfo(onClick, model.viewDesign.top.rightButton.caption);
			} else {
				actionUtil.setOnclick(onClick, model.viewDesign.top.rightButton.caption,
						model.viewDesign.menus, "", model.viewTemplate.id);
			}
		} else if (v.getId() == R.id.tvAddPicture) {
			crameUtils.album(this);
		} else if (v.getId() == R.id.btnSubmit) {
			submit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tvUploadSize = null;
	}
}
