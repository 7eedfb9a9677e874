/*
 * Builds one row per item of the list that AddGroupMember sets. Person rows, node types "U" and
 * "0", show the name, the mobile number if known, and a checkbox whose state comes from
 * AddGroupMember.mapGroup. Other rows show the organisation's full name and an icon. getItem
 * returns null, so callers read rows through getList.
 */
package com.lorvinia.mainfun.addgroupmember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.model.ActAndXiHUOrg;

import java.util.List;

public class AddGroupMemberAdapter extends BaseAdapter{
	
	ViewHolder vHolder;
	LayoutInflater layoutInflater;
	Context context;
	List<ActAndXiHUOrg> list;
	
	public List<ActAndXiHUOrg> getList() {
		return list;
	}
	public void setList(List<ActAndXiHUOrg> list) {
		this.list = list;
	}
	public AddGroupMemberAdapter(Context context) {
	      layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before any data arrives.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ActAndXiHUOrg model = list.get(position);
		vHolder = new ViewHolder();
		
		// A fresh row is inflated on every call and convertView is not reused, so each row is
		// always rebuilt from the model and mapGroup.
		View view = layoutInflater.inflate(R.layout.layout_addgroupmember, null);
		
		vHolder.tvActName  = (TextView) view.findViewById(R.id.tv_ActName);
		vHolder.tvActOrg   = (TextView) view.findViewById(R.id.tv_ActOrg);
		vHolder.tvActduanhao = (TextView) view.findViewById(R.id.tv_Actduanhao);
		vHolder.img_SS	   = (ImageView) view.findViewById(R.id.img_SS);
		view.setTag(vHolder);
		vHolder.checkBox=(CheckBox) view.findViewById(R.id.checkBox);
		if (model != null) {
			
				if (model.getCmmNodeType().equals("U")|model.getCmmNodeType().equals("0")) {
					vHolder.tvActName.setText(model.getCractName());
					vHolder.img_SS.setVisibility(View.GONE);
					vHolder.checkBox.setVisibility(View.VISIBLE);
					AddGroupMember context = (AddGroupMember) this.context;
					// The checked state comes from mapGroup rather than the old view, because rows
					// are recreated when scrolled back in.
					if(AddGroupMember.mapGroup.get(model.getUuid())!=null){
						vHolder.checkBox.setChecked(true);
					}else {
						vHolder.checkBox.setChecked(false);
					}
					// The mobile line is hidden when the value is null or the literal string
					// "null".
					if(model.getCractMobile()!=null&&!model.getCractMobile().equals("null")){
						vHolder.tvActOrg.setVisibility(View.VISIBLE);
						vHolder.tvActOrg.setText(model.getCractMobile());
					}else {
						vHolder.tvActOrg.setVisibility(View.GONE);
					}
					
					vHolder.tvActduanhao.setVisibility(View.GONE);
				} else {
					vHolder.tvActName.setText(model.getCrorgFullName());
					vHolder.img_SS.setVisibility(View.VISIBLE);
					vHolder.checkBox.setVisibility(View.GONE);
				}
		}
		return view;
	}
	public class ViewHolder{
		public CheckBox checkBox;
		public ImageView img_SS;
		public TextView tvActName,tvActOrg,tvActduanhao;
		
	}

}
