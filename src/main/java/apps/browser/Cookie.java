/*
 * Holds one cookie: set(line, host, path) clears the fields, feeds each ';'-separated token to
 * parseCookieLine, fills in a default domain from the host, then checks the result with
 * isValidCookie and throws IllegalCookieException on failure. populate and toBytes convert between
 * the fields and a length-prefixed byte record. The static getLastUsed, getExpires and getDomain
 * read single fields of that record without building a Cookie. getCookiesLine rebuilds a line in
 * the form set parses, and compareDomainAndPathAndNameTo orders cookies by domain, path and name.
 */
package apps.browser;

import danger.util.StringUtils;

import java.util.StringTokenizer;

class Cookie {
	static final int MAX_COOKIE_SIZE = 1024;
	/**
	 * Bit in mFlags; toBytes stores only the low 16 bits of mFlags.
	 */
	static final int FLAGS_SECURE = 1;
	static final String COOKIES_SEPARATOR = ";";
	static final String ATTR_EXPIRES = "expires";
	static final String ATTR_DOMAIN = "domain";
	static final String ATTR_PATH = "path";
	static final String ATTR_SECURE = "secure";
	// Country-code TLDs, kept sorted for the binary search in getMinimumPeriodsRequired
	static final String CCTLD[] = { "ar", "at", "au", "bb", "be", "br", "ca",
			"ch", "cn", "cr", "cu", "cz", "de", "dk", "es", "fi", "fr", "gr",
			"hk", "hu", "id", "ie", "il", "in", "it", "jm", "jp", "kp", "kr",
			"ky", "mx", "my", "nl", "no", "nz", "ph", "pl", "pr", "ru", "se",
			"sg", "th", "tr", "tw", "ua", "uk", "us", "vg", "vi", "vn", "za" };
	int mFlags;
	/**
	 * Written to bytes 2 to 5 of the record, where getLastUsed reads it back.
	 */
	int mTimestamp;
	String mExpires;
	String mDomain;
	String mPath;
	String mName;
	String mValue;

	void clear() {
		mDomain = null;
		mPath = null;
		mName = null;
		mValue = null;
		mExpires = null;
		mFlags = 0;
	}

	void set(String domain, String path, String name, String value,
                 String expires, boolean secure) {
		mDomain = domain;
		mPath = path;
		mName = name;
		mValue = value;
		mExpires = expires;
		setIsSecure(secure);
	}

	/**
	 * clear() runs first so attributes from an earlier parse do not carry over. A line that yields
	 * no tokens (empty or only separators) is passed whole to parseCookieLine and skips domain
	 * defaulting and validation.
	 */
	void set(String cookiesLine, String host, String path)
			throws IllegalCookieException {
		clear();
		StringTokenizer tokens = new StringTokenizer(cookiesLine,
				COOKIES_SEPARATOR, false);
		if (tokens.countTokens() < 1) {
			parseCookieLine(cookiesLine);
		} else {
			while (tokens.hasMoreTokens()) {
				String nextVal = tokens.nextToken();
				nextVal = nextVal.trim();
				parseCookieLine(nextVal);
			}
			// With no domain attribute the host is used. A host with no period is rejected, and a
			// one-period host that starts with '.' is rejected. Any other one-period host gets a
			// leading dot, e.g. "example.com" becomes ".example.com", which then passes the
			// two-period rule in isValidCookie. Hosts with two or more periods are kept as they
			// are.
			if (StringUtils.isEmpty(mDomain)) {
				mDomain = host;
				int firstPeriod = mDomain.indexOf('.');
				if (firstPeriod == -1) {
					throw new IllegalCookieException();
				} else {
					int lastPeriod = mDomain.lastIndexOf('.');
					if (firstPeriod == lastPeriod) {
						if (mDomain.charAt(0) == '.') {
							throw new IllegalCookieException();
						} else {
							StringBuffer def = new StringBuffer(".");
							def.append(mDomain);
							mDomain = def.toString();
							if (BDEBUG.COOKIE_VERBOSE) {
								StringBuffer buf = new StringBuffer(
										"[Cookies.parseCookieLine] converted ");
								buf.append(host);
								buf.append(" to ");
								buf.append(mDomain);
								BDEBUG.print(buf.toString());
							}
						}
					}
				}
			}
			if (!isValidCookie(mDomain, host, mPath, path)) {
				throw new IllegalCookieException();
			}
		}
	}

