/*
 * Shows popup lists anchored to the current Activity: a top-right action menu whose rows run
 * actions through ActionUtil, and two lists of selected people whose rows can be deleted. Each
 * show method inflates the pop_menu layout, sizes a PopupWindow from the item count, stores its
 * ListView in the shared listView field and then calls the matching setAdapter overload. That
 * overload fills topRightMenu or topSelectPop and attaches one of the inner adapters. The people
 * adapters remove a deleted entry from both the popup's list and a static map in
 * SelectMuchActivity or SelectActivity, then call the ChangeData callback so the caller can
 * refresh; setChangeData must therefore be called before a delete is tapped.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.adapter.SelMuchAdapter;
import com.example.risenstapp.adapter.SelectAdapter;
import com.example.risenstapp.model.HeadMenusModel;
import com.example.risenstapp.model.OrgAndAct;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 菜单弹出框工具类
 */
public class MenuPopWindwUtil {
    /**
     * The Activity passed to this instance's constructor, used by it and its inner adapters for
     * inflation and window lookups.
     */
    public Activity mContext;
    List<OrgAndAct> topSelectPop;//右上角选择人员展示的数据
    List<HeadMenusModel.TopRightMenu.Items> topRightMenu;//右上角菜单的数据
    /**
     * Set by each show method just before its setAdapter call; the setAdapter overloads use it
     * directly, so they need a show method to have run first.
     */
    ListView listView;
    SelMuchAdapter adapter;
    SelectAdapter adapter2;
    /**
     * Created once per instance from the constructor's Activity and shared by every menu row
     * click.
     */
    ActionUtil actionUtil;
    /**
     * Callback run after each delete in either people adapter; it stays null until setChangeData
     * is called.
     */
    ChangeData changeData;

    public MenuPopWindwUtil(Activity mContext) {
        this.mContext = mContext;
        actionUtil = ActionUtil.newInstance(mContext);

    }

    /**
     * 设置 右上角菜单的数据
     */
    public void setAdapter(List<HeadMenusModel.TopRightMenu.Items> mDatas) {
        // Assigned before the adapter is attached because Adapter reads topRightMenu on every
        // getCount and getView call.
        topRightMenu = mDatas;
        listView.setAdapter(new Adapter());
    }

    /**
     * 设置 右上角选择人员的数据
     */
    public void setAdapter(List<OrgAndAct> mDatas, SelMuchAdapter adapter) {
        this.adapter = adapter;
        topSelectPop = mDatas;
        // The list passed here is the one the delete buttons shrink, so it must be a list the
        // adapter is allowed to modify.
        listView.setAdapter(new SelectPeopleAdapter());
    }

    /**
     * 设置 选择人员的数据（SelectAdapter）
     */
    public void setAdapter(List<OrgAndAct> mDatas, SelectAdapter adapter) {
        this.adapter2 = adapter;
        topSelectPop = mDatas;
        listView.setAdapter(new SelectPeopleAdapter2());
    }

    /**
     * 设置更新数据接口
     */
    public void setChangeData(ChangeData mChangeData) {
        changeData = mChangeData;
    }

    /**
     * Only show2 assigns this; SelectPeopleAdapter2 closes it once the SelectActivity map is
     * empty.
     */
    private PopupWindow popw2;

    /**
     * 显示 右上角菜单
     */
    public void show(final List<HeadMenusModel.TopRightMenu.Items> datas, final String onclickItemId) {

        WindowsManagerUtil df = new WindowsManagerUtil(mContext);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.pop_menu, null);
        // Under this one configuration code the menu background is red; every other code keeps the
        // layout's own background.
        if(MyApplication.CONFIGCODE==10036){
            view.setBackgroundColor(mContext.getResources().getColor(R.color.red01));
        }

