/*
 * Shows OrgAndAct rows with a title, an image and a checkbox, and keeps the selection in the
 * static SelectActivity.orgMapAct map rather than in the adapter. Which widgets show, and which
 * key a row is stored under, depend on the static SelectActivity.addressSelect ("1", "2" or "3")
 * and addressUnique ("0" or "1") values, so both must be set before the list is drawn. getView
 * builds or reuses a row, sets visibility from addressSelect and the node type, attaches a
 * checkbox listener that edits the map, and then restores the checked state from that map.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.model.OrgAndAct;

import java.util.List;

public class SelectAdapter extends BaseAdapter {

	private Context context;
	private List<OrgAndAct> list;

	public SelectAdapter(Context c, List<OrgAndAct> data) {
		context = c;
		list = data;
	}

	/**
	 * Replaces the backing list and redraws at once; only the reference is stored, so later edits
	 * to that list show on the next redraw.
	 */
	public void setList(List<OrgAndAct> data) {
		list = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView call list.get directly and need a
		// non-null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh holder is made on every call; on the reuse branch it is replaced by the one kept
		// in the view's tag.
		ViewHolder viewHolder = new ViewHolder();

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_Title);
			viewHolder.chk = (CheckBox) convertView.findViewById(R.id.chk_Select);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.list_right = (RelativeLayout) convertView.findViewById(R.id.list_right);
			// Keeping the holder in the tag lets later calls for a recycled view skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final OrgAndAct model = list.get(position);
		// Only "1", "2" and "3" are handled; for any other value, text and visibility stay as a
		// recycled view last had them.
		if (SelectActivity.addressSelect.equals("1")) {// 地址簿选择角色

			// Rows whose node type is "U" show getCractName and hide the image; all other rows
			// show crorgShortName with the image visible.
			if (model.getCmmNodeType().equals("U")) {
				viewHolder.tvTitle.setText(model.getCractName());

				viewHolder.img.setVisibility(View.INVISIBLE);
				viewHolder.chk.setVisibility(View.VISIBLE);

			} else {
				viewHolder.tvTitle.setText(model.crorgShortName);

				viewHolder.img.setVisibility(View.VISIBLE);
				viewHolder.chk.setVisibility(View.INVISIBLE);
			}
		} else if (SelectActivity.addressSelect.equals("2")) {// 地址簿选择部门

			// In mode "2" the checkbox is visible only on non-"U" rows, the reverse of mode "1",
			// where only "U" rows get one.
			if (model.getCmmNodeType().equals("U")) {
				viewHolder.tvTitle.setText(model.getCractName());
				viewHolder.img.setVisibility(View.INVISIBLE);
				viewHolder.chk.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.tvTitle.setText(model.crorgShortName);
				viewHolder.img.setVisibility(View.VISIBLE);
				viewHolder.chk.setVisibility(View.VISIBLE);
			}
		} else if (SelectActivity.addressSelect.equals("3")) {// 地址簿选择人员

			// In mode "3" both kinds of row show a checkbox.
			if (model.getCmmNodeType().equals("U")) {
				viewHolder.tvTitle.setText(model.getCractName());

				viewHolder.img.setVisibility(View.INVISIBLE);
				viewHolder.chk.setVisibility(View.VISIBLE);

			} else {
				viewHolder.tvTitle.setText(model.crorgShortName);
				viewHolder.img.setVisibility(View.VISIBLE);
				viewHolder.chk.setVisibility(View.VISIBLE);
			}
		}

		// The listener is replaced on every bind, so a recycled checkbox always acts on the model
		// at this position.
		viewHolder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With "0", ticking clears the whole map before adding this row, so the map holds
				// at most one entry; values other than "0" and "1" leave the map unchanged.
				if (SelectActivity.addressUnique.equals("0")) {// 如果是单选
					if (isChecked) {
						if (SelectActivity.orgMapAct.size() > 0) {
							SelectActivity.orgMapAct.clear();
						}
						if (SelectActivity.addressSelect.equals("2")) {// 部门
							// Mode "1" keys an entry by getCractCode, while modes "2" and "3" key
							// it by getUuid; the same key must be used on removal and in the
							// check-state lookup below.
							SelectActivity.orgMapAct.put(model.getUuid(), model);
						} else if (SelectActivity.addressSelect.equals("1")) {// 角色
							SelectActivity.orgMapAct.put(model.getCractCode(), model);
						} else if (SelectActivity.addressSelect.equals("3")) {// 人员
							SelectActivity.orgMapAct.put(model.getUuid(), model);
						}
						// The redraw makes the other visible rows re-read the map, so the
						// previously ticked row shows as unticked after the clear.
						notifyDataSetChanged();
					} else {
						if (SelectActivity.addressSelect.equals("2")) {// 部门
							if (SelectActivity.orgMapAct.containsKey(model.getUuid())) {
								SelectActivity.orgMapAct.remove(model.getUuid());
							}
						} else if (SelectActivity.addressSelect.equals("1")) {// 角色
							if (SelectActivity.orgMapAct.containsKey(model.getCractCode())) {
								SelectActivity.orgMapAct.remove(model.getCractCode());
							}
						} else if (SelectActivity.addressSelect.equals("3")) {// 人员
							if (SelectActivity.orgMapAct.containsKey(model.getUuid())) {
								SelectActivity.orgMapAct.remove(model.getUuid());
							}
						}
					}
				} else if (SelectActivity.addressUnique.equals("1")) {// 如果是复选
					if (isChecked) {
						if (SelectActivity.addressSelect.equals("2")) {// 部门
							// The containsKey check keeps an entry already stored under the same
							// key instead of overwriting it with this model.
							if (!SelectActivity.orgMapAct.containsKey(model.getUuid())) {
								SelectActivity.orgMapAct.put(model.getUuid(), model);
							}
						} else if (SelectActivity.addressSelect.equals("1")) {// 角色
							if (!SelectActivity.orgMapAct.containsKey(model.getCractCode())) {
								SelectActivity.orgMapAct.put(model.getCractCode(), model);
							}
						} else if (SelectActivity.addressSelect.equals("3")) {// 人员
							if (!SelectActivity.orgMapAct.containsKey(model.getUuid())) {
								SelectActivity.orgMapAct.put(model.getUuid(), model);
							}
						}
					} else {
						if (SelectActivity.addressSelect.equals("2")) {// 部门
							if (SelectActivity.orgMapAct.containsKey(model.getUuid())) {
								SelectActivity.orgMapAct.remove(model.getUuid());
							}
						} else if (SelectActivity.addressSelect.equals("1")) {// 角色
							if (SelectActivity.orgMapAct.containsKey(model.getCractCode())) {
								SelectActivity.orgMapAct.remove(model.getCractCode());
							}
						} else if (SelectActivity.addressSelect.equals("3")) {// 人员
							if (SelectActivity.orgMapAct.containsKey(model.getUuid())) {
								SelectActivity.orgMapAct.remove(model.getUuid());
							}
						}
					}
				}
			}
		});

		// Checked state is rebuilt from the map on every bind because a recycled checkbox keeps
		// its old state. "U" rows match by either cractCode or uuid, other rows only by uuid.
		// Because the new listener is already attached, a state change here also runs it for this
		// row's model.
		if (model.getCmmNodeType().equals("U")) {
			if (SelectActivity.orgMapAct.containsKey(model.getCractCode()) || SelectActivity.orgMapAct.containsKey(model.getUuid())) {
				viewHolder.chk.setChecked(true);
			}else {
				viewHolder.chk.setChecked(false);
			}
		}else {
			if (SelectActivity.orgMapAct.containsKey(model.getUuid())) {
				viewHolder.chk.setChecked(true);
			}else {
				viewHolder.chk.setChecked(false);
			}
		}
		
		return convertView;
	}

	/**
	 * Widget references for one row, stored in the row view's tag.
	 */
	public class ViewHolder {
		public TextView tvTitle;
		public CheckBox chk;
		public ImageView img;
		public RelativeLayout list_right;
	}
}
