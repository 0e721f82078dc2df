/*
 * Holds, as a string constant, the custom permission name used for JPush message delivery.
 */
package com.youdao.control;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.youdao.control.permission.JPUSH_MESSAGE";
    }
}
