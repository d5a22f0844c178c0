/*
 * On btMessage 4546, stores the "progress" flag in BluetoothFragment.prgbar_main and reloads the
 * fragment's preferences. It then shows or hides the progress bar and redraws the connection icons
 * from hfpOn and a2dpOn.
 */
package blue.music.com.mag.btmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StateChangeReceiver extends BroadcastReceiver {
    final BluetoothFragment host;

    StateChangeReceiver(BluetoothFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context localContext, Intent localIntent) {
        int serviceMessage = localIntent.getIntExtra("btMessage", 0);
        if (serviceMessage == 4546) {
            BluetoothFragment.prgbar_main = localIntent.getBooleanExtra("progress", false);
            // loadPrefs runs first, so the icon call reads hfpOn and a2dpOn as they stand after
            // that call.
            host.loadPrefs(localContext);
            host.setProgressVisible(BluetoothFragment.prgbar_main);
            host.setConnectionIcons(host.hfpOn, host.a2dpOn);
        }
    }
}
