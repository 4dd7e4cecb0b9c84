/*
 * Holds style runs, each a type plus start and end character offsets, as parallel arrays decoded
 * from a binary stream, and turns them into spans on a Spannable. The constructor and
 * writeToStream share one layout: version and count as shorts, then per run a short type and two
 * int offsets, followed by a payload chosen by version and type. apply clamps offsets, attaches
 * the span for each type and reconciles link runs with a caller's vector of loose links;
 * removeDuplicateLinksFromArray does that cleanup on a plain array, and describe prints runs to
 * standard error.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.text.span.AlignmentSpan;
import danger.text.span.BaselineShiftSpan;
import danger.text.span.BitmapSpan;
import danger.text.span.BulletSpan;
import danger.text.span.ColorSpan;
import danger.text.span.FontSpan;
import danger.text.span.LeftMarginSpan;
import danger.text.span.RightMarginSpan;
import danger.text.span.SpanUtils;
import danger.text.span.Spannable;
import danger.text.span.StripeSpan;
import danger.text.span.StyleSpan;
import danger.text.span.TabStopSpan;
import danger.text.span.URLSpan;
import danger.ui.Bitmap;
import danger.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TextStyle
{
	public static final int		kBold = 0x0002,
								kItalic = 0x0003,
								kUnderline = 0x0004,
								kBullet = 0x0005,
								kQuote = 0x0006,
								kRight = 0x0007,
								kLeft = 0x0008,
								kBig = 0x0009,
								kSmall = 0x000a,
								kMonospace = 0x000b,
								kStrike = 0x000c,
								kHollow = 0x000d,
								kSuper = 0x000e,
								kSub = 0x000f,
								kCenter = 0x0010,

								kHref = 0x0001;

	/**
	 * Codes from 1024 (0x400) up carry a length-prefixed parameter block outside version 1;
	 * kBgColor, 0x0402, is 1026, so it has one, while the codes above do not.
	 */
	public static final int		kBgColor = 0x0402,
								kFgColor = 0x0403,

								kTab = 0x0405,
								kLeftMargin = 0x0406,
								kRightMargin = 0x0407,
								kBitmap = 0x0408,
								kTag = 0x0409,

								kHrefAndAnchor = 0x0400,
								kListItem = 0x0401;

		public int			mVersion, mCount;
		/**
		 * Indexed by run number; mDepth, mHref and mName are filled only for types that decode
		 * them, and mParam stays null for runs without a block.
		 */
		public int[]		mStart, mEnd, mType, mDepth;
		public byte[][]		mParam;
		public String[]		mHref, mName;

		public void			writeToStream	(ObjectOutputStream os)
										throws IOException
		{
			os.writeShort ((short) mVersion);
			os.writeShort ((short) mCount);

			for (int i = 0; i < mCount; ++i)
			{
				os.writeShort ( (short) mType [i]);
				os.writeInt (mStart [i]);
				os.writeInt (mEnd [i]);

				// Version 1 writes strings for kHref and a depth for kBullet; other versions write
				// only parameter bytes for types 1024 and up, so a kHrefAndAnchor link survives
				// through mParam rather than mHref.
				if (mVersion == 1)
				{
					if (mType [i] == kHref)
					{
						os.writeString (mHref [i]);
						os.writeString (mName [i]);
					}
					else if (mType [i] == kBullet)
						os.writeShort ((short) mDepth [i]);
				}
				else if (mType [i] >= 1024)
				{
					os.writeShort ((short) mParam [i].length);
					os.writeBytes (mParam [i]);
				}
			}

		}

		/**
		 * On an IOException the trace is printed and null returned, so callers must handle a null
		 * result.
		 */
		public byte[]		getBytes ()
		{
			ByteArrayOutputStream	s;
			ObjectOutputStream		os;

			s = new ByteArrayOutputStream ();
			os = new ObjectOutputStream (s);

			try { this.writeToStream (os); return (s.toByteArray ()); }
			catch (IOException ioe) { ioe.printStackTrace (); return (null); }
		}

		/**
		 * Nulls, in place, every entry of links equal to a non-empty href of a link run, leaving
		 * only links no run carries.
		 */
		public void			removeDuplicateLinksFromArray (String[] links)
		{
			int				linklen = links.length;

			for (int i = 0; i < mCount; ++i)
			{
				switch (mType [i])
				{
					case kHref:
					case kHrefAndAnchor:
						if ( (mHref [i] != null) && (!mHref [i].equals ("")) )
						{
							for (int j = 0; j < linklen; ++j)
							{
								if ((links [j] != null) && links [j].equals (mHref [i]))
									links [j] = null;
							}
						}
						break;
					default:
						break;
				}
			}
		}

		/**
		 * Offsets outside 0..length are clamped and logged: with len 40, a run from -3 to 50
		 * becomes 0 to 40.
		 */
		public void			apply (Spannable s, Vector links)
		{
			int				x, len = s.length (), start, end;
			Object[]		check;
			boolean			dup, bogus;

			for (int i = 0; i < mCount; ++i)
			{
				start = mStart [i];
				end = mEnd [i];

				bogus = false;

				if (start < 0) { start = 0; bogus = true; }
				if (end < 0) { end = 0; bogus = true; }
				if (start > len) { start = len; bogus = true; }
				if (end > len) { end = len; bogus = true; }

				if (bogus)
				{
					System.err.println			("bogus span offset " + mStart [i] +
												" to " + mEnd [i] + " in len " + len +
												" over " + s.subSequence (start, end) +
												" type " + mType [i] +
												" href " + mHref [i]);
				}

				// Alignment, bullet, quote, tab, margin and tag spans pass 12 as flags, character
				// styles pass 11, and the bitmap passes 1.
				switch (mType [i])
				{
					case kHref:
					case kHrefAndAnchor:
						if ( (mHref [i] != null) && (!mHref [i].equals ("")) )
						{
							check = null;
							// A URL span is added only for a non-empty range that no URL span
							// overlaps and that is not all line breaks; check stays null when the
							// empty-range test short-circuits the overlap query.
							if ((end > start) &&
								((check = s.getSpansOverlapping (start, end, URLSpan.URL_SPAN_TYPE)) == null) &&
								(! allBreaks (s, start, end)))
							{
								while (links.contains (mHref [i]))
									links.removeElement (mHref [i]);
								SpanUtils.addURL (s, start, end, mHref [i]);
							}
							else
							{
								// Otherwise the href joins links unless an overlapping URL span
								// already points to it or links already holds it, so each href
								// appears there once.
								dup = false;

								if (check != null)
								{
									for (x = 0; x < check.length; ++x)
									{
										if (((URLSpan) check [x]).getURL().equals (mHref [i]))
										{
											dup = true;
											break;
										}
									}
								}

								if ((!dup) && (!links.contains (mHref [i])))
									links.addElement (mHref [i]);
							}
						}
						// The anchor is set at start whether or not a URL span was added.
						if ( (mName [i] != null) && (!mName [i].equals ("")) )
							SpanUtils.addAnchor (s, start, mName [i]);
						break;

					case kListItem:
					case kBullet:
						s.setSpan (new BulletSpan (), start, end, 12);
						break;

					case kBold:
						s.setSpan (new StyleSpan.Standard (2), start, end, 11);
						break;

					case kItalic:
						s.setSpan (new StyleSpan.Standard (4), start, end, 11);
						break;

					case kUnderline:
						s.setSpan (new StyleSpan.Standard (1), start, end, 11);
						break;

					case kSuper:
						s.setSpan (new BaselineShiftSpan.Superscript (), start, end, 11);
						break;

					case kSub:
						s.setSpan (new BaselineShiftSpan.Subscript (), start, end, 11);
						break;

					case kBig:
						s.setSpan (new FontSpan.Standard (null, 12), start, end, 11);
						break;

					case kSmall:
						s.setSpan (new FontSpan.Standard (null, 7), start, end, 11);
						break;

					case kMonospace:
						s.setSpan (new StyleSpan.Standard (256), start, end, 11);
						break;

					case kStrike:
						s.setSpan (new StyleSpan.Standard (512), start, end, 11);
						break;

					case kHollow:
						s.setSpan (new StyleSpan.Standard (16), start, end, 11);
						break;

					case kRight:
						s.setSpan (new AlignmentSpan.Standard (2), start, end, 12);
						break;

					case kLeft:
						s.setSpan (new AlignmentSpan.Standard (0), start, end, 12);
						break;

					case kCenter:
						s.setSpan (new AlignmentSpan.Standard (1), start, end, 12);
						break;

					case kQuote:
						// A quote ending in two carriage returns loses the last: with end 10 and
						// characters 8 and 9 both '\r', the stripe stops at 9; end > 1 keeps end -
						// 2 in range.
						if ( (end > 1) && (s.charAt (end - 1) == '\r') && (s.charAt (end - 2) == '\r') )
							--end;
						if (end > start)
							s.setSpan (new StripeSpan (), start, end, 12);
						break;

					case kBgColor:
						// Color blocks need 4 bytes read as one int at offset 0; shorter or
						// missing blocks skip the run.
						if (hasParam (i, 4))
							s.setSpan (new ColorSpan.Standard (0, false, ByteArray.readInt (mParam [i], 0), true), start, end, 11);
						break;

					case kFgColor:
						if (hasParam (i, 4))
							s.setSpan (new ColorSpan.Standard (ByteArray.readInt (mParam [i], 0), true, 0, false), start, end, 11);
						break;

					case kTab:
						if (hasParam (i, 2))
							s.setSpan (new TabStopSpan.Standard (ByteArray.readShort (mParam [i], 0)), start, end, 12);
						break;

					case kLeftMargin:
						// Left margin needs 4 bytes for two shorts at offsets 0 and 2, while tab
						// and right margin read one short and need 2.
						if (hasParam (i, 4))
							s.setSpan (new LeftMarginSpan.Standard (ByteArray.readShort (mParam [i], 0), ByteArray.readShort (mParam [i], 2)), start, end, 12);
						break;

					case kRightMargin:
						if (hasParam (i, 2))
							s.setSpan (new RightMarginSpan.Standard (ByteArray.readShort (mParam [i], 0)), start, end, 12);
						break;

					case kBitmap:
						// Length 0 only tests that a block exists; malformed contents raise an
						// IOException in the reads below, which is printed and the run skipped.
						if (!hasParam (i, 0))
							break;
						try
						{
							// The block holds a short alignment, a short relation and encoded
							// bitmap data, read in that order.
							ObjectInputStream ois = new ObjectInputStream (new ByteArrayInputStream (mParam [i]));

							int align = ois.readShort ();
							int rel = ois.readShort ();
							byte[] map = ois.readBinary ();
							Bitmap b = Bitmap.newFromEncodedData (map);

							if (end > start)
								s.setSpan (new BitmapSpan (b, align, rel), start, end, 1);
						}
						catch (IOException ioe)
						{
							ioe.printStackTrace ();
						}
						break;

					case kTag:
						if (!hasParam (i, 0))
							break;
						try
						{
							ObjectInputStream ois = new ObjectInputStream (new ByteArrayInputStream (mParam [i]));

							s.setSpan (new BulletSpan (ois.readString ()), start, end, 12);
						}
						catch (IOException ioe)
						{
							ioe.printStackTrace ();
						}
				}
			}
		}
	

	
		/**
		 * Parameter values are printed only when the block is long enough; unknown types print
		 * ???.
		 */
		public void			describe ()
		{
			for (int i = 0; i < mCount; ++i)
			{
				System.err.print (		mStart [i] + "-" + mEnd [i] + ": ");

				switch (mType [i])
				{
					case kHref:
					case kHrefAndAnchor:
						System.err.println ("href " + mHref [i] + " anchor " + mName [i]);
						break;
				
					case kListItem:
					case kBullet:
						System.err.println ("bullet");
						break;
				
					case kBold:
						System.err.println ("bold");
						break;
				
					case kItalic:
						System.err.println ("italic");
						break;
				
					case kUnderline:
						System.err.println ("underline");
						break;
				
					case kBig:
						System.err.println ("big");
						break;
				
					case kSmall:
						System.err.println ("small");
						break;
				
					case kMonospace:
						System.err.println ("monospace");
						break;
				
					case kStrike:
						System.err.println ("strike");
						break;
				
					case kHollow:
						System.err.println ("hollow");
						break;
				
					case kRight:
						System.err.println ("rjust");
						break;
				
					case kLeft:
						System.err.println ("ljust");
						break;
				
					case kCenter:
						System.err.println ("center");
						break;
				
					case kQuote:
						System.err.println ("quote");
						break;
				
					case kSuper:
						System.err.println ("superscript");
						break;
				
					case kSub:
						System.err.println ("subscript");
						break;
				
					case kBgColor:
						System.err.println (hasParam (i, 4) ? "bgcolor " + ByteArray.readInt (mParam [i], 0) : "bgcolor");
						break;
				
					case kFgColor:
						System.err.println (hasParam (i, 4) ? "fgcolor " + ByteArray.readInt (mParam [i], 0) : "fgcolor");
						break;
				
					case kTab:
						System.err.println (hasParam (i, 2) ? "tab " + ByteArray.readShort (mParam [i], 0) : "tab");
						break;
				
					case kLeftMargin:
						System.err.println (hasParam (i, 2) ? "lmargin " + ByteArray.readShort (mParam [i], 0) : "lmargin");
						break;
				
					case kRightMargin:
						System.err.println (hasParam (i, 2) ? "rmargin " + ByteArray.readShort (mParam [i], 0) : "rmargin");
						break;
				
					case kBitmap:
						System.err.println ("bitmap");
						break;
				
					case kTag:
						System.err.println ("tag");
						break;
				
					default:
						System.err.println ("???");
						break;
				
				}
			}

		}
		
		private final boolean hasParam (int i, int len)
		{
			// Null-safe test that run i has at least len parameter bytes; len 0 tests presence
			// only.
			return ((mParam [i] != null) && (mParam [i].length >= len));
		}

		/**
		 * True when every character in [start, end) is '\r' or '\n', and also for an empty range.
		 */
		private final boolean allBreaks (CharSequence text, int start, int end)
		{
			int c;
			
			for (int i = start; i < end; ++i)
			{
				c = text.charAt (i);
				if (c != '\r' && c != '\n')
					return (false);
			}
			
			return (true);
		}

		public TextStyle (ObjectInputStream stream)
		    throws IOException, ObjectFormatException
		{
			mVersion = stream.readShort (); 
			mCount = stream.readShort (); 

			// Negative counts and parameter lengths throw before any array is sized with them.
			if (mCount < 0)
				throw new IOException ("bad style count " + mCount);

			mType = new int [mCount]; 
			mStart = new int [mCount]; 
			mEnd = new int [mCount]; 

			mHref = new String [mCount]; 
			mName = new String [mCount]; 

			mDepth = new int [mCount]; 
			mParam = new byte [mCount] []; 

			for (int i = 0; i < mCount; ++i)
			{
				mType [i] = stream.readShort (); 
				mStart [i] = stream.readInt (); 
				mEnd [i] = stream.readInt (); 

				if (mVersion == 1)
				{
					if (mType [i] == kHref)
					{
						// Hrefs are trimmed, and empty href or anchor strings become null, which
						// the other methods treat as absent.
						mHref [i] = stream.readString ().trim ();
						mName [i] = stream.readString (); 

						if (mHref [i].equals (""))
							mHref [i] = null;

						if (mName [i].equals (""))
							mName [i] = null;
					}
					else if (mType [i] == kBullet)
					{
						mDepth [i] = stream.readShort (); 
					}
				}
				else if (mType [i] >= 1024)
				{
					int len = stream.readShort (); 
					if (len < 0)
						throw new IOException ("bad style param length " + len);
					mParam [i] = new byte [len]; 
					stream.readBytes (mParam [i]); 

					// This block is itself a stream of two strings, normalized as in version 1,
					// while the raw bytes stay in mParam for writing.
					if (mType [i] == kHrefAndAnchor)
					{
						ObjectInputStream ois = new ObjectInputStream
														(new ByteArrayInputStream (mParam [i]));

						mHref [i] = ois.readString ().trim ();
						mName [i] = ois.readString (); 

						if (mHref [i].equals (""))
							mHref [i] = null;

						if (mName [i].equals (""))
							mName [i] = null;
					}
					else if (mType [i] == kListItem)
					{
						// The depth comes from the first two bytes only when present; otherwise it
						// stays 0.
						if (len >= 2)
							mDepth [i] = ByteArray.readShort (mParam [i], 0); 
					}
				}
			}

		}

		/**
		 * Reads the same layout from a byte array, such as one getBytes produced.
		 */
		public TextStyle (byte[] bytes)
		    throws IOException, ObjectFormatException
		{
			this (new ObjectInputStream (new ByteArrayInputStream (bytes)));
		}

}
