/*
 * Lists a mix of people and organisations from one list of ActAndXiHUOrg items. Node type "U" or
 * "0" marks a person row, which shows name, job and buttons to chat, dial the mobile and dial the
 * virtual number; any other type is an organisation row showing only its full name and the img_SS
 * icon. Number buttons are hidden when the number is null, empty or the text "null", and tapping
 * one whose number is null or empty shows a "暂无号码" toast.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.model.ActAndXiHUOrg;

import java.util.List;

public class TCActAndOrgAdapter extends BaseAdapter {
	@SuppressWarnings("unchecked")
	List<ActAndXiHUOrg> list;
	/**
	 * Holds only the holder of the most recently bound row.
	 */
	ViewHolder vHolder;
	LayoutInflater layoutInflater;
	Context context;
	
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

	public TCActAndOrgAdapter(Context context)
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
		vHolder = new ViewHolder();
		
		// convertView is reused when given, but its child views are looked up again and a new
		// holder is tagged on every call.
		if (convertView == null){
			convertView = layoutInflater.inflate(R.layout.layout_tccontacts_act, null);

		}
		vHolder.tvActName = (TextView) convertView.findViewById(R.id.tv_ActName);
		vHolder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
		vHolder.img_SS = (ImageView) convertView.findViewById(R.id.img_SS);
		vHolder.img_xx = (ImageButton) convertView.findViewById(R.id.img_xx);
		vHolder.img_sj = (ImageButton) convertView.findViewById(R.id.img_sj);
		vHolder.img_dh = (ImageButton) convertView.findViewById(R.id.img_dh);
		convertView.setTag(vHolder);
		vHolder.img_xx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, ToChatActivity.class);
				// The chat id is the lower-cased contact code with "@gsqzf" appended, e.g. "AB12"
				// becomes "ab12@gsqzf"; the avatar id is passed empty.
				in.putExtra("friendName1",model.getCractCode().toLowerCase()+"@gsqzf");
				in.putExtra("receiveName",model.getCractName());
				in.putExtra("avatarid", "");
				context.startActivity(in);
				
			}
		});
		vHolder.img_sj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(model.getCractMobile()!=null && !model.getCractMobile().equals("")){
					Intent intent = new Intent();
					// ACTION_DIAL only opens the dialer with the number filled in; placing the
					// call is left to the user.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + model.getCractMobile()));
					context.startActivity(intent); 
				}else
				{
					Toast.makeText(context, "暂无号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		vHolder.img_dh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(model.getCractVirtualNum()!=null && !model.getCractVirtualNum().equals("")){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + model.getCractVirtualNum()));
					context.startActivity(intent); 
				}else
				{
					Toast.makeText(context, "暂无号码", Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (model != null)
		{
			// Both comparisons run because | does not short-circuit, and a null node type throws
			// here.
			if (model.getCmmNodeType().equals("U")|model.getCmmNodeType().equals("0"))
			{
				vHolder.tvActName.setText(model.getCractName());
				vHolder.img_SS.setVisibility(View.GONE);
				vHolder.img_xx.setVisibility(View.VISIBLE);
				vHolder.tv_job.setVisibility(View.VISIBLE);
				// The text "null" counts as no number for visibility, while the click handlers
				// above test only for null and empty.
				if( model.getCractMobile()!=null&&!model.getCractMobile().equals("") && !model.getCractMobile().equals("null"))
				{
					vHolder.img_sj.setVisibility(View.VISIBLE);
				}else
				{
					vHolder.img_sj.setVisibility(View.GONE);
				}
				if( model.getCractVirtualNum()!=null&&!model.getCractVirtualNum().equals("") && !model.getCractVirtualNum().equals("null"))
				{
					vHolder.img_dh.setVisibility(View.VISIBLE);
				}else
				{
					vHolder.img_dh.setVisibility(View.GONE);
				}
				// A null, empty or "null" full name falls back to the tszwzw string resource.
				if(model.getCractFullName()!=null)
				{
					if(model.getCractFullName().equals("null")| model.getCractFullName().equals(""))
					{
						vHolder.tv_job.setText(context.getString(R.string.tszwzw));
					}else
					{
						vHolder.tv_job.setText(model.getCractFullName());
					}
					
				}
				else
				{
					vHolder.tv_job.setText(context.getString(R.string.tszwzw));
				}
			} else
			{
				// Organisation rows hide every action button, so none of the listeners above can
				// be tapped on them.
				vHolder.tvActName.setText(model.getCrorgFullName());
				vHolder.img_SS.setVisibility(View.VISIBLE);
				vHolder.tv_job.setVisibility(View.GONE);
				vHolder.img_dh.setVisibility(View.GONE);
				vHolder.img_sj.setVisibility(View.GONE);
				vHolder.img_xx.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class ViewHolder
	{
		public TextView tvActName;
		public TextView tv_job;
		public ImageView img_SS;
		public  ImageButton img_xx;
		public  ImageButton img_sj;
		public  ImageButton img_dh;
	}	
	
}
