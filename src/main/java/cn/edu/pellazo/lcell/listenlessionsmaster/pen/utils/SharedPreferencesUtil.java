package cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.minobex.digitalpen.MinobexManager;

/**
 * Keeps the pen address in the preferences of MinobexManager.mContext, so that context must be set
 * first; an unsaved address reads as an empty string.
 */
public class SharedPreferencesUtil {

    public static final String MINOBEX_SHARED = "study_shared";

    public static void savePenAddress(String penAddress) {
        SharedPreferences sp = MinobexManager.mContext.getSharedPreferences(MINOBEX_SHARED, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("address",penAddress);
        edit.commit();
    }

    public static String getPenAddress(){
        SharedPreferences sp = MinobexManager.mContext.getSharedPreferences(MINOBEX_SHARED, Context.MODE_MULTI_PROCESS);
        return sp.getString("address","");
    }
}
