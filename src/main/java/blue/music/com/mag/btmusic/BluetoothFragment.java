package blue.music.com.mag.btmusic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import blue.music.com.mag.bluetoothstereo.R;

/**
 * Main screen fragment with bluetooth operation
 */
public class BluetoothFragment extends Fragment implements View.OnClickListener {
    public View _rootView;
    private BroadcastReceiver messageReceiver;
    private Context context;
    private BroadcastReceiver batteryMessageReceiver;
    boolean hfpOn;//bluetooth HEADSET profile on off
    boolean a2dpOn;//bluetooth A2DP profile on off
    public ImageView headsetImage;// image ear HEADSET profile on off
    public ImageView a2dpImage;// image ear A2DP profile on off
    boolean a2dp;// A2DP profile flag from preferences
    boolean hfp;// HEADSET profile flag from preferences
    public ProgressBar main_progress;
    public ProgressBar battery_progress;
    Button batteryButton;
    private String namehead;//bluetooth headset  name from preferences
    private String macHead;//bluetooth headset last address from preferences
    int levelBT;// last headset battery level, -1 if unknown
    public static boolean prgbar_main;//remember main progressbar visibility
    int levelBtBar;
    public static final int[] battery_resources = {R.drawable.battery0, R.drawable.battery20, R.drawable.battery40, R.drawable.battery60, R.drawable.battery80,
            R.drawable.battery100, R.drawable.battery110};

    void loadPrefs(Context context) {
        //load the bluetooth state from preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        hfp = prefs.getBoolean("blPROFILE_HEADSET", false);
        a2dp = prefs.getBoolean("blPROFILE_A2DP", false);
        namehead = prefs.getString("btHeadName", "...");
        macHead = prefs.getString("btHeadAddress", "");
        hfpOn = prefs.getBoolean("connectHeadset", false);
        a2dpOn = prefs.getBoolean("connectPhone", false);
        levelBT = prefs.getInt("levelBT", -1);
    }

