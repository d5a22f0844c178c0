/*
 * Callbacks that report one battery query: progress steps, the level read, and the end as success
 * or as failure with a numeric code.
 */
package blue.music.com.mag.btmusic.batt.service;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

public interface  BatteryListener {
    void onSuccess(BtDeviceState device);

    void onFailure(BtDeviceState device, int errorCode);

    void onLevelChanged(BtDeviceState device, int level);

    void onProgressChanged(BtDeviceState device, int progress);
}
