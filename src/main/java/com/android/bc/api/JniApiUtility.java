package com.android.bc.api;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Java side of the device SDK's callback registration. The SDK reports each command's result by
 * calling a method of the object that was handed to it (nativeSetDeviceObj, nativeSetChannelObj,
 * a search object, ...). Which method it calls is registered per command id, by name and by JNI
 * signature; the signature is worked out here from the method itself, so callers only name it.
 */
public class JniApiUtility {
    private static final String TAG = "JniApiUtility";

    private JniApiUtility() {
    }

    /**
     * Registers callbackClass.methodName as the method the SDK calls when a result of cmd comes in.
     *
     * @return the native result, or -1 when the class has no method of that name
     */
    public static int addJNICallBackMethod(BC_CMD_E cmd, Class<?> callbackClass, String methodName) {
        if (cmd == null || callbackClass == null || methodName == null) {
            Log.e(TAG, "(addJNICallBackMethod) --- null argument, cmd = " + cmd + ", method = " + methodName);
            return -1;
        }
        Method method = findCallbackMethod(callbackClass, methodName);
        if (method == null) {
            Log.e(TAG, "(addJNICallBackMethod) --- no method " + methodName + " in " + callbackClass.getName());
            return -1;
        }
        String signature = getMethodSignature(method);
        int ret = JniAPI.nativeAddCallBackMethod(cmd.getValue(), callbackClass, methodName, signature);
        if (ret < 0) {
            Log.e(TAG, "(addJNICallBackMethod) --- native failed " + ret + " for " + cmd + " -> "
                    + methodName + signature);
        }
        return ret;
    }

    /**
     * Looks the method up in the class and its superclasses. Callback names are not overloaded;
     * if one is, the first method declared with a void result is taken, as the SDK ignores
     * results.
     */
    private static Method findCallbackMethod(Class<?> callbackClass, String methodName) {
        for (Class<?> c = callbackClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Method found = null;
            for (Method m : c.getDeclaredMethods()) {
                if (!methodName.equals(m.getName()) || m.isSynthetic()) {
                    continue;
                }
                if (found == null || (m.getReturnType() == void.class && found.getReturnType() != void.class)) {
                    found = m;
                }
            }
            if (found != null) {
                if (!Modifier.isPublic(found.getModifiers())) {
                    found.setAccessible(true);
                }
                return found;
            }
        }
        return null;
    }

    /**
     * The JNI descriptor of a method, for example "(I[BZ)V" for void f(int, byte[], boolean).
     */
    public static String getMethodSignature(Method method) {
        StringBuilder builder = new StringBuilder("(");
        for (Class<?> type : method.getParameterTypes()) {
            builder.append(getTypeSignature(type));
        }
        builder.append(')').append(getTypeSignature(method.getReturnType()));
        return builder.toString();
    }

    public static String getTypeSignature(Class<?> type) {
        if (type.isArray()) {
            return "[" + getTypeSignature(type.getComponentType());
        }
        if (type.isPrimitive()) {
            if (type == int.class) {
                return "I";
            } else if (type == boolean.class) {
                return "Z";
            } else if (type == byte.class) {
                return "B";
            } else if (type == long.class) {
                return "J";
            } else if (type == float.class) {
                return "F";
            } else if (type == double.class) {
                return "D";
            } else if (type == short.class) {
                return "S";
            } else if (type == char.class) {
                return "C";
            }
            return "V";
        }
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
