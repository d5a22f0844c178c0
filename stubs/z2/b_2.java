// Stand-in for the ad SDK: no ad network is reached here, every load fails and nothing is shown.
package z2;

import n2.m_2;

/**
 * The interstitial's load callback: failed or loaded.
 */
public class b_2 {

    public void a(m_2 error) {
    }

    public void b(Object ad) {
    }
}
