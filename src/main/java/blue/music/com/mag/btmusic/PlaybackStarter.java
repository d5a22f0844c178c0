/*
 * A Runnable posted by ScoStateReceiver that starts the given player and then asks the runtime to
 * collect garbage.
 */
package blue.music.com.mag.btmusic;

import android.media.MediaPlayer;

class PlaybackStarter implements Runnable {
    final ScoStateReceiver owner;
    final MediaPlayer player;

    PlaybackStarter(ScoStateReceiver owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public void run() {
        player.start();
        System.gc();
    }
}
