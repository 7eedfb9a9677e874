/*
 * Shows a list of addresses described by a JSON page config passed in the launching intent.
 * onCreate parses that config, attaches an adapter built from it, then requests the first page of
 * up to 50 entries, scoped to an organisation id when the intent carries one. The response is
 * parsed and handed to the adapter, so the adapter must exist before the request is sent.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.AddressListAdapter;
import com.example.risenstapp.model.AddressConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class AddressListActivity extends BaseActivity{

    HeadBar headBar;
    ListView listView;
    Intent intent;
    AddressConfigModel model;
    private String strUrl = "";
    AddressListAdapter addressListAdapter;
    public ActionUtil actionUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresslist);
        intent = getIntent();
        actionUtil = ActionUtil.newInstance(this);

        headBar = (HeadBar) findViewById(R.id.headBar);
        listView = (ListView) findViewById(R.id.listview);
        String strModel = intent.getStringExtra("model");
        model = new Gson().fromJson(strModel, AddressConfigModel.class);
        configAdapter();
        if (intent.hasExtra("orgUuid")){
            getDate(intent.getStringExtra("orgUuid"),"1","50");
        }else {
            // With no organisation id, the empty string blanks the org placeholder in the URL
            // instead of leaving its literal text.
            getDate("","1","50");
        }

    }

    private void configAdapter(){
        addressListAdapter = new AddressListAdapter(this,model);
        listView.setAdapter(addressListAdapter);
    }

    private void getDate(String orgUuid,String pagNo,String listSize){
        strUrl = model.viewData.ds_Main.url;
        strUrl = getHttpUrl(strUrl);
        // Placeholders are replaced as plain text, every occurrence; for example
        // "list?org=param.orgUuid&page=param.pageNo&size=param.pageSize" with ("", "1", "50")
        // becomes "list?org=&page=1&size=50".
        strUrl = strUrl.replace("param.orgUuid",orgUuid)
                .replace("param.pageNo",pagNo)
                .replace("param.pageSize",listSize);
        new StringRequestUtil(this, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Map<String,Object>> list = (List<Map<String,Object>>) AnalyseJsonUtil.AnalyseJson(strUrl,response,AddressListActivity.this,"type");
                // A null result from the parser leaves the adapter's current rows unchanged.
                if(list!=null){
                    addressListAdapter.setDate(list);
                }
            }
        });
    }
}
