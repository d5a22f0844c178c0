// Stand-in for the ad SDK: no ad network is reached here, every load fails and nothing is shown.
package n2;

/**
 * The banner's listener: loaded, failed, and two other events, all doing nothing here.
 */
public class d_2 {

    public void q() {
    }

    public void k(m_2 error) {
    }

    public void i() {
    }

    public void t() {
    }
}
