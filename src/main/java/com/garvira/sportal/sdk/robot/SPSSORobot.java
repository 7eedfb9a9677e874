/*
 * Keeps a list of single sign-on entries. Whenever a resumed activity's class name matches an
 * entry, it fills that activity's named input views and clicks its named button. start replaces
 * the list and listens for resume events only when the new list is non-empty, so passing an empty
 * or null list ends the behaviour.
 */
package com.garvira.sportal.sdk.robot;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvira.comm.app.SPAppLifecycleHandler;
import com.garvira.comm.app.SPResourseKit;

import java.util.ArrayList;
import java.util.List;

public class SPSSORobot implements SPAppLifecycleHandler.OnActivityResumeListener
{
	private static SPSSORobot _instance = null;
	
	public static synchronized SPSSORobot instance()
	{
		return _instance!=null ? _instance : (_instance = new SPSSORobot());
	}
	
	private List<SPSSOItem> ssoList;
	
	public SPSSORobot()
	{
		ssoList = new ArrayList<SPSSOItem>();
	}
	
	public void start(List<SPSSOItem> list)
	{
		// Removing first prevents a double registration when start is called again.
		SPAppLifecycleHandler.removeResumeListener(this);
		ssoList.clear();
		if(list!=null && list.size()>0)
		{
			ssoList.addAll(list);
			SPAppLifecycleHandler.addResumeListener(this);
		}
	}
	
	@Override
	public void onActivityResume(Activity activity)
	{
		// Only the first entry matching the activity class is used.
		for(SPSSOItem sso:ssoList)
		{
			if(activity.getClass().getName().equals(sso.activityClsName))
			{
				performSSOClick(activity,sso);
				break;
			}
		}
	}
	
	/**
	 * Finds each input by name under the content view and sets its text. If any input is missing,
	 * it returns false without clicking. It returns true only if the button exists and
	 * performClick reports a handled click.
	 */
	private boolean performSSOClick(Activity activity,SPSSOItem sso)
	{
		View mainView = activity.findViewById(android.R.id.content);
		for(String fni:sso.inputs.keySet())
		{
			View v = SPResourseKit.findViewByName(mainView,fni);
			if(v == null)
				return false;
			if(v instanceof TextView)
				((TextView)v).setText(sso.inputs.get(fni));
			else if(v instanceof Spinner)
			{
			}
		}
		View v = SPResourseKit.findViewByName(mainView,sso.button);
		return v!=null && v.performClick();
	}
}
