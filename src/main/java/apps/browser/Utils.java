package apps.browser;

/**
 * Utility Functions
 *
 */
class Utils{




      static final int kNumSecondsInAday = 86400;

	/**
	 * Parse a date string into a 'time t' (seconds since 1-1-1970).
	 *
	 * @param dateValue A String in the format used by the HTTP Date: header
	 *
	 * @return seconds since 1-1-1970, or 0 if the string doesn't parse.
	 *
	 * NOTE: the date is expected in RFC 822 format, with either spaces
	 * or dashes between the day, month and year.
	 */

	public static final int parseDate(String dateValue) {
		// null is a valid value, we return 0 to indicate that.
		if (dateValue == null) return 0;

		int sec = danger.util.DateUtils.rfc822DateToTimeStamp(dateValue, ' ');

		// If it fails, we may have a dashed date.
		if (sec == 0) {
			sec = danger.util.DateUtils.rfc822DateToTimeStamp(dateValue, '-');
		}

		return sec;
	}


		/**
		 * Splits a URL into its domain (index 0) and its directory
		 * path up to and including the last slash (index 1).
		 * Missing parts are returned as empty strings.
		 */
		protected static final String[] getDomainAndPathForUrl(String sURL)
		{
			String[] result = new String[2];
			sURL = sURL.replace('\\', '/');

			//
			//
			// find '[protocol]://'
			//
			int iTemp = sURL.indexOf("://");
			// Stays -1 when there is no "://", which makes the path below fall back to "/".
			int ol = -1;

			if (iTemp != -1)
			{
				// Searching from iTemp + 4 skips the "://" and at least one host character, so a
				// slash right after "://" is not taken as the path start.
				ol = sURL.indexOf('/', iTemp + 4);

				if (ol == -1)
				{
					// only domain
					result[0] = sURL.substring(iTemp + 3);
				}
				else
				{
					// domain + path
					result[0] = sURL.substring(iTemp + 3, ol);
				}
			}
			//
			// find last slash
			//
			iTemp = sURL.lastIndexOf('/');

			if (ol != -1  &&  iTemp != ol)
				// path between the domain and the last slash
				result[1] = sURL.substring(ol, iTemp + 1);
			else
				result[1] = "/";


			// Entries left unset, such as the domain of a URL with no "://", become "" so callers
			// never see null.
			for (int i = 0; i < 2; i++)
			{
				if (result[i] == null)
					result[i] = "";
			}

			return result;
		}


		/**
		  *  Hash of the string's bytes; 0 for null.
		  */
		protected static final int getHash(String s)
		{
			if (s != null)
			{
				return getHash(s.getBytes());
			}
			return 0;
		}


		/**
		* PJW-style hash over the given bytes.
		*
		*/

		protected static final int getHash(byte[] b)
		{
			int h = 0;

			//
			// Hash loop
			//
			for(int i = 0; i < b.length; i++)
			{
				// Bytes are signed, so characters above 127 subtract from h instead of adding.
				h = (h << 4)+b[i];
				int g;
				// Folds the top nibble back into the low bits and then clears it, so only the low
				// 28 bits of h are ever kept.
				if((g=h&0xf0000000) != 0)
				{
					// bit manipulation
					h ^= (g >>> 24);
					h ^= g;
				}
			}
			return h;
		}

		static void testHash(String url)
		{
			if (BDEBUG.ENABLE_CLIENT_FUNCTION)
			if (url != null)
			{
				int hash = getHash(url);
				BDEBUG.print(new StringBuffer("hash (").append(url)
				.append(") = ").append(hash).toString());
			}
		}


		////////////////////////////////////////////////////////////
		// User Agent Stuff

		// strips a leading http:// from the URL
		static String trimURLProtocol( String inURL)
		{
			String retVal = inURL;


			if( inURL.startsWith("http://"))
			{
				retVal = (inURL.substring(("http://").length()));
			}

			return retVal;

		}



		// generates a number from the clock and system counters
		static int generateRandomNumber()
		{

			// Adds clock and counter values together, so the result may wrap around and be
			// negative.
			int id = (int)(System.currentTimeMillis()/1000);
			id += danger.system.Hardware.getAbsoluteTime();
			id += danger.system.Hardware.getSystemTime();
			id += danger.system.Hardware.getBootCount();

			return id;
		}



}
