/*
 * A Runnable holding a BluetoothReceiver and a MediaPlayer; when run, it starts the player and
 * then requests garbage collection.
 */
package blue.music.com.mag.btmusic;

import android.media.MediaPlayer;

class ScoPlaybackStarter implements Runnable {
    final BluetoothReceiver receiver;
    final MediaPlayer player;

    ScoPlaybackStarter(BluetoothReceiver receiver, MediaPlayer player) {
        this.receiver = receiver;
        this.player = player;
    }

    @Override
    public void run() {
        player.start();
        System.gc();
    }
}
