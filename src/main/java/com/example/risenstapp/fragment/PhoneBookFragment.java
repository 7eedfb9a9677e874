/*
 * Builds the address book screen from rows for the organization, the department, zhengwutong, more
 * contacts and a local phone entry, each of which opens an activity. Row visibility, titles and
 * colors come from MyApplication settings read once in onCreateView. When the arguments carry
 * item3, GetConfigInfo is asked for a configuration, and configInfo keeps both the raw JSON and
 * its parsed ConfigModel. Once that model exists, the organization and department rows open
 * PhoneBookListActivity with a copy of the JSON whose main data source URL is replaced by a menu
 * item's URL. Until then they fall back to AddressBookActivity.
 */
package com.example.risenstapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.AddressBookActivity;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.GroupActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.activity.TELCallActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.SearView;
import com.google.gson.Gson;

public class PhoneBookFragment extends Fragment implements GetConfigInfo.ConfigInfo{

    private ImageView ivQyic;//单位通讯录的图标
    private ImageView ivBmic;//部门通讯录的图标
    private ImageView ivZwtic;
    private View view01;//长线
    View vZwtqz;
    RelativeLayout ABofPhone,departmentAB,organizationAB,zhengwutong,otherAB;
    SearView appcenter_searView;
    /**
     * Null until configInfo runs; both address book rows check it to choose between the configured
     * list and AddressBookActivity.
     */
    ConfigModel flcModel;
    /**
     * Raw configuration JSON from configInfo, used as the template for the model extra.
     */
    String configJson="";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters of the XML root are not resolved
        // against container.
        View view=inflater.inflate(R.layout.activity_phone_book,null);
        ((TextView)view.findViewById(R.id.tvPhoneTitle)).setText(MyApplication.PHONEBOOKTITLE);
        ((TextView)view.findViewById(R.id.tvAllPhoneTitle)).setText(MyApplication.ALLPHONEBOOKTITLE);
        //单位通讯录 部门通讯录设置
        ivQyic = (ImageView)view.findViewById(R.id.iv_qyic);
        ivBmic = (ImageView)view.findViewById(R.id.bmic);
        ivZwtic = (ImageView)view.findViewById(R.id.zwtic);
        vZwtqz=(View)view.findViewById(R.id.vZwtqz);
        //给本地加个电话 设置点击监听 start
        final RelativeLayout sfic =(RelativeLayout) view.findViewById(R.id.sfic);
        // The configuration is requested only when arguments are present; without them flcModel
        // stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {

