package com.tormedex.ezuotang.wxapi;

import com.umeng.socialize.g.b.a_2;

/**
 * 微信回调Activity
 */
public class WXEntryActivity extends a_2 {
}
