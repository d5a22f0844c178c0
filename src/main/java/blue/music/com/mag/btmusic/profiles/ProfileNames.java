/*
 * Maps numeric profile codes to display names and keeps static sets of integer ids grouped by
 * profile. profileName is a plain switch: codes 1 to 24 each give a fixed name, -1 gives null, and
 * every other value gives the text "Wrong Profile Name". The -1 case matches the no-match result
 * of ServiceUuids.profileCodeOf, so a failed lookup becomes null here rather than the error text.
 */
package blue.music.com.mag.btmusic.profiles;

import java.util.Arrays;
import java.util.HashSet;

public class ProfileNames {


    /**
     * The id sets are public static HashSets of boxed Integers, built once at class load. contains
     * compares by Integer equality, so hfpIds.contains(113) is true and hfpIds.contains(114) is
     * false.
     */
    public static HashSet<Integer> hfpIds = new HashSet<>( Arrays.asList( 112, 113, 115 ) );
    public static HashSet<Integer> a2dpIds = new HashSet<>( Arrays.asList( 114, 116 ) );
    public static HashSet<Integer> videoIds = new HashSet<>( Arrays.asList( 128, 129, 130, 131 ) );
    public static HashSet<Integer> panIds = new HashSet<>( Arrays.asList( 126, 126, 134, 135, 136, 137 ) );

    public static HashSet<Integer> avrcpIds = new HashSet<>( Arrays.asList( 105 ) );
    public static HashSet<Integer> objectPushIds = new HashSet<>( Arrays.asList( 108 ) );
    public static HashSet<Integer> sapIds = new HashSet<>( Arrays.asList( 132, 133 ) );
    public static HashSet<Integer> dunIds = new HashSet<>( Arrays.asList( 110, 120 ) );
    public static HashSet<Integer> hidIds = new HashSet<>( Arrays.asList( 164, 165, 166 ) );
    public static HashSet<Integer> fileIds = new HashSet<>( Arrays.asList( 107 ) );
    public static HashSet<Integer> syncIds = new HashSet<>( Arrays.asList( 150, 149, 148 ) );
    public static HashSet<Integer> mapIds = new HashSet<>( Arrays.asList( 125, 123, 124 ) );
    public static HashSet<Integer> ftpIds = new HashSet<>( Arrays.asList( 147 ) );
    public static HashSet<Integer> msIds = new HashSet<>( Arrays.asList( 103 ) );
    public static HashSet<Integer> hfIds = new HashSet<>( Arrays.asList( 106, 109 ) );
    public static HashSet<Integer> ipIds = new HashSet<>( Arrays.asList( 161, 162, 163 ) );


    /**
     * Example: profileName(10) returns "Hands-Free (HFP)", profileName(0) and profileName(25) fall
     * to the default text, and profileName(-1) returns null, so callers that display the result
     * must handle null.
     */
    public static String profileName( int profileCode ) {

        switch ( profileCode ) {

            case -1:
                return null;

            case 1:
                return "Advanced Audio Distribution (A2DP)";

            case 2:
                return "Audio/Video Remote Control (AVRCP)";

            case 3:
                return "Basic Imaging (BIP)";

            case 4:
                return "Basic Printing";

            case 5:
                return "Device Identification (DI)";

            case 6:
                return "Dial-Up Network (DUN)";

            case 7:
                return "File Transfer (FTP)";

            case 8:
                return "Generic Audio/Video Distribution (GAVDP)";

            case 9:
                return "Generic Object (GOEP)";

            case 10:
                return "Hands-Free (HFP)";

            case 11:
                return "Hard Copy Cable Replacement (HCRP)";

            case 12:
                return "Health Device (HDP)";

            case 13:
                return "Headset (HSP)";

            case 14:
                return "Human Interface Device (HID)";

            case 15:
                return "Message Access (MAP)";

            case 16:
                return "Multi Specification (MPS)";

            case 17:
                return "Object Push (OPP)";

            case 18:
                return "Phone Book Access (PBAP)";

            case 19:
                return "Personal Area Network (PAN)";

            case 20:
                return "SIM Access (SAP)";

            case 21:
                return "Service Discovery Application (SDAP)";

            case 22:
                return "Serial Port (SPP)";

            case 23:
                return "Synchronization (SYNC)";

            case 24:
                return "Video Distribution (VDP)";

            // Catches 0, values below -1 and values above 24.
            default:
                return "Wrong Profile Name";

        }
    }


}
