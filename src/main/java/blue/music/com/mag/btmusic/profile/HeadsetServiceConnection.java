/*
 * Binder connection for the headset AIDL service. On connect it wraps the binder as
 * HeadsetInterface and broadcasts HEADSET_INTERFACE_CONNECTED. On disconnect it sets the interface
 * back to null, so callers must check it for null.
 */
package blue.music.com.mag.btmusic.profile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import aidl.headset.HeadsetInterface;

final class HeadsetServiceConnection implements ServiceConnection {

    HeadsetInterface headsetInterface = null;

    /**
     * Must be assigned before the bind completes, since onServiceConnected sends its broadcast
     * through it.
     */
    Context context;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        headsetInterface = HeadsetInterface.Stub.asInterface(service);
        Intent triggerLoad = new Intent();
        triggerLoad.setAction("HEADSET_INTERFACE_CONNECTED");
        context.sendBroadcast(triggerLoad);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        headsetInterface = null;
    }
}
