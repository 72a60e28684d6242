// Stand-in for Aliyun's player factory (AliPlayerFactory of the AliPlayer SDK).
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer();
    }
}
