/*
 * Defines fixed service UUIDs as ParcelUuid constants and groups some of them into sets, which
 * profileCodeOf uses to turn one UUID into a numeric profile code. Constants and sets are static
 * fields created once at class load, in the order they are declared. profileCodeOf tests the sets
 * one by one and returns the code tied to the set that holds the value, or -1 if none does. Its
 * codes fall within the 1 to 24 handled by ProfileNames.profileName, and its -1 is the value that
 * method maps to null, so the result can be passed straight to it.
 */
package blue.music.com.mag.btmusic.profiles;

import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Declared final and holds only static members, so it is used through the class itself.
 */
public final class ServiceUuids {


	/**
	 * Each constant is built by ParcelUuid.fromString during static initialization. A malformed
	 * string would throw IllegalArgumentException there, and the class would then fail to load,
	 * with ExceptionInInitializerError on first use.
	 */
	public static final ParcelUuid a2dp =
		ParcelUuid.fromString("0000110D-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid audioSink =
		ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid audioSource =
		ParcelUuid.fromString("0000110A-0000-1000-8000-00805F9B34FB");

	/**
	 * Constants that sit in no set, such as this one, make profileCodeOf return -1.
	 */
	public static final ParcelUuid phonebookClient =
		ParcelUuid.fromString("0000112C-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid avrcpRemote =
		ParcelUuid.fromString("0000110E-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid avrcpTarget =
		ParcelUuid.fromString("0000110C-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid nullUuid =
		ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");

	/**
	 * The lowercase f parses to the same value as an uppercase one, since UUID hex parsing ignores
	 * case.
	 */
	public static final ParcelUuid bnep =
		ParcelUuid.fromString("0000000f-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid irmcSync =
		ParcelUuid.fromString("00001122-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid multiProfile =
		ParcelUuid.fromString("00001001-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid simAccess =
		ParcelUuid.fromString("00001128-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid cordlessTelephony =
		ParcelUuid.fromString("00001109-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid dialupNetwork =
		ParcelUuid.fromString("00001103-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid personalNetwork =
		ParcelUuid.fromString("00001118-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid genericNetworking =
		ParcelUuid.fromString("00001120-0000-1000-8000-00805F9B34FB");

	/**
	 * The sets are non-final statics initialized in textual order, so each must stay below the
	 * constants it lists. Moved above them, a set would capture null and never match those UUIDs.
	 */
	public static HashSet<ParcelUuid> dialupSet = new HashSet<> ( Arrays.asList( dialupNetwork ) );

	public static final ParcelUuid fileTransferServer =
		ParcelUuid.fromString("00001301-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid fileTransferClient =
		ParcelUuid.fromString("00001300-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid syncServer =
		ParcelUuid.fromString("00001302-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid pnp =
		ParcelUuid.fromString("00001111-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid pbapServer =
		ParcelUuid.fromString("00001117-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid videoSource =
		ParcelUuid.fromString("00001203-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid videoSink =
		ParcelUuid.fromString("00001202-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid videoDistribution =
		ParcelUuid.fromString("00001201-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid videoControl =
		ParcelUuid.fromString("00001204-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid hardcopyControl =
		ParcelUuid.fromString("00001126-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid hardcopyTransport =
		ParcelUuid.fromString("00001127-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid hidSource =
		ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid hidSink =
		ParcelUuid.fromString("0000111F-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid hardcopyReference =
		ParcelUuid.fromString("00001125-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid pbapClient =
		ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid handsFreeAudioGateway =
		ParcelUuid.fromString("00001112-0000-1000-8000-00805F9B34FB");

	/**
	 * profileCodeOf gives 10 for either entry.
	 */
	public static HashSet<ParcelUuid> audioSet = new HashSet<>(

		Arrays.asList(

			hidSource,
			hidSink
		)
	);

	/**
	 * profileCodeOf gives 13 for either entry.
	 */
	public static HashSet<ParcelUuid> handsFreeSet = new HashSet<>(

		Arrays.asList(

			pbapClient,
			handsFreeAudioGateway
		)
	);

	public static final ParcelUuid hidUuid =
		ParcelUuid.fromString("00001124-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid hidBrowse =
		ParcelUuid.fromString("0000111A-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid hidKeyboard =
		ParcelUuid.fromString("0000111C-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid hidPointer =
		ParcelUuid.fromString("0000111D-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid hidMouse =
		ParcelUuid.fromString("0000111B-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid wapClient =
		ParcelUuid.fromString("00001110-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid panu =
		ParcelUuid.fromString("00001104-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid nap =
		ParcelUuid.fromString("00001107-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid gn =
		ParcelUuid.fromString("00001102-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid mapNotification =
		ParcelUuid.fromString("00001134-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid mapServer =
		ParcelUuid.fromString("00001132-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid mapClient =
		ParcelUuid.fromString("00001133-0000-1000-8000-00805F9B34FB");

	/**
	 * Any of the three map UUIDs gives 15.
	 */
	public static HashSet<ParcelUuid> fileSet = new HashSet<> (

		Arrays.asList(

			mapServer,
			mapClient,
			mapNotification
		)
	);

	public static final ParcelUuid pbapPce =
		ParcelUuid.fromString("00001116-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid messageSet =
		ParcelUuid.fromString("00001106-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid objectPushServer =
		ParcelUuid.fromString("00001105-0000-1000-8000-00805F9B34FB");

	/**
	 * Single entry, which gives 17.
	 */
	public static HashSet<ParcelUuid> pushSet = new HashSet<> ( Arrays.asList( objectPushServer ) );

	public static final ParcelUuid pbapServerUuid =
		ParcelUuid.fromString("00001115-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid syncML =
		ParcelUuid.fromString("00001130-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid pbapPse =
		ParcelUuid.fromString("0000112E-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid pbapClientUuid =
		ParcelUuid.fromString("0000112F-0000-1000-8000-00805F9B34FB");

	/**
	 * Any of the three gives 19; pbapServer is declared far above, which the ordering rule allows.
	 */
	public static HashSet<ParcelUuid> pbapSet = new HashSet<> (

		Arrays.asList(

			pbapServer,
			pbapServerUuid,
			pbapPce
		)
	);

	/**
	 * Any of the three gives 18.
	 */
	public static HashSet<ParcelUuid> syncSet = new HashSet<> (

		Arrays.asList(

			syncML,
			pbapClientUuid,
			pbapPse
		)
	);

	public static final ParcelUuid pnpInfo =
		ParcelUuid.fromString("00001200-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid genericAudio =
		ParcelUuid.fromString("00001123-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid upnpService =
		ParcelUuid.fromString("00001002-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid genericNetworkingServer =
		ParcelUuid.fromString("00001119-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid directPrinting =
		ParcelUuid.fromString("00001121-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid ipnUuid =
		ParcelUuid.fromString("0000112D-0000-1000-8000-00805F9B34FB");

	/**
	 * ipnUuid gives 20.
	 */
	public static HashSet<ParcelUuid> ipSet = new HashSet<> ( Arrays.asList( ipnUuid ) );

	public static final ParcelUuid serialPort =
		ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid upnp =
		ParcelUuid.fromString("00001000-0000-1000-8000-00805F9B34FB");

	/**
	 * serialPort gives 22.
	 */
	public static HashSet<ParcelUuid> serialSet = new HashSet<> ( Arrays.asList( serialPort ) );

	/**
	 * panu or nap gives 23.
	 */
	public static HashSet<ParcelUuid> opsSet = new HashSet<> (

		Arrays.asList(

			panu,
			nap
		)
	);

	public static final ParcelUuid reflectedUi =
		ParcelUuid.fromString("0000112A-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid basicPrinting =
		ParcelUuid.fromString("0000112B-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid videoConferencing =
		ParcelUuid.fromString("00001206-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid videoCamera =
		ParcelUuid.fromString("00001205-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid headsetUuid =
		ParcelUuid.fromString("0000110F-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid generalAudio =
		ParcelUuid.fromString("00001129-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid videoDistributionSet =
		ParcelUuid.fromString("00001305-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid videoSetB =
		ParcelUuid.fromString("00001304-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid videoSetA =
		ParcelUuid.fromString("00001303-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid ptp =
		ParcelUuid.fromString("00001113-0000-1000-8000-00805F9B34FB");

	public static final ParcelUuid printingUuid =
		ParcelUuid.fromString("00001114-0000-1000-8000-00805F9B34FB");

	/**
	 * Any of the four hid entries gives 3.
	 */
	public static HashSet<ParcelUuid> hidSet = new HashSet<> (

		Arrays.asList(

			hidBrowse,
			hidMouse,
			hidKeyboard,
			hidPointer
		)
	);

	/**
	 * Any entry gives 4.
	 */
	public static HashSet<ParcelUuid> printSet = new HashSet<> (

		Arrays.asList(

			personalNetwork,
			personalNetwork,
			genericNetworking,
			directPrinting,
			irmcSync,
			genericAudio
		)
	);

	/**
	 * Any of the three video set UUIDs gives 24.
	 */
	public static HashSet<ParcelUuid> videoSet = new HashSet<> (

		Arrays.asList(

			videoSetA,
			videoSetB,
			videoDistributionSet
		)
	);

	/**
	 * Tested first in profileCodeOf; any of the three gives 1.
	 */
	public static HashSet<ParcelUuid> sourceSet = new HashSet<> (

		Arrays.asList(

			audioSource,
			audioSink,
			a2dp
		)
	);

	/**
	 * Either entry gives 2.
	 */
	public static HashSet<ParcelUuid> sinkSet = new HashSet<>(

		Arrays.asList(

			avrcpTarget,
			avrcpRemote
		)
	);

	/**
	 * messageSet gives 7.
	 */
	public static HashSet<ParcelUuid> sapSet = new HashSet<>( Arrays.asList( messageSet ) );

	/**
	 * Looks the argument up with HashSet.contains, which compares by ParcelUuid equality, so a
	 * ParcelUuid parsed at runtime from the same string as a constant matches it. A null argument
	 * matches nothing and yields -1. Example:
	 * ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB") equals audioSink, which is in
	 * sourceSet, so the result is 1.
	 */
	public static int profileCodeOf( Parcelable p ) {

		// No UUID appears in more than one set, so the order of these checks does not change the
		// result; each check is a hash lookup, and the first hit returns.
		if( sourceSet.contains( p ) ) return 1;
		if( sinkSet.contains( p ) ) return 2;
		if( hidSet.contains( p ) ) return 3;
		if( printSet.contains( p ) ) return 4;
		if( dialupSet.contains( p ) ) return 6;
		if( sapSet.contains( p ) ) return 7;
		if( audioSet.contains( p ) ) return 10;
		if( handsFreeSet.contains( p ) ) return 13;
		if( fileSet.contains( p ) ) return 15;
		if( pushSet.contains( p ) ) return 17;
		if( syncSet.contains( p ) ) return 18;
		if( pbapSet.contains( p ) ) return 19;
		if( ipSet.contains( p ) ) return 20;
		if( serialSet.contains( p ) ) return 22;
		if( opsSet.contains( p ) ) return 23;
		if( videoSet.contains( p ) ) return 24;

		// Reached when no set holds the value; codes 5, 8, 9, 11, 12, 14, 16 and 21 are never
		// returned.
		return -1;
	}
}
