/*
 * Runnable that sets the pager's scroll state to 0 and then calls its e method, in that order.
 */
package pager;

class ScrollReset implements Runnable {

    final ViewPager pager;

    ScrollReset(ViewPager viewPager) {
        pager = viewPager;
    }

    @Override
    public void run() {
        pager.setScrollState(0);
        pager.e();
    }
}
