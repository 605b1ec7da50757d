package com.dalrozo.vj.utils;

import android.content.Context;

/**
 * Looks resource ids up by name in the host app's package, so the module's screens work inside
 * whatever app carries its resources. A name that does not exist gives 0.
 */
public class ResUtils {

    private static int getIdentifier(Context context, String name, String type) {
        // Looked up in context.getPackageName(), so the resources must be merged into the app that
        // runs the module.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Callers get 0 for a missing name and must not pass it on as a real id.
     */
    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}
