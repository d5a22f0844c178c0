package blue.music.com.mag.btmusic.batt.service;

import blue.music.com.mag.btmusic.MainActivity;

class ConnectTimeout implements Runnable {
    final HeadsetConnection owner;

    ConnectTimeout(HeadsetConnection connection) {
        this.owner = connection;
    }

    @Override
    public void run() {
        // Acts only while the exchange started by handleResponse is still open; a completed
        // battery report clears themeChanged first, so this timer then does nothing.
        if (MainActivity.themeChanged) {
            owner.looper = null;
            owner.sendCommand("OK");
            MainActivity.themeChanged = false;
            owner.disconnect(0);
        }
    }
}
