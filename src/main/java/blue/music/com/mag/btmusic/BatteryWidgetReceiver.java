/*
 * Turns battery broadcasts into updates of the small battery widget. The int extra "btMessage"
 * picks the work. For 7576, a "level" is stored in the static InfoWidgetBatsmall.levelBT. For
 * 7577, a reading "progress" is stored on the widget instance. Any other value, including a
 * missing extra read as 0, changes nothing. Each branch fills a fresh RemoteViews from the
 * widgetsmall layout. The 7576 branch, and the 7577 branch with progress -1, then save the
 * widget's power state as false and call InfoWidgetBatsmall.updateWidgets.
 */
package blue.music.com.mag.btmusic;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import blue.music.com.mag.bluetoothstereo.R;

class BatteryWidgetReceiver extends BroadcastReceiver {



    /**
     * Widget instance whose savePowerState is called and whose readingProgress this receiver
     * writes.
     */
    final InfoWidgetBatsmall widget;
    BatteryWidgetReceiver(InfoWidgetBatsmall widget) {

        this.widget= widget;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // A new RemoteViews is built for each broadcast, so only the view changes recorded below
        // are carried. The header text is set first for both branches.
        RemoteViews remoteView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widgetsmall);

        remoteView.setTextViewText(R.id.textWidget, InfoWidgetBatsmall.headName);


        int btFlag = intent.getIntExtra("btMessage", 0);
        if (btFlag == 7576) {
            InfoWidgetBatsmall.levelBT = intent.getIntExtra("level", 0);
            try {
                // A level of 110 or -1 counts as invalid. Any other value is shown as it is: for
                // example, 75 gives "75%" and a bar at 75 of 100.
                boolean levelValid = InfoWidgetBatsmall.levelBT != 110 & InfoWidgetBatsmall.levelBT != -1;
                if (levelValid) {
                    remoteView.setViewVisibility(R.id.txtNotifBat, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.textTimer, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.progressBattNotif, View.GONE);
                    remoteView.setTextViewText(R.id.textProcent, String.valueOf(InfoWidgetBatsmall.levelBT) + "%");
                    remoteView.setProgressBar(
                            R.id.progressBarToday,
                            100,
                            InfoWidgetBatsmall.levelBT,
                            false);

                } else {
                    remoteView.setViewVisibility(R.id.txtNotifBat, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.textTimer, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.progressBattNotif, View.GONE);
                    // Invalid levels show "??" and an empty bar instead of a number.
                    remoteView.setTextViewText(R.id.textProcent, "??");
                    remoteView.setProgressBar(
                            R.id.progressBarToday,
                            100,
                            0,
                            false);

                }


            } catch (Exception e) {
                Log.d("BatteryWidget", "onReceive LEVEL_BATTERY = " + e.getMessage());
                e.printStackTrace();
            }


            // Runs after the try block, so the power state is saved and the widgets are refreshed
            // even when setting the views threw.
            widget.savePowerState(context, false);
            InfoWidgetBatsmall.updateWidgets(context.getApplicationContext()
            );


        }
        if (btFlag == 7577) {

            widget.readingProgress = intent.getIntExtra("progress",0);
            try {
                // Progress -1 brings back the text views with "??" and refreshes the widget the
                // same way as the level branch. Any other value hides the text views and shows
                // progressBattNotif at that value out of 100, while the main bar is set to 0.
                if (widget.readingProgress == -1) {
                    remoteView.setViewVisibility(R.id.txtNotifBat, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.textTimer, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.progressBattNotif, View.GONE);
                    remoteView.setTextViewText(R.id.textProcent, "??");
                    remoteView.setProgressBar(
                            R.id.progressBarToday,
                            100,
                            0,
                            false);


                    widget.savePowerState(context, false);
                    InfoWidgetBatsmall.updateWidgets(context.getApplicationContext()
                    );
                } else {
                    remoteView.setViewVisibility(R.id.txtNotifBat, View.GONE);
                    remoteView.setViewVisibility(R.id.textTimer, View.GONE);
                    remoteView.setViewVisibility(R.id.progressBattNotif, View.VISIBLE);
                    remoteView.setTextViewText(R.id.textProcent, "??");
                    remoteView.setProgressBar(
                            R.id.progressBattNotif,
                            100,
                            widget.readingProgress,
                            false);
                    remoteView.setProgressBar(
                            R.id.progressBarToday,
                            100,
                            0,
                            false);
                }
            } catch (Exception e) {
                Log.d("BatteryWidget", "onReceive PROCESS_BATTERY = " + e.getMessage());
                e.printStackTrace();
            }

            // Pushes these views to every instance of the InfoWidgetBatsmall provider. This runs
            // for both progress cases, so for -1 it comes after the updateWidgets call above.
            AppWidgetManager.getInstance(context).updateAppWidget(
                    new ComponentName(context, InfoWidgetBatsmall.class),
                    remoteView);

        }
    }
}
