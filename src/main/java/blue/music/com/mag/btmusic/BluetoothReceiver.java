/*
 * Reacts to Bluetooth broadcasts about one remembered device, whose name, address and profile
 * choice are kept in default shared preferences. Each onReceive first reloads those settings
 * through loadSettings and stops at once when the power flag is off. It then branches on the
 * action: A2DP and headset connection changes, headset audio changes, and ACL links going up or
 * down. The branches write connection flags back to the same preferences, refresh InfoWidget and
 * send progress broadcasts. Only an A2DP connect of the remembered device, with sound and
 * notifications enabled, falls through to the delayed connect sound at the end.
 */
package blue.music.com.mag.btmusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.alarm.AlarmScheduler;
import blue.music.com.mag.btmusic.batt.service.BatteryBTService;
import blue.music.com.mag.btmusic.profile.ProfileController;
import blue.music.com.mag.btmusic.profiles.ServiceUuids;


public class BluetoothReceiver extends BroadcastReceiver {

	/**
	 * Mirrors the "headset_status" preference. Every loadSettings call reloads it and
	 * saveHeadsetStatus stores it, and it decides whether an ACL connect may adopt a new device.
	 */
	boolean headsetStatus = false;

	Context appContext;
	boolean connectSound;
	boolean connectPhone;
	boolean connectHeadset;
	private String headAddress;
	private boolean profileHeadset = false;
	private boolean profileA2dp = false;
	/**
	 * Routing choice read from "profileConnect". On a headset connect, 1 routes audio to SCO and 2
	 * or 3 route it to A2DP music; an ACL connect of a new device derives it from that device's
	 * profiles.
	 */
	private int profileConnect = 0;
	/**
	 * When false, onReceive ignores every broadcast.
	 */
	private boolean powerFlag = true;
	/**
	 * Static handle set elsewhere; it is recreated when a new device is adopted, and it may be
	 * null.
	 */
	public static Activity activity;
	private int battTimeUp;

	/**
	 * @param profile 0 checks for the headset profile, 1 for A2DP
	 */
	private boolean isProfileMatch(int profile, BluetoothDevice device) {

		// Scans the device's advertised UUIDs and returns true on the first one whose profile code
		// fits the request. A null UUID array, or any exception during the scan, yields false.
		ParcelUuid[] uuids = device.getUuids();
		int prof, match1, match2, match3;

		if (uuids == null)
			return false;
		for (ParcelUuid uuid : uuids) {
			try {
				if (uuid.getUuid() != null) {

					// Each UUID is re-parsed from its string form before ServiceUuids maps it to a
					// numeric profile code.
					ParcelUuid parsedUUID = ParcelUuid.fromString(uuid.getUuid().toString());
					prof = ServiceUuids.profileCodeOf(parsedUUID);

					// Codes above 14 and code 2 never match either request. Code 1 matches only
					// profile 1, and codes 10 and 13 match only profile 0.
					match1 = (prof > 14 ? 1 : 0);
					match2 = (prof == 2 ? 1 : 0);
					boolean match = (match1 | match2) != 0;

					if (!match) {

						match1 = (prof == 1 ? 1 : 0);
						match2 = (profile == 1 ? 1 : 0);
						match3 = (match1 & match2);
						if (match3 != 0)
							return true;
						match1 = (prof == 10 ? 1 : 0);
						match2 = (profile == 0 ? 1 : 0);
						match3 = (match1 & match2);
						if (match3 != 0)
							return true;
						match1 = (prof == 13 ? 1 : 0);
						match2 = (profile == 0 ? 1 : 0);
						match3 = (match1 & match2);
						if (match3 != 0)
							return true;

					}
				}
			} catch (Exception e) {
				return false;
			}

		}
		return false;
	}

	/**
	 * Refreshes every cached setting field from default preferences and returns the stored device
	 * name, or "" when none is stored. Callers compare that name with the broadcast device's name.
	 */
	private String loadSettings(Context context) {

		String name = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		name = prefs.getString("btHeadName", "");
		headAddress = prefs.getString("btHeadAddress", "");
		profileHeadset = prefs.getBoolean("blPROFILE_HEADSET", false);
		profileA2dp = prefs.getBoolean("blPROFILE_A2DP", false);
		profileConnect = prefs.getInt("profileConnect", 0);
		battTimeUp = prefs.getInt("batt_time_up", 0);

		powerFlag = prefs.getBoolean("flagPower", true);

		headsetStatus = prefs.getBoolean("headset_status", false);

		connectSound = prefs.getBoolean("conectsound", true);

		return name;
	}