    /**
     * Returns the battery icon for a battery level in percent, one icon per 20 percent
     */
    public static int batteryPic(int batteryLevel) {
        // Levels 1 to 100 map to index level/20, so 45 gives index 2 and 100 gives index 5;
        // anything above 100 uses the last icon. Negative levels would give a negative index, but
        // they are overridden just below.
        int icon = batteryLevel == 0 ? battery_resources[0] : batteryLevel > 100 ? battery_resources[6]
                : battery_resources[batteryLevel / 20];
        //a negative battery level means the level is unknown
        icon = batteryLevel < 0 ? R.drawable.battery110 : icon;
        // A level of -1, meaning unknown, ends here with the battery110 icon.
        return icon;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister the receivers
        final Activity activity = getActivity();
        // Unlike the battery receiver, this one is unregistered without a guard, so it must have
        // been registered in onCreate().
        activity.unregisterReceiver(messageReceiver);
        // Registering the battery receiver in onCreate() may have failed silently, so unregistering
        // it is guarded the same way.
        try {
            activity.unregisterReceiver(batteryMessageReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes this fragment is only ever hosted by MainActivity.
        final MainActivity activity = (MainActivity) getActivity();
        //reading preferences
        loadPrefs(context);
        //recheck the status of the progressbar
        if (prgbar_main) {
            setProgressVisible(true);
        } else {
            setProgressVisible(false);
        }

        setConnectionIcons(hfpOn, a2dpOn);
        // The status views follow the live profile state held by the activity, while the icons
        // above follow the stored preferences.
        updateStatusViews(activity.headsetProfile, activity.a2dpProfile, activity.headName);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        // inflate the main layout
        _rootView = inflater.inflate(R.layout.frg_main, container, false);
        // levelBT must be loaded before the battery icon and button are set up below.
        loadPrefs(context);// read settings
        //buttons switching the HEADSET and A2DP profiles on and off
        final Button btOnHeadset = _rootView.findViewById(R.id.bt_on_Headset);
        btOnHeadset.setOnClickListener(this);
        final Button btOffHeadset = _rootView.findViewById(R.id.bt_off_Headset);
        btOffHeadset.setOnClickListener(this);
        final Button btOnA2dp = _rootView.findViewById(R.id.bt_on_A2DP);
        btOnA2dp.setOnClickListener(this);
        final Button btOffA2dp = _rootView.findViewById(R.id.bt_off_A2DP);
        btOffA2dp.setOnClickListener(this);
        batteryButton = _rootView.findViewById(R.id.bt_on_Batt);
        batteryButton.setOnClickListener(this);
        main_progress = _rootView.findViewById(R.id.progressMain);// main progressbar
        battery_progress = _rootView.findViewById(R.id.progressBattFrg);//progressbar of the battery level request
        headsetImage = _rootView.findViewById(R.id.imageHSB);//HEADSET profile image
        a2dpImage = _rootView.findViewById(R.id.imageA2DP);//A2DP profile image
        ImageView batteryIcon = _rootView.findViewById(R.id.imageBattbt);// battery level icon
        batteryIcon.setImageResource(batteryPic(levelBT));//render icons depending on the situation

        try {
            // -1 is the sentinel for an unknown level, written by loadPrefs as a default and by
            // the battery button before a new request.
            if (levelBT == -1) {
                //battery level unknown
                batteryButton.setVisibility(View.VISIBLE);
                main_progress.setVisibility(View.GONE);
                battery_progress.setVisibility(View.GONE);
                batteryButton.setText(getString(R.string.time30));
            } else {
                //show the last known battery level
                batteryButton.setVisibility(View.VISIBLE);
                battery_progress.setVisibility(View.GONE);
                batteryButton.setText(String.valueOf(levelBT) + "%");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return _rootView;
    }

    protected void saveHeadsetStatus(Context context, boolean status) {
        // remember the headset status chosen by the user
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("headset_status", status);
        e.commit();
    }

    public void setConnectionIcons(boolean headsetOn, boolean a2dpOn) {
        //basic highlight in the image status of individual profiles HEADSET A2DP
        headsetImage.setImageResource(headsetOn ? R.drawable.headset_on : R.drawable.headset_off);
        a2dpImage.setImageResource(a2dpOn ? R.drawable.headphone_on : R.drawable.headphone_off);
    }

    public void updateStatusViews(boolean headsetState, boolean a2dpState,
                                  String headsetName) {
        //show or hide the status views of the HEADSET and A2DP profiles and show the headset name

        if (headsetState) {
            _rootView.findViewById(R.id.viewHeadset).setVisibility(View.VISIBLE);
        } else {
            _rootView.findViewById(R.id.viewHeadset).setVisibility(View.GONE);
        }
        if (a2dpState) {
            _rootView.findViewById(R.id.viewA2DP).setVisibility(View.VISIBLE);
        } else {
            _rootView.findViewById(R.id.viewA2DP).setVisibility(View.GONE);
        }

        String state = getString(R.string.message4) + headsetName;
        ((TextView) _rootView.findViewById(R.id.textViewheadset))
                .setText(state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receivers are registered here and removed in onDestroy(), so each show of the
        // fragment registers and unregisters them once.
        context = getContext();
        loadPrefs(context);
        // forceUpdate is cleared each time the fragment is created.
        BluetoothMusic.forceUpdate = false;
        messageReceiver = new StateChangeReceiver(this);
        IntentFilter filter = new IntentFilter("mag.com.net.auto_bt.Message");
        Activity activity = getActivity();

        activity.registerReceiver(messageReceiver, filter);
        batteryMessageReceiver = new BatteryUiReceiver(this);
        try {
            filter = new IntentFilter("mag.com.battery.Level");
            // A failed registration leaves batteryMessageReceiver unregistered, and onDestroy()
            // tolerates that.
            getActivity().registerReceiver(batteryMessageReceiver, filter);
        } catch (Exception ex) {

        }
    }

    public void setProgressVisible(boolean visible) {
        main_progress.setVisibility(visible ? View.VISIBLE
                : View.GONE);
        // The static flag is updated together with the view, so onResume() can restore the spinner
        // later.
        prgbar_main = visible;
    }

    public void onClick(final View v) {
        final int id = v.getId();
        //button management buttons responsible - turning on and off the profiles HEADSET A2DP
        final MainActivity mainActivity = (MainActivity) getActivity();

        switch (id) {
            // The status is stored as false when a profile is switched on and as true when it is
            // switched off; these stored values are the reverse of what the comments say.
            case R.id.bt_on_Headset:
                //remember that the headset was switched on
                saveHeadsetStatus(getActivity(), false);
                //connect the HEADSET profile
                mainActivity.connectHeadsetProfile(mainActivity.appContext);
                // Returning here skips hiding the main progressbar at the end of onClick, so it
                // stays as it is while the connection is being made.
                return;
            case R.id.bt_off_Headset:
                //remember that the headset was switched off
                saveHeadsetStatus(getActivity(), true);
                mainActivity.clearProfiles(mainActivity.appContext);
                break;
            case R.id.bt_on_A2DP:
                try {
                    BluetoothMusic.started = true;
                } catch (Exception e) {
                }
                //remember that the headset was switched on
                saveHeadsetStatus(getActivity(), false);
                //connect the A2DP profile
                mainActivity.connectA2dpProfile(mainActivity.appContext);
                return;
            case R.id.bt_off_A2DP:
                try {
                    BluetoothMusic.started = false;
                } catch (Exception e) {

                }

                //remember that the headset was switched off
                saveHeadsetStatus(getActivity(), true);
                mainActivity.disconnectAllProfiles(mainActivity.appContext);
                break;
            case R.id.bt_on_Batt:
                //request the headset battery level
                final FragmentActivity batteryActivity = getActivity();
                // Reloads macHead so the request goes to the last saved headset address.
                loadPrefs(getActivity());
                // reset the stored battery level
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor e = prefs.edit();
                // Storing -1 marks the level as unknown until a new reading arrives, and the
                // widget updated below reflects this.
                e.putInt("levelBT", -1);
                e.apply();
                // start the request for the last headset after one second
                try{
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // An empty or invalid saved address throws here; the catch then makes no
                    // request and leaves the battery button shown.
                    BluetoothDevice headDevice = bluetoothAdapter.getRemoteDevice(macHead);
                    Timer timer = new Timer();
                    // The one-second delay runs on a Timer background thread, not on the UI
                    // thread.
                    timer.schedule(new DelayedServiceStarter( this, batteryActivity, headDevice), 1000);
                }catch (Exception ex){
                    ex.printStackTrace();
                    break;
                }

                InfoWidget.updateWidget(getActivity());

                //hide the battery button while the level is requested
                batteryButton.setVisibility(View.GONE);

                battery_progress.setVisibility(View.VISIBLE);
                battery_progress.setProgress(0);


                break;
            default:
                return;
        }
        // This is reached only by the "off" buttons and the battery button.
        main_progress.setVisibility(View.GONE);
    }
}
