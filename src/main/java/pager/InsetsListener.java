/*
 * Window-insets listener for a ViewPager. It passes incoming insets through ViewCompat.b and
 * returns that result as is when e() is true. Otherwise it keeps, per side, the smallest value
 * over the result and each child's result from ViewCompat.a, then returns applied.a with those
 * four values.
 */
package pager;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

class InsetsListener implements OnApplyWindowInsetsListener {

    final ViewPager pager;
    /**
     * Reused on every call instead of allocating a new rectangle.
     */
    private final Rect tempRect = new Rect();

    InsetsListener(ViewPager viewPager) {
        pager = viewPager;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        WindowInsetsCompat applied = ViewCompat.b(view, insets);
        if (applied.e()) {
            return applied;
        }
        Rect rect = tempRect;
        rect.left = applied.b();
        rect.top = applied.d();
        rect.right = applied.c();
        rect.bottom = applied.a();
        int childCount = pager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            WindowInsetsCompat childInsets = ViewCompat.a(pager.getChildAt(i), applied);
            // Each side keeps the minimum over the pager's value and every child's value; for
            // example, left values 24, 0 and 24 give 0.
            rect.left = Math.min(childInsets.b(), rect.left);
            rect.top = Math.min(childInsets.d(), rect.top);
            rect.right = Math.min(childInsets.c(), rect.right);
            rect.bottom = Math.min(childInsets.a(), rect.bottom);
        }
        return applied.a(rect.left, rect.top, rect.right, rect.bottom);
    }
}
