/*
 * Launcher activity: it records the application context and package name in PacManMain. Unless
 * this app's task already holds more than one activity, it starts DRMModule, or starts PacManMain
 * directly when PacManMain.IS_PAUSED is set. It finishes itself in every case.
 */
package com.PelvoDor.international.PacMan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class PacMan extends Activity
{
	
	private static String PACKAGE_NAME = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("PacMan", "oncreate()");
		
		Context appContext = getApplicationContext();
		PacManMain.setGlobalContext(appContext);
		PacManMain.setAppPackageName(appContext.getPackageName());
		
		if(needStartApp())
		{
	    	if(!PacManMain.IS_PAUSED) {
				Intent i = new Intent(this, DRMModule.class);
				startActivity(i);
	    	} else {
				Intent intent = new Intent(this, PacManMain.class);
				startActivity(intent);
	    	}
		}
		finish();
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Scans up to 1024 running tasks for the first one whose base activity belongs to this
	 * package. It returns false only when that task holds more than one activity; with no match,
	 * or an empty list, it returns true.
	 */
	private boolean needStartApp()
	{
		ActivityManager.RunningTaskInfo info;
	    ActivityManager activityManager = (ActivityManager) this
	    .getSystemService(ACTIVITY_SERVICE);
	    List< ActivityManager.RunningTaskInfo > runningTasks = activityManager.getRunningTasks(1024);
	    if(!runningTasks.isEmpty())
	    {
	    	String ourAppPackageName = this.getPackageName();
	    	for(int i = 0; i < runningTasks.size(); i ++)
	    	{
	    		info = runningTasks.get(i);
	    		if(ourAppPackageName.equals(info.baseActivity.getPackageName()))
	    		{
	    			if(info.numActivities == 1)
	    			{
	    				// Only this launcher activity is running in our task
	    			}
	    			else
	    			{
		    			return false;
	    			}
	    			break;
	    		}
	    	}
	    	return true;
	    }
	    
	    return true;
	}
}
