/*
 * Re-runs onResume on the settings fragment of the parent listener's activity, refreshing its
 * shown settings.
 */
package blue.music.com.mag.btmusic;

class ParentRefreshTask
        implements Runnable
{
    ParentRefreshTask(ToggleListener parent)
    {
        this.parent = parent;
    }

    public void run() {
        parent.activity.settingsFragment.onResume();
    }

    final ToggleListener parent;
}
