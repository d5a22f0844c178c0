/*
 * Runs a home-screen widget that shows the remembered device's name, its headset and music icons,
 * a spinner and a power toggle, and turns its own button taps into Bluetooth actions. State sits
 * in static fields that updateWidget refreshes from default preferences before each redraw.
 * BluetoothReceiver writes those same preferences and calls updateWidget when links change. Taps
 * return here as broadcasts carrying the five action strings wired up in updateWidget. onReceive
 * then connects or disconnects profiles through ProfileController, toggles the BluetoothMusic
 * service, opens MainActivity or schedules ServiceStartTask, and redraws.
 */
package blue.music.com.mag.btmusic;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.alarm.AlarmScheduler;
import blue.music.com.mag.btmusic.profile.ProfileController;

import java.util.Timer;
import java.util.TimerTask;

public class InfoWidget extends AppWidgetProvider {

	/**
	 * Action strings for the click PendingIntents; onReceive matches incoming intents against
	 * them.
	 */
	public static String actionPhone = "ActionReceiverPhone";
	public static String actionHeadset = "ActionReceiverHeadset";
	public static String actionSetting = "ActionReceiverSetting";
	public static String actionPower = "ActionReceiverPower";
	public static String actionBattery = "ActionReceiverBarety";

	private static boolean headsetProfile;
	private static boolean a2dpProfile;
	private static boolean phoneConnected;
	public static boolean headsetConnected;
	private static boolean powerOn = true;
	/**
	 * Only power-off clears this flag. The next updateWidget then skips the status broadcast and
	 * runs the shutdown steps once.
	 */
	private static boolean notifyEnabled = true;
	/**
	 * Tap handlers and BluetoothReceiver set this before a redraw. updateWidget shows the spinner
	 * from it and then resets it to false.
	 */
	public static boolean connecting;

	private static String deviceName;
	private static String deviceAddress;

	/**
	 * @return true if Bluetooth is On
	 */
	private boolean isBluetoothOn() {
		// A device without an adapter, or an adapter in any state but on, counts as off.
		BluetoothAdapter myBtAdapter = BluetoothAdapter.getDefaultAdapter();

		if (myBtAdapter == null) {
			return false;
		}
		if (myBtAdapter.getState() != BluetoothAdapter.STATE_ON) {
			return false;
		}
		return true;
	}

