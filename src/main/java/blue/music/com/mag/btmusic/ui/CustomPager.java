package blue.music.com.mag.btmusic.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager over the three tabs.
 */
public class CustomPager extends ViewPager {

    /**
     * The layout XML needs this two-argument constructor to inflate the pager.
     */
    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
