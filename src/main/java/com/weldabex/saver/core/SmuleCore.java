package com.weldabex.saver.core;

import android.content.Context;
import android.os.Build;

public class SmuleCore {
    private final Context context;
    public SmuleCore(Context context) {
        this.context = context;
    }
    public String webHost(){
        return "https://www.smule.com";
    }
    public String getUa(){
        String osNumb = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        return "com.smule.singandroid/3.8.7 ("+osNumb+","+model+",en_US)";
    }
    /**
     * Base for all API calls; endpoint paths starting with "/v2/" are appended directly.
     */
    public String host(){
        return "https://api-sing.smule.com";
    }


}
