package com.welrinor.general38;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the permission name exactly as declared, so code can refer to it without a literal.
     */
    public static final class permission {
        /**
         * 百度mapapi SDK基础权限
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
