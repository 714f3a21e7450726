// Stand-in for the P2P kernel's network change receiver (outside code, not part of this project):
// it tells the kernel of each connectivity change.
package com.funshion.video.p2p.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetChangeBroadCast extends BroadcastReceiver {
    private static NetChangeBroadCast sInstance;
    private Context mContext;

    public static synchronized NetChangeBroadCast getInstance() {
        if (sInstance == null) {
            sInstance = new NetChangeBroadCast();
        }
        return sInstance;
    }

    public void init(Context context) {
        if (mContext != null) return;
        mContext = context.getApplicationContext();
        mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        P2pHelper.getInstance(context).reportNetRequestToKernel("net_change");
    }
}
