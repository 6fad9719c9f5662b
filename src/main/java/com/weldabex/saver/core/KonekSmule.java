package com.weldabex.saver.core;

import android.content.Context;

/**
 * POSTs a JSON body to the API with the app's user agent and the stored session token. Anything
 * but a 2xx answer finishes with null.
 */
public class KonekSmule {
    public interface Response {
        void onStart();

        void onFinish(String data);
    }

    private final KonekBiasa konek;

    public KonekSmule(Context context, String url, String jsonBody, final Response response) {
        konek = new KonekBiasa(context, url, jsonBody, new KonekBiasa.Response() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onFinish(int httpCode, String data) {
                response.onFinish(httpCode >= 200 && httpCode < 300 ? data : null);
            }
        });
        konek.header("Content-Type", "application/json; charset=UTF-8");
        konek.header("User-Agent", new SmuleCore(context).getUa());
        String sessionToken = new AturanPinter(context).getSessionToken();
        if (!sessionToken.isEmpty()) {
            konek.header("Cookie", "session=" + sessionToken);
        }
    }

    public void execute() {
        konek.execute();
    }
}
