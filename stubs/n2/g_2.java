// Stand-in for the ad SDK: no ad network is reached here, every load fails and nothing is shown.
package n2;

/**
 * An ad request, made by its builder.
 */
public class g_2 {

    public static class a_2 {
        public g_2 g() {
            return new g_2();
        }
    }
}
