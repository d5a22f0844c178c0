/*
 * Home-screen widget that shows whether BoosterService is running and opens the Booster screen
 * when tapped. updateWidgets reads the saved theme to choose background and tint, and picks the on
 * or off icon from BoosterService.isRunning. It then pushes the views to every widget of this
 * provider, sets the tap intent and pushes again. A tap broadcasts showAction back to this
 * provider, whose onReceive starts Booster and refreshes. Booster and BoosterService call
 * updateWidgets when their state changes.
 */
package blue.music.com.mag.btmusic.booster;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.MainActivity;

public class BoostWidget extends AppWidgetProvider {
    /**
     * Private action that marks taps from this widget in onReceive.
     */
    private static String showAction = "ActionShowBooster";

    public static void updateWidgets(Context context) {
        try {
            ComponentName componentName = new ComponentName(context, BoostWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_boost);

            // MainActivity.theme is overwritten here: a saved 0 leaves it at 1 with tint 240, and
            // any other value leaves it at 0 with tint 80. Booster.onCreate makes the same flip.
            MainActivity.theme = PreferenceManager.getDefaultSharedPreferences(context).getInt("mytheme", 0);
            if (MainActivity.theme == 0) {
                MainActivity.theme = 1;
                remoteViews.setInt(R.id.img_boost_widget, "setBackgroundResource", R.drawable.custom_dwidget);
                remoteViews.setInt(R.id.img_boost_widget, "setColorFilter", Color.argb(250, 240, 240, 240));
            } else {
                MainActivity.theme = 0;
                remoteViews.setInt(R.id.img_boost_widget, "setColorFilter", Color.argb(250, 80, 80, 80));
                remoteViews.setInt(R.id.img_boost_widget, "setBackgroundResource", R.drawable.custom_widget);
            }
            if (BoosterService.isRunning()) {
                remoteViews.setImageViewResource(R.id.img_boost_widget, R.mipmap.ic_boost_on_widget_round);
            } else {
                remoteViews.setImageViewResource(R.id.img_boost_widget, R.mipmap.ic_boost_widget_round);
            }

            try {
                // Each widget is updated on its own, so one failure does not stop the rest; this
                // first pass has no click intent yet.
                for (int i = 0; i < widgetIds.length; i++) {
                    try {
                        appWidgetManager.updateAppWidget(widgetIds[i], remoteViews);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }

            // Explicit intent to this class, so a tap comes back to onReceive below.
            Intent intent = new Intent(context, BoostWidget.class);
            intent.setAction(showAction);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.img_boost_widget, pendingIntent);
            // The second push sends the same views, now with the click intent, to all ids at once.
            appWidgetManager.updateAppWidget(widgetIds, remoteViews);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts, including widget updates, go straight to the superclass, which
        // dispatches them to onUpdate and the other callbacks.
        if (showAction.equals(intent.getAction())) {
            Intent intent2 = new Intent();
            intent2.setClass(context, Booster.class);
            // NEW_TASK is needed because the start comes from a broadcast context, not from an
            // activity.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
            BoostWidget.updateWidgets(context);
        }
        super.onReceive(context, intent);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Ignores the given ids and refreshes every widget of this provider.
        BoostWidget.updateWidgets(context);
    }


}
