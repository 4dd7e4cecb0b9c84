package netservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Stands in for the phone's network service: the browser's provisioning. Its ProvisionRequest
 * (116) is answered with a ProvisionMessage (117: the pairs homeurl, maxbookmarks, maxfolders)
 * and a ProvisionSearchInfo (118: the search address, then pairs of display name and engine
 * name), from the file provisioning.properties of the data folder, read at each request; a key
 * it lacks takes its default. "engines" lists "display name:engine name" items, comma between.
 * The search address is the web proxy's stand-in search page (WebProxy.kSearchPath).
 */
class Provisioning
{
	static final int kClassRequest = 116;
	static final String kFile = "provisioning.properties";
	static final String[] kKeys = { "homeurl", "maxbookmarks", "maxfolders" };
	static final String[] kDefaults = { "", "500", "50" };
	static final String kEngines = "Web:web, News:news, Images:images";

	static void answer(Session s) throws IOException
	{
		Properties p = new Properties();
		File f = new File(s.mService.mDataDir, kFile);

		if (f.exists()) {
			InputStream in = new FileInputStream(f);

			try {
				p.load(in);
			} finally {
				in.close();
			}
		}

		Block m = new Block(117, 1);

		m.body().writeInt(kKeys.length);
		for (int i = 0; i < kKeys.length; i++) {
			m.body().writeString(kKeys[i]);
			m.body().writeString(p.getProperty(kKeys[i], kDefaults[i]).trim());
		}

		StringTokenizer engines = new StringTokenizer(p.getProperty("engines", kEngines), ",");
		Block search = new Block(118, 1);

		search.body().writeString("http://127.0.0.1:" + s.mService.getProxyPort() + WebProxy.kSearchPath);
		search.body().writeShort(engines.countTokens());
		while (engines.hasMoreTokens()) {
			String e = engines.nextToken();
			int colon = e.indexOf(':');
			String name = e.substring(colon + 1).trim();

			search.body().writeString(colon >= 0 ? e.substring(0, colon).trim() : name);
			search.body().writeString(name);
		}
		s.send(search);
		s.send(m);
	}
}
