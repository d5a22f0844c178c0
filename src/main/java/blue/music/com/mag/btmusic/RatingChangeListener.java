/*
 * Reacts to the settings rating bar. A rating of 3 or less opens an email chooser with the rating
 * in the subject, and a higher one calls the fragment's rateApp(). Either way the value is saved
 * and kept in the static SettingsFragment.rating.
 */
package blue.music.com.mag.btmusic;

import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

import blue.music.com.mag.bluetoothstereo.R;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

    final SettingsFragment settingsFragment;

    RatingChangeListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating,
                                boolean fromUser) {
        // Returns early when the rating equals the stored one, so an unchanged value opens nothing
        // and saves nothing.
        if (rating == SettingsFragment.rating) return;
        if (rating <= 3) {

            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                        .fromParts("mailto",
                                "feedback@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        "\"Bluetooth AudioWidget Free\" rating "
                                + String.valueOf(rating) + ""
                                + "\uD83C\uDF1F");

                // The chooser is started from the fragment, and this flag puts the mail activity
                // in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_TEXT,
                        settingsFragment.getString(R.string.sendrating));
                settingsFragment.startActivity(Intent.createChooser(intent,
                        "Send email..."));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            settingsFragment.rateApp();
        }
        // save to preferences
        settingsFragment.saveRating(settingsFragment.getActivity(), rating);
        // Updating the static field after saving makes a repeat of the same rating a no-op.
        SettingsFragment.rating = rating;
    }

}