            String item3 = bundle.getString("item3");
            GetConfigInfo configInfo = new GetConfigInfo(PhoneBookFragment.this,getActivity());//接口回调
            configInfo.getConfigInfoData(item3);

        }
        sfic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),TELCallActivity.class);
                startActivity(i);
            }
        });
        //end.
        //部门通讯录  单位通讯录 分割线设置
        organizationAB =(RelativeLayout)view.findViewById(R.id.organizationAB);
        view01=(View)view.findViewById(R.id.view_01);
        // An empty ALLPHONEBOOKTITLE hides the organization row and the divider below it.
        if (MyApplication.ALLPHONEBOOKTITLE.equals("")) {
            organizationAB.setVisibility(View.GONE);//单位通讯录
            view01.setVisibility(View.GONE);//单位与部门通讯录之间
        }
        organizationAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                //  单位通讯录的onclick
                if(flcModel!=null){
                    // The organization row uses the first topRightMenu item and needs at least
                    // one. With none, it shows an error toast through the host activity, which
                    // must be a BaseActivity, and opens nothing.
                    if(flcModel.viewDesign.menus.topRightMenu.items.size()<1){
                        ((BaseActivity) getActivity()).toast("数据配置错误！");
                        return;
                    }
                    // StringUtil.subTxtArray splits the item's onClick, and element 1 is used as
                    // the list URL, so the split needs at least two parts.
                    String[] strUrl=  StringUtil.subTxtArray(flcModel.viewDesign.menus.topRightMenu.items.get(0).onClick);
                    i.setClass(getActivity(), PhoneBookListActivity.class);
                    // String.replace swaps every literal occurrence of ds_Main.url in the raw JSON
                    // for that URL. PhoneBookListActivity thus gets the same configuration pointed
                    // at another data source.
                    i.putExtra("model", configJson.replace(flcModel.viewData.ds_Main.url, strUrl[1]));
                }else {
                    i.setClass(getActivity(), AddressBookActivity.class);//单位通讯录
                }
                startActivity(i);
            }
        });

        //部门通讯录的监听
        departmentAB =(RelativeLayout)view.findViewById(R.id.departmentAB);
        // The department row is hidden when CONFIGCODE is 10024 or PHONEBOOKTITLE is empty.
        if (MyApplication.CONFIGCODE==10024||MyApplication.PHONEBOOKTITLE.equals("")) {
            departmentAB.setVisibility(View.GONE);//部门通讯录
        }
        departmentAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //部门通讯录的onclick
                Intent i = new Intent();
                if(flcModel!=null){
                    // Works like the organization row but with the second menu item, so two items
                    // are required.
                    if(flcModel.viewDesign.menus.topRightMenu.items.size()<2){
                        ((BaseActivity) getActivity()).toast("数据配置错误！");
                        return;
                    }
                    String[] strUrl=   StringUtil.subTxtArray(flcModel.viewDesign.menus.topRightMenu.items.get(1).onClick);
                    i.setClass(getActivity(), PhoneBookListActivity.class);
                    i.putExtra("model",configJson.replace(flcModel.viewData.ds_Main.url,strUrl[1]));
                }else {
                    // This fallback passes the organize id as uuid, while the organization row's
                    // fallback passes no extra.
                    i.putExtra("uuid", MyApplication.getOrganizeId());
                    i.setClass(getActivity(), AddressBookActivity.class);//部门通讯录
                }
                startActivity(i);
            }
        });

        //政务通
        zhengwutong = (RelativeLayout) view.findViewById(R.id.zhengwutong);
        zhengwutong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),GroupActivity.class);
                startActivity(i);

            }
        });
        //更多联系人
        ABofPhone = (RelativeLayout) view.findViewById(R.id.ABofPhone);
        ABofPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(getActivity(),AddressBookActivity.class);

                startActivity(i);
            }
        });
        appcenter_searView=(SearView)view.findViewById(R.id.appcenter_searView);
        // When CONFIGCODE is 10036 the title turns red01, the zhengwutong row shows ZWTTITLE, all
        // three icons use one drawable, and the search title differs. Otherwise only the search
        // title is set.
        if(MyApplication.CONFIGCODE==10036){
            ((TextView)view.findViewById(R.id.tv_addr_book_title)).setTextColor(getResources().getColor(R.color.red01));
            ((TextView)view.findViewById(R.id.tvzwt)).setText(MyApplication.ZWTTITLE);
            ivQyic.setBackgroundResource(R.mipmap.icon_orange_organization);
            ivBmic.setBackgroundResource(R.mipmap.icon_orange_organization);
            ivZwtic.setBackgroundResource(R.mipmap.icon_orange_organization);
            appcenter_searView.setTitle("搜索");
        }else {
            appcenter_searView.setTitle("找人");
        }
        appcenter_searView.setBackgroundResource(R.drawable.shap_txt);
        //政务通是否显示
        if(MyApplication.CONFIGZWTCODE==10000){
            vZwtqz.setVisibility(View.VISIBLE);
            zhengwutong.setVisibility(View.VISIBLE);
        }else {
            vZwtqz.setVisibility(View.GONE);
            zhengwutong.setVisibility(View.GONE);
        }
        return view;
    }


    @Override
    public void configInfo(String json) {
        configJson=json;
        // This may run after the view is built. The click listeners read flcModel and configJson
        // when clicked, so they use the model whenever it has arrived.
        flcModel= new Gson().fromJson(json, ConfigModel.class);
    }
}
