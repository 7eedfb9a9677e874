/*
 * Shows group members in recycled rows with avatar, name and an optional delete badge. A member
 * whose user name is "$$Add$$" is drawn as the add-member tile rather than a person. Avatars load
 * asynchronously through the Universal Image Loader singleton, and setIsDel switches delete badges
 * for every real member at the next bind.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
import com.lorvinia.model.Member;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.view.RoundImageView;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater layoutInflater;
	private boolean isDel;

	public GroupMemberAdapter(Context context) {
		this.mContext=context;
		layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@SuppressWarnings("unchecked")
	private List<Member> list;
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	public boolean isDel() {
		return isDel;
	}

	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler v=new ViewHodler();
		// The holder saved in the tag on first inflation is reused, so child lookups happen once
		// per view.
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.layout_groupmember, null);
			v.ivGroupMemberHead=(RoundImageView)convertView.findViewById(R.id.ivGroupMemberHead);
			v.ivDel=(ImageView)convertView.findViewById(R.id.ivDel);
			v.tvMemberName=(TextView)convertView.findViewById(R.id.tvMemberName);
			convertView.setTag(v);
		}else{
			v=(ViewHodler) convertView.getTag();
		}
		bindView(v, position);
		return convertView;
	}
	
	private void bindView(ViewHodler v,int i) {
		Member member=list.get(i);
		if(member!=null){
			// The add tile cancels any pending image load on this recycled view and clears its
			// drawable, so a late avatar from a previous member cannot appear over the add
			// background.
			if(member.getUserName().equals("$$Add$$")){
				v.tvMemberName.setText("");
				v.ivGroupMemberHead.setBackgroundResource(R.mipmap.bg_addgm);
				ImageLoader.getInstance().cancelDisplayTask(v.ivGroupMemberHead);
				v.ivGroupMemberHead.setImageDrawable(null);
			}else{
				v.tvMemberName.setText(member.getUserName());
				if(!String.valueOf(member.getAvatarid()).equals("")){
					// The avatar URL is the download base plus the avatar id and ".jpg";
					// headphoto3 sits behind as the background while the image loads.
					String imgUrl=TCHttpUrlUtil.DOWNLOADURL+member.getAvatarid()+".jpg";
					v.ivGroupMemberHead.setBackgroundResource(R.drawable.headphoto3);
					ImageLoader.getInstance().displayImage(imgUrl, v.ivGroupMemberHead);
					Log.d("GroupMemberAdapter", imgUrl);
				}else{
					v.ivGroupMemberHead.setBackgroundResource(R.drawable.headphoto3);
				}
			}
			boolean mark=isDel();
			// The delete badge shows only in delete mode and never on the add tile.
			if(!member.getUserName().equals("$$Add$$")&mark){
				v.ivDel.setVisibility(View.VISIBLE);
			}else{
				v.ivDel.setVisibility(View.GONE);
			}
		}
	}

	public List<Member> getList() {
		return list;
	}

	public void setList(List<Member> list) {
		this.list = list;
	}
	
	class ViewHodler{
		RoundImageView ivGroupMemberHead;
		ImageView ivDel;
		TextView tvMemberName;
	}
}
