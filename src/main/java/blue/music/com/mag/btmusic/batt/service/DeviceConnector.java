/*
 * Starts or stops a battery query for one device state.
 */
package blue.music.com.mag.btmusic.batt.service;

import blue.music.com.mag.btmusic.battery.model.BtDeviceState;

public interface DeviceConnector {
    void connect(BtDeviceState device);

    void disconnect(BtDeviceState device);
}
