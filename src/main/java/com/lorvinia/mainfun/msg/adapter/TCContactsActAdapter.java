/*
 * Fills the contact row layout for a list of ActAndXiHUOrg items, naming a person (node type "U")
 * by name and anything else by its organisation full name with the img_SS icon shown. Tapping
 * tv_ActOrg opens the dialer with the mobile number, and tapping tv_Actduanhao opens it with the
 * virtual number, which is also shown as that view's text when present. The office number is
 * written into tv_Actnum, which stays hidden.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.model.ActAndXiHUOrg;

import java.util.List;

public class TCContactsActAdapter extends BaseAdapter {
	@SuppressWarnings("unchecked")
	public List<ActAndXiHUOrg> list;
	ViewHolder vHolder;
	LayoutInflater layoutInflater;
	Context context;
	View vsave;
	View vthousave;
	@SuppressWarnings("unchecked")
	public List<ActAndXiHUOrg> getList()
	{
		return list;
	}

	@SuppressWarnings("unchecked")
	public void setList(List<ActAndXiHUOrg> myActList1)
	{
		this.list = myActList1;
	}

	public TCContactsActAdapter(Context context)
	{
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}


	@Override
	public int getCount()
	{
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ActAndXiHUOrg model = list.get(position);
		vsave = null;
		vthousave = null;
		vHolder = new ViewHolder();
		
		// Reuses convertView when given but finds its child views again and tags a new holder on
		// every call.
		if (convertView == null){
			convertView = layoutInflater.inflate(R.layout.layout_tccontacts_act, null);

		}
		vHolder.tvActName = (TextView) convertView.findViewById(R.id.tv_ActName);
		vHolder.tvActOrg = (TextView) convertView.findViewById(R.id.tv_ActOrg);
		vHolder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
		vHolder.tv_Actnum = (TextView) convertView.findViewById(R.id.tv_Actnum);
		vHolder.tvActduanhao = (TextView) convertView.findViewById(R.id.tv_Actduanhao);
		vHolder.img_SS = (ImageView) convertView.findViewById(R.id.img_SS);
		convertView.setTag(vHolder);
		vHolder.tvActOrg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in; the number is
				// inserted as returned, with no empty check.
				intent.setData(Uri.parse("tel:" + model.getCractMobile()));
				context.startActivity(intent); 
			}
		});
		vHolder.tvActduanhao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + model.getCractVirtualNum()));
				context.startActivity(intent); 
				
			}
		});

		if (model != null)
		{
			// Only "U" counts as a person here, whereas TCActAndOrgAdapter also accepts "0".
			if (model.getCmmNodeType().equals("U"))
			{
				vHolder.tvActName.setText(model.getCractName());
				vHolder.img_SS.setVisibility(View.GONE);
			} else
			{
				vHolder.tvActName.setText(model.getCrorgFullName());
				vHolder.img_SS.setVisibility(View.VISIBLE);
			}
			// The virtual number is shown unless it is null or the text "null"; an empty string
			// still makes the view visible with no text.
			if( model.getCractVirtualNum()!=null && !model.getCractVirtualNum().equals("null"))
			{
				vHolder.tvActduanhao.setVisibility(View.VISIBLE);
				vHolder.tvActduanhao.setText(model.getCractVirtualNum());
			}else
			{
				vHolder.tvActduanhao.setVisibility(View.GONE);
			}
			
			// tv_Actnum is hidden in both branches; the office number is only written into it.
			if(model.getCractOfficeNum()!=null && !model.getCractOfficeNum().equals("null"))
			{
				vHolder.tv_Actnum.setVisibility(View.GONE);
				vHolder.tv_Actnum.setText(model.getCractOfficeNum());
			}else
			{
				vHolder.tv_Actnum.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	public class ViewHolder
	{
		public TextView tvActName;
		public TextView tvActOrg;
		public TextView tv_job;
		public TextView tv_Actnum;
		public TextView tvActduanhao;
		ImageView img_SS;
	}	
	
}
