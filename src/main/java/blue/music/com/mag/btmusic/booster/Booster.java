/*
 * Screen for setting the loudness boost. A RotorView dial and a SeekBar both start at the saved
 * boost percentage, and a switch turns the feature on or off. onCreate picks the theme, builds the
 * dial and hands this activity to FinishClickListener, PowerSwitchListener, RotorProgressListener
 * and SeekListener. onStart then brings the switch and controls in line with the saved state
 * through restoreBoostState. applyBoost passes boostLevel to BoosterService.saveBoost, which
 * applies it and stores it.
 */
package blue.music.com.mag.btmusic.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.App;
import blue.music.com.mag.btmusic.MainActivity;

public class Booster extends AppCompatActivity  {
	SeekBar seekBar;
	RotorView dial;
	App app = App.getInstance();
	private int pendingGain = 0;
	/**
	 * The value BoosterService.saveBoost applies and stores under the boost key.
	 */
	int boostLevel = 0;
	Vibrator vibrator = null;
	TextView percentText;

	/**
	 * Compares class names against every running service the system lists; on newer Android
	 * versions that list holds only the caller's own services.
	 */
	boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void loadTheme() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		MainActivity.theme = prefs.getInt("mytheme", 0);
	}

	final void applyBoost() {
		BoosterService.saveBoost(pendingGain, boostLevel, this);
	}

	/**
	 * Returns the saved percentage, which onStart ignores. When the switch is saved as on, the
	 * enhancer is prepared. When it is off, any enhancer is released, off is saved again, a
	 * running BoosterService is stopped and the controls are hidden.
	 */
	protected int restoreBoostState(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		int boostPercent = prefs.getInt("boost", 0);
		boolean bboost = prefs.getBoolean("bboost", false);
		Switch swboost = null;
		if (bboost) {
			swboost = findViewById(R.id.switch_boost);
			BoosterService.init(ctx);
		} else {
			BoosterService.disableBoost();
			this.saveBoostEnabled(this, false);
			if (isServiceRunning(BoosterService.class)) {
				stopService(new Intent(this, BoosterService.class));
			}
			LinearLayout lincontr = findViewById(R.id.lincontr);
			swboost = findViewById(R.id.switch_boost);
			lincontr.setVisibility(View.GONE);
			swboost.setText(getString(R.string.onoff2));
		}
		// The listener set in onCreate is called here only if this changes the switch's state.
		swboost.setChecked(bboost);
		return boostPercent;
	}

	protected void saveBoostEnabled(Context ctx, boolean enabled) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putBoolean("bboost", enabled);
		editor.apply();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		loadTheme();
		// A saved 0 picks FullHeightDialogDark and any other value FullHeightDialog;
		// MainActivity.theme is left holding the opposite value.
		if (MainActivity.theme == 0) {
			MainActivity.theme = 1;
			setTheme(R.style.FullHeightDialogDark);
		} else {
			MainActivity.theme = 0;
			setTheme(R.style.FullHeightDialog);
		}
		setContentView(R.layout.booster_layout);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		percentText = findViewById(R.id.textprocent);

		ImageView imageView = findViewById(R.id.imageBack);
		imageView.setOnClickListener(new FinishClickListener(this));

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Saved percentage, default 0, used for both the dial and the seek bar.
		int i = sharedPreferences.getInt("boost", 0);
		app.initScreen(this);

		RelativeLayout topLayout = findViewById(R.id.top1);
		LinearLayout controls = findViewById(R.id.lincontr);
		Switch boostSwitch = findViewById(R.id.switch_boost);

		boostSwitch.setOnCheckedChangeListener(new PowerSwitchListener(this, controls, boostSwitch));

		BoostWidget.updateWidgets(this);

		// Width and height both come from app.scaleValue(350), and the dial is centred in the top
		// layout.
		dial = new RotorView(this, R.drawable.stator7, R.drawable.rotorn, app.scaleValue(350), app.scaleValue(350));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		topLayout.addView(dial, params);
		dial.setRotorPercentage(i);
		dial.setListener(new RotorProgressListener(this));

		seekBar = findViewById(R.id.seekBar2);
		seekBar.setProgress(i);
		seekBar.setOnSeekBarChangeListener(new SeekListener(this));

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, including right after onCreate, so the switch and
		// controls match the saved preferences.
		restoreBoostState(this);
	}

}
