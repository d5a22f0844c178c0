/*
 * Lets the user set up spoken announcements: speech volume, a level of 100, 80, 50 or 30, a test
 * phrase, a voice-command switch and the treak switch, all kept in default shared preferences.
 * onCreate loads the stored values, applies the theme and restores the controls. onPause reads the
 * level radio group and writes everything back through saveSettings, which also derives the float
 * speech volume from the seek bar. Each resume and each test tap creates a fresh TextToSpeech
 * engine and shuts down the previous one, either to show the engine's language and name or to
 * speak the typed text. Banner and interstitial ads load only while the billing flag read by
 * isMusicPurchased is true.
 */
package blue.music.com.mag.btmusic.batt.speak;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import blue.music.com.mag.bluetoothstereo.R;

import java.util.Locale;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SettingSpeak extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener {
    
    /**
     * Null until onStart builds it with ads enabled; it is replaced on each start and after a
     * failed load.
     */
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private int theme = 0;
    /**
     * Cleared when the system TTS settings are opened and set again in onResume; onPause shows the
     * interstitial only while it is true.
     */
    private Boolean resumed = true;
    /**
     * Seek bar position, saved as volumSpeech; saveSettings divides it by 10 into speechVolume, so
     * 6 gives 0.6.
     */
    private int volumeLevel = 6;
    /**
     * Passed to the engine as KEY_PARAM_VOLUME; it is loaded from flvolumSpeech (default 1.0) and
     * recomputed on each save.
     */
    private float speechVolume;
    private String speakText;
    private String textToSpeak;
    private Boolean volumeCommandEnabled;
    private boolean treakEnabled = false;
    /**
     * Checks a radio button only when it is 100, 80, 50 or 30; any other stored value leaves the
     * group unchecked, and onPause then keeps it unchanged.
     */
    private int speakLevel = 100;
    /**
     * A single live engine: every replacement first shuts the old one down, and onDestroy shuts
     * down the last one.
     */
    private TextToSpeech tts;
    RadioGroup levelGroup;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings must be loaded before setTheme, and setTheme must run before setContentView so
        // the layout inflates with the chosen style; an unknown index keeps the manifest theme.
        loadSettings();
        
        switch (theme) {
            case 0:
                setTheme(R.style.AppThemeDark);
                break;
            case 1:
                setTheme(R.style.AppTheme);
                break;
            case 2:
                setTheme(R.style.AppThemeWhite);
                break;
            case 3:
                setTheme(R.style.AppThemeBleak);
                break;
            default:
                break;
        }
        
        
        setContentView(R.layout.setting_speak);
        
        levelGroup = findViewById(R.id.radioGroupSpeech);
        
        switch (speakLevel) {
            case 100:
                levelGroup.check(R.id.radioSpLevel100);
                break;
            case 80:
                levelGroup.check(R.id.radioSpLevel80);
                break;
            case 50:
                levelGroup.check(R.id.radioSpLevel50);
                break;
            case 30:
                levelGroup.check(R.id.radioSpLevel30);
            default:
                break;
        }
        
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_say_settingsp).setOnClickListener(this);
        findViewById(R.id.imageSpClose).setOnClickListener(this);
        findViewById(R.id.tts).setOnClickListener(this);
        ((EditText) findViewById(R.id.text_settingsp)).setText(speakText);
        findViewById(R.id.seekBar1).setOnTouchListener(this);
        
        Switch simpleSwitch = findViewById(R.id.switchVolice);
        
        // Set before the listener is attached, so restoring the saved state does not fire the
        // listener and launch voice command again.
        simpleSwitch.setChecked(volumeCommandEnabled);
        
        simpleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            
            // Turning the switch on enables the NoBTActivity alias and opens the system voice
            // command screen in a new task; where no activity handles it, the
            // ActivityNotFoundException is only logged. The flag reaches preferences later through
            // saveSettings.
            if (isChecked) {
                volumeCommandEnabled = true;
                setNoBtActivityEnabled(getApplicationContext(), true);
                try {
                    Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                volumeCommandEnabled = false;
                setNoBtActivityEnabled(getApplicationContext(), false);
            }
            
        });
        
        Switch switchTreak = findViewById(R.id.switchTreak);
        
        switchTreak.setChecked(treakEnabled);
        
        // Only the field changes here; it is written as speakTrek on the next save.
        switchTreak.setOnCheckedChangeListener((buttonView, isChecked) -> {
            
            treakEnabled = isChecked;
            
        });
        
        
        // The flag is true when the billing key is absent, so ads load unless it was stored as
        // false.
        if (isMusicPurchased()) {
            
            AdRequest adRequest = new AdRequest.Builder().build();
            
            // The loaded ad is kept for onPause to show; a failed load clears the field, so
            // nothing is shown.
            InterstitialAd.load(this, getString(R.string.interstitial_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.i("ContentValues", adError.getMessage());
                            interstitialAd = null;
                        }
                        
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            onInterstitialLoaded(ad);
                        }
                        
                        public void onInterstitialLoaded(InterstitialAd mInterstitialAd) {
                            interstitialAd = mInterstitialAd;
                        }
                    });
            
        }
        
    }
    
    /**
     * Width in dp is pixels divided by density, truncated: 1080 px at density 2.75 gives 392 dp.
     * That width sizes an adaptive banner for the current orientation.
     */
    private AdSize createBannerSize() {
        
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        
        return AdSize
                .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        
        
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tts: {
                try {
                    // Opens a store listing through a market URI; if no app handles it, the
                    // exception is only logged.
                    Intent installTTSIntent = new Intent(Intent.ACTION_VIEW);
                    installTTSIntent.setData(Uri.parse("market://details?id=com.google" +
                            ".android.tts"));
                    startActivity(installTTSIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case R.id.imageSpClose: {
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case R.id.btn_setting: {
                
                try {
                    // Marks the coming pause as a trip to system settings, so onPause does not
                    // show the interstitial then.
                    resumed = false;
                    Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case R.id.btn_say_settingsp: {
                
                String value = ((EditText) findViewById(R.id.text_settingsp)).getText()
                        .toString();
                
                // A busy marker that stays visible until the engine starts or finishes speaking,
                // fails to initialise, or construction throws.
                findViewById(R.id.markerBar).setVisibility(View.VISIBLE);
                textToSpeak = value;
                try {
                    
                    // A new engine is created per tap; it is shut down in onDone after the
                    // utterance finishes. The earlier instance is shut down before it is replaced.
                    if (tts != null) {
                        tts.shutdown();
                    }
                    tts = new TextToSpeech(getApplicationContext(), new TextToSpeech
                            .OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            
                            // Engine start-up is asynchronous, so speaking waits for this
                            // callback. The typed text, with " 50%" appended, is spoken at
                            // speechVolume and replaces anything queued; the language and engine
                            // labels are then refreshed in the same way as in onResume.
                            if (status == TextToSpeech.SUCCESS) {
                                
                                Bundle bundle = new Bundle();
                                
                                bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, speechVolume);
                                
                                tts.speak(textToSpeak + " 50%", TextToSpeech.QUEUE_FLUSH, bundle,
                                        TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                                
                                String loc;
                                
                                if (tts != null) {
                                    
                                    Locale locale = tts.getLanguage();
                                    
                                    if (locale != null) {
                                        loc = locale.getDisplayLanguage();
                                    } else {
                                        // A null language shows a single space instead of a
                                        // language name.
                                        loc = " ";
                                    }
                                } else {
                                    loc = "";
                                }
                                
                                String ttsName = getTtsEngineName();
                                
                                ((TextView) findViewById(R.id.textTTS3)).setText(loc);
                                ((TextView) findViewById(R.id.textTTS1)).setText(ttsName);
                                
                            }
                            
                            if (status == TextToSpeech.ERROR) {
                                findViewById(R.id.markerBar).setVisibility(View.GONE);
                            }
                            
                        }
                    });
                    
                    
                    // Listener and attributes are set right after construction and may run before
                    // onInit; utterance callbacks can arrive off the main thread, so the marker is
                    // hidden on the main thread, and the engine that spoke is the one shut down.
                    final TextToSpeech speaker = tts;
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        
                        @Override
                        public void onStart(String utteranceId) {
                            runOnUiThread(() -> findViewById(R.id.markerBar).setVisibility(View.GONE));
                            
                        }
                        
                        @Override
                        public void onDone(String utteranceId) {
                            runOnUiThread(() -> findViewById(R.id.markerBar).setVisibility(View.GONE));
                            speaker.stop();
                            speaker.shutdown();
                        }
                        
                        @Override
                        public void onError(String utteranceId) {
                            // Errors take the same path as completion, so the marker hides and the
                            // engine is released either way.
                            onDone(utteranceId);
                        }
                    });
                    
                    
                    AudioAttributes.Builder builder = new AudioAttributes.Builder();
                    builder.setUsage(AudioAttributes.USAGE_MEDIA);
                    builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                    
                    AudioAttributes att = builder.build();
                    
                    tts.setAudioAttributes(att);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    findViewById(R.id.markerBar).setVisibility(View.GONE);
                }
                
                // The typed text is saved even when speech setup failed, and onCreate loads it as
                // the field's text next time.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences
                        (SettingSpeak.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("textspeak", value);
                editor.apply();
                
                break;
            }
            default:
                break;
        }
    }
    
    private String getTtsEngineName() {
        
        try {
            // Reads the package of the default engine. Null gives "unknown", a package that is not
            // installed gives "(unknown)", and any other failure gives a single space; otherwise
            // the result is the app label from the package manager.
            String defaultTtsName =
                    Settings.Secure
                            .getString(getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH);
            
            if (defaultTtsName == null) {
                return "unknown";
            } else {
                PackageManager pm = getPackageManager();
                ApplicationInfo info = null;
                try {
                    info = pm.getApplicationInfo(defaultTtsName, 0);
                } catch (PackageManager.NameNotFoundException e) {/* ignore */}
                return (String) (info != null ? pm.getApplicationLabel(info) : "(unknown)");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return " ";
        }
        
    }
    
    
    @Override
    protected void onDestroy() {
        
        try {
            // bannerAd is null when ads were off; the resulting exception is caught, so the engine
            // below is still shut down.
            bannerAd.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tts != null) {
            tts.shutdown();
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        
        int level;
        
        // Reads the checked button; when none is checked, the id matches no case and the previous
        // level stays.
        switch (levelGroup.getCheckedRadioButtonId()) {
            case R.id.radioSpLevel100:
                level = 100;
                break;
            case R.id.radioSpLevel80:
                level = 80;
                break;
            case R.id.radioSpLevel50:
                level = 50;
                break;
            case R.id.radioSpLevel30:
                level = 30;
                break;
            default:
                level = speakLevel;
                break;
        }
        
        speakLevel = level;
        
        // Writes every field, including the level just read, each time the screen pauses.
        saveSettings(this);
        super.onPause();
        
        try {
            // Skipped when the pause came from opening TTS settings, and also when no interstitial
            // has loaded.
            if (resumed){
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onResume() {
        // Invalidate the menu so that the onPrepareOptionsMenu(Menu menu) is called again
        super.onResume();
        invalidateOptionsMenu();
        // Re-arms the interstitial after a return from TTS settings or any other pause.
        resumed = true;
        
        try {
            
            // The engine of an earlier resume or tap is shut down before it is replaced.
            if (tts != null) {
                tts.shutdown();
            }
            // This engine is created only to learn its language and the default engine's name once
            // it has started; nothing is spoken here.
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    
                    if (status == TextToSpeech.SUCCESS) {
                        String loc;
                        
                        if (tts != null) {
                            
                            Locale locale = tts.getLanguage();
                            
                            if (locale != null) {
                                loc = locale.getDisplayLanguage();
                            } else {
                                loc = " ";
                            }
                        } else {
                            loc = "";
                        }
                        
                        String ttsName = getTtsEngineName();
                        
                        ((TextView) findViewById(R.id.textTTS3)).setText(loc);
                        ((TextView) findViewById(R.id.textTTS1)).setText(ttsName);
                        
                    }
                    // On failure, the labels show the error, and switchspeak is stored as false in
                    // default preferences.
                    if (status == TextToSpeech.ERROR) {
                        
                        ((TextView) findViewById(R.id.textTTS3)).setText("not support");
                        ((TextView) findViewById(R.id.textTTS1)).setText("Error");
                        
                        SharedPreferences sharedPref = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("switchspeak", false);
                        editor.apply();
                        
                    }
                    
                }
            });
            
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            // This engine uses notification usage, while the test tap's engine uses media usage.
            builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
            builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
            
            AudioAttributes att = builder.build();
            tts.setAudioAttributes(att);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        ((SeekBar) findViewById(R.id.seekBar1)).setProgress(volumeLevel);
        
        if (isMusicPurchased()) {
            
            // The banner of an earlier start is destroyed and taken out before a new one is added.
            if (bannerAd != null) {
                ((FrameLayout) findViewById(R.id.speakadView)).removeView(bannerAd);
                bannerAd.destroy();
            }
            // Built with the activity context and the adaptive size from createBannerSize.
            bannerAd = new AdView(this);
            AdSize adSize = createBannerSize();
            bannerAd.setAdSize(adSize);
            bannerAd.setAdUnitId(getString(R.string.banner_id));
            ((FrameLayout) findViewById(R.id.speakadView))
                    .addView(bannerAd);
            AdRequest adRequest = new AdRequest.Builder().build();
            
            // Start loading the ad
            bannerAd.loadAd(adRequest);
            
            // Set ad listener
            AdListener listener = new AdListener() {
                
                @Override
                public void onAdLoaded() {
                    // On success the banner is made visible; the null check covers the field being
                    // cleared.
                    if (bannerAd != null) {
                        bannerAd.setVisibility(View.VISIBLE);
                    }
                }
                
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    
                    super.onAdFailedToLoad(adError);
                    try {
                        
                        // Retries once with a fixed-size banner built on the application context.
                        // The new view gets no listener, so a second failure is not retried during
                        // this start.
                        final FrameLayout adContainer = findViewById(R.id.speakadView);
                        adContainer.removeView(bannerAd);
                        bannerAd = new AdView(getApplication());
                        bannerAd.setAdSize(AdSize.BANNER);
                        bannerAd.setAdUnitId(getString(R.string.banner_id));
                        adContainer.addView(bannerAd);
                        
                        AdRequest fallbackRequest = new AdRequest.Builder().build();

                        bannerAd.loadAd(fallbackRequest);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onAdClosed() {
                }
                
                @Override
                public void onAdOpened() {
                }
            };
            
            bannerAd.setAdListener(listener);
            
        }
        
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Saves on down, move and release, after the SeekBar has handled the touch, so the value
        // saved is the one the bar shows.
        if (v.getId() == R.id.seekBar1 && (event.getAction() == MotionEvent.ACTION_MOVE |
                event
                        .getAction() == MotionEvent.ACTION_DOWN | event.getAction() == MotionEvent.ACTION_UP)) {
            
            // The event is forwarded to the bar by hand. Returning true keeps the view from
            // handling the event again; other actions, such as ACTION_CANCEL, return false and get
            // the bar's normal handling.
            SeekBar sb = findViewById(R.id.seekBar1);
            sb.onTouchEvent(event);
            volumeLevel = sb.getProgress();
            saveSettings(getApplicationContext());
            return true;
        }
        
        return false;
    }
    
    private void loadSettings() {
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences
                (getApplicationContext());
        
        // Defaults: theme 0, volume 10 with float volume 1.0, the phrase from the string resource,
        // both switches off, and level 100.
        theme = sharedPref.getInt("mytheme", 0);
        
        speechVolume = sharedPref.getFloat("flvolumSpeech", 1.0f);
        
        volumeLevel = sharedPref.getInt("volumSpeech", 10);
        
        speakText = sharedPref.getString("textspeak", getString(R.string.speakset1));
        
        volumeCommandEnabled = sharedPref.getBoolean("switchVolCom", false);
        treakEnabled = sharedPref.getBoolean("speakTrek", false);
        speakLevel = sharedPref.getInt("speakLevel", 100);
    }
    
    protected void saveSettings(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        
        editor.putInt("volumSpeech", volumeLevel);
        // Derives the engine volume from the bar: 10 gives 1.0 and 3 gives 0.3. The field is
        // updated too, so the next test tap uses it without reloading.
        speechVolume = volumeLevel / 10.0f;
        editor.putFloat("flvolumSpeech", speechVolume);
        editor.putBoolean("switchVolCom", volumeCommandEnabled);
        editor.putBoolean("speakTrek", treakEnabled);
        editor.putInt("speakLevel", speakLevel);
        editor.apply();
    }
    
    private SharedPreferences getBillingPrefs() {
        return getApplicationContext().getSharedPreferences("BluetoothBilling",
                Context.MODE_PRIVATE);
    }
    
    /**
     * Reads purchasemusic from the BluetoothBilling file; an absent key counts as true.
     */
    private boolean isMusicPurchased() {
        SharedPreferences billingPreferences = getBillingPrefs();
        return billingPreferences.getBoolean("purchasemusic", true);
    }
    
    /**
     * Enables or disables the NoBTActivity alias by class name without killing the app; failures
     * are only logged, and the component keeps its previous state.
     */
    private void setNoBtActivityEnabled(Context context, boolean enabled) {
        try {
            ComponentName aliasActivity = new ComponentName(context,
                    "blue.music.com.mag.btmusic.tws.NoBTActivity");
            
            if (enabled) {
                try {
                    
                    getPackageManager().setComponentEnabledSetting(aliasActivity,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            } else {
                try {
                    getPackageManager().setComponentEnabledSetting(aliasActivity,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
}
