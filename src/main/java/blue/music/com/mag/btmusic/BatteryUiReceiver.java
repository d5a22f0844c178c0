package blue.music.com.mag.btmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import blue.music.com.mag.bluetoothstereo.R;

/**
 * Mirrors battery broadcasts into the fragment's battery button, progress bar and icon.
 */
class BatteryUiReceiver extends BroadcastReceiver {
    final BluetoothFragment host;

    BatteryUiReceiver(BluetoothFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context localContext, Intent localIntent) {
        int serviceMessage = localIntent.getIntExtra("btMessage", 0);
        if (serviceMessage == 7576) {
            // Here a missing "level" reads as 0, unlike the notification receiver, which uses 100.
            host.battLevel = localIntent.getIntExtra("level", 0);
            try {
                host.battButton.setVisibility(View.VISIBLE);
                host.mainProgress.setVisibility(View.GONE);
                host.battProgress.setVisibility(View.GONE);
                host.battButton.setText(String.valueOf(host.battLevel) + "%");
                if (host.rootView != null) {
                    ImageView imgBatteryControl = (ImageView) host.rootView.findViewById(R.id.imageBattbt);
                    imgBatteryControl.setImageResource(BluetoothFragment.batteryIcon(host.battLevel));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (serviceMessage == 7577) {
            host.batteryLevelSpare = localIntent.getIntExtra("progress", 0);
            try {
                // -1 means the reading failed; text "???" and the icon for level 110 are shown.
                if (host.batteryLevelSpare == -1) {
                    host.battButton.setVisibility(View.VISIBLE);
                    host.mainProgress.setVisibility(View.GONE);
                    host.battProgress.setVisibility(View.GONE);
                    host.battButton.setText("???");
                    if (host.rootView != null) {
                        ImageView imgBatteryControl = (ImageView) host.rootView.findViewById(R.id.imageBattbt);
                        imgBatteryControl.setImageResource(BluetoothFragment.batteryIcon(110));
                    }
                } else {
                    host.battButton.setVisibility(View.GONE);
                    host.mainProgress.setVisibility(View.GONE);
                    host.battProgress.setVisibility(View.VISIBLE);
                    host.battProgress.setProgress(host.batteryLevelSpare);
                    // rootView is not null-checked on this path; a failure is caught and printed.
                    TextView tv = (TextView) host.rootView.findViewById(R.id.textViewBattery);

                    // Status text changes only at the exact values 20, 25, 70 and 90; other values
                    // keep the previous text.
                    switch (host.batteryLevelSpare) {
                        case 20:
                            tv.setText(R.string.bat1);
                            break;
                        case 25:
                            tv.setText(R.string.bat2);
                            break;
                        case 70:
                            tv.setText(R.string.bat3);
                            break;
                        case 90:
                            tv.setText(R.string.bat5);
                            break;
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }
}
