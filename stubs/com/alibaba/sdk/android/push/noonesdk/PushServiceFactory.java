// Stand-in for Alibaba's push SDK: the entry point that hands out its services.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import anet.channel.util.Utils;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.PushControlService;

public class PushServiceFactory {
    private static PushControlService pushControlService;
    private static CloudPushService cloudPushService;

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
        pushControlService = new PushControlService();
        cloudPushService = new CloudPushService(pushControlService);
    }

    public static PushControlService getPushControlService() {
        return pushControlService;
    }

    public static CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
