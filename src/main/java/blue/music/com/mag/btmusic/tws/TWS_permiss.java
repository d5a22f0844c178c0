/*
 * Shows a setup screen that checks location permission, whether location services are on and, on
 * Android Q and later, overlay permission. Each check's result drives a panel's visibility and a
 * combined ready flag, and the buttons open the matching permission dialog or system settings
 * page. Because the checks run in onPostResume, they are repeated whenever the user comes back
 * from one of those screens. The outcome is stored in default shared preferences as two booleans:
 * the first is always true, and the second is true only when every check passes.
 */
package blue.music.com.mag.btmusic.tws;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import blue.music.com.mag.bluetoothstereo.R;
import blue.music.com.mag.btmusic.App;

public class TWS_permiss extends AppCompatActivity implements View.OnClickListener {

    /**
     * Views are looked up and listeners set again on each resume; setting the same listener twice
     * just replaces it, so repeating this is harmless.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        final Button permis = findViewById(R.id.permisBtn);
        permis.setOnClickListener(this);

        final LinearLayout layPermis =  findViewById(R.id.layPermis);

        final Button locationButton = findViewById(R.id.locatBtn);
        locationButton.setOnClickListener(this);

        final LinearLayout layLocal =  findViewById(R.id.layLocal);

        // permissionGranted becomes true only when coarse location is already granted, and then
        // its panel is hidden.
        boolean permissionGranted =false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            layPermis.setVisibility(View.VISIBLE);
        }else {layPermis.setVisibility(View.GONE); permissionGranted = true;}

        // Likewise, locationReady is true only when location is usable, so every flag feeding the
        // final check means "ready".
        boolean locationReady=false;
        if (!isLocationEnabled()) {
            layLocal.setVisibility(View.VISIBLE);

        }else {layLocal.setVisibility(View.GONE); locationReady = true;}

        LinearLayout clearPlay = findViewById(R.id.layClearP);
        clearPlay.setVisibility(View.VISIBLE);

        // Starts as true so that below Android Q, where no overlay check is made, the missing
        // check cannot hold back the ready flag.
        boolean window=true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            final LinearLayout laywindows = findViewById(R.id.laywindows);
            laywindows.setVisibility(View.VISIBLE);

            // The overlay panel stays visible whatever this returns; the result only feeds the
            // combined ready check below.
            window = Settings.canDrawOverlays(this);
            laywindows.setVisibility(View.VISIBLE);
            final Button turnvin = findViewById(R.id.turnvin);

            turnvin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package URI points the overlay settings at this app's own entry instead
                    // of the full list of apps.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).setData(Uri.parse("package:" + App.getInstance().getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            });
        }
        Button offperm = findViewById(R.id.offperm);
        offperm.setBackgroundTintList(ColorStateList.valueOf(0xff4db6ac));
        offperm.setText(R.string.permis11);

        offperm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All three flags must be true. For example, with permission granted and overlays allowed
        // but location off, this is true & false & true, so (true, false) is saved.
        if(permissionGranted & locationReady & window) {
            saveStartFlags(this, true, true);
        }else saveStartFlags(this, true, false);


        final Button clearPerm = findViewById(R.id.clearPerm);
        clearPerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
    }

    /**
     * Combines two tests: the master location switch, read from LocationManager on Android P and
     * later or from Settings.Secure.LOCATION_MODE before that, and at least one of the network or
     * GPS providers being on. If reading the mode throws, the switch counts as off and the result
     * is false.
     */
    private boolean isLocationEnabled() {
        boolean isAvailable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            isAvailable = (lm != null) && lm.isLocationEnabled();
        } else {
            try {
                int mode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
                isAvailable = (mode != Settings.Secure.LOCATION_MODE_OFF);
        }catch(Throwable th){}
        }
        // This provider test runs on every API level, even after the master switch has been
        // checked.
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        boolean isAvailableNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isAvailableGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Location counts as usable when the network provider or GPS is on
        return isAvailable & (isAvailableNetwork | isAvailableGPS);
    }

    /**
     * commit() writes synchronously before returning. Any exception is swallowed, so a failed
     * write leaves the earlier stored values in place.
     */
    private void saveStartFlags(Context context, boolean first, boolean tws) {
        try {
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putBoolean("ferststart", first);
            ed.putBoolean("twsststart", tws);
            ed.commit();
        } catch (Exception e) {

        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // The permission result is not handled here; instead, onPostResume re-checks coarse
        // location when the activity resumes after the system permission dialog closes.
        switch (v.getId()) {
            case R.id.permisBtn:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                                    1);

                }
                break;
        }
        // This is checked separately from the switch, so it runs for any clicked view whose id
        // matches the location button.
        if (v.getId() == R.id.locatBtn) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here because onPostResume looks up its views by id and would get
        // null without it.
        setContentView(R.layout.tws_permiss);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