	/**
	 * A bare "secure" token, in any case, sets the flag. Otherwise the token is split at the first
	 * '=' so values may contain '='. expires, domain and path are matched case-insensitively, and
	 * any other key becomes the name and value, so a later pair overwrites an earlier one. A token
	 * with no '=' is ignored.
	 */
	void parseCookieLine(String cookiePair) {
		if (cookiePair.equalsIgnoreCase(ATTR_SECURE)) {
			setIsSecure(true);
		} else {
			int equalSign = cookiePair.indexOf('=');
			if (equalSign != -1) {
				String key = cookiePair.substring(0, equalSign).trim();
				String value = cookiePair.substring(equalSign + 1).trim();
				if (key.equalsIgnoreCase(ATTR_EXPIRES)) {
					mExpires = value;
				} else if (key.equalsIgnoreCase(ATTR_DOMAIN)) {
					mDomain = value;
					if (BDEBUG.COOKIE_VERBOSE) {
						StringBuffer buf = new StringBuffer(
								"[Cookies.parseCookieLine] domain=");
						buf.append(mDomain);
						BDEBUG.print(buf.toString());
					}
				} else if (key.equalsIgnoreCase(ATTR_PATH)) {
					mPath = value;
					if (BDEBUG.COOKIE_VERBOSE) {
						StringBuffer buf = new StringBuffer(
								"[Cookies.parseCookieLine] path=");
						buf.append(mPath);
						BDEBUG.print(buf.toString());
					}
				} else {
					mName = key;
					mValue = value;
				}
			}
		}
	}

	String getDomain() {
		return mDomain;
	}

	String getPath() {
		return mPath;
	}

	String getExpires() {
		return mExpires;
	}

	String getName() {
		return mName;
	}

	String getValue() {
		return mValue;
	}

	/**
	 * Changes only the secure bit and keeps any other bits of mFlags.
	 */
	void setIsSecure(boolean flag) {
		if (flag) {
			mFlags |= FLAGS_SECURE;
		} else {
			mFlags &= ~FLAGS_SECURE;
		}
	}

	boolean isSecure() {
		boolean secure = false;
		if ((mFlags & FLAGS_SECURE) != 0) {
			secure = true;
		}
		return secure;
	}

	boolean expired() {
		return (hasExpired(mExpires));
	}

	/**
	 * An empty or null date never counts as expired. Otherwise the Utils.parseDate result is
	 * compared with the current time in whole seconds, and a date equal to now already counts as
	 * expired.
	 */
	static boolean hasExpired(String expires) {
		if (StringUtils.isEmpty(expires)) {
			return false;
		} else {
			int expiresInt = Utils.parseDate(expires);
			int nowInt = (int) (System.currentTimeMillis() / 1000);
			if (expiresInt <= nowInt) {
				return true;
			} else {
				return false;
			}
		}
	}

	void setTimestamp(int ts) {
		mTimestamp = ts;
	}

