package danger.internal.ring;

import danger.audio.Tone;
import danger.ui.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A look for the launcher: named pictures and sounds ("ring-folder-oval-small",
 * "chooser-category-sms-large", "chooser-phone-splash-screen", "system-hinge-open-sound" ...).
 * A theme file is a zip archive whose entries are named by key plus an extension
 * ("ring-folder-oval-small.png"); the theme's name is the file's name without ".zip". A key the
 * theme lacks gives null, and the caller keeps its own.
 */
public class Theme
{
	private String mName;
	private boolean mFromFile;
	/** Key -> the entry's bytes. */
	private Hashtable mData;
	private Hashtable mBitmaps = new Hashtable();

	Theme(String name, boolean fromFile, Hashtable data)
	{
		mName = name;
		mFromFile = fromFile;
		mData = data;
	}

	/**
	 * Reads a theme file.
	 */
	static Theme readFile(File file) throws IOException
	{
		Hashtable data = new Hashtable();
		ZipInputStream in = new ZipInputStream(new FileInputStream(file));
		try
		{
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null)
			{
				if (entry.isDirectory())
					continue;
				// Folders inside the zip are ignored. Two entries with the same file name give one
				// key, and the later entry wins.
				String key = new File(entry.getName()).getName();
				int dot = key.lastIndexOf('.');
				// dot > 0: a name starting with a dot keeps its whole name as the key.
				if (dot > 0)
					key = key.substring(0, dot);
				// At this point the zip stream reads only the current entry, up to its end.
				data.put(key, readAll(in));
			}
		}
		finally
		{
			in.close();
		}

		String name = file.getName();
		// ".zip" is removed regardless of case: "Blue.ZIP" becomes "Blue".
		if (name.toLowerCase().endsWith(".zip"))
			name = name.substring(0, name.length() - 4);
		return new Theme(name, true, data);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	public String getName()
	{
		return mName;
	}

	/**
	 * True for a theme read from a file (on the memory card), false for a built-in one.
	 */
	public boolean isFromFile()
	{
		return mFromFile;
	}

	/**
	 * The encoded picture (PNG, JPEG or GIF) of the key, or null.
	 */
	public byte[] getBitmapData(String key)
	{
		return (byte[]) mData.get(key);
	}

	public Bitmap getBitmap(String key)
	{
		synchronized (mBitmaps)
		{
			Bitmap b = (Bitmap) mBitmaps.get(key);
			byte[] data = getBitmapData(key);
			// Each key is decoded once. A failed decode is not cached, so it is tried again on
			// each call and gives null.
			if (b == null && data != null)
			{
				try
				{
					b = Bitmap.newFromEncodedData(data);
					mBitmaps.put(key, b);
				}
				catch (IOException e)
				{
				}
			}
			return b;
		}
	}

	public Tone getSound(String key)
	{
		byte[] data = (byte[]) mData.get(key);
		// A new Tone is made on every call.
		return (data != null) ? new Tone(data) : null;
	}
}
