// Stand-in for the ad SDK: no ad network is reached here, every load fails and nothing is shown.
package n2;

/**
 * A load error with its message.
 */
public class m_2 {

    private final String message;

    public m_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
