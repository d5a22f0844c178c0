/*
 * Settings screen. It inflates frg_setting and sends every clickable text row to one onClick
 * dispatcher. The theme switch, the connect-sound switch and the rating bar each get a listener
 * object that receives this fragment. Values live in the default SharedPreferences under
 * "app_rating", "mytheme", "conectsound" and "batt_time_up". onCreateView loads them into the
 * views, and the listeners write back through saveRating and saveBattTime. The battery-check
 * interval is stored as a code from 0 to 5, meaning OFF or 3, 5, 10, 20 or 30 minutes. onResume
 * and showBatteryDialog reset the code to 0 whenever no alarm PendingIntent exists.
 */
package blue.music.com.mag.btmusic;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.alarm.AlarmScheduler;

import java.util.Locale;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout; loadSettings looks up its switches here rather than through the activity.
     */
    View rootView;
    /**
     * Static, so the last loaded rating is shared by all instances; it is set only in
     * loadSettings.
     */
    public  static float rating;
    private RatingBar ratingBar;
    /**
     * Cached interval code, from 0 to 5, re-read in onCreateView and onResume.
     */
    int battTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_setting, container, false);

        TextView textPolic = rootView.findViewById(R.id.textPolic);
        textPolic.setOnClickListener(this);

        TextView textWebSite = rootView.findViewById(R.id.textWebSite);
        textWebSite.setOnClickListener(this);

        TextView textDevelop = rootView.findViewById(R.id.textDevelop);
        textDevelop.setOnClickListener(this);

        TextView textHelp = rootView.findViewById(R.id.textHelp);
        textHelp.setOnClickListener(this);

        TextView textBatt = rootView.findViewById(R.id.textBatt);
        textBatt.setOnClickListener(this);


        TextView textReset = rootView.findViewById(R.id.textReset);
        textReset.setOnClickListener(this);
        
        TextView textPower = rootView.findViewById(R.id.textViewPower);
        textPower.setOnClickListener(this);
        // The battery-optimization row is shown only on API 23 (M) and above, the level where
        // onClick acts on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            textPower.setVisibility(View.VISIBLE);
        } else {
            textPower.setVisibility(View.GONE);
        }

        TextView textAutorun = rootView.findViewById(R.id.textViewAutorun);
        textAutorun.setOnClickListener(this);
        // The autostart row is shown only for the vendors that openAutostartSettings has a branch
        // for.
        if (needsAutostartSetting()) {
            textAutorun.setVisibility(View.VISIBLE);
        } else {
            textAutorun.setVisibility(View.GONE);
        }

        TextView textBluetooth = rootView.findViewById(R.id.textBluetooth);
        textBluetooth.setOnClickListener(this);
        
        // ratingBar must be assigned before loadSettings, because loadSettings sets its progress.
        ratingBar = rootView.findViewById(R.id.ratingBar);


        // The saved state is applied before the listeners below are attached, so setting the
        // switches here does not fire them.
        loadSettings(getActivity());

        battTime = readBattTime(getActivity());

        setupRatingListener();


        Switch switchTheme = rootView.findViewById(R.id.switchtheme);
        switchTheme.setOnCheckedChangeListener(new ThemeSwitchListener(this));


        Switch switchSound = rootView.findViewById(R.id.switchsound);
        switchSound.setOnCheckedChangeListener(new ConnectSoundListener(this));


        return rootView;
    }

    /**
     * Copies the stored preferences into the switches and the rating bar. The theme value 0 checks
     * the theme switch and any other value unchecks it. Connect sound defaults to on when the key
     * is absent.
     */
    private void loadSettings(Context context) {

        Switch switchtheme = rootView.findViewById(R.id.switchtheme);
        Switch switchsound = rootView.findViewById(R.id.switchsound);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        rating = sp.getFloat("app_rating", 0f);

        int mytheme = sp.getInt("mytheme", 0);
        boolean conectsound = sp.getBoolean("conectsound", true);


        if (mytheme == 0) {

            switchtheme.setChecked(true);

        } else {
            switchtheme.setChecked(false);

        }


        if (conectsound) {

            switchsound.setChecked(true);
        } else {
            switchsound.setChecked(false);
        }



        // The int cast drops the fraction: a stored 3.5 becomes progress 3.
        ratingBar.setProgress((int) rating);
    }

    /**
     * The parameter hides the static field, so the static rating is not changed here. commit
     * writes synchronously before returning.
     */
    protected void saveRating(Context context, float rating) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("app_rating", rating);
        editor.commit();

    }

    /**
     * Returns 0 both when the key is absent and when reading throws, so callers cannot tell these
     * cases apart from OFF.
     */
    private int readBattTime(Context context) {
        try {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return sp.getInt("batt_time_up", 0);
        } catch (Exception e) {

        }

        return 0;
    }

    /**
     * Writes the interval code synchronously; any exception is swallowed, leaving the old value.
     */
    protected void saveBattTime(Context context, int battTime) {
        try {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("batt_time_up", battTime);
            editor.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {


        // The reset runs before the read below, so the label shows OFF when no alarm is scheduled,
        // whatever code was stored.
        if (!isAlarmSet(getActivity())) {
            saveBattTime(getActivity(), 0);
        }

        super.onResume();

        battTime = readBattTime(getActivity());

        String textBattTime = "";
        try {

            // Codes outside 0 to 5 leave the text empty, so the label becomes " - check bluetooth
            // battery level".
            switch (battTime) {
                case 0:
                    textBattTime = "OFF";
                    break;
                case 1:
                    textBattTime = "3 min.";
                    break;
                case 2:
                    textBattTime = "5 min.";
                    break;
                case 3:
                    textBattTime = "10 min.";
                    break;
                case 4:
                    textBattTime = "20 min.";
                    break;
                case 5:
                    textBattTime = "30 min.";
                    break;



            }
            ((TextView) getActivity().findViewById(R.id.textBatt)).setText(textBattTime + " - check bluetooth battery level");


        } catch (Exception e) {
        }

        // Broadcasts flag 7578 on the "mag.com.batt.Message" action each time the screen resumes;
        // a failure is only logged.
        Intent i = new Intent("mag.com.batt.Message");
        try {
            i.putExtra("btMessage", 7578);
            getActivity().sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * The listener gets this fragment so that it can call back into it, for example to save the
     * rating.
     */
    public void setupRatingListener() {
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
    }

    /**
     * Shows the interval chooser with six radio buttons, one for each code from 0 to 5. As in
     * onResume, the stored code is first reset to 0 if no alarm exists, so the preselected radio
     * matches reality.
     */
    private void showBatteryDialog() {

        if (!isAlarmSet(getActivity())) {
            saveBattTime(getActivity(), 0);
        }

        // Inflated with a null parent because the dialog, not a view group, hosts it.
        LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.monbt_layout, null);

        // включение темы
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Batt_time);


        // заголовок
        builder.setTitle("Bluetooth Battery");          // иконка
        builder.setIcon(R.mipmap.battery_timer);
        // содержимое диалога
        builder.setView(alertLayout);

        // добавляем кнопки
        builder.setPositiveButton("OK", null);

        AlertDialog alertDialog = builder.show();
        // The button is only fetched after builder.show(); its color is set on the built dialog.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(getResources().getColor(R.color.colorPrimary_Text));
        RadioButton r1 = alertLayout.findViewById(R.id.radio1);
        RadioButton r2 = alertLayout.findViewById(R.id.radio2);
        RadioButton r3 = alertLayout.findViewById(R.id.radio3);
        RadioButton r4 = alertLayout.findViewById(R.id.radio4);
        RadioButton r5 = alertLayout.findViewById(R.id.radio5);
        RadioButton r6 = alertLayout.findViewById(R.id.radio6);


        // Setting a click listener on the shown button replaces the dialog's own handler, so OK no
        // longer closes the dialog by itself. ThemeOptionListener gets the radios and alertDialog
        // to act on the choice and close it.
        button.setOnClickListener(new ThemeOptionListener(this, r1, r2, r3, r4, r5, r6, alertDialog));

        // Codes 0 to 5 check r1 to r6 in order; any other value leaves no radio checked.
        int savedTime = readBattTime(getActivity());
        if (savedTime == 0) {

            r1.setChecked(true);
        } else if (savedTime == 1) {

            r2.setChecked(true);
        } else if (savedTime == 2) {

            r3.setChecked(true);
        } else if (savedTime == 3) {

            r4.setChecked(true);
        } else if (savedTime == 4) {

            r5.setChecked(true);
        } else if (savedTime == 5) {
            r6.setChecked(true);
        }


    }


    /**
     * Shows a local FAQ page in a WebView dialog with overview mode on and zoom off.
     */
    private void showHelpDialog() {

        WebView wv = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_web, null);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setSupportZoom(false);
        // The device language picks the asset: Russian, English or Spanish, with any other
        // language falling back to the English page.
        if (Locale.getDefault().getLanguage().equals("ru")) {

            wv.loadUrl("file:///android_asset/faq.html");
        } else if (Locale.getDefault().getLanguage().equals("en")) {
            wv.loadUrl("file:///android_asset/faq_en.html");
        } else if (Locale.getDefault().getLanguage().equals("es")) {

            wv.loadUrl("file:///android_asset/faq_es.html");
        } else {
            wv.loadUrl("file:///android_asset/faq_en.html");
        }

        // включение темы
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);

        // заголовок
        builder.setTitle(R.string.help);
        // содержимое диалога
        builder.setView(wv);

        // добавляем кнопки
        builder.setPositiveButton("OK", null);

        AlertDialog alert = builder.show();
        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(getResources().getColor(R.color.colorPrimary_Text));

        button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));


    }

    /**
     * Shows the bundled privacy policy asset in the same WebView dialog setup, without the help
     * dialog's button background.
     */
    private void showPrivacyDialog() {

        WebView wv = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_web, null);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setSupportZoom(false);

        wv.loadUrl("file:///android_asset/privacy_policy.html");


        // включение темы
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Batt_time);

        // заголовок
        builder.setTitle(R.string.setting1);
        // содержимое диалога
        builder.setView(wv);

        // добавляем кнопки
        builder.setPositiveButton("OK", null);

        AlertDialog alert = builder.show();
        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(getResources().getColor(R.color.colorPrimary_Text));

    }


    /**
     * Tells whether the battery alarm is scheduled by looking up its broadcast PendingIntent.
     */
    private boolean isAlarmSet(Context context) {
        boolean flag = false;
        try {
            Intent intent = new Intent("com.mag.broadcast.ALRM_Batt");
            // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no match
            // exists. A match needs the same action and AlarmScheduler.requestCode, so these must
            // stay the same as the ones AlarmScheduler uses. Any exception also yields false.
            flag = (PendingIntent.getBroadcast(context, AlarmScheduler.requestCode, intent, PendingIntent.FLAG_NO_CREATE) != null);
        } catch (Exception e) {}
        return flag;
    }

    /**
     * Each row id is tested in its own if, and at most one can equal the clicked view's id.
     */
    @Override
    public void onClick(View v) {


        int id = v.getId();
        if (id == R.id.textPolic) {
            showPrivacyDialog();
        }



        // Assumes the host is MainActivity. The reset dialog is shown and the static
        // profileFragment is resumed right away, without waiting for the dialog's answer. Any
        // exception, such as a failed cast, is only logged.
        if (id == R.id.textReset) {

            try {
                ((MainActivity) getActivity()).showResetDialog();
                MainActivity.profileFragment.onResume();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        if (id == R.id.textBluetooth) {

            try {
                ((MainActivity) getActivity()).openBluetoothSettings();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        if (id == R.id.textBatt) {

            showBatteryDialog();

        }

        if (id == R.id.textHelp) {

            showHelpDialog();

        }
        // The version check repeats the one that hides this row, so the call only happens where
        // the settings action exists.
        if (id == R.id.textViewPower) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openBatteryOptimizationSettings(getActivity());
            }
        }

        // Opening the autostart screen is also limited to API 23 and above, even though the row's
        // visibility depends only on the vendor.
        if (id == R.id.textViewAutorun) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openAutostartSettings();
            }
        }

        // Opens the developer web page in whatever app handles ACTION_VIEW; if none exists, the
        // exception is logged.
        if (id == R.id.textWebSite) {

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://developer.example/"));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Builds a mailto SENDTO intent with a fixed subject and a body from R.string.sendmail,
        // and shows a chooser so the user picks the mail app.
        if (id == R.id.textDevelop) {

            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "developer@mail.example", null));

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "\"Bluetooth AudioWidget Free\"");

                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sendmail));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    }
    /**
     * Opens the system list of battery optimization exemptions on API 23 and above; on older
     * releases it does nothing.
     */
    public void openBatteryOptimizationSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent;
            try {
                intent = new Intent();
                // NEW_TASK lets this start from a context that is not an activity, since the
                // context is a parameter here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Opens the app's store page through the market scheme.
     */
    final void rateApp() {

        try {


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=blue.music.com.mag.bluetoothstereo"));
            startActivity(intent);
        } catch (Exception e) {

            // Reached when startActivity throws, for example when no installed app handles the
            // market URI.
            Toast.makeText(getActivity(), R.string.message9, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Some vendors are matched on Build.BRAND and others on Build.MANUFACTURER, all ignoring case
     * except the last, which is a case-sensitive substring check. These tests must match the
     * branches in openAutostartSettings so that a visible row always has a handler.
     */
    private boolean needsAutostartSetting() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        return brand.equalsIgnoreCase("xiaomi")
                || brand.equalsIgnoreCase("huawei")
                || manufacturer.equalsIgnoreCase("samsung")
                || brand.equalsIgnoreCase("Letv")
                || brand.equalsIgnoreCase("Honor")
                || manufacturer.equalsIgnoreCase("oppo")
                || manufacturer.contains("vivo");
    }

    /**
     * Tries each vendor in the same order as needsAutostartSetting and starts that vendor's
     * autostart or protected-apps screen. A missing component throws at startActivity and the
     * outer catch logs it.
     */
    private void openAutostartSettings() {
        try {
            if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                startActivity(intent);

            } else if (Build.BRAND.equalsIgnoreCase("huawei")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                startActivity(intent);

            } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                // the intent is prepared but not started
                Intent intent = new Intent();
                ComponentName cn;
                // API above N (25 and up) uses one package, and API 22 to 24 uses another. On API
                // 21 or lower the method returns early.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    cn = new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
                } else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                    cn = new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity");
                } else return;

                intent.setComponent(cn);


            } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                startActivity(intent);

            } else if (Build.BRAND.equalsIgnoreCase("Honor")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                startActivity(intent);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                // Tries three known activity names in turn, each only after the previous one
                // throws. If all three fail, it gives up without logging.
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                        startActivity(intent);
                    } catch (Exception ex) {
                        try {
                            Intent intent = new Intent();
                            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                            startActivity(intent);
                        } catch (Exception exx) {

                        }
                    }
                }
            } else if (Build.MANUFACTURER.contains("vivo")) {
                // Same three-step fallback. If the last attempt fails, it prints the second
                // attempt's exception.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                        startActivity(intent);
                    } catch (Exception ex) {
                        try {
                            Intent intent = new Intent();
                            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                            startActivity(intent);
                        } catch (Exception exx) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
