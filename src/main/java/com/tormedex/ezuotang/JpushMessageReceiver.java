/*
 * Turns a received push notification into an app event: when a notification arrives, its title is
 * taken as an id and posted on the default EventBus as a "GET_CUSTOMER_INFO" NotifyMessage for
 * subscribers. All other broadcast actions are ignored.
 */
package com.tormedex.ezuotang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.tormedex.ezuotang.mode.NotifyMessage;
import com.tormedex.framelibrary.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class JpushMessageReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                String jPushId = intent.getExtras().getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                Logger.e("xiaoming",jPushId);
                // A null or empty title posts nothing, so subscribers only ever get a non-empty
                // id.
                if(!TextUtils.isEmpty(jPushId)){
                    NotifyMessage notifyMessage = new NotifyMessage("GET_CUSTOMER_INFO");
                    notifyMessage.setData(jPushId);
                    EventBus.getDefault().post(notifyMessage);
                }
                break;
        }
    }
}
