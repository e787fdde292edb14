/*
 * Holds the custom permission name for JPush messages in a nested class.
 */
package com.tormedex.ezuotang;

public final class PermissionConstants {
    public static final class JpushPermission{
        public static final String JPUSH_MESSAGE_PERMISSION = "com.tormedex.ezuotang.permission.JPUSH_MESSAGE";
    }
}
