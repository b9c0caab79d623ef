/*
 * Turns resource references written as text, such as "@string/app_name", into resource ids of the
 * calling app's package. It splits the text into type and entry name and asks
 * Resources.getIdentifier for the id. The typed helpers only prepend their type, and the string
 * lookup resolves the id first and then reads the value.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;

/**
 * 寻找资源ID工具
 */
public class ResourceUtils {

    /**
     * 寻找当前程序内的一个资源ID
     * 请勿寻找其他次件之内的ID资源
     *
     * @param context  上下文
     * @param resource 格式为@ + type + "/" + value， 因此等同于 R.type.value
     * @return 返回查找到的ID，若没有找到返回0
     */
    public static int getResourceId(Context context, String resource) {
        if (resource == null)
            return 0;
        // Zero is the result for null input, a malformed reference or a name that does not exist,
        // since getIdentifier also reports no match as 0.
        int id = 0;
        try {
            if (resource.startsWith("@"))
                resource = resource.substring(1);
            String idValue = resource;
            // Exactly one slash is required: "@layout/main" gives type "layout" and name "main",
            // while "a/b/c" gives three parts and ends in the catch, which returns 0.
            String[] parts = idValue.split("/");
            if (parts.length != 2)
                throw new IllegalArgumentException("Resource parameter is malformed: " + resource);
            String typeName = parts[0];
            String valueName = parts[1];
            id = context.getResources().getIdentifier(valueName, typeName, context.getPackageName());
        } catch (Exception e) {
            return 0;
        }
        return id;
    }

    /**
     * 获取一个strings.xml里面的配置值
     *
     * @param context  上下文
     * @param resource 资源ID值，请确保该资源文件存在，否则可能会产生异常
     *                 该@ID可在getResourceId方法查找
     * @return 如果有找到，则返回该值，否则返回NULL
     */
    public static String getResourceString(Context context, String resource) {
        int id = getResourceId(context, resource);
        // A zero id returns null rather than calling getString, which throws for an id that does
        // not exist.
        return id != 0 ? context.getString(id) : null;
    }

    public static int getStyleResId(Context context, String name) {
        return getResourceId(context, "@style/" + name);
    }

    public static int getLayoutResId(Context context, String name) {
        return getResourceId(context, "@layout/" + name);
    }

    public static int getIdResId(Context context, String name) {
        return getResourceId(context, "@id/" + name);
    }

    public static int getDimenResId(Context context, String name) {
        return getResourceId(context, "@dimen/" + name);
    }

}
