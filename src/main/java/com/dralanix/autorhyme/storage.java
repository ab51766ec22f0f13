/*
 * Static state shared by Camera and jsframework. Camera.onCreate fills preferences, editor and
 * device_id, and the licence flag is written and read through those preferences.
 */
package com.dralanix.autorhyme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/** temporary storage object to be shared with jsframework object*/
public class storage {
    public static String str = "";
    public static String device_id = "";
    /**
     * Compared as an exact string with the title fetched by Camera.get_current_version.
     */
    public static String _version = "1.2.0";
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    /**
     * commit writes synchronously; jsframework calls this from the WebView's thread.
     */
    public static void set_agree() {
        storage.editor.putBoolean("licence",true);
        storage.editor.commit();


    }


    /**
     * Gives false until set_agree has ever run; preferences must already be set by
     * Camera.onCreate.
     */
    public static  boolean get_agree()  {

        return storage.preferences.getBoolean("licence", false);
    }








    void gplaygit(){
        Context context = new Camera().cx;
        context.startActivity(
                new Intent(String.valueOf(context))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }



}
