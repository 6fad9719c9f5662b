package com.weldabex.saver.core;

import org.json.JSONObject;

public class JCore {
    /**
     * True when the key is present and not JSON null.
     */
    public boolean has(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key);
    }
}
