/*
 * Lists OrgAndAct nodes for picking in a SelectMuchActivity and keeps the picks in the activity's
 * orgMapAct map, which it reads and writes directly. getView inflates a row, marks each model
 * checked when orgMapAct holds its uuid or cractCode, and stores the state in the checkbox tag:
 * "2" for checked, "1" for unchecked. The activity's selectpart chooses the render helper and
 * whether the row gets a click listener. With selecttype "check", clicks add to the map; with any
 * other value, the map is cleared first, so one node stays picked.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.ListUtil;

import java.util.List;

public class SelMuchAdapter extends BaseAdapter {
	/**
	 * Rows come from this list, and null means zero rows.
	 */
	List<OrgAndAct> list;

	String strWjkUuId = ""; // 物件库uuid

	public List<OrgAndAct> getList() {
		return list;
	}

	private ListUtil listUtil;
	LayoutInflater layoutInflater;
	Context context;

	/**
	 * The context cast to SelectMuchActivity, so the constructor throws ClassCastException for any
	 * other context. Its orgMapAct, selectpart and selecttype are read on every row and click.
	 */
	SelectMuchActivity activity;

	public SelMuchAdapter(Context context) {
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		activity = ((SelectMuchActivity) this.context);
	}

	public void setList(List<OrgAndAct> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		vHolder = new ViewHolder();
		// A fresh row is inflated on every call and convertView is ignored, so each row's tags and
		// listeners start from the layout defaults.
		View view = layoutInflater.inflate(
				R.layout.activity_select_single_item, null);
		vHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
		vHolder.chk = (ImageView) view.findViewById(R.id.chk_Select);
		vHolder.img = (ImageView) view.findViewById(R.id.img);
		vHolder.list_right = (RelativeLayout) view
				.findViewById(R.id.list_right);
		view.setTag(vHolder);
		final OrgAndAct model;
		model = list.get(position);

		// Example: with orgMapAct holding key "a1", a model whose uuid or cractCode is "a1"
		// renders checked. Every other model is reset to unchecked, even if its flag was true.
		int mm = activity.orgMapAct.size();
		if (mm > 0) {
			if (activity.orgMapAct.containsKey(model.getUuid())
					|| activity.orgMapAct.containsKey(model.getCractCode())) {
				if (!model.isIschecked()) {
					model.setIschecked(true);
				}
			} else {
				model.setIschecked(false);
			}

		} else {
			model.setIschecked(false);

		}
		if (model.isIschecked()) {
			// The click listeners and select read this tag to decide between checking and
			// unchecking.
			vHolder.chk.setTag("2");
			vHolder.chk.setBackgroundResource(R.mipmap.check);
		} else {
			vHolder.chk.setTag("1");
			vHolder.chk.setBackgroundResource(R.mipmap.uncheck);
		}
		if (model != null) {
			// onlyUnit, onlyPerson and onlyWjk each have their own path. Any other selectpart
			// value uses selectPersonAndUnit.
			if (activity.selectpart.equals("onlyUnit")) {
				// In unit mode, rows whose node type is not "U" are selectable. "U" rows show
				// cractName with no icon, checkbox or listener.
				if (!model.getCmmNodeType().equals("U")) {
					selectUnit(vHolder, model);

				} else {
					vHolder.img.setVisibility(View.GONE);
					vHolder.chk.setVisibility(View.GONE);
					vHolder.tvTitle.setText(model.getCractName());
				}
			} else if (activity.selectpart.equals("onlyPerson")) {
				selectPerson(vHolder, model);
			} else if (activity.selectpart.equals("onlyWjk")) {
				selectWjk(vHolder, model);
			} else {
				selectPersonAndUnit(vHolder, model);
			}
			
			
		}
		return view;
	}

	/**
	 * 将人员和部门分开
	 * 
	 * @param vHolder
	 * @param model
	 */
	private void selectPerson(final ViewHolder vHolder, final OrgAndAct model) {
		// Rows whose node type is not "U" show the short organisation name with no checkbox and
		// get no listener, so only "U" rows can be picked here.
		if (!model.getCmmNodeType().equals("U")) {
			vHolder.img.setVisibility(View.VISIBLE);
			vHolder.chk.setVisibility(View.GONE);
			String departName = model.crorgShortName;
			vHolder.tvTitle.setText(departName);
		} else {
			vHolder.img.setVisibility(View.GONE);
			vHolder.chk.setVisibility(View.VISIBLE);
			vHolder.tvTitle.setText(model.getCractName());
			View.OnClickListener onSelectPersonClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (model.getCmmNodeType().equals("U")) {
						if (v.findViewById(R.id.chk_Select).getTag()
								.toString().equals("1")) {
							// With selecttype "check", the node joins earlier picks. Otherwise
							// every earlier pick is unchecked and the map is cleared, so it holds
							// only this node.
							if (activity.selecttype.equals("check")) {

								model.getCractFullName();

								model.setIschecked(true);
								activity.orgMapAct.put(model.getUuid(), model);
								v.findViewById(R.id.chk_Select)
										.setBackgroundResource(R.mipmap.check);
								v.findViewById(R.id.chk_Select).setTag("2");

							} else {
								if (activity.orgMapAct.size() > 0) {
									for (OrgAndAct m : activity.orgMapAct
											.values()) {
										m.setIschecked(false);
										// Requests a redraw so the rows of deselected nodes take
										// their icons from the updated map.
										notifyDataSetChanged();
									}
									activity.orgMapAct.clear();
									model.setIschecked(true);
									activity.orgMapAct
											.put(model.getUuid(), model);
									v.findViewById(R.id.chk_Select)
											.setBackgroundResource(
													R.mipmap.check);
									v.findViewById(R.id.chk_Select).setTag("2");
								} else {
									model.setIschecked(true);
									activity.orgMapAct
											.put(model.getUuid(), model);
									v.findViewById(R.id.chk_Select)
											.setBackgroundResource(
													R.mipmap.check);
									v.findViewById(R.id.chk_Select).setTag("2");
								}

							}

						} else {

							// On unchecking, the entry is removed by uuid and by cractCode, so an
							// entry marked checked through either key leaves the map.
							activity.orgMapAct.remove(model.getUuid());
							activity.orgMapAct.remove(model.getCractCode());
							model.setIschecked(false);
							v.findViewById(R.id.chk_Select)
									.setBackgroundResource(R.mipmap.uncheck);
							v.findViewById(R.id.chk_Select).setTag("1");
						}
					}
				}
			};
			vHolder.list_right.setOnClickListener(onSelectPersonClickListener);
		}
	}

	/**
	 * 选择部门
	 * 
	 * @param vHolder
	 * @param model
	 */
	private void selectUnit(final ViewHolder vHolder, final OrgAndAct model) {
		// Checkbox visibility is not set here, so it follows the inflated layout.
		vHolder.img.setVisibility(View.VISIBLE);
		String departName = model.crorgShortName;
		vHolder.tvTitle.setText(departName);
		View.OnClickListener onSelectUnitClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.findViewById(R.id.chk_Select).getTag().toString()
						.equals("1")) {
					if (activity.selecttype.equals("check")) {

						activity.orgMapAct.put(model.getUuid(), model);
						model.setIschecked(true);
						v.findViewById(R.id.chk_Select).setBackgroundResource(
								R.mipmap.check);
						v.findViewById(R.id.chk_Select).setTag("2");

					} else {
						if (activity.orgMapAct.size() > 0) {
							for (OrgAndAct m : activity.orgMapAct.values()) {
								m.setIschecked(false);
								notifyDataSetChanged();
							}
							activity.orgMapAct.clear();
							model.setIschecked(true);
							activity.orgMapAct.put(model.getUuid(), model);
							v.findViewById(R.id.chk_Select)
									.setBackgroundResource(R.mipmap.check);
							v.findViewById(R.id.chk_Select).setTag("2");
						} else {
							model.setIschecked(true);
							activity.orgMapAct.put(model.getUuid(), model);
							v.findViewById(R.id.chk_Select)
									.setBackgroundResource(R.mipmap.check);
							v.findViewById(R.id.chk_Select).setTag("2");
						}
					}

				} else {

					model.setIschecked(false);
					// Unchecking in this path removes by uuid only, while getView also treats a
					// cractCode key as checked.
					activity.orgMapAct.remove(model.getUuid());
					v.findViewById(R.id.chk_Select).setBackgroundResource(
							R.mipmap.uncheck);
					v.findViewById(R.id.chk_Select).setTag("1");
				}
			}
		};
		vHolder.list_right.setOnClickListener(onSelectUnitClickListener);
	}

	/**
	 * 选择部门和人员
	 * 
	 * @param vHolder
	 * @param model
	 */
	private void selectPersonAndUnit(final ViewHolder vHolder,
			final OrgAndAct model) {
		// Unlike selectPerson, both kinds of row get the click listener below. "U" rows show
		// cractName, and others show the full organisation name.
		if (model.getCmmNodeType().equals("U")) {
			vHolder.img.setVisibility(View.GONE);
			vHolder.chk.setVisibility(View.VISIBLE);
			String departName = model.getCractName();
			vHolder.tvTitle.setText(departName);
		} else {
			vHolder.img.setVisibility(View.VISIBLE);
			vHolder.tvTitle.setText(model.getCrorgFullName());
		}
		View.OnClickListener onSelectUnitClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.findViewById(R.id.chk_Select).getTag().toString()
						.equals("1")) {
					if (activity.selecttype.equals("check")) {

						activity.orgMapAct.put(model.getUuid(), model);
						model.setIschecked(true);
						v.findViewById(R.id.chk_Select).setBackgroundResource(
								R.mipmap.check);
						v.findViewById(R.id.chk_Select).setTag("2");

					} else {
						if (activity.orgMapAct.size() > 0) {
							for (OrgAndAct m : activity.orgMapAct.values()) {
								m.setIschecked(false);
								notifyDataSetChanged();
							}
							activity.orgMapAct.clear();
							model.setIschecked(true);
							activity.orgMapAct.put(model.getUuid(), model);
							v.findViewById(R.id.chk_Select)
									.setBackgroundResource(R.mipmap.check);
							v.findViewById(R.id.chk_Select).setTag("2");
						} else {
							model.setIschecked(true);
							activity.orgMapAct.put(model.getUuid(), model);
							v.findViewById(R.id.chk_Select)
									.setBackgroundResource(R.mipmap.check);
							v.findViewById(R.id.chk_Select).setTag("2");
						}
					}

				} else {
					model.setIschecked(false);
					activity.orgMapAct.remove(model.getUuid());
					activity.orgMapAct.remove(model.getCractCode());
					v.findViewById(R.id.chk_Select).setBackgroundResource(
							R.mipmap.uncheck);
					v.findViewById(R.id.chk_Select).setTag("1");
				}
			}
		};
		vHolder.list_right.setOnClickListener(onSelectUnitClickListener);
	}

	// 选择物件的方法
	private void selectWjk(final ViewHolder vHolder, final OrgAndAct model) {
		// Items in this mode are display-only: they get no checkbox, icon or click listener.
		vHolder.chk.setVisibility(View.GONE);
		vHolder.img.setVisibility(View.GONE);
		String s = null;
		if (model.getCmmNodeType().equals("U")) {
			// For "U" rows, the text between the first and second hyphen is shown. "A-B-C" shows
			// "B", and a name without a hyphen is shown whole.
			if (model.getCractFullName().split("-").length > 1) {
				s = model.getCractFullName().split("-")[1];
			} else {
				s = model.getCractFullName();
			}
			vHolder.tvTitle.setText(s);

		} else {
			vHolder.tvTitle.setText(model.getCractFullName());
		}

	}

	/**
	 * This compares selecttype, not selectpart, against "onlyUnit". position is the adapter's;
	 * getChildAt takes the index among visible children, counted from the first visible row. This
	 * method flips the icon but not the tag or the model's checked flag.
	 */
	public void select(int position, ViewGroup parent) {
		// Converts the adapter position to a visible-child index. Position 12 with first visible
		// position 10 gives child 2.
		int child = position - ((AdapterView<?>) parent).getFirstVisiblePosition();

		if (((SelectMuchActivity) context).selecttype
				.equals("onlyUnit")) {
			// A tag of "1" adds the node to orgMapAct, and any other tag removes it by uuid.
			if (parent.getChildAt(child).findViewById(R.id.chk_Select)
					.getTag().toString().equals("1")) {
				activity.orgMapAct.put(list.get(position).getUuid(),
						list.get(position));

				parent.getChildAt(child).findViewById(R.id.chk_Select)
						.setBackgroundResource(R.mipmap.check);
			} else {
				activity.orgMapAct.remove(list.get(position).getUuid());
				parent.getChildAt(child).findViewById(R.id.chk_Select)
						.setBackgroundResource(R.mipmap.uncheck);
			}
		} else {
			// Outside that case only "U" rows react; other rows are left unchanged.
			if (list.get(position).getCmmNodeType()
					.equals("U")) {

				if (parent.getChildAt(child).findViewById(R.id.chk_Select)
						.getTag().toString().equals("1")) {
					activity.orgMapAct.put(list.get(position).getUuid(),
							list.get(position));

					parent.getChildAt(child)
							.findViewById(R.id.chk_Select)
							.setBackgroundResource(R.mipmap.check);
				} else {
					activity.orgMapAct.remove(list.get(position).getUuid());
					parent.getChildAt(child).findViewById(R.id.chk_Select)
							.setBackgroundResource(R.mipmap.uncheck);
				}

			}
		}

	}

	public ListUtil getListUtil() {
		return listUtil;
	}

	public void setListUtil(ListUtil listUtil) {
		this.listUtil = listUtil;
	}

	/**
	 * Holds a row's four views. getView creates one per row and stores it as the row's tag, but
	 * never reads it back.
	 */
	public class ViewHolder {
		public ImageView chk;
		public TextView tvTitle;
		public ImageView img;
		public RelativeLayout list_right;
	}

}
