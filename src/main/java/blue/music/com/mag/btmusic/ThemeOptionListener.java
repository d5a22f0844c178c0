package blue.music.com.mag.btmusic;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import blue.music.com.mag.btmusic.alarm.AlarmScheduler;

class ThemeOptionListener implements View.OnClickListener {
    final SettingsFragment settingsFragment;
    final RadioButton Option0;
    final RadioButton Option1;
    final RadioButton Option2;
    final RadioButton Option3;
    final RadioButton Option4;
    final RadioButton Option5;
    final AlertDialog dialog;

    ThemeOptionListener(SettingsFragment settingsFragment, RadioButton option0, RadioButton option1, RadioButton option2, RadioButton option3, RadioButton option4, RadioButton option5, AlertDialog dialog) {
        this.settingsFragment = settingsFragment;
        Option0 = option0;
        Option1 = option1;
        Option2 = option2;
        Option3 = option3;
        Option4 = option4;
        Option5 = option5;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The checks run in order, so if more than one option were checked, the highest index
        // would be the one saved last.
        if (Option0.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 0);
        if (Option1.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 1);
        if (Option2.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 2);
        if (Option3.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 3);
        if (Option4.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 4);
        if (Option5.isChecked())
            settingsFragment.saveBattTime(settingsFragment.getActivity(), 5);
        dialog.dismiss();
//reschedule the alarm

        new AlarmScheduler(settingsFragment.getActivity()).rescheduleAlarm();

        // Calls the fragment's resume method again to refresh its views with the new setting.
        settingsFragment.onResume();
    }
}
