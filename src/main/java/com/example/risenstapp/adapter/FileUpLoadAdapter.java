/*
 * Shows local files and folders as checkable rows in a list, driven by the public `filelist` of
 * `FileDesc` entries that callers fill and read back. `getView` inflates or reuses a row and
 * caches its widgets in a `Holder` stored as the view tag. It then hands off to `setIconAndClick`,
 * which checks the file on disk to pick an icon and decide whether the checkbox shows. Ticking a
 * checkbox writes the new state straight back into the matching `FileDesc`, so callers read
 * selections from `filelist`.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.FileDesc;
import com.example.risenstapp.util.DownLoadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件adapter
 * 
 */
public class FileUpLoadAdapter extends BaseAdapter {

	// 所有文件及文件夹列表
	public List<FileDesc> filelist = null;

	// 图标资源：返回、目录、无权限目录、文本、不可读文件、图片、pdf、安装包、音频、压缩包
	int bitmaps[] = { R.mipmap.back_icon, R.mipmap.bg_directory,
			R.mipmap.folder_notread_icon, R.mipmap.text_icon,
			R.mipmap.text_notread_icon, R.mipmap.picture_icon,
			R.mipmap.pdf_icon, R.mipmap.apk_icon, R.mipmap.audio_icon,
			R.mipmap.comp_icon };

	Context context;

	public FileUpLoadAdapter(Context c) {
		context = c;
		// The field initializer always leaves `filelist` null here, so each adapter starts with
		// its own empty list.
		if (filelist == null) {
			filelist = new ArrayList<FileDesc>();
		}
	}

	@Override
	public int getCount() {
		// `filelist` is public and can be replaced with null from outside, so the count falls back
		// to zero.
		return filelist == null ? 0 : filelist.size();
	}

	@Override
	public Object getItem(int position) {
		return filelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		// Only a fresh row needs `findViewById`; recycled rows get their widgets back from the
		// tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.filelist_item, null);
			
			holder = new Holder();
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
			holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		setIconAndClick(holder, position);

		return convertView;
	}

	/**
	 * 根据文件类型填充图标，并设置勾选事件
	 */
	private void setIconAndClick(Holder holder, int position) {

		// The `File` is queried live, so `isDirectory` and `canRead` reflect the disk at bind time
		// rather than anything stored in `FileDesc`.
		File file = new File(filelist.get(position).getFilePath());
		FileDesc fd = filelist.get(position);
		String fileName = fd.getFileName();
		holder.fileName.setText(fileName);

		if (file.isDirectory()) {
			// 当前路径
			if (fileName.contains("当前路径")) {
				// The current-path header row gets no icon and no checkbox.
				holder.imageIcon.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
			// 返回上级目录
			else if (fileName.equals("Back")) {
				holder.imageIcon.setVisibility(View.VISIBLE);
				holder.imageIcon.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), bitmaps[0]));
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
			// 目录可读，否则显示无权限浏览图标
			else if (file.canRead()) {
				holder.imageIcon.setVisibility(View.VISIBLE);
				holder.imageIcon.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), bitmaps[1]));
				// Folders are never selectable; the checked state is still restored so a recycled
				// checkbox does not carry over a stale tick.
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.checkBox.setChecked(fd.isChecked());
			} else {
				holder.imageIcon.setVisibility(View.VISIBLE);
				holder.imageIcon.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), bitmaps[2]));
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
		} else {
			if (file.canRead()) {
				DownLoadFile downLoadFile = new DownLoadFile(context);
				// The icon resource id comes from the file name's extension mapping in
				// `DownLoadFile`.
				int iconId = downLoadFile.getMIMEType(fileName);
				holder.imageIcon.setImageResource(iconId);
				holder.checkBox.setChecked(fd.isChecked());
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.imageIcon.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), bitmaps[4]));
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
			// Set after both branches because a recycled row may still be `GONE` from a
			// current-path header.
			holder.imageIcon.setVisibility(View.VISIBLE);
			
		}
		
		// The listener is replaced on every bind so a recycled checkbox updates the entry now at
		// this position. A click listener is used rather than a checked-change one, so the
		// `setChecked` calls above do not write back.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				filelist.get(position).setChecked(holder.checkBox.isChecked());
			}
		});
	}

	class Holder {
		ImageView imageIcon;
		TextView fileName;
		CheckBox checkBox;
	}
}
