/*
 * Hosts the main screen. On create it applies the theme chosen from the stored "mytheme" value,
 * records the power flag, refreshes three home-screen widgets, starts BluetoothMusic (and
 * BoosterService if "bboost" is set), and turns Bluetooth on. Two seek bars drive the Bluetooth
 * SCO and music stream volumes through onTouch, which forwards each touch to the bar and then
 * writes its progress to AudioManager. Each resume rebuilds the three-tab pager and rereads the
 * volumes and profile preferences. Static fields (theme, tabLayout, profileFragment) and the
 * activity references handed to ProfileController, BluetoothReceiver and DeviceBroadcaster let
 * other classes reach this screen.
 */
package blue.music.com.mag.btmusic;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.profile.ProfileController;
import blue.music.com.mag.btmusic.booster.BoostWidget;
import blue.music.com.mag.btmusic.booster.Booster;
import blue.music.com.mag.btmusic.booster.BoosterService;
import blue.music.com.mag.btmusic.ui.CustomPager;
import blue.music.com.mag.btmusic.ui.DeviceBroadcaster;
import blue.music.com.mag.btmusic.ui.FragmentAdapter;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Set by onCreate to the opposite of the stored "mytheme" value after the theme is chosen, and
     * overwritten the same way by InfoWidgetBatsmall.updateWidgets.
     */
    public static int theme = 0;
    public static boolean exchangeOpen = false;
    public static TabLayout tabLayout;
    public Context appContext;
    public boolean headsetProfile = false;
    public boolean a2dpProfile = false;
    public String headName;
    SettingsFragment settingsFragment;
    /**
     * Set to true on every onCreate and saved as "flagPower".
     */
    public boolean powerOn = false; // power
    /**
     * Replaced with a new fragment on every setupTabs call, which runs on each resume.
     */
    public static BluetoothDeviceListFragment profileFragment = null;
    Switch onOffSwitch;
    /**
     * Stream levels cached by readVolumes: btVolume and btMax belong to the Bluetooth SCO stream,
     * volume and volumeMax to the music stream. The touch handler overwrites btVolume and volume
     * from the seek bars.
     */
    private int btMax, volumeMax, volume, btVolume = 0;

    private void loadTheme() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        theme = settings.getInt("mytheme", 0);
    }

    /**
     * Reads the profile choices saved under "blPROFILE_HEADSET" and "blPROFILE_A2DP", both false
     * when missing.
     */
    private void loadPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        headName = prefs.getString("btHeadName", "...");
        headsetProfile = prefs.getBoolean("blPROFILE_HEADSET",  false);
        a2dpProfile = prefs.getBoolean("blPROFILE_A2DP", false);
    }

    /**
     * Places a custom view holding a reset icon and a Bluetooth-settings icon at the right of the
     * action bar; both icons send their clicks to onClick.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_action_back);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        View vi = LayoutInflater.from(this).inflate(R.layout.action_bar, null);
        vi.setRight(50);
        ab.setCustomView(vi, lp);
        ImageView imageView = vi.findViewById(R.id.imgActReset);
        imageView.setOnClickListener(this);
        imageView = vi.findViewById(R.id.imgActBt);
        imageView.setOnClickListener(this);
        invalidateOptionsMenu();
    }

    /**
     * Empties and then deletes every file in the app's shared_prefs directory. Each file name
     * minus ".xml" (for example "settings.xml" gives "settings") is opened as a preference set and
     * cleared with a synchronous commit, and after a 100 ms pause the files are removed. A missing
     * directory makes dir.list() return null, and the resulting exception is caught and printed.
     */
    public static void clearPreferences(Context context){

        try {
            File dir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
            String[] children = dir.list();

            for (int i = 0; i < children.length; i++) {
                // clear each of the preferences
                context.getSharedPreferences(children[i].replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Delete the original preference files
            for (int i = 0; i < children.length; i++) {
                File preferences = new File(dir, children[i]);
                preferences.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scans the running services reported by ActivityManager for one whose class name matches the
     * given class.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the music seek bar to the cached volume, then sets the stream with the system volume
     * panel and a feedback sound. The ADJUST_SAME call shows the panel again without changing the
     * level, and exceptions are printed, not thrown.
     */
    public void applyVolume() {
        try {
            AudioManager aManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            SeekBar seek = findViewById(R.id.seekBarVolume);
            seek.setProgress(volume);
            int flags = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND;
            aManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
            aManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openBluetoothSettings() {
        Intent intent = null;
        try {
            intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new FragmentAdapter on each call, with tabs in the order BluetoothFragment,
     * BluetoothDeviceListFragment, SettingsFragment. An adapter failure is caught by the inner
     * catch after the tab layout is already wired to the pager.
     */
    public void setupTabs() {
        try {
            CustomPager pager = findViewById(R.id.container);

            tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(pager);
            try {
                FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
                adapter.addFragment(new BluetoothFragment(), getString(R.string.pfam1));
                profileFragment = new BluetoothDeviceListFragment();
                adapter.addFragment(profileFragment, getString(R.string.pfam2));
                settingsFragment = new SettingsFragment();
                adapter.addFragment(settingsFragment, getString(R.string.pfam3));
                pager.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores which profile was last requested: 1 from connectHeadsetProfile, 2 from
     * connectA2dpProfile.
     */
    protected void saveProfile(Context context, int flag) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("profileConnect", flag);
        ed.commit();
    }


    /**
     * Broadcasts the fixed code 4546 under "btMessage", together with a "progress" visibility
     * flag.
     */
    public void sendProgressMessage(Context paramContext, boolean visible) {
        Intent i = new Intent("mag.com.net.auto_bt.Message");
        try {
            i.putExtra("btMessage", 4546);
            i.putExtra("progress", visible);
            paramContext.sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null title leaves the toolbar unchanged; otherwise both texts are set and the toolbar is
     * registered again as the action bar.
     */
    public void setToolbarTitle(String title, String subtitle) {
        if(title!=null) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(title);
            toolbar.setSubtitle(subtitle);
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Saves the choice first, then disconnects and reconnects the headset profile through a new
     * ProfileController. The saved flag is written through this activity, not through the context
     * passed in.
     */
    public void connectHeadsetProfile(Context context){
        saveProfile(this, 1);
        ProfileController controller = new ProfileController(context);
        controller.disconnect(BluetoothProfile.HEADSET);
        controller.connect(BluetoothProfile.HEADSET);
    }

    /**
     * Disconnects both profiles, headset first; disconnectAllProfiles does the same in the
     * opposite order.
     */
    public void clearProfiles(Context context){
        ProfileController controller = new ProfileController(context);

        controller.disconnect(BluetoothProfile.HEADSET);
        controller.disconnect(BluetoothProfile.A2DP);
    }

    public void connectA2dpProfile(Context context){
        saveProfile(this, 2);
        ProfileController controller = new ProfileController(context);
        controller.disconnect(BluetoothProfile.A2DP);
        controller.connect(BluetoothProfile.A2DP);
    }

    public void disconnectAllProfiles(Context context){
        ProfileController controller = new ProfileController(context);
        controller.disconnect(BluetoothProfile.A2DP);
        controller.disconnect(BluetoothProfile.HEADSET);
    }

    /**
     * Writes the current powerOn value synchronously under "flagPower".
     */
    protected void savePowerFlag(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("flagPower", powerOn);
        ed.commit();
    }



    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Each id test is separate, so only the branch matching the tapped view does anything;
     * failures to start a settings screen or the booster are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imgActReset) {
            showResetDialog();
        }

        if (id == R.id.imgActBt) {
            openBluetoothSettings();
        }

        if (id == R.id.imageVolume) {

            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_SOUND_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
        if (id == R.id.img_on_off_booster) {
            try {
                Intent intent = new Intent();
                intent.setClass(this, Booster.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
            }
            // Refreshes the booster widget even when starting Booster failed.
            BoostWidget.updateWidgets(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is read and applied before setContentView, because setTheme must come before
        // the views are inflated; a stored 0 selects AppThemeDark.
        loadTheme();

        if (theme == 0) {
            MainActivity.theme = 1;
            setTheme(R.style.AppThemeDark);
        } else {
            MainActivity.theme = 0;
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setToolbarTitle(getString(R.string.app_name), "");

        setupActionBar();

        appContext = this;
        // Every launch records the power flag as on, and the switch below starts checked to match.
        powerOn = true;
        savePowerFlag(this);
        // мы сразу обновим виджет если потребуется
        InfoWidget.updateWidget(this);
        BoostWidget.updateWidgets(this);
        InfoWidgetBatsmall.updateWidgets(this);
        onOffSwitch = findViewById(R.id.switchOn);
        onOffSwitch.setText(powerOn ? R.string.onoff1 : R.string.onoff2);
        onOffSwitch.setChecked(powerOn);
        onOffSwitch.setOnCheckedChangeListener(new ToggleListener(this));


        // Starts BluetoothMusic only when it is not already among the running services.
        if (!isServiceRunning(BluetoothMusic.class)) {
            startService(new Intent(this, BluetoothMusic.class));
        }

        boolean boost = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bboost", false);
        // The & evaluates isServiceRunning even when "bboost" is off, and BoosterService.init runs
        // before the service is started.
        if (boost & !isServiceRunning(BoosterService.class)) {
            BoosterService.init(this);
            startService(new Intent(this, BoosterService.class));
        }

        findViewById(R.id.seekBarBT).setOnTouchListener(this);
        findViewById(R.id.seekBarVolume).setOnTouchListener(this);

        // Caches the stream levels so the seek bars below can be sized; onResume sets both bars'
        // maximum and progress again.
        readVolumes();

        ((SeekBar) findViewById(R.id.seekBarBT)).setMax(btMax);
        SeekBar ss = findViewById(R.id.seekBarVolume);
        ss.setMax(volume);

        ImageView imageViewVolume = findViewById(R.id.imageVolume);
        imageViewVolume.setOnClickListener(this);
        imageViewVolume = findViewById(R.id.img_on_off_booster);
        imageViewVolume.setOnClickListener(this);

        // Exposes this activity to ProfileController through a static field.
        ProfileController.activity=this;
        loadPrefs();
        

        try {
            // Turns Bluetooth on at launch if it is off; a thrown exception, such as from a null
            // adapter, is only printed.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()){
                adapter.enable();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
    }

    /**
     * Rebuilds the tabs and refreshes both seek bars from the current stream levels before
     * super.onResume. Any exception here is printed, and super.onResume still runs.
     */
    @Override
    protected void onResume() {
        try {

            setupTabs();
            readVolumes();

            ((SeekBar) findViewById(R.id.seekBarBT)).setMax(btMax);
            ((SeekBar) findViewById(R.id.seekBarBT)).setProgress(btVolume);
            SeekBar ss = findViewById(R.id.seekBarVolume);
            ss.setMax(volumeMax);
            ss.setProgress(volume);
            loadPrefs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Publishes this activity to BluetoothReceiver and DeviceBroadcaster on each start and passes
     * it to the App singleton's initScreen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BluetoothReceiver.activity=this;
        DeviceBroadcaster.activity=this;

        App app = App.getInstance();
        app.initScreen(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // DOWN, MOVE and UP on either bar are consumed by returning true. Any other action, such
        // as CANCEL, falls through to false, so the view handles it itself.
        switch (v.getId()) {
            case R.id.seekBarBT:
                // DOWN, MOVE and UP are passed to the SeekBar first, so the progress read here is
                // the one the bar shows.
                if ((event.getAction() == MotionEvent.ACTION_MOVE) | (event.getAction() == MotionEvent.ACTION_DOWN) | (event.getAction() == MotionEvent.ACTION_UP)) {
                    SeekBar ss = findViewById(R.id.seekBarBT);
                    ss.onTouchEvent(event);
                    btVolume = ss.getProgress();
                    applyBtVolume();
                    return true;
                }
                break;
            // Same handling for the music bar, writing the result through applyVolume.
            case R.id.seekBarVolume:
                if ((event.getAction() == MotionEvent.ACTION_MOVE) | (event.getAction() == MotionEvent.ACTION_DOWN) | (event.getAction() == MotionEvent.ACTION_UP)) {
                    SeekBar ss = findViewById(R.id.seekBarVolume);
                    ss.onTouchEvent(event);
                    volume = ss.getProgress();
                    applyVolume();
                    return true;
                }
                break;

        }


        return false;
    }

    @Override
    public void recreate() {
        super.recreate();
    }

    /**
     * Turns Bluetooth off if it is on; exceptions are printed.
     */
    public void disableBluetooth() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled()){
                adapter.disable();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void enableBluetooth() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()){
                adapter.enable();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The Bluetooth bar follows STREAM_BLUETOOTH_SCO and the main bar follows STREAM_MUSIC.
     */
    public void readVolumes() {
        AudioManager aManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        btVolume = aManager.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
        btMax = aManager.getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO);
        volumeMax = aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Ends the activity from both the back button and the action bar's home button.
     */
    public void closeActivity() {
        finish();
        System.gc();
    }

    /**
     * Falls back to the default dialog theme if the styled builder throws. OK goes to
     * StopServicesListener and Cancel to CancelClickListener.
     */
    public void showResetDialog() {
        DialogInterface.OnClickListener okclick = new StopServicesListener(this);
        DialogInterface.OnClickListener cancelclick = new CancelClickListener(this);
        AlertDialog.Builder builder;
        try {
            builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        } catch (Exception e) {
            builder = new AlertDialog.Builder(this);
        }
        String msg = getString(R.string.messag1);
        builder.setTitle("Reset")
                .setMessage(msg)
                .setNegativeButton(android.R.string.cancel, cancelclick)
                .setPositiveButton(android.R.string.ok, okclick)
                .create();
        builder.show();
    }

    /**
     * Turns Bluetooth off, shows a toast, then posts ExitRunnable to run 4000 ms later on the
     * looper of the calling thread.
     */
    public void resetBluetooth() {
        disableBluetooth();
        Toast.makeText(appContext, "Reset Bluetooth", Toast.LENGTH_LONG).show();

        Handler handler = new Handler();
        handler.postDelayed(new ExitRunnable(this), 4000);
    }

    /**
     * Same steps as applyVolume, applied to the Bluetooth SCO stream and its seek bar.
     */
    public void applyBtVolume() {
        try {
            AudioManager aManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            SeekBar seek = findViewById(R.id.seekBarBT);

            seek.setProgress(btVolume);
            int flags = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND;
            aManager.setStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, btVolume, flags);
            aManager.adjustStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, AudioManager.ADJUST_SAME,
                    AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
