/*
 * Stand-in for Umeng Share (a share service no registry serves): the members the app calls.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