	/**
	 * Reads the big-endian 4-byte timestamp at offsets 2 to 5. A null or too short array gives 0
	 * through the catch.
	 */
	static int getLastUsed(byte data[]) {
		int retVal = 0;
		try {
			int i = 2;
			retVal = ((((int) data[i++]) & 0xFF) << 24);
			retVal |= ((((int) data[i++]) & 0xFF) << 16);
			retVal |= ((((int) data[i++]) & 0xFF) << 8);
			retVal |= (((int) data[i++]) & 0xFF);
		} catch (Exception ex) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * The expires length is at offsets 6 and 7, with its bytes right after. A zero length or bad
	 * data gives null, whereas populate gives "" for the same record.
	 */
	static String getExpires(byte data[]) {
		String retVal = null;
		try {
			int i = 6;
			int len = ((((int) data[i++]) & 0xFF) << 8);
			len |= (((int) data[i++]) & 0xFF);
			if (len > 0) {
				retVal = new String(data, i, len);
			}
		} catch (Exception ex) {
		}
		return retVal;
	}

	/**
	 * Skips over the expires field to reach the domain. For example, an expires length of 5 puts
	 * the domain length at offsets 13 and 14 and its bytes from offset 15.
	 */
	static String getDomain(byte data[]) {
		String retVal = null;
		try {
			int i = 6;
			int len = ((((int) data[i++]) & 0xFF) << 8);
			len |= (((int) data[i++]) & 0xFF);
			i += len;
			len = ((((int) data[i++]) & 0xFF) << 8);
			len |= (((int) data[i++]) & 0xFF);
			if (len > 0) {
				retVal = new String(data, i, len);
			}
		} catch (Exception ex) {
		}
		return retVal;
	}

	/**
	 * Reads fields in the same order toBytes writes them, and a zero-length field becomes ""
	 * rather than null. If the data runs short, the exception is swallowed: fields read before the
	 * failure keep their new values and the rest keep their old ones.
	 */
	void populate(byte data[]) {
		try {
			int i = 0;
			mFlags = ((((int) data[i++]) & 0xFF) << 8);
			mFlags |= (((int) data[i++]) & 0xFF);
			mTimestamp = ((((int) data[i++]) & 0xFF) << 24);
			mTimestamp |= ((((int) data[i++]) & 0xFF) << 16);
			mTimestamp |= ((((int) data[i++]) & 0xFF) << 8);
			mTimestamp |= (((int) data[i++]) & 0xFF);
			int len = ((((int) data[i++]) & 0xFF) << 8);
			len |= (((int) data[i++]) & 0xFF);
			if (len > 0) {
				// The bytes are decoded with the platform default charset, matching getBytes() in
				// toBytes.
				mExpires = new String(data, i, len);
				i += len;
			} else {
				mExpires = "";
			}
			len = ((((int) data[i++]) & 0xFF) << 8);
			len |= (((int) data[i++]) & 0xFF);
			if (len > 0) {
				mDomain = new String(data, i, len);
				i += len;
			} else {
				mDomain = "";
			}
			len = ((((int) data[i++]) & 0xFF) << 8);
			len |= (((int) data[i++]) & 0xFF);
			if (len > 0) {
				mPath = new String(data, i, len);
				i += len;
			} else {
				mPath = "";
			}
			len = ((((int) data[i++]) & 0xFF) << 8);
			len |= (((int) data[i++]) & 0xFF);
			if (len > 0) {
				mName = new String(data, i, len);
				i += len;
			} else {
				mName = "";
			}
			len = ((((int) data[i++]) & 0xFF) << 8);
			len |= (((int) data[i++]) & 0xFF);
			if (len > 0) {
				mValue = new String(data, i, len);
				i += len;
			} else {
				mValue = "";
			}
		} catch (Exception e) {
		}
	}

	// Layout: 2-byte flags, 4-byte timestamp, then expires, domain, path,
	// name and value, each as a 2-byte length followed by the bytes
	byte[] toBytes() {
		byte[] bytes = null;
		byte domainBytes[] = null;
		byte pathBytes[] = null;
		byte nameBytes[] = null;
		byte valueBytes[] = null;
		byte expiresBytes[] = null;
		int i = 0;
		int domainLen = 0;
		int pathLen = 0;
		int nameLen = 0;
		int valueLen = 0;
		int expiresLen = 0;
		// A null field is written with length 0, so populate reads it back as "".
		if (mExpires != null) {
			expiresBytes = mExpires.getBytes();
			expiresLen = expiresBytes.length;
		}
		if (mDomain != null) {
			domainBytes = mDomain.getBytes();
			domainLen = domainBytes.length;
		}
		if (mPath != null) {
			pathBytes = mPath.getBytes();
			pathLen = pathBytes.length;
		}
		if (mName != null) {
			nameBytes = mName.getBytes();
			nameLen = nameBytes.length;
		}
		if (mValue != null) {
			valueBytes = mValue.getBytes();
			valueLen = valueBytes.length;
		}
		// 8 covers the 2 flag bytes, the 4 timestamp bytes and the 2-byte expires length, and each
		// later field adds 2 for its own length. With every field null the record is 16 bytes.
		bytes = new byte[8 + expiresLen + 2 + domainLen + 2 + pathLen + 2
				+ nameLen + 2 + valueLen];
		bytes[i++] = (byte) (mFlags >> 8);
		bytes[i++] = (byte) mFlags;
		bytes[i++] = (byte) (mTimestamp >> 24);
		bytes[i++] = (byte) (mTimestamp >> 16);
		bytes[i++] = (byte) (mTimestamp >> 8);
		bytes[i++] = (byte) mTimestamp;
		bytes[i++] = (byte) (expiresLen >> 8);
		bytes[i++] = (byte) (expiresLen);
		if (expiresLen > 0) {
			System.arraycopy(expiresBytes, 0, bytes, i, expiresLen);
			i += expiresLen;
		}
		bytes[i++] = (byte) (domainLen >> 8);
		bytes[i++] = (byte) (domainLen);
		if (domainLen > 0) {
			System.arraycopy(domainBytes, 0, bytes, i, domainLen);
			i += domainLen;
		}
		bytes[i++] = (byte) (pathLen >> 8);
		bytes[i++] = (byte) (pathLen);
		if (pathLen > 0) {
			System.arraycopy(pathBytes, 0, bytes, i, pathLen);
			i += pathLen;
		}
		bytes[i++] = (byte) (nameLen >> 8);
		bytes[i++] = (byte) (nameLen);
		if (nameLen > 0) {
			System.arraycopy(nameBytes, 0, bytes, i, nameLen);
			i += nameLen;
		}
		bytes[i++] = (byte) (valueLen >> 8);
		bytes[i++] = (byte) (valueLen);
		// i is not advanced because nothing follows the value.
		if (valueLen > 0) {
			System.arraycopy(valueBytes, 0, bytes, i, valueLen);
		}
		return bytes;
	}

	/**
	 * Builds a line that set() can parse back. domain is always written, path and expires only
	 * when non-empty, secure as a bare token, and name=value last. For example, domain
	 * ".example.com", path "/", name "id" and value "7" give "domain=.example.com;path=/;id=7".
	 */
	String getCookiesLine() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(ATTR_DOMAIN);
		strBuf.append('=');
		strBuf.append(mDomain);
		strBuf.append(';');
		if (!StringUtils.isEmpty(mPath)) {
			strBuf.append(ATTR_PATH);
			strBuf.append('=');
			strBuf.append(mPath);
			strBuf.append(';');
		}
		if (!StringUtils.isEmpty(mExpires)) {
			strBuf.append(ATTR_EXPIRES);
			strBuf.append('=');
			strBuf.append(mExpires);
			strBuf.append(';');
		}
		if (isSecure()) {
			strBuf.append(ATTR_SECURE);
			strBuf.append(';');
		}
		strBuf.append(mName);
		strBuf.append('=');
		strBuf.append(mValue);
		return strBuf.toString();
	}

