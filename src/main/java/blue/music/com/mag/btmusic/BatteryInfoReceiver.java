/*
 * Turns battery broadcasts into updates of the app's notification and its small battery widgets.
 * Each intent carries an int "btMessage" code. For codes 7576, 7577 and 7578, the receiver builds
 * a RemoteViews for R.layout.notiflayout in its own way and passes it, with the intent, to
 * BluetoothMusic.updateNotification. State is shared with BluetoothMusic through its static fields
 * batteryLevel, lastBatteryLevel and forceUpdate, which are written here before the notification
 * update runs.
 */
package blue.music.com.mag.btmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import blue.music.com.mag.bluetoothstereo.R;

class BatteryInfoReceiver extends BroadcastReceiver {
    /**
     * Owner whose package name, showLaunchNotification and updateNotification are used for every
     * handled code.
     */
    final BluetoothMusic music;

    BatteryInfoReceiver(BluetoothMusic music) {
        this.music = music;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which matches none of the three branches, so such an intent
        // is dropped.
        int serviceMessage = intent.getIntExtra("btMessage", 0);
        if (serviceMessage == 7576) {
            // Defaults to 100 when the sender omits "level". The value is kept statically so that
            // the 7577 branch can later save it to preferences.
            BluetoothMusic.batteryLevel = intent.getIntExtra("level", 100);
            // If building the views throws, updateViews stays null or partly set and is still
            // passed on to updateNotification below.
            RemoteViews updateViews = null;
            try {
                updateViews = new RemoteViews(music.getPackageName(), R.layout.notiflayout);
                updateViews.setViewVisibility(R.id.ntextWidget, View.VISIBLE);
                updateViews.setViewVisibility(R.id.txtNotifBat, View.VISIBLE);
                updateViews.setViewVisibility(R.id.textTimer, View.VISIBLE);
                updateViews.setViewVisibility(R.id.progressBattNotif, View.GONE);
                // Shows the stored level as text while the progress bar is hidden; for example,
                // level 42 becomes "42%".
                updateViews.setTextViewText(R.id.txtNotifBat, String.valueOf(BluetoothMusic.batteryLevel) + "%");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                InfoWidgetBatsmall.updateWidgets(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            music.updateNotification(intent, context, updateViews);
        }
        if (serviceMessage == 7577) {
            // -1 is both the default and the value that selects the "???" branch, so an intent
            // without "progress" is treated as an unknown reading.
            BluetoothMusic.lastBatteryLevel = intent.getIntExtra("progress", -1);
            RemoteViews updateViews = null;
            try {
                if (BluetoothMusic.lastBatteryLevel == -1) {
                    updateViews = new RemoteViews(music.getPackageName(), R.layout.notiflayout);
                    updateViews.setViewVisibility(R.id.ntextWidget, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.txtNotifBat, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.textTimer, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.progressBattNotif, View.GONE);
                    updateViews.setTextViewText(R.id.txtNotifBat, "???");

                    // Saves the last known level under "levelBT" before the notification is
                    // rebuilt; apply writes asynchronously.
                    SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    ed.putInt("levelBT", BluetoothMusic.batteryLevel);
                    ed.apply();
                    BluetoothMusic.forceUpdate = true;
                    // The handler is bound to the main looper, so the GcRunnable runs on the main
                    // thread 10500 ms later, whichever thread delivered this broadcast.
                    Handler handler = new Handler(Looper.getMainLooper());
                    Runnable runnable = new GcRunnable(this);
                    handler.postDelayed(runnable, 10500);
                } else {
                    updateViews = new RemoteViews(music.getPackageName(), R.layout.notiflayout);
                    updateViews.setViewVisibility(R.id.txtNotifBat, View.GONE);
                    updateViews.setViewVisibility(R.id.textTimer, View.GONE);
                    updateViews.setViewVisibility(R.id.progressBattNotif, View.VISIBLE);
                    // The progress bar has a maximum of 100, so a progress value of 70 fills it to
                    // 70 percent. forceUpdate is cleared here and set in the "???" branch.
                    updateViews.setProgressBar(R.id.progressBattNotif, 100, BluetoothMusic.lastBatteryLevel, false);
                    BluetoothMusic.forceUpdate = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // showLaunchNotification is called with empty strings before updateNotification, here
            // and in the 7578 branch.
            music.showLaunchNotification("", "", "");
            music.updateNotification(intent, context, updateViews);
        }
        if (serviceMessage == 7578) {
            RemoteViews updateViews = null;
            try {
                // A bare layout with no visibility or text changes applied here; the widgets are
                // still refreshed afterwards.
                updateViews = new RemoteViews(music.getPackageName(), R.layout.notiflayout);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                InfoWidgetBatsmall.updateWidgets(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            music.showLaunchNotification("", "", "");
            music.updateNotification(intent, context, updateViews);
        }
    }
}
