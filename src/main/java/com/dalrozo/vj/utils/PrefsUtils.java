/*
 * Stores app flags, tokens and ids in one private SharedPreferences store, through static fields
 * shared by every caller. init must run first, because every getter and setter uses the prefs and
 * prefsEditor it creates. Each setter puts one key through the shared editor and commits it
 * synchronously before returning. The expiry value is stored as an absolute time, so
 * isWbTokenExpired only has to compare it with the clock.
 */
package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    private static Context appContext;
    
    public static SharedPreferences prefs;  
    public static SharedPreferences.Editor prefsEditor;  
    
    private static String prefsName = "com.dalrozo.ifalemesdk";
    
    public static void init(Context context)
    {
        appContext = context;
        // MODE_PRIVATE keeps the store to this app; calling init again swaps both statics for a
        // new prefs object and editor.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        
        if (prefs != null)
            prefsEditor = prefs.edit();                
    } 
    
    public static void setBooleanFlag(Boolean value) {
        prefsEditor.putBoolean("Boolean", value);
        prefsEditor.commit();
    }
    
    public static Boolean getBooleanFlag() { 
        // Defaults to true, so the flag reads as set until something stores false.
        return prefs.getBoolean("Boolean", true);
    }
    
    public static void setFirstWxShare(Boolean value) {
        prefsEditor.putBoolean("FirstWXShare", value);
        prefsEditor.commit();
    }

    public static Boolean isFirstWxShare() {
        // Reads true until false is stored, which ShareHelper does when the "don't show again" box
        // is checked as the tip closes.
        return prefs.getBoolean("FirstWXShare", true);
    }
    
    public static void setWbAccessToken(String value) {
        prefsEditor.putString("WBaccess_token", value);
        prefsEditor.commit();
    }
    public static String getWbAccessToken() {
        return prefs.getString("WBaccess_token", "");
    }
    
    public static void setWbExpiresIn(Long value) {
        // The argument is added to the current time in milliseconds, so it must be a duration in
        // milliseconds; for example, now = 1000 and value = 7200000 store 7201000.
        Long wbexpires_in = System.currentTimeMillis() + value;
        prefsEditor.putLong("wbexpires_in", wbexpires_in);
        prefsEditor.commit();
    }
    
    public static Boolean isWbTokenExpired(){
        Long currentTime = System.currentTimeMillis();
        Logger.debug("SpfUtils", "cur:"+currentTime+"  wbexpires_in:"+prefs.getLong("wbexpires_in", 0));
        // A missing key reads as 0, so a store that never got an expiry reports the token as
        // expired.
        return(currentTime > prefs.getLong("wbexpires_in", 0))?true:false;
    }
    
    public static void setToken(String value) {
        prefsEditor.putString("T", value);
        prefsEditor.commit();
    }
    public static String getToken() {
        return prefs.getString("T", "");
    }
    public static void setRid(String rid) {
        prefsEditor.putString("vj_Rid", rid);
        prefsEditor.commit();
    }
    public static String getRid() {
        return prefs.getString("vj_Rid", "");
    }
   /**
    * The getter and setter for CurrentTask are synchronized on the class, so these two calls do
    * not overlap across threads.
    */
   public static synchronized Boolean isCurrentTask() {
        return prefs.getBoolean("CurrentTask", false);
    }

    public static synchronized void setCurrentTask(Boolean value) {
        prefsEditor.putBoolean("CurrentTask", value);
        prefsEditor.commit();
    }

    
}
