/*
 * Resolves resource ids by name within the app's own package, with one helper per resource type.
 * Each helper passes a fixed type string to getIdentifier.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * 按名称查找资源id，找不到时为0
 */
public class CPResourceUtil {

    private static int get(Context context, String name, String type) {
        // The lookup happens by name at runtime, so a renamed or removed resource shows up only as
        // a 0 result, not as a build error.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }
}
