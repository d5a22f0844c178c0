package blue.music.com.mag.btmusic.ui;

/**
 * One bonded device as the device list fragment reads it.
 */
public class BluetoothDeviceInfo {
    public int index;
    public String name;
    public String description;
    public int iconId;
    public String address;
    public String bondState;
    /**
     * In the tests, 0 is none, 1 headset without A2DP, 2 A2DP with hands-free, 3 A2DP only.
     */
    public int profileType;
}
