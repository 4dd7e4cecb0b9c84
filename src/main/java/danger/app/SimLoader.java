/*
 * Parses a byte array of back-to-back application bundles into a queue of resource chains, then
 * turns queue entries into Bundle objects on request. loadBundleData steps from bundle to bundle
 * using each header's length field. For each one it reads the name and version block and builds a
 * chain of resource databases from the section tagged RSRC. nextBundle later takes entries in load
 * order and gives each one an increasing ID and a size from the static table. The first chain
 * loaded also becomes the system resource database, and only the first Bundle handed out receives
 * true as its last constructor argument.
 */
package danger.app;

import danger.util.ByteArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Load, find, and recover from context of applications.
 */
public class SimLoader
{
    /**
     * Each entry has the form "name:size"; getBundleSize parses the text after the colon.
     */
    private static String BUNDLE_SIZES[] = {
        "apps.browser:81920",
        "apps.im:106496",
        "apps.email:94208",
        "apps.telephone:98304",
        "apps.sms:65536",
        "apps.contacts:57344",
        "apps.calendar:69632",
        "apps.todo:32768",
        "apps.notes:24576",
        "apps.camera:12288",
        "apps.rocks:253952",
        "apps.gallery:61440",
        "apps.registration:20480",
        "apps.diags:8192",
        "apps.launcher:81920",
        "apps.syslog:8192",
        "apps.resetlog:12288",
        "apps.colorama:69632",
        "apps.zruntime:122880",
        "apps.terminal:40960",
        "apps.football:522880",
        "apps.calculator:122880",
        "apps.livejournal:790000",
        "apps.cards:106496",
        "apps.train:16384",
    };
	
    /**
     * sResChains is the queue of BundleEntry items, sAppNames records names already queued, and
     * sFirstBundle and sNextBundleID drive what nextBundle sets on each Bundle.
     */
    private static Vector sResChains = new Vector();
    private static Hashtable sAppNames = new Hashtable(10);
    private static boolean sFirstBundle = true;
    private static int sNextBundleID = 1;

    private final static int kIOBufferSize = 512;
    private final static byte kBundleMagic[] = {'B', 'N', 'D', 'L'};
    private final static byte kRsrcMagic[] = {'J', '4', 'F', 'F'};
    private final static byte kRsrcSig[] = {'R', 'S', 'R', 'C'};
    private final static byte kLZSSSig[] = {'L', 'Z', 'S', 'S'};
    private final static byte kNoneSig[] = {'N', 'O', 'N', 'E'};
    /**
     * The 264-byte header holds the length at byte 8, a zero-terminated name in bytes 48 to 111,
     * and a 24-byte origin at 112. Ten ints follow from 136 to 175, and the table of four 16-byte
     * section entries starts at 176.
     */
    private final static int kBundleHeaderSize = 264;
    private final static int kBundleLengthOffset = 8;
    private final static int kBundleNameOffset = 48;
    private final static int kBundleVersionOffset = 112;
    private final static int kJSectionOffset = 176;
    private final static int kBundleNameLength = 64;
    private final static int kBundleOriginLength = 24;

    public final static void loadBundleData(byte[] bundle)
    {
        String appname;
        int appstart, size, offset;
        ComponentVersion v;

        // Each pass advances by the bundle's own length. A wrong magic value or a length under 256
        // ends the scan, which also stops a zero length from looping forever; data after the last
        // valid bundle is ignored.
        for (appstart = 0; appstart < bundle.length; appstart += size) {
            if (ByteArray.compareTo(kBundleMagic, 0, 4, bundle, appstart, 4) != 0) {
                break;
            }

            size = ByteArray.readInt(bundle, appstart + kBundleLengthOffset);
            if (size < 256) {
                break;
            }

            // The name ends at the first zero byte, or after 64 bytes if no zero byte appears.
            offset = kBundleNameOffset;
            while (offset < kBundleVersionOffset
                && bundle[appstart + offset] != 0) {
                offset++;
            }

            appname = new String(bundle, appstart + kBundleNameOffset,
                offset - kBundleNameOffset);

            // Hashtable.contains checks values, and here each value equals its key, so a name that
            // is already loaded is skipped and the first copy wins.
            if (!sAppNames.contains(appname)) {
                SimRsrcDatabase r = makeRsrcChain(bundle, appstart, size);

                v = loadVersionInfo(bundle, appstart, appname);

                // A bundle with no RSRC section is dropped without recording its name, so a later
                // bundle with the same name can still load.
                if (r != null) {
		    if (ResourceDatabase.sSystemDB == null) {
   		        ResourceDatabase.sSystemDB = r;
   		    }
                   
                    sResChains.addElement(new BundleEntry(r, appname, v));
                    sAppNames.put(appname, appname);
                }
            }
        }
    }

