/*
 * Dialog click listener that takes no action when clicked and leaves any dismissal to the dialog
 * itself.
 */
package blue.music.com.mag.btmusic;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelClickListener(MainActivity activity) {
        this.activity = activity;

    }


    public void onClick(DialogInterface dialog, int which) {
    }
}
