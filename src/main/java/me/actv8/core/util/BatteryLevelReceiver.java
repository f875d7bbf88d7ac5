/*
 * Receives broadcasts and passes battery state on to the CoreLibrary singleton. Two branches turn
 * a low flag on or off and report it through setBatteryLevel. Two others report charging as true
 * or false through setBatteryChargeState. Each action is compared against a string returned by
 * WatermarkTrigger.distpathStatus, and every library call is wrapped so that a failure is only
 * logged through CLog.
 */
package me.actv8.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import me.actv8.core.impl.CoreLibrary;

public class BatteryLevelReceiver extends BroadcastReceiver {
	/**
	 * Last low state reported by this instance, starting at false.
	 */
	private boolean isLow = false;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	CLog.i(WatermarkTrigger.distpathStatus(""), intent.getAction() + "");
    	
    	String action = intent.getAction();
        if (action.equals(WatermarkTrigger.distpathStatus(""))) {
            	// Returns early when already low, so setBatteryLevel(true) is sent only on a
            	// change from not-low to low.
            	if(isLow)
            		return;
            	
            	isLow = true;
            	
            	try
        		{
        			CoreLibrary.getInstance().setBatteryLevel(isLow);
        		}catch(Exception e)
        		{
        			CLog.e(WatermarkTrigger.distpathStatus(""), Log.getStackTraceString(e));
        		}
        } else if (action.equals(WatermarkTrigger.distpathStatus(""))) {
            	// The mirror of the low branch: nothing is reported unless a low state was
            	// recorded first.
            	if(!isLow)
            		return;
            	
            	isLow = false;
            	
            	try
        		{
        			CoreLibrary.getInstance().setBatteryLevel(isLow);
        		}catch(Exception e)
        		{
        			CLog.e(WatermarkTrigger.distpathStatus(""), Log.getStackTraceString(e));
        		}
        } else if (action.equals(WatermarkTrigger.distpathStatus(""))) {
            	try
        		{
        			CoreLibrary.getInstance().setBatteryChargeState(true);
        		}catch(Exception e)
        		{
        			CLog.e(WatermarkTrigger.distpathStatus(""), Log.getStackTraceString(e));
        		}
        } else if (action.equals(WatermarkTrigger.distpathStatus(""))) {
            	try
        		{
        			CoreLibrary.getInstance().setBatteryChargeState(false);
        		}catch(Exception e)
        		{
        			CLog.e(WatermarkTrigger.distpathStatus(""), Log.getStackTraceString(e));
        		}
        }
    }
}
