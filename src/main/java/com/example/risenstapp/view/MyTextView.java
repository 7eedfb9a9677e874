/*
 * Builds a clickable TextView from one button entry of a ConfigModel top section. It applies the
 * caption, visibility, text color and an optional icon, and hands the entry's onClick string to
 * ActionUtil.
 */
package com.example.risenstapp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MyTextView extends TextView {
    private ActionUtil actionUtil;

    /**
     * leftButton must be non-null; any field that is null or empty leaves the TextView default in
     * place.
     */
    public MyTextView(Activity context, final ConfigModel.ViewDesign.Top.ButtonModel leftButton) {
        super(context);
        actionUtil = new ActionUtil(context);
        if (leftButton.caption != null && !leftButton.caption.equals("")) {
            setText(leftButton.caption);
        }
        if (leftButton.visible != null && !leftButton.visible.equals("")) {
            // Only the exact string "false" gives GONE; any other non-empty value shows the view.
            if (leftButton.visible.equals("false")) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);

            }
        }
        if (leftButton.fontColor != null && !leftButton.fontColor.equals("")){
            setTextColor(Color.parseColor(leftButton.fontColor));
        }
        if (leftButton.iconType!= null && !leftButton.iconType.equals("") &&leftButton.iconUrl!= null && !leftButton.iconUrl.equals("")){
            Drawable drawable = null;
            // iconType "1" fetches iconUrl over the network synchronously inside the constructor,
            // and a malformed URL or a failed read leaves drawable null. Other types read iconUrl
            // as a resource name resolved by BaseActivity.getResourceId.
            if (leftButton.iconType.equals("1")){
                try {
                    URL url= null;
                    url = new URL(leftButton.iconUrl);
                    InputStream is = null;
                    is = (InputStream) url.getContent();
                    drawable  = Drawable.createFromStream(is, "src");
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else {
                drawable = getResources().getDrawable(BaseActivity.getResourceId(leftButton.iconUrl));

            }
            if (drawable != null) {
                drawable.setBounds(0, 0, 70,70);
            }
            // A missing iconDirection places the drawable on the right, as the fallback does.
            if(drawable!= null && "Top".equals(leftButton.iconDirection)){
                setCompoundDrawables(null,drawable, null,null);
            }else if (drawable!= null && "Left".equals(leftButton.iconDirection)){
                setCompoundDrawables(drawable,null,null,null);
            }else if (drawable!= null && "Bottom".equals(leftButton.iconDirection)){
                setCompoundDrawables(null,null,null,drawable);
            }
            else if (drawable!= null && "Right".equals(leftButton.iconDirection)){
                // Right gets its own 50 by 30 bounds, while the fallback keeps 70 by 70, so
                // iconDirection "right" in lower case ends in the last branch at 70 by 70.
                drawable.setBounds(0, 0, 50,30);
                setCompoundDrawables(null,null,drawable,null);
            }else {
                // With a null drawable this call clears all compound drawables.
                setCompoundDrawables(null,null,drawable,null);
            }

        }
        if (leftButton.onClick!=null){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onClick is read when the tap happens. Strings containing GPS or
                    // setConfigInfo go to getConfigInfo with an empty second argument, and all
                    // others go to setOnclick.
                    if (leftButton.onClick.contains("GPS") || leftButton.onClick.contains("setConfigInfo")) {
                        actionUtil.getConfigInfo(leftButton.onClick, "");
                    }else {
                        actionUtil.setOnclick(leftButton.onClick);
                    }
                }
            });
        }
    }
}
