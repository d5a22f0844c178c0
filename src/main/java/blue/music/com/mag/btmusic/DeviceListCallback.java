/*
 * Handles the refresh message sent by BluetoothDeviceListFragment.refreshDevices. It turns the
 * static devices array into DeviceItem rows and installs a new vertical LinearLayoutManager and
 * DeviceBroadcaster adapter on the fragment's RecyclerView. Messages whose arg1 is not 10 are left
 * alone.
 */
package blue.music.com.mag.btmusic;

import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import blue.music.com.mag.btmusic.ui.DeviceBroadcaster;
import blue.music.com.mag.btmusic.ui.DeviceItem;

class DeviceListCallback implements Handler.Callback {
    final BluetoothDeviceListFragment fragment;

    DeviceListCallback(BluetoothDeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each handled message replaces both the layout manager and the adapter instead of
        // updating the existing ones.
        if (msg.arg1 == 10)
            try {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(fragment.getActivity());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                fragment.recyclerView.setLayoutManager(mLayoutManager);
                ArrayList<DeviceItem> listBroadcasters = new ArrayList<>();
                // When the array is null, this returns true after the layout manager is already
                // set, leaving the adapter unchanged. Otherwise false is returned, and exceptions
                // are printed and swallowed.
                if (BluetoothDeviceListFragment.devices == null) return true;
                for (int i = 0, length = BluetoothDeviceListFragment.devices.length; i < length; i++) {
                    // Each row's id is the entry's index as text; for example, index 3 becomes
                    // "3".
                    listBroadcasters.add(new DeviceItem(String.valueOf(BluetoothDeviceListFragment.devices[i].index),
                            BluetoothDeviceListFragment.devices[i].name,
                            BluetoothDeviceListFragment.devices[i].description,
                            BluetoothDeviceListFragment.devices[i].iconId,
                            BluetoothDeviceListFragment.devices[i].address,
                            BluetoothDeviceListFragment.devices[i].profileType));
                }
                DeviceBroadcaster adapter = new DeviceBroadcaster(fragment.getActivity(), listBroadcasters);
                fragment.recyclerView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return false;
    }
}
