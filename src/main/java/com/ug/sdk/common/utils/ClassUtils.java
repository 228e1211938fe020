/*
 * Reflection helper. A missing class, an absent or inaccessible constructor, or a constructor that
 * throws all reach the caller as the checked exception.
 */
package com.ug.sdk.common.utils;

public class ClassUtils {

    /**
     * Creates an instance of the named class through its public no-argument constructor.
     */
    public static Object doNoArgsInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
