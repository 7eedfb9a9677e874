/*
 * Renders a feed of posts whose rows are string maps. The field names come from
 * model.viewDesign.body.weChatCircles and are resolved through StringUtil.getConfigKey. getView
 * reuses inflated rows through a ViewHolder kept in each row's tag, and initData then rebinds the
 * texts, the avatar and a nested image grid. initData also attaches three click listeners that
 * capture the current row map: a tap on the whole row or on the comment area calls
 * actionUtil.getConfigInfo, and a tap on the likes area calls actionUtil.setOnclick. Each listener
 * passes the row's action string and its resolved item id.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CircleImageView;
import com.example.risenstapp.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ListFormAdapter1 extends BaseAdapter {

	private Activity context;
	private List<Map<String, String>> data;

	/**
	 * This field is overwritten on every getView call. initData works only on the holder it is
	 * given.
	 */
	private ViewHolder viewHolder;
	private ImageViewAdapter imageViewAdapter;
	/**
	 * The image URLs of the row being bound, reset each time a row has a contentIcon key.
	 */
	private String[] images = null;

	private ConfigModel model;
	private ActionUtil actionUtil;

	private class ViewHolder {
		private CircleImageView circleImageView1;
		// 名字
		private TextView tv_name;
		// 内容
		private TextView tv_content;
		// 时间
		private TextView tv_time;
		// 点赞人数
		private TextView tv_likes;
		// 评论人数
		private TextView tv_comment;
		// 四宫格图片
		private MyGridView myGridView1;

		private ImageView iv_likes;

		private ImageView iv_comment;

		private RelativeLayout layout_comment;

		private RelativeLayout layout_likes;
	}

	public ListFormAdapter1(Activity context, List<Map<String, String>> data, ConfigModel.ViewDesign.Body.ContentList contentList,
							ConfigModel model, ActionUtil actionUtil) {
		this.context = context;
		this.data = data;
		this.model = model;
		this.actionUtil = actionUtil;
	}

	public void setData(List<Map<String, String>> list) {
		this.data = list;
		// The list view is told to refresh at once, so rows are rebuilt from the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (data == null) ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.layout_listform1, null);

			viewHolder.circleImageView1 = (CircleImageView) convertView.findViewById(R.id.circleImageView1);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			viewHolder.myGridView1 = (MyGridView) convertView.findViewById(R.id.myGridView1);

			viewHolder.iv_likes = (ImageView) convertView.findViewById(R.id.iv_likes);
			viewHolder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);

			viewHolder.layout_comment = (RelativeLayout) convertView.findViewById(R.id.layout_comment);
			viewHolder.layout_likes = (RelativeLayout) convertView.findViewById(R.id.layout_likes);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initData(convertView, viewHolder, position);
		return convertView;
	}

	private void initData(View convertView, final ViewHolder viewHolder, int position) {
		final Map<String, String> map = data.get(position);
		// The listener is replaced on each bind, so a reused row never fires the action of the row
		// it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// When getConfigKey returns the configured itemId unchanged, that string is the
				// item id itself. Otherwise it names a row field, whose value is used if present,
				// falling back to the key.
				String key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.itemId);
				String value = key;
				if (!key.equals(model.viewDesign.body.weChatCircles.itemId)) {
					if (map.containsKey(key)) {
						value = map.get(key);
					}
				}
				key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.onClick);
				// The action string comes from the row's own data, not from the configuration, and
				// a row without it does nothing when tapped.
				if (map.containsKey(key)) {
					String onclick = map.get(key);
					actionUtil.getConfigInfo(onclick, value);
				}
			}
		});

		String key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.iconHead);
		if (map.containsKey(key)) {
			String value = map.get(key);
			// Only a non-empty URL starts an image load.
			if (value != null && !value.equals("")) {
				ImageLoader.getInstance().displayImage(value, viewHolder.circleImageView1, TCApplication.options);
			}
		}

		key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.nameTxt);
		if (map.containsKey(key)) {
			String value = map.get(key);
			if (value != null && !value.equals("")) {
				viewHolder.tv_name.setText(value);
			} else {
				viewHolder.tv_name.setText("");
			}

		}

		key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.contentTxt);
		if (map.containsKey(key)) {
			String value = map.get(key);
			if (value != null && !value.equals("")) {
				viewHolder.tv_content.setText(value);
			} else {
				viewHolder.tv_content.setText("");
			}
		}

		key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.contentIcon);
		if (map.containsKey(key)) {
			String value = map.get(key);
			// Cleared first, so a row with an empty value gets an image adapter with null images
			// rather than the previous row's list.
			images = null;
			if (value != null && !value.equals("")) {
				// several images are separated by ";"
				if (value.contains(";")) {
					// With "a;b;c" there are 3 images in 3 columns, and exactly 4 images make a
					// 2x2 grid. Five or more images use 3 columns. Since split drops trailing
					// empty strings, "a;" yields just one image.
					images = value.split(";");
					if (images.length < 4) {
						viewHolder.myGridView1.setNumColumns(images.length);
					} else if (images.length == 4) {
						viewHolder.myGridView1.setNumColumns(2);
					} else if (images.length > 4) {
						viewHolder.myGridView1.setNumColumns(3);
					}
				} else {
					images = new String[] { value };
					viewHolder.myGridView1.setNumColumns(1);
				}
			}
			// Each bind builds a new ImageViewAdapter for this row's images.
			imageViewAdapter = new ImageViewAdapter(context, images);
			viewHolder.myGridView1.setAdapter(imageViewAdapter);

		}

		key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.publicTime);
		if (map.containsKey(key)) {
			String value = map.get(key);
			if (value != null && !value.equals("")) {
				viewHolder.tv_time.setText(value);
			} else {
				viewHolder.tv_time.setText("");
			}
		}

		key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.likes);
		if (map.containsKey(key)) {
			String value = map.get(key);
			if (value != null && !value.equals("")) {
				viewHolder.tv_likes.setText(value);
			} else {
				viewHolder.tv_likes.setText(value);
			}
		}
		// 点赞的点击事件
		viewHolder.layout_likes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item id is resolved the same way as for the row click, so both actions refer
				// to the same post.
				String key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.itemId);
				String value = key;
				if (!key.equals(model.viewDesign.body.weChatCircles.itemId)) {
					if (map.containsKey(key)) {
						value = map.get(key);
					}
				}
				key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.likesOnClick);
				if (map.containsKey(key)) {
					String likesOnClick = map.get(key);
					// Only a non-empty likes action is dispatched, through setOnclick rather than
					// getConfigInfo.
					if (likesOnClick != null && !likesOnClick.equals("")) {
						actionUtil.setOnclick(likesOnClick, value, null, "", "");
					}
				}
			}
		});
		// 点评的点击事件
		key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.comment);
		if (map.containsKey(key)) {
			String value = map.get(key);
			if (value != null && !value.equals("")) {
				viewHolder.tv_comment.setText(value);
			} else {
				viewHolder.tv_comment.setText("");
			}
		}
		viewHolder.layout_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment action is looked up first. The item id is resolved only when the row
				// has that action.
				String key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.commentOnClick);
				if (map.containsKey(key)) {
					String commentOnClick = map.get(key);
					key = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.itemId);
					String value = key;
					if (!key.equals(model.viewDesign.body.weChatCircles.itemId)) {
						if (map.containsKey(key)) {
							value = map.get(key);
						}
					}
					if (commentOnClick != null && !commentOnClick.equals("")) {
						actionUtil.getConfigInfo(commentOnClick, value);
					}
				}
			}
		});
	}
}
