/*
 * Handles the confirm click of a dialog with six radio options. The index of the checked option, 0
 * to 5, is saved through saveBattTime(). Then the dialog closes, the alarm is rescheduled and the
 * settings fragment is refreshed.
 */
package blue.music.com.mag.btmusic;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import blue.music.com.mag.btmusic.alarm.AlarmScheduler;

class ThemeOptionListener implements View.OnClickListener {
    final SettingsFragment settingsFragment;
    final RadioButton option0;
    final RadioButton option1;
    final RadioButton option2;
    final RadioButton option3;
    final RadioButton option4;
    final RadioButton option5;
    final AlertDialog dialog;

    ThemeOptionListener(SettingsFragment settingsFragment, RadioButton option0, RadioButton option1, RadioButton option2, RadioButton option3, RadioButton option4, RadioButton option5, AlertDialog dialog) {
        this.settingsFragment = settingsFragment;
        this.option0 = option0;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Each option is tested on its own, not with else-if. If several were checked, each would
        // be saved in turn and the highest index would be written last. If none is checked,
        // nothing is saved but the alarm is still rescheduled.
        if (option0.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 0);
        if (option1.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 1);
        if (option2.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 2);
        if (option3.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 3);
        if (option4.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 4);
        if (option5.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 5);
        dialog.dismiss();
//reschedule the alarm

        new AlarmScheduler(settingsFragment.getActivity()).rescheduleAlarm();

        // Calls the fragment's onResume() directly, outside the lifecycle, to refresh it after the
        // change.
        settingsFragment.onResume();
    }
}
