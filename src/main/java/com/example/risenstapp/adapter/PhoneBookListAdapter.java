/*
 * Renders phone-book rows from a list of string-keyed maps, using the ConfigModel content list to
 * decide which map keys supply the item id, title, subtitle, type, single-select flag, edit flag
 * and row menu icons. The row type chooses the layout variant and tells the hosting
 * PhoneBookListActivity whether to hide its button via goneBtn. Checked rows are recorded in a
 * shared selection map of item id to title, which getSelectedMap exposes. Each checkbox change
 * updates that map and calls notifyDataSetChanged so every row redraws its checked state from it.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneBookListAdapter extends BaseAdapter {

    /**
     * Row data; stays null until setList is called, and getCount reports 0 until then.
     */
    private List<Map<String, Object>> bean;
    ConfigModel configBean;
    Context mContext;
    WindowsManagerUtil windowsManagerUtil;
    ActionUtil actionUtil;
    /**
     * Shared by every menu icon: a 25dp square with a 15px right margin.
     */
    LinearLayout.LayoutParams layoutParams;

    /**
     * Stores the list without calling notifyDataSetChanged, so the caller must refresh the list
     * itself.
     */
    public void setList(List<Map<String, Object>> bean) {
        this.bean = bean;
    }

    /**
     * The context is cast to Activity here and to PhoneBookListActivity in getView, so it must be
     * that activity.
     */
    public PhoneBookListAdapter(ConfigModel configBean, Context context) {
        this.configBean = configBean;
        this.mContext = context;
        map = new HashMap<>();
        windowsManagerUtil = new WindowsManagerUtil(context);
        actionUtil = new ActionUtil((Activity) context);
        layoutParams = new LinearLayout.LayoutParams(windowsManagerUtil.dip2px(25), windowsManagerUtil.dip2px(25));
        layoutParams.rightMargin = 15;
    }

    @Override
    public int getCount() {
        return bean == null ? 0 : bean.size();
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
        // A new row is inflated on every call and convertView is never reused, so no state carries
        // over from an earlier row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_phonebooklist_item, null);
        TextView tvHeadA = ViewHolder.get(view, R.id.tvHeadA);
        TextView tvTitle = ViewHolder.get(view, R.id.tvTitle);
        TextView tvSTitle = ViewHolder.get(view, R.id.tvSTitle);
        TextView tvNext = ViewHolder.get(view, R.id.tvNext);
        CheckBox cbx = ViewHolder.get(view, R.id.cbx);
        LinearLayout llRightMenu = ViewHolder.get(view, R.id.llRightMenu);

        // This local map is the row's data and hides the selection field of the same name, which
        // is reached as this.map or PhoneBookListAdapter.this.map.
        final Map<String, Object> map = bean.get(position);
        String itemId = configBean.viewDesign.body.contentList.itemId;
        itemId = StringUtil.getConfigKey(itemId);
        // When the row has no value for the configured key, itemId keeps the key itself and is
        // still used as the selection key.
        if (map.containsKey(itemId)) {
            itemId = StringUtil.getString(map.get(itemId));
        }
        String sub = StringUtil.getString(configBean.viewDesign.body.contentList.subTitleRight);
        // A subtitle whose string form is "null" hides the subtitle view instead of showing that
        // text.
        if (!StringUtil.getString(map.get(StringUtil.getConfigKey(sub))).equals("null")){
            tvSTitle.setText(StringUtil.getString(map.get(StringUtil.getConfigKey(sub))));
        }else {
            tvSTitle.setVisibility(View.GONE);
        }
        //读取数据的类型
        final String itemType = StringUtil.getString(map.get(StringUtil.getConfigKey(configBean.viewDesign.body.contentList.itemType)));
        String title = configBean.viewDesign.body.contentList.title;
        title = StringUtil.getConfigKey(title);
        if (map.containsKey(title)) {
            title = StringUtil.getString(map.get(title));
            tvTitle.setText(title);
        }

        //读取数据是否选中
        if (this.map.containsKey(itemId)) {
            cbx.setChecked(true);
        } else {
            cbx.setChecked(false);
        }

        //是否是单选
        String isRead = configBean.viewDesign.body.contentList.isRead;
        isRead = StringUtil.getConfigKey(isRead);
        if (map.containsKey(isRead)) {
            isRead = StringUtil.getString(map.get(isRead));
        }
        final String finalItemId = itemId;
        final String finalTitle = title;
        final String finalIsRead = isRead;
        // "10000" shows the next arrow, while "10001" makes it INVISIBLE so it still takes up
        // space; both hide the head icon and pass true to goneBtn.
        if (itemType.equals("10000")) {
            tvHeadA.setVisibility(View.GONE);
            tvNext.setVisibility(View.VISIBLE);
            ((PhoneBookListActivity) mContext).goneBtn(true);
        } else if (itemType.equals("10001")) {
            tvHeadA.setVisibility(View.GONE);
            tvNext.setVisibility(View.INVISIBLE);
            ((PhoneBookListActivity) mContext).goneBtn(true);
        } else if (itemType.equals("U")) {
            tvHeadA.setBackgroundResource(R.mipmap.icon5);
            tvHeadA.setVisibility(View.VISIBLE);
            cbx.setVisibility(View.GONE);
            tvNext.setVisibility(View.GONE);
            ((PhoneBookListActivity) mContext).goneBtn(false);
            String subTitle = StringUtil.getString(configBean.viewDesign.body.contentList.subTitle);
            subTitle = StringUtil.getConfigKey(subTitle);

            if (map.containsKey(subTitle)) {
                subTitle = StringUtil.getString(map.get(subTitle));
                tvTitle.setText(subTitle);
            }

            List<ConfigModel.ViewDesign.Body.AppButtonList> menus = new ArrayList<>();
            menus.clear();
            // Each row gets its own copies of the buttons, so the onClick rewriting in a click
            // listener never reaches the shared configuration.
            for (ConfigModel.ViewDesign.Body.AppButtonList appButton : configBean.viewDesign.body.contentList.menus) {
                ConfigModel.ViewDesign.Body.AppButtonList appButtonTemp = new ConfigModel().new ViewDesign().new Body().new AppButtonList();
                appButtonTemp.onClick = appButton.onClick;
                appButtonTemp.iconUrl = appButton.iconUrl;
                appButtonTemp.iconType = appButton.iconType;
                appButtonTemp.title = appButton.title;
                menus.add(appButtonTemp);
            }
            for (final ConfigModel.ViewDesign.Body.AppButtonList appButton : menus) {
                ImageView imageView = new ImageView(mContext);
                imageView.setLayoutParams(layoutParams);
                imageView.setPadding(10, 10, 10, 10);
                llRightMenu.addView(imageView);

                //icon图片
                String key = StringUtil.getConfigKey(appButton.iconUrl);
                // If the row has the icon key, an iconType value of "1" loads the row's value as
                // an image URL, and any other value is looked up in IndexDictionaries. A null
                // iconType leaves the icon empty. If the row lacks the key, the key itself is
                // looked up.
                if (map.containsKey(key)) {
                    if (appButton.iconType != null) {
                        // Strips the "[ds." prefix and "]" suffix, so "[ds.iconKind]" becomes
                        // "iconKind".
                        String typeKey = appButton.iconType.replace("[ds.", "").replace("]", "");
                        if (String.valueOf(map.get(typeKey)).equals("1")) {
                            ImageLoader.getInstance().displayImage(String.valueOf(map.get(key)), imageView, MyApplication.options);
                        } else {
                            imageView.setImageResource(new IndexDictionaries().getMapV(String.valueOf(map.get(key))));
                        }
                    }
                } else {
                    imageView.setImageResource(new IndexDictionaries().getMapV(key));
                }

                final String functionOnClick = appButton.onClick;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restores the template first, because the loop below overwrites onClick
                        // with substituted values and a second click would otherwise find no
                        // placeholders left.
                        appButton.onClick = functionOnClick;
                        String[] strOnclickArrary = StringUtil.subTxtArray(appButton.onClick);
                        for (String strOnclickArrary1 : strOnclickArrary) {
                            String value = StringUtil.getString(map.get(StringUtil.getConfigKey(strOnclickArrary1)));
                            appButton.onClick = appButton.onClick.replace(strOnclickArrary1, value);
                        }
                        // openRSView actions go to getConfigInfo; every other action goes to
                        // setOnclick. Both receive the row's item id.
                        if (appButton.onClick.contains("openRSView")) {
                            actionUtil.getConfigInfo(appButton.onClick, finalItemId);
                        } else {
                            actionUtil.setOnclick(appButton.onClick, finalItemId, null, "", "");
                        }
                    }
                });
            }
        } else {
            tvHeadA.setBackgroundResource(R.mipmap.icon);
            tvHeadA.setVisibility(View.VISIBLE);
            cbx.setVisibility(View.GONE);
            ((PhoneBookListActivity) mContext).goneBtn(false);
        }

        // Runs after the type branch, so a row value of "false" hides the checkbox and any other
        // value shows it, even on "U" or default rows.
        String isEdit = StringUtil.getString(configBean.viewDesign.body.contentList.isEdited);
        isEdit = StringUtil.getConfigKey(isEdit);
        if (map.containsKey(isEdit)) {
            if (StringUtil.getString(map.get(isEdit)).equals("false")) {
                cbx.setVisibility(View.GONE);
            } else {
                cbx.setVisibility(View.VISIBLE);
            }
        }

        cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An isRead value of "0" clears the selection before the change, so only one item
                // stays selected.
                if (finalIsRead.equals("0")) {
                    PhoneBookListAdapter.this.map.clear();
                }
                if (isChecked) {
                    PhoneBookListAdapter.this.map.put(finalItemId, finalTitle);
                } else {
                    PhoneBookListAdapter.this.map.remove(finalItemId);
                }
                // Redraws all rows so that checkboxes cleared by single-select mode show as
                // unchecked.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Maps each selected item id to its title. It is created in the constructor and keeps its
     * entries across setList calls.
     */
    private Map<String, String> map;

    public Map<String, String> getSelectedMap() {
        return map;
    }

}