    /**
     * Reads the origin as up to 24 bytes at offset 112, stopping at a zero byte. It then reads ten
     * 4-byte ints in a fixed order from offset 136, ending exactly where the section table starts
     * at 176.
     */
    private final static ComponentVersion loadVersionInfo(byte[] bfile,
        int start, String appname)
    {
        ComponentVersion v;
        int i, offset;

        v = new ComponentVersion(appname);

        offset = start + kBundleVersionOffset;

        for (i = offset; i < offset + kBundleOriginLength; i++) {
            if (bfile[i] == 0) {
                break;
            }
        }

        v.mOrigin = new String(bfile, offset, i - offset);

        offset += kBundleOriginLength;

        v.mPubFlags   = ByteArray.readInt(bfile, offset); offset += 4;
        v.mPubPartner = ByteArray.readInt(bfile, offset); offset += 4;
        v.mPubMajor   = ByteArray.readInt(bfile, offset); offset += 4;
        v.mPubMinor   = ByteArray.readInt(bfile, offset); offset += 4;

        v.mReqFlags   = ByteArray.readInt(bfile, offset); offset += 4;
        v.mReqPartner = ByteArray.readInt(bfile, offset); offset += 4;
        v.mReqMajor   = ByteArray.readInt(bfile, offset); offset += 4;
        v.mReqMinor   = ByteArray.readInt(bfile, offset); offset += 4;

        v.mBuildNumber = ByteArray.readInt(bfile, offset); offset += 4;
        v.mTimestamp   = ByteArray.readInt(bfile, offset); offset += 4;

        return v;
    }

    /**
     * Copies each resource in the RSRC section into its own SimRsrcDatabase. The first becomes the
     * head, the rest are added as its children, and the sorted chain is returned. Each step uses
     * the resource's own length field, so the resources must fill the section end to end.
     */
    final static SimRsrcDatabase makeRsrcChain(byte[] bfile, int start,
        int size)
    {
	int rstart = findJSectionOffset(kRsrcSig, bfile, start, size);
	int rend = findJSectionLength(kRsrcSig, bfile, start, size) + rstart;
              SimRsrcDatabase head = null;

	if (-1 == rstart) {
	    return null;
	}

        while (rstart < rend) {
            int rlen = findResourceLength(bfile, rstart);
		    byte[] res = new byte[rlen];
		    SimRsrcDatabase db;

            System.arraycopy(bfile, rstart, res, 0, rlen);

            db = new SimRsrcDatabase(res);

            if (head == null) {
                head = db;
            } else {
                head.addChild(db);
            }

            rstart += rlen;
        }

        /* We should have a non-null resource chain. */

        return (SimRsrcDatabase) head.sort();
    }

    /**
     * Scans the four 16-byte section table entries for the given tag and
     * returns the offset of that section's data, or -1 if it is absent.
     */
    final static int findJSectionOffset(byte[] tv, byte[] bfile, int start,
	int length)
    {
	// Section data begins right after the 264-byte header, and each section follows the one before
	// it, so an offset is the header end plus the lengths of all earlier entries. For example, if
	// entry 0 has length 1000 and entry 1 is tagged RSRC, the result is start + 264 + 1000.
	int jstart = start + kJSectionOffset;
	int poff = start + kBundleHeaderSize;

	for (int i = 0; i < 4; i++) {
	    if (0 == ByteArray.compareTo(tv, 0, tv.length, bfile, jstart, 4)) {
	        return poff;
	    }
	    poff += ByteArray.readInt(bfile, jstart + 4);
	    jstart += 16;
	}

	return -1;
    }

    /**
     * Walks the same table as findJSectionOffset (tag in bytes 0 to 3 of an entry, length in bytes
     * 4 to 7) and returns the matching entry's length, or -1 if no entry matches.
     */
    final static int findJSectionLength(byte[] tv, byte[] bfile, int start,
	int length)
    {
	int jstart = start + kJSectionOffset;

	for (int i = 0; i < 4; i++) {
	    if (0 == ByteArray.compareTo(tv, 0, tv.length, bfile, jstart, 4)) {
		return ByteArray.readInt(bfile, jstart + 4);
	    }
	    jstart += 16;
	}

	return -1;
    }

    /**
     * A resource's total length is the int at byte 8 of its own header.
     */
    final static int findResourceLength(byte[] bfile, int start)
    {
        return ByteArray.readInt(bfile, start + 4 + 4);
    }

    public final static Bundle nextBundle()
    {
        Bundle rv;

        // This unlocked check is a quick exit. The check is repeated under the lock because
        // another thread may have taken the last entry in between.
        if (sResChains.isEmpty()) {
            return null;
        }

        synchronized (sResChains) {
            if (sResChains.isEmpty()) {
                return null;
            }

            BundleEntry e = (BundleEntry) sResChains.elementAt(0);

            sResChains.removeElementAt(0);

            if (sFirstBundle) {
                rv = new Bundle(e.name, e.r, e.v, true);
                sFirstBundle = false;
            } else {
                rv = new Bundle(e.name, e.r, e.v, false);
            }

            // Looked up by name from BUNDLE_SIZES; the result is 0 if the name is not listed.
            rv.mSize = getBundleSize(rv.mName);
        }

        rv.mID = sNextBundleID;
        sNextBundleID++;

        return rv;
    }

    private final static int getBundleSize(String name)
    {
        for (int i = 0; i < BUNDLE_SIZES.length; i++) {
            if (BUNDLE_SIZES[i].startsWith(name)) {
                String s = BUNDLE_SIZES[i];
                int lng;

                lng = Integer.parseInt(s.substring(s.indexOf(':') + 1));

                return lng;
            }
        }

        return 0;
    }

    /**
     * Never returns null. On IOException it returns a zero-length array, and loadBundleData treats
     * that as containing no bundles because its loop never runs.
     */
    public final static byte[] getStreamBytes(InputStream in)
    {
	byte buffer[] = null;

	try {
	    buffer = ByteArray.fromStream(in);
	} catch (IOException x) {
	    x.printStackTrace();

	    /* Indicate failure with a zero-length array. */

	    buffer = new byte[0];
	}

	return buffer;
    }

    private SimLoader()
    {
    }
}
