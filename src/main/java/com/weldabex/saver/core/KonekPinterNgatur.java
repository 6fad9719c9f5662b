/*
 * Builds a JSON body with the app key and this app's package name and sends it through KonekSmule
 * to configUrl, which passes on only a 2xx body. In every path onStart comes before onFinish. The
 * two early exits make both calls at once on the calling thread.
 */
package com.weldabex.saver.core;

import android.content.Context;

import com.weldabex.saver.keamanan.OnlinePoliceSecure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the remote settings, posting the app key and package name. Offline, or on any failure,
 * it finishes with null.
 */
public class KonekPinterNgatur {
    /**
     * Because it is a KonekSmule.Response, the same listener is handed straight to KonekSmule.
     */
    public interface Response extends KonekSmule.Response {
    }

    private final Context context;
    private final String appkey;
    private final String configUrl;
    private final KabehCore globalUtils;
    private final Response response;

    public KonekPinterNgatur(Context context, String appkey, String configUrl, KabehCore globalUtils,
                             OnlinePoliceSecure securer, Response response) {
        this.context = context;
        this.appkey = appkey;
        this.configUrl = configUrl;
        this.globalUtils = globalUtils;
        this.response = response;
    }

    public void execute() {
        // This is checked before anything is built, so no thread is started while offline.
        if (!globalUtils.lagiOnline()) {
            response.onStart();
            response.onFinish(null);
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("appkey", appkey);
            body.put("package", context.getPackageName());
            new KonekSmule(context, configUrl, body.toString(), response).execute();
        } catch (JSONException e) {
            response.onStart();
            response.onFinish(null);
        }
    }
}