	/**
	 * Orders by domain, then path, then name. An empty path sorts after any non-empty path, and
	 * two empty paths count as equal and fall through to the name.
	 */
	int compareDomainAndPathAndNameTo(Cookie other) {
		int result = mDomain.compareTo(other.mDomain);
		if (result != 0) {
			return result;
		}
		String otherPath = other.mPath;
		boolean emptyPath1 = StringUtils.isEmpty(mPath);
		boolean emptyPath2 = StringUtils.isEmpty(otherPath);
		if ((!emptyPath1) || (!emptyPath2)) {
			if (emptyPath1) {
				return 1;
			} else {
				if (emptyPath2) {
					return -1;
				} else {
					result = mPath.compareTo(otherPath);
				}
			}
		}
		if (result != 0) {
			return result;
		}
		return mName.compareTo(other.mName);
	}

	static boolean domainTailMatch(String domain, String host) {
		int domainLen = domain.length();
		int hostLen = host.length();
		if (domainLen <= hostLen) {
			int start = hostLen - domainLen;
			if (host.lastIndexOf(domain) == start) {
				if (start == 0 || domain.startsWith(".")
						|| host.charAt(start - 1) == '.') {
					return true;
				}
			}
		} else {
			if (domainLen == hostLen + 1) {
				if (domain.charAt(0) == '.') {
					if (domain.lastIndexOf(host) == 1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * An empty or "/" cookie path matches any request path. Otherwise this is a plain prefix test,
	 * so "/a" also matches "/ab", and a null request path never matches.
	 */
	static boolean pathMatch(String targetPath, String referencePath) {
		if (StringUtils.isEmpty(targetPath)) {
			return true;
		} else {
			if (targetPath.equals("/")) {
				return true;
			} else {
				if (referencePath != null) {
					if (referencePath.startsWith(targetPath)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns -1, 0 or 1 comparing the host's last two characters with the two-letter entry. The
	 * host must have at least two characters.
	 */
	private static final int compareLastTwoChars(String inHost,
			String cctldEntry) {
		int length = inHost.length();
		char ch1 = inHost.charAt(length - 2);
		char ch2 = cctldEntry.charAt(0);
		if (ch1 == ch2) {
			ch1 = inHost.charAt(length - 1);
			ch2 = cctldEntry.charAt(1);
			if (ch1 == ch2) {
				return 0;
			} else {
				if (ch1 < ch2) {
					return -1;
				} else {
					return 1;
				}
			}
		} else {
			if (ch1 < ch2) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	private static final int getMinimumPeriodsRequired(String inHost) {
		int periodsCount = 2;
		int length = inHost.length();
		if (StringUtils.isEmpty(inHost)) {
			return 0;
		}
		if (inHost.charAt(length - 3) == '.') {
			int low = 0;
			int high = CCTLD.length - 1;
			while (low <= high) {
				int mid = (low + high) / 2;
				String cctldEntry = CCTLD[mid];
				int result = compareLastTwoChars(inHost, cctldEntry);
				if (result > 0) {
					low = mid + 1;
				} else {
					if (result < 0) {
						high = mid - 1;
					} else {
						periodsCount = 3;
						break;
					}
				}
			}
		}
		return periodsCount;
	}

	static String getRootDomain(String inHost) {
		String retVal = "";
		int periodsCount = getMinimumPeriodsRequired(inHost);
		int index;
		for (index = inHost.length() - 1; index >= 0; index--) {
			if (inHost.charAt(index) == '.') {
				periodsCount--;
				if (periodsCount == 0) {
					break;
				}
			}
		}
		if (index >= 0) {
			retVal = inHost.substring(index);
		} else {
			retVal = inHost;
			if (retVal.charAt(0) != '.') {
				StringBuffer def = new StringBuffer(".");
				def.append(retVal);
				retVal = def.toString();
			}
		}
		return retVal;
	}

	/**
	 * The domain must contain at least two periods and must not end with one. An empty host skips
	 * every host check, and an empty request path skips the path check.
	 */
	static boolean isValidCookie(String cookieDomain, String host,
			String cookiePath, String path) {
		if (StringUtils.isEmpty(cookieDomain)) {
			return false;
		} else {
			int lastPos = cookieDomain.length() - 1;
			int index = cookieDomain.indexOf('.');
			if (index == -1) {
				return false;
			} else {
				int lastIndex = cookieDomain.lastIndexOf('.');
				if (index == lastIndex) {
					return false;
				} else {
					if (lastIndex == lastPos) {
						return false;
					} else {
						if (!StringUtils.isEmpty(host)) {
							int domainLen = cookieDomain.length();
							int hostLen = host.length();
							if (domainLen <= hostLen) {
								// Rejects a dotted domain that spans only a country-code second
								// level, e.g. ".co.uk".
								if (getMinimumPeriodsRequired(cookieDomain) > 2
										&& cookieDomain.charAt(0) == '.'
										&& cookieDomain.indexOf('.', index + 1) == lastIndex) {
									return false;
								}
								index = host.lastIndexOf(cookieDomain);
								if (hostLen - index != domainLen) {
									return false;
								}
								String prefix = host.substring(0, index);
								if (prefix.indexOf('.') != -1) {
									return false;
								}
								// A domain without a leading dot must start on a label boundary of
								// the host.
								if (index > 0 && cookieDomain.charAt(0) != '.'
										&& host.charAt(index - 1) != '.') {
									return false;
								}
							} else {
								// A host shorter than the domain is allowed only when the domain
								// is '.' plus the host.
								if (domainLen == hostLen + 1) {
									if (cookieDomain.charAt(0) == '.') {
										if (cookieDomain.lastIndexOf(host) != 1) {
											return false;
										}
									} else {
										return false;
									}
								} else {
									return false;
								}
							}
						}
						if (!StringUtils.isEmpty(path)) {
							if (!pathMatch(cookiePath, path)) {
								return false;
							}
						}
						return true;
					}
				}
			}
		}
	}

	/**
	 * All fields stay null or 0 until set or populate is called.
	 */
	Cookie() {
	}

	/**
	 * Fields missing from malformed data are left null.
	 */
	Cookie(byte data[]) {
		populate(data);
	}
}