	/**
	 * Reads the two connected flags apart from loadSettings, because only the A2DP connect path
	 * needs them.
	 */
	private void loadConnectState(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		connectHeadset = prefs.getBoolean("connectHeadset", false);
		connectPhone = prefs.getBoolean("connectPhone", false);
	}

	/**
	 * Stores the headsetStatus field with apply, so a later read in this process sees it at once.
	 */
	protected void saveHeadsetStatus(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		final Editor edit = prefs.edit();
		edit.putBoolean("headset_status", headsetStatus);
		edit.apply();
	}

	protected void saveHeadsetOn(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		final Editor edit = prefs.edit();
		edit.putBoolean("headset_on", value);
		edit.apply();
	}

	/**
	 * Sends a progress broadcast on a fixed action with a fixed message code. Callers pass true on
	 * CONNECTING or DISCONNECTING states and false once a state has settled.
	 */
	public void broadcastProgress(Context context, boolean isActive) {
		Intent intent = new Intent("mag.com.net.auto_bt.Message");

		try {
			intent.putExtra("btMessage", 4546);
			intent.putExtra("progress", isActive);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		// Raises the priority of the thread delivering this broadcast for all the work below,
		// including the sleeps.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Settings must be loaded before the power check, because powerFlag comes from them.
		loadSettings(context);
		

		if (!powerFlag) {
			return;
		}

		try {
			appContext = context;

			String action = intent.getAction();

			// Only events from the remembered device count; a null device name or stored name ends
			// handling.
			if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
				String device_name = btDevice.getName();
				String myDeviceName = loadSettings(appContext);
				boolean b1 = (device_name != null);
				boolean b2 = (myDeviceName != null);
				if ((b1 & b2) == false)
					return;
				if (!myDeviceName.contentEquals(device_name))
					return;

				switch (state) {
				case BluetoothA2dp.STATE_CONNECTED: {
					loadConnectState(appContext);
					// A connect started by the widget's phone button marks the music link as
					// connected.
					if (BluetoothMusic.started)
						connectPhone = true;
					InfoWidget.connecting = false;
					broadcastProgress(appContext, false);

					final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					// No sound plays if audio is not actually routed to A2DP.
					if (!am.isBluetoothA2dpOn())
						return;
					// the connect sound below only plays when enabled and notifications are on
					if (!(connectSound & BluetoothMusic.notificationsEnabled)) {
						// A cleared notifications flag suppresses only this one sound and is
						// re-armed for the next connect.
						BluetoothMusic.notificationsEnabled = true;
						return;
					}
				}
					// Unlike every other branch, which returns, this break leads to the connect
					// sound after the try block.
					break;
				case BluetoothA2dp.STATE_CONNECTING:
					InfoWidget.connecting = true;
					broadcastProgress(appContext, true);
					return;
				case BluetoothA2dp.STATE_DISCONNECTED: {
					// Clears the stored phone flag so the widget's next redraw shows the music
					// link as off.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

					final Editor edit = prefs.edit();
					edit.putBoolean("connectPhone", false);
					edit.apply();

					BluetoothMusic.notificationsEnabled = true;
					InfoWidget.connecting = false;
					InfoWidget.updateWidget(context);
					broadcastProgress(appContext, false);
				}
					return;

				default:
					return;
				}

			} 
			else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED))
			{
				

				int btHeadsetState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
				switch (btHeadsetState) {

				case BluetoothHeadset.STATE_AUDIO_CONNECTED:

					broadcastProgress(appContext, false);
					break;

				case BluetoothHeadset.STATE_AUDIO_CONNECTING:

					broadcastProgress(appContext, true);
					break;

				case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:

					// When headset audio drops, both profiles are torn down through
					// ProfileController.
					ProfileController profileController = new ProfileController(appContext);
					profileController.disconnect(BluetoothProfile.A2DP);
					profileController.disconnect(BluetoothProfile.HEADSET);

					BluetoothMusic.notificationsEnabled = true;
					break;

				default:
					break;
				}
				return;

			} else if ((action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))) {
					

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
				String device_name = device.getName();
				String myDeviceName = loadSettings(appContext);

				boolean b1 = (device_name != null);
				boolean b2 = (myDeviceName != null);
				boolean b3 = (b1 & b2);
				if (!b3)
					return;
				if (!myDeviceName.contentEquals(device_name))
					return;

				switch (state) {
				case BluetoothHeadset.STATE_CONNECTED:
					// Modes 2 and 3 route audio to A2DP: any SCO link is stopped, the call mode is
					// reset to normal and the music volume UI is shown.
					if (profileConnect == 2 | profileConnect == 3) {
						
						String d_name = device.getName();
						// loadSettings runs again here, refreshing all fields before the name
						// check.
						String myName = loadSettings(appContext);
						
						if (!d_name.equals(myName))
							return;
						final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						
						boolean isOn = am.isBluetoothA2dpOn();
						
						
						if (isOn) {
							
							am.stopBluetoothSco();
							am.setBluetoothScoOn(false);
						
						}
						am.setMode(AudioManager.MODE_NORMAL);
						am.setBluetoothA2dpOn(true);
						am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
						
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

						final Editor edit = prefs.edit();
						// Records the music link as the active one and clears the headset flag, so
						// the widget shows one link at a time.
						edit.putBoolean("connectPhone", true);
						edit.putBoolean("connectHeadset", false);
						edit.apply();

						broadcastProgress(appContext, false);
					}
					// Mode 1 routes audio to SCO for the headset. The flags are saved with commit,
					// so they are on disk before the audio switch.
					if (profileConnect == 1) {
						String d_name = device.getName();
						
						try {
							// Pauses 500 ms on the receiver thread. A second pause below separates
							// enabling SCO from starting it, so a headset connect blocks for about
							// one second.
							Thread.sleep(500);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						String myName = loadSettings(appContext);
						
						if (!d_name.equals(myName))
							return;
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

						Editor edit = prefs.edit();
						edit.putBoolean("connectHeadset", true);
						edit.putBoolean("connectPhone", false);
						edit.commit();
						final AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
						
						// Communication mode with A2DP off and SCO on prepares the routing.
						// stopBluetoothSco ends any earlier SCO session before the new start.
						am.setMode(AudioManager.MODE_IN_COMMUNICATION);
						am.stopBluetoothSco();

						am.setBluetoothA2dpOn(false);
						am.setBluetoothScoOn(true);
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						am.startBluetoothSco();
						am.adjustStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
						broadcastProgress(appContext, false);
					}

					// Every connected outcome, including modes outside 1 to 3, clears the spinner
					// flag and redraws the widget.
					InfoWidget.connecting = false;
					InfoWidget.updateWidget(context);

					break;

				case BluetoothHeadset.STATE_CONNECTING:
					InfoWidget.connecting = true;
					InfoWidget.updateWidget(context);
					broadcastProgress(appContext, true);

					break;

				case BluetoothHeadset.STATE_DISCONNECTING:
					broadcastProgress(appContext, true);

					break;

				case BluetoothHeadset.STATE_DISCONNECTED:

					InfoWidget.connecting = false;
					InfoWidget.updateWidget(context);
					broadcastProgress(appContext, false);

					break;

				default:

					break;
				}
				return;

			} 
			else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				
				// Records that some ACL link is up, whatever device it belongs to.
				saveHeadsetOn(context, true);
				
				BluetoothDevice deviceConnected = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String deviceName = deviceConnected.getName();

				// A device other than the remembered one is adopted only while no headset link is
				// flagged. The stored preferences are then cleared and rebuilt from this device.
				if (!loadSettings(appContext).equals(deviceName)) {
					if (headsetStatus == false) {
						MainActivity.clearPreferences(appContext);
						headAddress = deviceConnected.getAddress();
						profileHeadset = false;
						profileA2dp = false;
						if (isProfileMatch(0, deviceConnected))
							profileHeadset = true;
						if (isProfileMatch(1, deviceConnected))
							profileA2dp = true;
						// Headset alone gives 1, and A2DP with or without headset gives 2. With
						// neither, profileConnect keeps the value read at the start of this call.
						// For example, a device whose UUIDs give codes 1 and 10 sets both flags
						// and gets mode 2.
						if (profileHeadset & !profileA2dp) {
							profileConnect = 1;
						}
						if (profileHeadset & profileA2dp) {
							profileConnect = 2;
						}
						boolean b1 = !profileHeadset;
						if (b1 & profileA2dp) {
							profileConnect = 2;
						}

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

						Editor edit = prefs.edit();
						edit.putString("btHeadName", deviceName);
						edit.putString("btHeadAddress", headAddress);
						edit.putBoolean("blPROFILE_HEADSET", profileHeadset);
						edit.putBoolean("blPROFILE_A2DP", profileA2dp);
						edit.putInt("profileConnect", profileConnect);
						// battTimeUp is written back with the value read at the start of this
						// call.
						edit.putInt("batt_time_up", battTimeUp);
						edit.commit();

						try {
							// Failures to recreate the activity are only logged.
							if (activity != null)
								activity.recreate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				broadcastProgress(appContext, true);
				InfoWidget.updateWidget(appContext);

				// Any ACL connect sets this flag, so another device is not adopted until an ACL
				// disconnect clears it.
				headsetStatus = true;
				saveHeadsetStatus(context);
				return;

			}
			else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
			{
			
				// Any ACL disconnect cancels the scheduled alarm and stops the battery service,
				// whichever device left.
				AlarmScheduler alarmScheduler = new AlarmScheduler(appContext);
				alarmScheduler.cancelAlarm(appContext, AlarmScheduler.requestCode);

				BluetoothDevice deviceDisconnected = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				String deviceName = deviceDisconnected.getName();
				String myDeviceName = loadSettings(appContext);
				// stop the battery monitor
				appContext.stopService(new Intent(appContext, BatteryBTService.class).putExtra("device.extra", deviceDisconnected).putExtra("device.new",
						true));

				if ((deviceName != null) & (myDeviceName != null)) {

					if (myDeviceName.contentEquals(deviceName)) {

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
						Editor edit = prefs.edit();
						edit.putBoolean("connectHeadset", false);
						edit.putBoolean("connectPhone", false);
						edit.apply();
						InfoWidget.connecting = false;

						broadcastProgress(appContext, false);

						// Sets the icons to off directly on every widget instance, sharing one
						// RemoteViews; an empty id array skips the loop.
						ComponentName comName = new ComponentName(appContext, InfoWidget.class);
						
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
						
						int[] appWidgetIds = appWidgetManager.getAppWidgetIds(comName);
						int size = appWidgetIds.length;
						RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.widgetmain);
						for (int i = 0; i < size; i++) {
							int appWidgetId = appWidgetIds[i];
							try {
								remoteViews.setImageViewResource(R.id.imgheadset, R.drawable.headset_off);
								remoteViews.setImageViewResource(R.id.imgphone, R.drawable.headphone_off);

								InfoWidget.connecting = false;

								appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
							} catch (Exception e) {
							}
						}
					}
				}
				// For any device, the headset flags are cleared and SCO routing and call mode are
				// reset before the widget redraw.
				headsetStatus = false;
				saveHeadsetStatus(context);
				saveHeadsetOn(context, false);
				
				final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
				am.stopBluetoothSco();
				am.setBluetoothScoOn(false);
				am.setMode(AudioManager.MODE_NORMAL);
				InfoWidget.updateWidget(appContext);
				return;

			}
			else {
				return;
			}

		} catch (Exception e) {
			
			// Any exception in the branches above ends handling quietly, so no sound plays.
			return;
		}

		try {
			// Reached only from the A2DP connected case. The player is created now and handed,
			// with this receiver, to ScoPlaybackStarter after 1500 ms, on a Handler bound to the
			// current thread's looper.
			int sound = R.raw.plucky;
			final MediaPlayer mp = MediaPlayer.create(appContext, sound);
			Handler mHandler = new Handler();
			mHandler.postDelayed(new ScoPlaybackStarter(this, mp), 1500);
			
		} catch (Exception e) {

		}
	
	}

}
