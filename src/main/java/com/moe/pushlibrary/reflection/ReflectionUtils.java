/*
 * Calls methods by name through Java reflection and returns the call's result, or null when the
 * class, the method or the call fails. invokeStatic looks up the class from its name and invokes
 * it with no target. invokeMethod uses the target's runtime class. Both go through
 * invocationHelper, which logs each failure only when logging is enabled.
 */
package com.moe.pushlibrary.reflection;

import android.util.Log;

import com.moe.pushlibrary.PushConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtils {

    private static final boolean loggingEnabled = ConfigUtils.isLoggingEnabled();

    public static Object invokeStatic(String class_name, String method_name, Class<?>[] parameter_types, Object[] parameter_objects) {
        return invocationHelper(null, null, class_name, method_name, null, parameter_types, parameter_objects);
    }

    public static Object invokeMethod(Object target, String method_name, Class<?>[] parameter_types, Object[] parameter_objects) {
        return invocationHelper(target, null, null, method_name, null, parameter_types, parameter_objects);
    }

    /**
     * The class is chosen in this order: the explicit type, else the target's runtime class, else
     * Class.forName(class_name). A non-null field_name takes priority over method_name and returns
     * the Field object, not its value.
     */
    private static Object invocationHelper(Object target, Class<?> type, String class_name, String method_name, String field_name, Class<?>[] parameter_types, Object[] parameter_objects){
        try{
            Class<?> cls = type == null ? (target == null ? Class.forName(class_name) : target.getClass()) : type;
            try{
                if (field_name != null){
                    return cls.getField(field_name);
                }
                else if (method_name != null){
                    // getMethod finds only public methods, inherited ones included, whose
                    // parameter types match exactly, so a primitive parameter needs int.class
                    // rather than Integer.class.
                    Method method = cls.getMethod(method_name, parameter_types);
                    // An exception thrown by the invoked method arrives wrapped as
                    // InvocationTargetException and ends as a null return, the same as a missing
                    // method.
                    return method.invoke(target, parameter_objects);
                }
                // Neither a field nor a method was requested, so the resolved class is returned
                return cls;
            }
            catch(NoSuchMethodException e) {
                if (loggingEnabled)
                    Log.e(PushConstants.TAG, "ReflectionUtils:invocationHelper"+e.getMessage());
            }
            catch(IllegalAccessException e) {
                if (loggingEnabled)
                    Log.e(PushConstants.TAG, "ReflectionUtils:invocationHelper"+e.getMessage());
            }
            catch(InvocationTargetException e) {
                if (loggingEnabled)
                    Log.e(PushConstants.TAG, "ReflectionUtils:invocationHelper"+e.getMessage());
            }catch(Exception e) {
                if (loggingEnabled)
                    Log.e(PushConstants.TAG, "ReflectionUtils:invocationHelper"+e.getMessage());
            }
        }
        catch (ClassNotFoundException exception){
            if (loggingEnabled)
                Log.e(PushConstants.TAG, "ReflectionUtils:invocationHelper"+exception.getMessage());
        }catch(Exception e) {
            if (loggingEnabled)
                Log.e(PushConstants.TAG, "ReflectionUtils:invocationHelper"+e.getMessage());
        }
        // Reached after any caught failure, so callers cannot tell a failure from a method that
        // returned null.
        return null;
    }

}
