/*
 * Dialog confirm action that stops all app work. It clears saved preferences and stops the
 * BluetoothMusic and BoosterService services, then resets Bluetooth through the activity. It
 * clears the info widget's connecting flag before refreshing that widget, so the widget is not
 * drawn as still connecting, and it also refreshes the booster widgets.
 */
package blue.music.com.mag.btmusic;

import android.content.DialogInterface;
import android.content.Intent;

import blue.music.com.mag.btmusic.booster.BoostWidget;
import blue.music.com.mag.btmusic.booster.BoosterService;

class StopServicesListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    StopServicesListener(MainActivity activity) {
        this.activity = activity;
    }


    public void onClick(DialogInterface dialog, int which) {
        MainActivity.clearPreferences(activity.appContext);
        activity.stopService(new Intent(activity.appContext, BluetoothMusic.class));
        activity.stopService(new Intent(activity.appContext, BoosterService.class));
        activity.resetBluetooth();
        InfoWidget.connecting = false;
        InfoWidget.updateWidget(activity.appContext);
        BoostWidget.updateWidgets(activity.appContext);
    }
}
