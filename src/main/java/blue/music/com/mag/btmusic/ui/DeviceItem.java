/*
 * An immutable holder for one device-list row: all six values are set once in the constructor.
 * DeviceBroadcaster shows the icon, name, description and address of each row.
 */
package blue.music.com.mag.btmusic.ui;

/**
 * One row of the device list.
 */
public class DeviceItem {
    final String index;
    final String name;
    final String description;
    final int iconId;
    final String address;
    final int profileType;

    public DeviceItem(String index, String name, String description, int iconId, String address, int profileType) {
        this.index = index;
        this.name = name;
        this.description = description;
        this.iconId = iconId;
        this.address = address;
        this.profileType = profileType;
    }
}
