/*
 * Runnable that ends the whole process with exit status 0.
 */
package blue.music.com.mag.btmusic;

final class ExitTask implements Runnable {

    @Override
    public void run() {

        System.exit(0);

    }
}
