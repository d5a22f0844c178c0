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
        // battery report clears exchangeOpen first, so this timer then does nothing.
        if (MainActivity.exchangeOpen) {
            owner.looper = null;
            owner.sendCommand("OK");
            MainActivity.exchangeOpen = false;
            owner.disconnect(0);
        }
    }
}
