package com.weldabex.saver.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

public class GambarPektor {
    /**
     * Loads vector drawables on every API level through AppCompat.
     */
    public Drawable getDrawable(Context context, Resources res, int id) {
        return AppCompatResources.getDrawable(context, id);
    }
}
