/*
 * Static readers and writers for settings in the private "stayon.pref" file. They cover the check
 * delay in milliseconds, which defaults to 5000, and the background-check flag, which defaults to
 * true. Writes use commit, so they finish before the method returns.
 */
package com.norritro.stayon;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

	public static void setCheckDelay(Context context,int delay){
		SharedPreferences pref = context.getSharedPreferences("stayon.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt("check_delay_time", delay);
        prefEditor.commit();
	}
	
	public static void setCheckBackground(Context context,boolean check){
		SharedPreferences pref = context.getSharedPreferences("stayon.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putBoolean("checkBackgroud", check);
        prefEditor.commit();
	}
	
	
	public static boolean isCheckBackground(Context context){
		SharedPreferences pref = context.getSharedPreferences("stayon.pref", Context.MODE_PRIVATE);
		// Keep this key spelling as it is, because MainActivity reads the same key directly.
		return pref.getBoolean("checkBackgroud", true);
	}
	
	public static int getCheckDelay(Context context) {
	    SharedPreferences pref = context.getSharedPreferences("stayon.pref",
	            Context.MODE_PRIVATE);
	    return pref.getInt("check_delay_time", 5000);
	}
}