        // A null list shows nothing; an empty list would give a popup of height zero.
        if (datas != null) {
            // PopupWindow sizes are in raw pixels, so this width is fixed in pixels rather than
            // dp.
            final int width = 300;
            // Each row gets dip2px(41) pixels; for example, if that returns 123, four items give a
            // 492-pixel-tall popup.
            final int height = df.dip2px(41) * datas.size();
            final PopupWindow popw = new PopupWindow(view, width, height,true);
            // A background drawable is set so that the outside-touch setting below can dismiss the
            // popup.
            popw.setBackgroundDrawable(new BitmapDrawable());
            popw.setFocusable(true);
            popw.setOutsideTouchable(true);
            // The ListView lives inside the freshly inflated view, so it is looked up on each call
            // and overwrites the field that setAdapter uses.
            listView = (ListView) view.findViewById(R.id.lvMenu);//菜单弹出框列表
            // Vertical offset is the window height minus getAppclitionHeight minus half of
            // dip2px(50), using integer division; for example, 1920 - 1800 - 150/2 = 45.
            final int ymsize = df.getWindowsHeight()
                    - df.getAppclitionHeight(mContext) - df.dip2px(50) / 2;
            // With TOP|RIGHT gravity on the decor view, x 0 keeps the popup flush with the right
            // edge and ymsize is measured down from the top.
            popw.showAtLocation(mContext.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0,
                    ymsize);
            // The adapter is attached after the popup is already showing; the list fills in on its
            // next layout pass.
            setAdapter(datas);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Rows whose onClick string contains openRSView load configuration through
                    // getConfigInfo; any other action goes to setOnclick, with null and two empty
                    // strings as its remaining arguments.
                    if (datas.get(position).onClick.contains("openRSView")) {
                        actionUtil.getConfigInfo(datas.get(position).onClick, onclickItemId);
                    } else {
                        actionUtil.setOnclick(datas.get(position).onClick, onclickItemId, null, "", "");
                    }
                    // The popup closes after either branch, so each row click runs one action and
                    // then hides the menu.
                    popw.dismiss();
                }
            });
        }
    }

    /**
     *  显示 选择人员
     */
    public void show(LinkedHashMap<String, OrgAndAct> datas, SelMuchAdapter adapter) {

        WindowsManagerUtil df = new WindowsManagerUtil(mContext);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.pop_menu, null);
        if(MyApplication.CONFIGCODE==10036){
            view.setBackgroundColor(mContext.getResources().getColor(R.color.red01));
        }
        if (datas != null) {
            final int width = 320;
            // People rows are taller than menu rows, at dip2px(45) each.
            final int height = df.dip2px(45) * datas.size();
            final PopupWindow popw = new PopupWindow(view, width, height,true);
            popw.setBackgroundDrawable(new BitmapDrawable());
            popw.setFocusable(true);
            popw.setOutsideTouchable(true);
            listView = (ListView) view.findViewById(R.id.lvMenu);
            int ymsize = df.getWindowsHeight()
                    - df.getAppclitionHeight(mContext) - df.dip2px(50) / 2;
            // Horizontal offset is -5 here, compared with 0 for the action menu.
            popw.showAtLocation(mContext.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, -5,
                    ymsize);
            // The map values are copied in insertion order into a new list, so deletes in
            // SelectPeopleAdapter shrink this list, and the map entry has to be removed
            // separately.
            List<OrgAndAct> lst = new ArrayList<>();
            for (OrgAndAct oa : datas.values()) {
                lst.add(oa);
            }
            setAdapter(lst, adapter);
        }
    }

    /**
     *  显示 选择人员，弹框位于 vw 下方
     */
    public void show2(LinkedHashMap<String, OrgAndAct> datas, SelectAdapter adapter, View vw) {

        WindowsManagerUtil df = new WindowsManagerUtil(mContext);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.pop_menu, null);
        if (datas != null) {
            final int width = 300;
            final int height = df.dip2px(45) * datas.size();
            // Stored in a field rather than a local so that SelectPeopleAdapter2 can dismiss it
            // when the last person is deleted.
            popw2 = new PopupWindow(view, width, height,true);
            popw2.setBackgroundDrawable(new BitmapDrawable());
            popw2.setFocusable(true);
            popw2.setOutsideTouchable(true);
            listView = (ListView) view.findViewById(R.id.lvMenu);
            int ymsize = df.getWindowsHeight()
                    - df.getAppclitionHeight(mContext) - df.dip2px(50) / 2;
            // Placed directly below the anchor view vw.
            popw2.showAsDropDown(vw);
            List<OrgAndAct> lst = new ArrayList<>();
            for (OrgAndAct oa : datas.values()) {
                lst.add(oa);
            }
            setAdapter(lst, adapter);

        }
    }

    /**
     * 菜单列适配器
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            return (topRightMenu == null) ? 0 : topRightMenu.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so the click listener in show reads the row from its own datas list by
            // position rather than through the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; ViewHolder.get looks up tvItem inside whichever row view
            // it is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_popmenu_item, null);
            }
            TextView tvItem = ViewHolder.get(convertView, R.id.tvItem);
            // Only the caption is displayed; the row's onClick string is read by the click
            // listener in show.
            tvItem.setText(topRightMenu.get(position).caption);
            return convertView;
        }
    }

    /**
     * popwindow中选择人员的适配器
     */
    class SelectPeopleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (topSelectPop == null) ? 0 : topSelectPop.size();
        }

        @Override
        public Object getItem(int p) {
            return null;
        }

        @Override
        public long getItemId(int p) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.submitthe_candidates_list_item, null);
            }
            TextView tv_ActOrg = ViewHolder.get(convertView, R.id.tv_ActOrg);
            ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
            // The same configuration code that turns the popup red also swaps in a white delete
            // icon.
            if(MyApplication.CONFIGCODE==10036){
                iv_delete.setBackgroundResource(R.mipmap.delete_fragment_white);
            }
            tv_ActOrg.setText(topSelectPop.get(position).getCractName());//cractName orgName
            iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //移除map中的删除数据
                    SelectMuchActivity.orgMapAct.remove(topSelectPop.get(position).getUuid());
                    // The list entry is removed after the map entry so that position still points
                    // at the deleted person during the getUuid lookup; reversing the order would
                    // remove the wrong map key.
                    topSelectPop.remove(position);
                    SelectPeopleAdapter.this.notifyDataSetChanged();
                    // Requires setChangeData to have been called, because changeData is invoked
                    // here without a check.
                    changeData.ChangeData();
                }
            });
            return convertView;
        }

    }

    /**
     * Row adapter for the people list in show2. Its rows look the same as SelectPeopleAdapter's,
     * but a delete updates SelectActivity's static map, keyed by cractCode when addressSelect is
     * "1" and by cractUuid when it is "2", and closes popw2 once that map is empty.
     */
    class SelectPeopleAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return (topSelectPop == null) ? 0 : topSelectPop.size();
        }

        @Override
        public Object getItem(int p) {
            return null;
        }

        @Override
        public long getItemId(int p) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.submitthe_candidates_list_item, null);
            }
            TextView tv_ActOrg = ViewHolder.get(convertView, R.id.tv_ActOrg);
            ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
            tv_ActOrg.setText(topSelectPop.get(position).getCractName());
            iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //从SelectActivity的map中删除数据
                    if (SelectActivity.addressSelect.equals("1")) {
                        SelectActivity.orgMapAct.remove(topSelectPop.get(position).cractCode);
                    } else if (SelectActivity.addressSelect.equals("2")) {
                        SelectActivity.orgMapAct.remove(topSelectPop.get(position).cractUuid);
                    }
                    // The list removal again follows the map removal to keep position valid; any
                    // other addressSelect value leaves the map unchanged but still drops the row.
                    topSelectPop.remove(position);
                    SelectPeopleAdapter2.this.notifyDataSetChanged();
                    changeData.ChangeData();
                    // The emptiness check reads the map, not this list, so the popup stays open
                    // while the map still holds entries.
                    if (SelectActivity.orgMapAct.size() == 0) {
                        popw2.dismiss();
                    }

                }
            });
            return convertView;
        }

    }

    /**
     * 更新界面的回调接口
     */
    public interface ChangeData {
        /**
         * Called with no arguments after each delete; implementers must re-read whatever state
         * they display.
         */
        void ChangeData();
    }
}