	/**
	 * Static so BluetoothReceiver can call it. Each call rebuilds the whole RemoteViews from
	 * freshly loaded preferences, and any exception is logged rather than thrown.
	 */
	public static void updateWidget(Context context) {
		try {
			loadPreferences(context);

			if (notifyEnabled) {
				Intent intent = new Intent("BTNotificationReceiver");
				try {
					intent.putExtra("btMessage", 4546);
					intent.putExtra("progress", 1);
					context.sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			ComponentName comName = new ComponentName(context, InfoWidget.class);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(comName);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetmain);

			remoteViews.setTextViewText(R.id.textWidget, context.getString(R.string.widgwt1) + deviceName);

			// The spinner reads connecting before the branches below force it to false. For
			// example, a tap sets it true, this redraw shows the spinner, and the next redraw
			// hides it unless something sets it again.
			if (connecting)
				remoteViews.setViewVisibility(R.id.progressBar1, View.VISIBLE);
			else
				remoteViews.setViewVisibility(R.id.progressBar1, View.GONE);

			if (headsetProfile)
				remoteViews.setViewVisibility(R.id.imgheadset, View.VISIBLE);
			else
				remoteViews.setViewVisibility(R.id.imgheadset, View.GONE);

			if (a2dpProfile)
				remoteViews.setViewVisibility(R.id.imgphone, View.VISIBLE);
			else
				remoteViews.setViewVisibility(R.id.imgphone, View.GONE);

			if (headsetConnected) {
				connecting = false;
				remoteViews.setImageViewResource(R.id.imgheadset, R.drawable.headset_on);
			} else {
				connecting = false;
				remoteViews.setImageViewResource(R.id.imgheadset, R.drawable.headset_off);
			}

			if (phoneConnected) {
				connecting = false;
				remoteViews.setImageViewResource(R.id.imgphone, R.drawable.headphone_on);
			} else {
				connecting = false;
				remoteViews.setImageViewResource(R.id.imgphone, R.drawable.headphone_off);
			}

			// Power off overrides the visibility set above, hiding the icons, the spinner and the
			// name.
			if (powerOn) {
				remoteViews.setImageViewResource(R.id.imagePow, R.drawable.power_on);
				remoteViews.setViewVisibility(R.id.textWidget, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.imgheadset, View.GONE);
				remoteViews.setViewVisibility(R.id.imgphone, View.GONE);
				remoteViews.setViewVisibility(R.id.progressBar1, View.GONE);
				remoteViews.setViewVisibility(R.id.textWidget, View.GONE);
				remoteViews.setImageViewResource(R.id.imagePow, R.drawable.power_off);
			}

			// update widget
			try {
				// Each widget id is updated on its own, so one failing id does not stop the rest.
				for (int appWidgetId : appWidgetIds) {
					try {
						appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}

			// All five PendingIntents use request code 0 but differ by action, so the system keeps
			// them as separate intents.
			Intent phoneIntent = new Intent(context, InfoWidget.class);
			phoneIntent.setAction(actionPhone);
			PendingIntent phonePendingIntent = PendingIntent.getBroadcast(context, 0, phoneIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.imgphone, phonePendingIntent);

			Intent batteryIntent = new Intent(context, InfoWidget.class);
			batteryIntent.setAction(actionBattery);
			PendingIntent batteryPendingIntent = PendingIntent.getBroadcast(context, 0, batteryIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.txtNotifBat, batteryPendingIntent);

			Intent headsetIntent = new Intent(context, InfoWidget.class);
			headsetIntent.setAction(actionHeadset);
			PendingIntent headsetPendingIntent = PendingIntent.getBroadcast(context, 0, headsetIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.imgheadset, headsetPendingIntent);

			Intent powerIntent = new Intent(context, InfoWidget.class);
			powerIntent.setAction(actionPower);
			PendingIntent powerPendingIntent = PendingIntent.getBroadcast(context, 0, powerIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.imagePow, powerPendingIntent);

			Intent settingIntent = new Intent(context, InfoWidget.class);
			settingIntent.setAction(actionSetting);
			PendingIntent settingPendingIntent = PendingIntent.getBroadcast(context, 0, settingIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.textWidget, settingPendingIntent);

			// A second push carries the click handlers, which were attached after the per-id
			// updates.
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

			// Runs once after a power-off: re-arms the flag, schedules ExitTask after 500 ms on
			// the calling thread's looper and cancels the alarm.
			if (notifyEnabled == false) {
				notifyEnabled = true;
				Handler mHandler = new Handler();
				mHandler.postDelayed(new ExitTask(), 500);
				AlarmScheduler alarmScheduler = new AlarmScheduler(context);
				alarmScheduler.cancelAlarm(context, AlarmScheduler.requestCode);
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches settings in the static fields; deviceName falls back to "..." when no device is
	 * stored.
	 */
	private static void loadPreferences(Context btContext) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(btContext);
		headsetProfile = preferences.getBoolean("blPROFILE_HEADSET", false);
		a2dpProfile = preferences.getBoolean("blPROFILE_A2DP", false);
		powerOn = preferences.getBoolean("flagPower", true);
		deviceName = preferences.getString("btHeadName", "...");
		deviceAddress = preferences.getString("btHeadAddress", "00:11:67:12:08:3B");
		headsetConnected = preferences.getBoolean("connectHeadset", false);
		phoneConnected = preferences.getBoolean("connectPhone", false);
	}

	/**
	 * Uses commit, so the flags are on disk before the redraw that follows.
	 */
	protected void resetConnectionState(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		final Editor edit = preferences.edit();
		edit.putBoolean("flagPower", powerOn);
		edit.putBoolean("connectHeadset", false);
		edit.putBoolean("connectPhone", false);
		edit.commit();
	}

	protected void saveProfileConnect(Context context, int sel) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Editor edit = prefs.edit();
		edit.putInt("profileConnect", sel);
		edit.commit();
	}

	protected void saveHeadsetStatus(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		final Editor edit = prefs.edit();
		edit.putBoolean("headset_status", value);
		edit.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The phone button works only with Bluetooth on and no headset link flagged.
		// headsetConnected is the value cached at the last preferences load.
		if (intent.getAction().equals(actionPhone)) {
			if (isBluetoothOn()) {
				if (headsetConnected == false) {
					connecting = true;
					// Mode 2 is saved before connecting, so BluetoothReceiver routes the coming
					// headset connect to A2DP.
					saveProfileConnect(context, 2);
					phoneConnected = preferences.getBoolean("connectPhone", false);
					ProfileController profileManager = new ProfileController(context);
					// With no stored music link, this starts an A2DP connect. Otherwise it
					// disconnects A2DP, HEADSET and profile code 3 with 200 ms pauses between
					// calls, and cancels the alarm.
					if (phoneConnected == false) {
						BluetoothMusic.started = true;
						saveHeadsetStatus(context, true);
						
						profileManager.connect(BluetoothProfile.A2DP);
					} else {
						BluetoothMusic.started = false;
						saveHeadsetStatus(context, false);
						
						profileManager.disconnect(BluetoothProfile.A2DP);
						
						SystemClock.sleep(200);
						
						profileManager.disconnect(BluetoothProfile.HEADSET);
						AlarmScheduler alarmScheduler = new AlarmScheduler(context);
						alarmScheduler.cancelAlarm(context, AlarmScheduler.requestCode);
						
						SystemClock.sleep(200);
						
						profileManager.disconnect(3);
					
					}
				}
			} else {
				InfoWidget.connecting = false;
				Toast.makeText(context, R.string.toast1, Toast.LENGTH_SHORT).show();
			}
			updateWidget(context);

		}

		// Works like the phone button but for mode 1, gated on no cached music link.
		// headset_status is saved false when connecting and true when disconnecting.
		if (intent.getAction().equals(actionHeadset)) {
			if (isBluetoothOn()) {
				if (phoneConnected == false) {
					saveProfileConnect(context, 1);
					connecting = true;
					headsetConnected = preferences.getBoolean("connectHeadset", false);
					ProfileController profileManager = new ProfileController(context);
					if (headsetConnected == false) {
						saveHeadsetStatus(context, false);
						
						profileManager.connect(BluetoothProfile.HEADSET);
					} else {
						saveHeadsetStatus(context, true);
						
						profileManager.disconnect(BluetoothProfile.HEADSET);
						SystemClock.sleep(200);
						
						profileManager.disconnect(BluetoothProfile.A2DP);
					}
				}
			} else {
				InfoWidget.connecting = false;
				Toast.makeText(context, R.string.toast1, Toast.LENGTH_SHORT).show();
			}
			updateWidget(context);
		}

		if (intent.getAction().equals(actionPower)) {

			loadPreferences(context);

			// Power off stops the service, disconnects the headset and then A2DP, stores flagPower
			// false with both links cleared, and clears notifyEnabled for the redraw.
			if (powerOn) {
				powerOn = false;
				context.stopService(new Intent(context, BluetoothMusic.class));
				ProfileController pm = new ProfileController(context);
				 
				pm.disconnect(BluetoothProfile.HEADSET);
				SystemClock.sleep(200);
				 
				pm.disconnect(BluetoothProfile.A2DP);
				resetConnectionState(context);

				Editor edit = preferences.edit();
				edit.putBoolean("connectHeadset", false);
				edit.putBoolean("connectPhone", false);
				edit.apply();

				notifyEnabled = false;

			} else {
				

				// Power on starts the service, as a foreground service from API level O on, where
				// background starts are restricted. It then drops any profile links and stores
				// flagPower true.
				notifyEnabled = true;
				powerOn = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(new Intent(context, BluetoothMusic.class));
				} else {
					context.startService(new Intent(context, BluetoothMusic.class));
				}
				ProfileController pm = new ProfileController(context);
				 
				pm.disconnect(BluetoothProfile.HEADSET);
				SystemClock.sleep(200);
				
				pm.disconnect(BluetoothProfile.A2DP);
				resetConnectionState(context);
			}
			updateWidget(context);
		}

		if (intent.getAction().equals(actionSetting)) {
			// Closes the notification shade and system dialogs before opening MainActivity. The
			// new-task flag is required to start an activity from a receiver context.
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

			Intent i = new Intent();
			i.setClass(context, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

			updateWidget(context);

		}

		if (intent.getAction().equals(actionBattery)) {
			
			loadPreferences(context);
			
			// Resolves the stored address to a device and runs ServiceStartTask after 1000 ms on a
			// Timer thread. A missing adapter or a bad address throws, and the tap is ignored.
			try {
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				BluetoothDevice btHeadDevice = btAdapter.getRemoteDevice(deviceAddress);
				Timer timerDelay = new Timer();
				TimerTask task = new ServiceStartTask(InfoWidget.this, context, btHeadDevice);
				timerDelay.schedule(task, 1000);
			} catch (Exception e) {
			}
			updateWidget(context);
		}

		// The base class dispatches the standard widget broadcasts, such as update requests to
		// onUpdate.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidget(context);

	}

}
