/*
 * Reacts to SCO audio state broadcasts. Once SCO audio connects, it clears
 * BluetoothMusic.notificationsEnabled and, if soundEnabled is set, plays the bundled plucky sound
 * 1500 ms later through PlaybackStarter.
 */
package blue.music.com.mag.btmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import blue.music.com.mag.bluetoothstereo.R;

class ScoStateReceiver extends BroadcastReceiver {
    final BluetoothMusic music;

    ScoStateReceiver(BluetoothMusic music) {
        this.music = music;
    }

    @Override
    public void onReceive(Context context, Intent localIntent) {
        // A missing extra reads as -1, which is not SCO_AUDIO_STATE_CONNECTED, so such intents
        // change nothing.
        int scoState = localIntent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
        if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            BluetoothMusic.notificationsEnabled = false;
            if (BluetoothMusic.soundEnabled) {
                try {
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.plucky);
                    // The handler is bound to the looper of the thread running onReceive. Failures
                    // here are ignored, leaving only the cleared flag.
                    Handler handler = new Handler();
                    Runnable player = new PlaybackStarter(this, mediaPlayer);
                    handler.postDelayed(player, 1500);
                } catch (Exception e) {
                }
            }
        }
    }
}
