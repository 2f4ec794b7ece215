/*
 * Finds and calls public methods by name. Null parameter types and arguments mean none.
 */
package com.lanveria.godsdk.core.utils;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object invokeMethod(String className, String methodName, Class[] types, Object target, Object[] args) throws Exception {
        // Class.forName loads the class through ReflectUtils' class loader and throws when the
        // name is not found.
        return invokeMethod(Class.forName(className), methodName, types, target, args);
    }

    public static Object invokeMethod(Class clazz, String methodName, Class[] types, Object target, Object[] args) throws Exception {
        // getMethod finds only public methods, inherited ones included; empty arrays replace null
        // so that a method with no parameters is found.
        Method method = clazz.getMethod(methodName, types == null ? new Class[0] : types);
        // For a static method the target is ignored and may be null; exceptions thrown by the
        // method arrive wrapped in InvocationTargetException.
        return method.invoke(target, args == null ? new Object[0] : args);
    }

    public static Method getMethod(String className, String methodName, Class[] types) throws Exception {
        // Here the types go straight to getMethod, which treats null as no parameters.
        return Class.forName(className).getMethod(methodName, types);
    }
}
