/*
 * Reflection helpers that report failure without throwing. Lookups return null, and the get and
 * invoke helpers return a caller-given default. A findMethod followed by invokeMethod therefore
 * yields that default when the class or member is absent or the call fails.
 */
package app.tts2;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils
{
  public static final boolean DEBUG = false;
  public static final String TAG = "b";
  
  public static Class<?> classForName(String className)
  {
    if (TextUtils.isEmpty(className)) {
      return null;
    }
    Class<?> cls = null;
    try
    {
      // A missing class is swallowed and reported as null.
      cls = Class.forName(className);
    }
    catch (ClassNotFoundException e) {}
    return cls;
  }
  
  public static Field findField(Class<?> clazz, String fieldName)
  {
    if ((clazz == null) || (TextUtils.isEmpty(fieldName))) {
      return null;
    }
    try
    {
      // getDeclaredField matches only fields declared on this exact class, not inherited ones; any
      // lookup failure yields null.
      Field fieldAccessor = clazz.getDeclaredField(fieldName);
      return fieldAccessor;
    }
    catch (Exception e) {}
    return null;
  }
  
  public static Object getFieldValue(Object inst, Object defaultVal, Field field)
  {
    if (field == null) {
      return defaultVal;
    }
    Object result;
    try
    {
      // Access or argument failures return defaultVal instead of throwing; inst is ignored when
      // the field is static.
      result = field.get(inst);
    }
    catch (Exception e)
    {
      result = defaultVal;
    }
    return result;
  }
  
  public static Method findMethod(Class<?> clazz, String methodName, Class<?>... args)
  {
    if ((clazz == null) || (TextUtils.isEmpty(methodName))) {
      return null;
    }
    Method methodAccessor = null;
    try
    {
      // As with findField, only methods declared directly on clazz match, and args must list the
      // exact parameter types.
      methodAccessor = clazz.getDeclaredMethod(methodName, args);
    }
    catch (Exception e) {}
    return methodAccessor;
  }
  
  public static Object invokeMethod(Object inst, Object defaultVal, Method method, Object... args)
  {
    if (method == null) {
      return defaultVal;
    }
    Object result;
    try
    {
      result = method.invoke(inst, args);
    }
    catch (Exception e)
    {
      result = defaultVal;
      // Only the exception's simple class name is logged, and the caller receives defaultVal.
      Log.e(TAG, "Exception in invoke: " + e.getClass().getSimpleName());
    }
    return result;
  }
}
