/*
 * Keeps a LoudnessEnhancer on audio session 0, the global output mix, in a static field and sets
 * its gain from the saved boost percentage. While the boost runs it works as a service with an
 * ongoing notification. The static methods also work without a service instance. init prepares
 * prefs and the enhancer, and saveBoost applies and stores a percentage. applyBoost sets the gain
 * for a positive value and releases the enhancer otherwise, while disableBoost always releases it.
 * The running service reapplies the saved value on each start and keeps instance set, so isRunning
 * and the widget can show its state.
 */
package blue.music.com.mag.btmusic.booster;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import blue.music.com.mag.bluetoothstereo.R;

public class BoosterService extends Service {
	/**
	 * Set in onCreate and onStartCommand and cleared in onDestroy and onTaskRemoved; isRunning
	 * reads only this.
	 */
	public static BoosterService instance = null;
	private static Context appContext = null;
	/**
	 * Set only by init; onStart and onStartCommand read it, so init must run first, which onCreate
	 * does.
	 */
	private static SharedPreferences prefs = null;
	private static LoudnessEnhancer enhancer = null;
	NotificationCompat.Builder notification = null;

	@SuppressLint("NewApi")
	public static void disableBoost() {
		if (enhancer != null) {
			enhancer.setEnabled(false);
			enhancer.release();
			enhancer = null;
		}
	}

	@SuppressLint("NewApi")
	public static void setBoostGain(int percent) {
		// percentage mapped onto a target gain of 0..8000 mB
		int targetGain = (int) ((percent / 100.0f) * 8000.0f);

		// Created on demand, so a gain can be set after a release. If creation fails, the gain is
		// skipped without notice.
		if (enhancer == null) {
			enhancer = createEnhancer();
		}
		if (enhancer != null) {
			try {
				enhancer.setTargetGain(targetGain);
				enhancer.setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveBoost(int pendingGain, int progress, Context ctx) {
		// Applied before it is stored; commit writes synchronously, unlike the apply used in
		// Booster.saveBoostEnabled.
		BoosterService.init(ctx);
		BoosterService.applyBoost(progress);
		SharedPreferences.Editor editor = BoosterService.prefs.edit();
		editor.putInt("boost", progress);
		editor.commit();
	}

	public static void init(Context ctx) {
		appContext = ctx.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// An enhancer made by an earlier init is kept, so it is neither leaked nor its gain lost.
		if (enhancer == null) {
			enhancer = createEnhancer();
		}
	}

	@SuppressLint("NewApi")
	public static LoudnessEnhancer createEnhancer() {
		try {
			// The first enhancer, on session 16, is released at once; the returned one attaches to
			// session 0.
			new LoudnessEnhancer(16).release();
			return new LoudnessEnhancer(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressLint("NewApi")
	private static void applyBoost(int progress) {
		// Zero or a negative value releases the enhancer instead of setting gain 0, and the next
		// positive value creates a new one.
		if (progress > 0) {
			setBoostGain(progress);
			return;
		} else if (enhancer != null) {
			enhancer.setEnabled(false);
			enhancer.release();
			enhancer = null;
		}
	}

	public static boolean isRunning() {
		return instance != null;
	}

	/**
	 * Creates the channel on O and later, then posts an ongoing notification whose tap opens the
	 * given intent through a task stack.
	 */
	public void buildNotification(Context context, String message, String message2,
								  Intent intent) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("boostmusic",
					"Booster sound", NotificationManager.IMPORTANCE_LOW);
			nm.createNotificationChannel(channel);
			notification = new NotificationCompat.Builder(context, "boostmusic");
		} else {
			notification = new NotificationCompat.Builder(context);
		}
		notification.setOngoing(true);
		notification.setSmallIcon(R.drawable.ic_booster);
		notification.setContentTitle(message);
		notification.setContentText(message2);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(intent);
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(pendingIntent);
		// Id 131 matches the startForeground call in onCreate, so this replaces the content of the
		// foreground notification.
		nm.notify(131, notification.build());
		System.gc();
	}

	public void showNotification(String titleApp, String titleMessage, String
			titleIntro) {

		Intent intent = new Intent(this, Booster.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		buildNotification(this, titleMessage, titleIntro, intent);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();



		instance = this;
		PreferenceManager.getDefaultSharedPreferences(this).getInt("boost", 0);
		try {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Foreground start happens only on Android O and later.
			notification = new NotificationCompat.Builder(this, "boostmusic");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel("boostmusic",
						"Booster sound", NotificationManager.IMPORTANCE_LOW);
				nm.createNotificationChannel(channel);
				notification = new NotificationCompat.Builder(this, "boostmusic");
				notification.setOngoing(true);
				notification.setSmallIcon(R.drawable.ic_booster);
				// Posted once without text, then startForeground reuses id 131, and
				// showNotification replaces it with the title and text.
				nm.notify(131, notification.build());
				startForeground(131, notification.build());
				showNotification(getString(R.string.booster1),
						getString(R.string.booster1), getString
								(R.string.booster2));
			} else {
				// Before O the service is not put in the foreground; it only posts the
				// notification.
				notification = new NotificationCompat.Builder(this);
				notification.setOngoing(true);
				notification.setSmallIcon(R.drawable.ic_booster);
				showNotification(getString(R.string.booster1),
						getString(R.string.booster1), getString
								(R.string.booster2));
			}
		} catch (Exception e) {

		}
		// Reinitialises with the application context and keeps any enhancer made before.
		init(this);
		BoostWidget.updateWidgets(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(131);
		BoostWidget.updateWidgets(this);
		stopSelf();
		System.gc();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		BoostWidget.updateWidgets(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Reapplies the saved percentage; prefs must already have been set by init.
		BoosterService.applyBoost(BoosterService.prefs.getInt("boost", 0));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Service callbacks run on the main thread, so this raises that thread's priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		instance = this;
		// Each start reads the saved percentage again and applies it.
		BoosterService.applyBoost(BoosterService.prefs.getInt("boost", 0));
		// The system restarts the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent intent) {
		super.onTaskRemoved(intent);
		// Cleared when the app's task is removed, so the widgets switch to the off icon.
		instance = null;
		BoostWidget.updateWidgets(this);
	}

}
