/*
 * Runnable that asks the JVM for a garbage collection when run, but only while
 * BluetoothMusic.forceUpdate is true.
 */
package blue.music.com.mag.btmusic;

class GcRunnable implements Runnable {

    final BatteryInfoReceiver outer;

    GcRunnable(BatteryInfoReceiver outer) {
        this.outer=outer;
    }

    @Override
    public void run() {
    if(BluetoothMusic.forceUpdate)
        System.gc();
}
}
