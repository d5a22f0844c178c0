/*
 * Main-thread task, posted after an AT+VGM line, that disconnects with code 0 only if no later
 * line cleared vgmPending.
 */
package blue.music.com.mag.btmusic.batt.service;

class DelayedHangup implements Runnable {
    final HeadsetConnection.CommandReader reader;

    DelayedHangup(HeadsetConnection.CommandReader commandReader) {
        this.reader = commandReader;
    }

    @Override
    public void run() {
        if (HeadsetConnection.vgmPending) {
            this.reader.owner.disconnect(0);
        }
    }
}
