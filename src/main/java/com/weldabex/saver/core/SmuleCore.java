package com.weldabex.saver.core;

import android.content.Context;
import android.os.Build;

public class SmuleCore {
    /**
     * When set, both the API and the web pages are read from this address instead.
     */
    public static final String HOST_PROPERTY = "saver.host";
    private final Context context;
    public SmuleCore(Context context) {
        this.context = context;
    }
    public String webHost(){
        return System.getProperty(HOST_PROPERTY, "https://www.smule.com");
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
        return System.getProperty(HOST_PROPERTY, "https://api-sing.smule.com");
    }


}
