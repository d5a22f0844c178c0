/*
 * Reflects battery broadcasts in the host fragment's own views, switching between a percent button
 * and a progress bar. It reads the same "btMessage" codes as the notification receiver. It writes
 * the value into the fragment's levelBT or levelBtBar field, then into batteryButton,
 * main_progress, battery_progress and the battery image. Any exception during the view updates is
 * printed and swallowed, so a failed lookup leaves the rest of that update undone.
 */
package blue.music.com.mag.btmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import blue.music.com.mag.bluetoothstereo.R;

class BatteryUiReceiver extends BroadcastReceiver {
    final BluetoothFragment host;

    BatteryUiReceiver(BluetoothFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context localContext, Intent localIntent) {
        int serviceMessage = localIntent.getIntExtra("btMessage", 0);
        if (serviceMessage == 7576) {
            // Defaults to 0 here when "level" is missing. The picture comes from
            // BluetoothFragment.batteryPic for that level.
            host.levelBT = localIntent.getIntExtra("level", 0);
            try {
                host.batteryButton.setVisibility(View.VISIBLE);
                host.main_progress.setVisibility(View.GONE);
                host.battery_progress.setVisibility(View.GONE);
                host.batteryButton.setText(String.valueOf(host.levelBT) + "%");
                // _rootView is checked only before the image lookup, so the button text is still
                // updated when the root view is absent.
                if (host._rootView != null) {
                    ImageView imgBatteryControl = host._rootView.findViewById(R.id.imageBattbt);
                    imgBatteryControl.setImageResource(BluetoothFragment.batteryPic(host.levelBT));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (serviceMessage == 7577) {
            // Unlike the notification receiver, a missing "progress" defaults to 0 here and
            // therefore takes the progress-bar branch.
            host.levelBtBar = localIntent.getIntExtra("progress", 0);
            try {
                // -1 marks an unknown reading: the button shows "???" and the image uses
                // batteryPic(110).
                if (host.levelBtBar == -1) {
                    host.batteryButton.setVisibility(View.VISIBLE);
                    host.main_progress.setVisibility(View.GONE);
                    host.battery_progress.setVisibility(View.GONE);
                    host.batteryButton.setText("???");
                    if (host._rootView != null) {
                        ImageView imgBatteryControl = host._rootView.findViewById(R.id.imageBattbt);
                        imgBatteryControl.setImageResource(BluetoothFragment.batteryPic(110));
                    }
                } else {
                    host.batteryButton.setVisibility(View.GONE);
                    host.main_progress.setVisibility(View.GONE);
                    host.battery_progress.setVisibility(View.VISIBLE);
                    host.battery_progress.setProgress(host.levelBtBar);
                    TextView tv = host._rootView.findViewById(R.id.textViewBattery);

                    // Only the exact values 20, 25, 70 and 90 change the caption. Any other
                    // progress, for example 50, leaves the previous text in place.
                    switch (host.levelBtBar) {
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
