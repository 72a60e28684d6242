// Stand-in for Alibaba's push SDK: the push connection's state.
package com.alibaba.sdk.android.push;

public class PushControlService {
    private ConnectionChangeListener listener;
    private boolean connected;

    public void setConnectionChangeListener(ConnectionChangeListener listener) {
        this.listener = listener;
    }

    /** Called by the push service when its connection comes up or goes down. */
    void setConnected(boolean connected, String reason) {
        if (this.connected == connected) {
            return;
        }
        this.connected = connected;
        if (listener == null) {
            return;
        }
        if (connected) {
            listener.onConnect();
        } else {
            listener.onDisconnect("disconnected", reason);
        }
    }

    public interface ConnectionChangeListener {
        void onConnect();

        void onDisconnect(String code, String message);
    }
}
