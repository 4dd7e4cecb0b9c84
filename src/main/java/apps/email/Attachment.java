/*
 * Represents one mail attachment: metadata read from a MailDataRecord at one attachment index, its
 * bytes, and a type code derived from its MIME types. Clone and the two-argument constructor read
 * that metadata; only Clone also loads the bytes and unpacks LZSS-compressed content, rewriting
 * the transcoded type to the plain one. MakeDisplayView lays out the reading view for each type
 * and adds handler buttons found in the registrar by MIME type and extension, while MakeSelectView
 * builds a compact thumbnail row. WriteDeviceAttachment serialises the attachment for outgoing
 * mail; ProcessArray and ReceiveMessagePart store received bodies. TypeFromMIMEType must run after
 * the MIME fields are set, because mType picks every view.
 */
package apps.email;

import danger.app.Event;
import danger.app.IPCRegistryRecord;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.Registrar;
import danger.io.ObjectOutputStream;
import danger.system.Config;
import danger.system.Settings;
import danger.text.span.SpanUtils;
import danger.text.span.Spannable;
import danger.text.span.SpannableString;
import danger.text.span.URLSpan;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.LinkTextBox;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.SelectTextBox;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.ByteArray;
import danger.util.Lzss;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

public class Attachment implements EmailResources, EmailCommands	{
	/**
	 * Type codes assigned by TypeFromMIMEType and switched on in MakeDisplayView and
	 * MakeThumbnail.
	 */
	protected static final int UNKNOWN = 0;
	protected static final int TEXT = 1;
	protected static final int IMAGE_PNG = 2;
	protected static final int IMAGE_JPEG = 3;
	protected static final int AUDIO_FILE = 4;
	protected static final int VCARD = 5;

	/**
	 * Pixel size of the bitmap that MakeThumbnail draws and of the decode it requests.
	 */
	private static final int THUMB_HEIGHT = 28;
	public static final int THUMB_WIDTH = 35;
	
	/**
	 * Width handed to LazyImageView for full-size images in the reading view.
	 */
	private static final int FULL_WIDTH = 236;

	/**
	 * Record this attachment belongs to; NewTextAttachment leaves it null, so only GetStyleUID may
	 * be called on such an attachment.
	 */
	private MailDataRecord mMail;
	
	/**
	 * One-based server part number; zero marks a part with no server copy, which
	 * WriteDeviceAttachment then sends inline.
	 */
	public int mPartID;
	public String mName;
	public String mOriginalMIMEType;
	public int mOriginalSize;
	public String mTranscodedMIMEType;
	public int mTranscodedSize;
	public boolean mIsPhoto;
	public PhotoRecord mPhotoReference;
	
	/**
	 * Position in mMail's attachment lists, used for the UID lookups.
	 */
	int mIndex;
	int mType;
	/**
	 * Attachment bytes; null until loaded, and GetBytes turns null into an empty array.
	 */
	public byte[] mData;

	/**
	 * Builds a fully loaded attachment: metadata from the record, bytes from DataManager by
	 * attachment UID, then LZSS decoding when the transcoded type carries a compression marker.
	 * Compressed data is a 4-byte length header followed by the Lzss payload; fewer than 4 bytes,
	 * a negative length or running out of memory all leave mData empty rather than failing.
	 */
	public static final Attachment Clone(MailDataRecord inMail, int inAttachmentIndex)	{
		Attachment a = new Attachment();
		
		boolean need_decompress = false;

		a.mMail = inMail;
		// Part number is the index plus one, truncated to a short; index 0 gives part 1.
		a.mPartID = (short)(inAttachmentIndex + 1);
		a.mName = inMail.GetAttachmentName(inAttachmentIndex);
		a.mOriginalMIMEType = inMail.GetAttachmentOriginalType(inAttachmentIndex);
		a.mOriginalSize = inMail.GetAttachmentOriginalSize(inAttachmentIndex);
		a.mTranscodedMIMEType = inMail.GetAttachmentTranscodedType(inAttachmentIndex);
		a.mTranscodedSize = inMail.GetAttachmentTranscodedSize(inAttachmentIndex);
		a.mIsPhoto = inMail.GetIsPhoto(inAttachmentIndex);
		a.mPhotoReference = null;
		// The stored photo id is mapped through DataManager to a gallery uid; a zero at either
		// step leaves mPhotoReference null.
		int id = inMail.GetPhotoReference(inAttachmentIndex);
		if (id != 0) {
			id = DataManager.getPhotoMap(id);
			if (id != 0) {
				a.mPhotoReference = PhotoGallery.instance().getRecordWithUid(id);
			}
		}
		a.mIndex = inAttachmentIndex;

		a.mData = DataManager.GetAttachmentData(inMail.GetAttachmentUID(inAttachmentIndex));

		// The three rewrites are independent checks in this order, e.g. "audio/x-lzss-midi" loses
		// its 13-character prefix to become "audio/midi", and "x-lzss-image/png" loses 7
		// characters to become "image/png".
		if (a.mTranscodedMIMEType.equals("text/lzss")) {
			a.mTranscodedMIMEType = "text/plain";
			need_decompress = true;
		}
		if (StringUtils.startsWithIgnoreCase(a.mTranscodedMIMEType, "audio/x-lzss-")) {
			a.mTranscodedMIMEType = "audio/" + a.mTranscodedMIMEType.substring(13);
			need_decompress = true;
		}

		if (a.mTranscodedMIMEType.startsWith("x-lzss-")) {
			a.mTranscodedMIMEType = a.mTranscodedMIMEType.substring(7);
			need_decompress = true;
		}
		
		if (need_decompress && a.mData != null) {
			// Header holds the decompressed size, used to allocate the output buffer.
			int length = (a.mData.length >= 4) ? ByteArray.readInt(a.mData, 0) : -1;
			if (length < 0) {
				EmailUtils.Println(0, "Error: invalid compressed attachment length " + length);
				a.mData = new byte[0];
			} else {
				try {
					byte[] uncompressed = new byte[length];
					Lzss.decode(a.mData, 4, a.mData.length - 4, uncompressed);
					a.mData = uncompressed;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					a.mData = new byte[0];
				}
			}
		}
			
			
		// Type is derived from the rewritten MIME type, so decompressed text counts as TEXT.
		a.TypeFromMIMEType();
		return a;
	}
	
	/**
	 * Builds an unnamed text/plain part with part id 0 and no mail record; both sizes equal the
	 * byte count from String.getBytes with the default charset.
	 */
	static final Attachment NewTextAttachment(String inText)	{
		Attachment a = new Attachment();
		inText.length();
		
		a.mPartID = 0;
		a.mName = "";
		a.mOriginalMIMEType = "text/plain";
		a.mTranscodedMIMEType = "text/plain";
		a.mType = TEXT;
		a.mData = inText.getBytes();
		a.mOriginalSize = a.mData.length;
		a.mTranscodedSize = a.mData.length;
			
		return a;
	}

	/**
	 * Each entry starts with a short: a nonzero value forwards a server part by number, zero means
	 * inline content follows as original MIME type, an int for image types, then name and bytes.
	 * Photos are never forwarded by part; if the gallery still has the referenced photo only its
	 * uid is written, with no name or data. Non-photo parts that are not JPEG go out as a
	 * placeholder name with empty bytes.
	 */
	public final void WriteDeviceAttachment(ObjectOutputStream s, boolean inIsForward) throws IOException {
		if (mIsPhoto) {
			if (mPartID > 0 && inIsForward) {
				EmailUtils.Println(0, "Instead of forwarding part " + mPartID + ", " +
						"sending data or photo gallery reference");
			}
			
			// only use the gallery reference if the photo still exists
			int id;
			// id is assigned inside the condition; it must be positive and still resolve in the
			// gallery.
			if ((mPhotoReference != null) && ((id = mPhotoReference.getUid()) > 0) &&
					PhotoGallery.instance().getRecordWithUid(id) != null) {
				EmailUtils.Println(0, "using ref to photo " + mPhotoReference.getUid());
				s.writeShort((short) 0);
				s.writeString(mOriginalMIMEType);
				s.writeInt(id);
			} else {
				EmailUtils.Println(0, "using data for attachment");
				s.writeShort((short) 0);
				s.writeString(mOriginalMIMEType);
				// Image types carry an int slot; zero here says no gallery reference, so data
				// follows.
				if (mOriginalMIMEType.startsWith("image")) {
					s.writeInt(0);
				}
				s.writeString(mName);
				s.writeBinary(DataManager.GetAttachmentData(this));
			}
		} else {
			if (mPartID > 0 && inIsForward) {
				s.writeShort((short) mPartID);
			} else {
				s.writeShort((short) 0);
				s.writeString(mOriginalMIMEType);
				if (mOriginalMIMEType.startsWith("image")) {
					s.writeInt(0);
				}
				// Only JPEG parts carry their real bytes in this inline path.
				if (mType == IMAGE_JPEG) {
					s.writeString(mName);
					s.writeBinary(DataManager.GetAttachmentData(this));
				} else {
					s.writeString("attachment unavailable");
					s.writeBinary(new byte[0]);
				}
			}
		}
	}

	/**
	 * For each transcoded part, copies type and size into mail and, unless already is set, stores
	 * the body and any non-empty style record as attachment records and saves their UIDs. A
	 * missing body is stored as an empty array; if its expected size was positive the mail is
	 * dumped and the result becomes false, otherwise true is returned.
	 */
	public static final boolean ProcessArray(Message m, MailBody mail, boolean already, String links[])	{
		boolean b = true;
		int max = m.mTranscodedTypes.length;
		int size;
		
		for (int i = 0; i < max; i++) {
			mail.SetAttachmentTranscodedType(i, m.mTranscodedTypes[i]);
			mail.SetAttachmentTranscodedSize(i, size = m.mTranscodedSizes[i]);

			byte a[] = m.mContent[i];

			if (a == null)	{
				a = new byte[0];
				if (size > 0)	{
                    EmailUtils.Println(0, "Error: Did not receive attachment body for message");
					mail.Dump();
					b = false;
				}
			}

			if (!already)	{ // keep uids zero if we have already added an attachment
				int uid = 0;
				uid = DataManager.AddAttachmentRecord(a);
				mail.SetAttachmentUID(i, uid);
				// now the associated style record, if any:
				if (m.mStyle != null && m.mStyle[i] != null && m.mStyle[i].mCount > 0) {
					a = m.mStyle[i].getBytes();
					if (a != null) {
						uid = DataManager.AddAttachmentRecord(a);
						mail.SetStyleUID(i, uid);
						// now remove dups:
						m.mStyle[i].removeDuplicateLinksFromArray(links);
					}
				}
			}
		}
		return b;
	}

	/**
	 * The vCard test runs before the text test because vCard types start with "text/":
	 * "text/x-vcard" named "card.vcf" gives VCARD, the same type named "card.txt" gives TEXT. An
	 * original type of "text/lzss" is kept out of TEXT and falls through to the later checks.
	 */
	public final void TypeFromMIMEType()	{
		if (StringUtils.isEmpty(mTranscodedMIMEType))
			mType = UNKNOWN;
		else if (isVCard()) {
			mType = VCARD;
		} else if (mTranscodedMIMEType.startsWith("text/") && !mOriginalMIMEType.equals("text/lzss")) {
			mType = TEXT;
		} else if (mTranscodedMIMEType.equals("image/png")) {
			mType = IMAGE_PNG;
		} else if (mTranscodedMIMEType.equals("image/jpeg")) {
			mType = IMAGE_JPEG;
		} else if (mTranscodedMIMEType.startsWith("audio/")) {
			mType = AUDIO_FILE;
		} else
			mType = UNKNOWN;
	}
	
	/**
	 * Needs both a vCard original MIME type and a name ending in ".vcf", compared
	 * case-insensitively on the name.
	 */
	public final boolean isVCard() {
		if (mOriginalMIMEType.equals("text/directory") || mOriginalMIMEType.equals("text/x-vcard")) {
			if (mName.toLowerCase().endsWith(".vcf")) {
				return true;
			}
		}
		return false;
	}

	public final void WriteToStream(ObjectOutputStream s) throws IOException	{
	}

	/**
	 * Builds the attachment with the constructor, so mData is null and the bytes come from
	 * DataManager during layout; PNG images are drawn inverted when flag 1048576 of the record is
	 * clear.
	 */
	public static final AttachmentView MakeDisplayView(MailDataRecord m, int i, int inWidth, Vector links)
	{
		Attachment a = new Attachment(m, i);
		boolean black = !m.GetFlag(1048576);
		return Attachment.MakeDisplayView(a, inWidth, black, links);
	}

	/**
	 * Layout keeps a running y that starts below the header: each child is placed at y, y then
	 * grows by its height plus a gap, and the final y becomes the view height. Running out of
	 * memory while fetching data shows string resource 318 instead and returns at once.
	 */
	public static final AttachmentView MakeDisplayView(Attachment a, int inWidth,
			boolean inverted_images, Vector links) {
		int y = 0;
		AttachmentView v = new AttachmentView(a, false);
		boolean addStubs = false;
		v.setWidth(inWidth + 2);
		y = v.getHeight();

		// get the attachment data (may be not actually loaded into memory!)
		byte[] data = null;
		try {
			if (a.mData != null) {
				data = a.mData;
			} else {
				data = DataManager.GetAttachmentData(a);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			StaticTextBox ltb = new StaticTextBox();
			ltb.setHasBorder(false);
			ltb.setWidth(v.getWidth() - 8);
			ltb.setPosition(4, y);
			ltb.setAutoResize(true);
			ltb.setWantQuoteHack(true);
			v.addChild(ltb);
			String s = Email.GetInstance().getString(318);
			ltb.setText(s);
			ltb.show();
			y += ltb.getHeight() + 4;
			v.setHeight(y);
			return v;
		}	


		switch (a.mType) {
		case TEXT:
			v.SetFocusVisible(false);
			v.setAcceptFocus(true);

			TextStyle ts;
			LinkTextBox ltb;
			ts = DataManager.getTextStyle(a);
			ltb = new BalancedTextBox();
			ltb.setAcceptFocusOnlyWhenLinksVisible(true);
			ltb.setHasBorder(false);
			String font = Settings.getStringValue("mailfont");
			if (font != null) {
				ltb.setFont(Font.findFont(font));
			}

			int dx;
			// A SelectTextBox is shifted 4 px left and widened by 4, e.g. view width 242 gives a
			// 238 px box at x 0 instead of 234 px at x 4.
			if ((Object) ltb instanceof SelectTextBox) {
				dx = 4;
			} else {
				dx = 0;
			}

			ltb.setWidth(v.getWidth() - 8 + dx);
			ltb.setPosition(4 - dx, y);
			ltb.setAutoResize(true);
			ltb.setWantQuoteHack(true);
			v.addChild(ltb);
			String text;
			try {
				text = new String(data);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				text = Email.GetInstance().getString(318);
			}
			// Style spans go on first so findURLs skips link ranges the style already marked.
			SpannableString ss = new SpannableString(text);
			if (ts != null) {
				ts.apply(ss, links);
			}
			findURLs(links, ss, text);
			ltb.setText(ss);
			ltb.show();
			y += ltb.getHeight() + 4;

			break;
		
		case IMAGE_PNG:
		case IMAGE_JPEG:
			// see if decoded bitmap in cache and use that if possible
			if (a.mPhotoReference != null && a.mPhotoReference.decodedBitmapAvailable()) {
				ImageView iv = new ImageView(a.mPhotoReference.getDecodedBitmap(false, null, null));
				iv.setPosition(2, y);
				v.addChild(iv);
				iv.show();
				y += iv.getHeight() + 3;
			} else if (a.mPhotoReference != null) {
				// set up so when the decode happens during idle time it
				// registers in the mPhotoReference
				LazyImageView iv = new LazyImageView(a.mPhotoReference, data, FULL_WIDTH);
				iv.setPosition(2, y);
				v.addChild(iv);
				iv.show();
				y += iv.getHeight() + 3;
			} else {
				LazyImageView iv = new LazyImageView(data, FULL_WIDTH);

				if (iv != null)
				{
					iv.setPosition(2, y);
					v.addChild(iv);
					iv.show();
					y += iv.getHeight() + 3;
	
					// Inversion applies only to PNG images without a photo reference.
					if (a.mType == Attachment.IMAGE_PNG && inverted_images) {
						iv.mInvertBitmap = true;
					}
				}
			}
			break;

		// Play button sends event 54; when ringtones are allowed, a ringtone button sending event
		// 55 to the view sits at the right edge and the play button moves left by its width plus
		// 2.
		case AUDIO_FILE: {
				if (data != null && data.length != 0) {
					int dx_playbutton = 0;
					v.SetFocusVisible(false);
					v.setAcceptFocus(true);
					Button btn = new Button(Email.GetInstance().getString(254));
					v.addChild(btn);
					if (!Config.hasOption("no_ringtones_from_mail")) {
						Button ringBtn = new Button(Email.GetInstance().getString(255));
						ringBtn.setPosition(v.getWidth() - ringBtn.getWidth() - 4, y);
						v.addChild(ringBtn);
						ringBtn.show();
						ringBtn.setEvent(v, 55, 0, 0, a);
						dx_playbutton = ringBtn.getWidth() + 2;
					}
					btn.setPosition(v.getWidth() - btn.getWidth() - dx_playbutton - 4, y);
					btn.show();
					btn.setEvent(null, 54, 0, 0, a);
					y += btn.getHeight() + 3;
				}
			}
			break;

		case VCARD: {
				if (data != null && data.length != 0) {
					v.SetFocusVisible(false);
					v.setAcceptFocus(true);
					Button btn = new Button(Email.GetInstance().getString(157));
					// The vCard button sits above y, inside the header area, so y grows only by 2.
					btn.setPosition(v.getWidth() - btn.getWidth() - 2, y - btn.getHeight() - 2);
					v.addChild(btn);
					btn.show();
					btn.setEvent(null, 52, 0, 0, a);
					y += 2;
				}
			}
			break;

		case UNKNOWN:
			break;
		}

		// Handlers are looked up by transcoded type when bytes are present, else by original type,
		// with the same LZSS prefixes stripped as in Clone.
		String type;
		if (data != null && data.length != 0) {
			type = a.mTranscodedMIMEType;
		} else {
			type = a.mOriginalMIMEType;
		}

		if (data != null) { // no handlers until data loaded
			if (type.equals("text/lzss")) {
			    type = "text/plain";
			}
			if (type.startsWith("audio/x-lzss-")) {
			    type = "audio/" + type.substring(13);
			}
			if (type.startsWith("x-lzss-")) {
			    type = type.substring(7);
			}

			// Providers registered for "mime.<type>" and "ext.<extension>" are merged into one
			// list without duplicates.
			IPCRegistryRecord[] handlers = Registrar.getProviderList("mime." + type);
			String ext = a.getExtension();

			IPCRegistryRecord[] by_ext = (StringUtils.isEmpty(ext) ? null : Registrar.getProviderList("ext." + ext));
			handlers = mergeHandlerLists(handlers, by_ext);

			// One handler gets a button, several get a popup menu; each action carries handler,
			// data, type, name, mail and attachment. Loaded data sends event 82; empty data sends
			// event 86 with the part id.
			if (handlers != null && handlers.length != 0) {
				if (handlers.length == 1) {
					Button btn = new Button(StringFormat.fromRsrc(308,
							handlers[0].getBundle().getDisplayName()));
					Object args[] = new Object[6];
					args[0] = handlers[0];
					args[1] = data;
					args[2] = type;
					args[3] = a.mName;
					args[4] = a.mMail;
					args[5] = a;
					if (data.length != 0) {
						btn.setEvent(Email.GetInstance(), 82, 0, args);
					} else {
						btn.setEvent(Email.GetInstance(), 86, a.mPartID, args);
					}
					btn.show();
					v.addChild(btn);
					btn.setPosition(v.getWidth() - btn.getWidth() - 4, y);
					y += btn.getHeight() + 4;
					v.SetFocusVisible(false);
					v.setAcceptFocus(true);
				} else {
					PopupMenu popupMenuItem =
						new CheatingPopupMenu(Email.GetInstance().getString(309));
					for (int j = 0; j < handlers.length; ++j) {
						MenuItem menuItem =
							new MenuItem(handlers[j].getBundle().getDisplayName());
						Object args[] = new Object[6];
						args[0] = handlers[j];
						args[1] = data;
						args[2] = type;
						args[3] = a.mName;
						args[4] = a.mMail;
						args[5] = a;
						if (data.length != 0) {
							menuItem.setEvent(Email.GetInstance(), 82, 0, args);
						} else { // not loaded yet!
							menuItem.setEvent(Email.GetInstance(), 86, a.mPartID,
								args);
						}
						popupMenuItem.addItem(menuItem);
					}
					popupMenuItem.show();
					v.addChild(popupMenuItem);
					popupMenuItem.setPosition(v.getWidth() - popupMenuItem.getWidth() - 4, y);
					y += popupMenuItem.getHeight() + 4;
					// and again, make sure popup doesn't own the focus
					v.SetFocusVisible(false);
					v.setAcceptFocus(true);
				}
			}
		}
		v.setHeight(y);
		if (addStubs) {
			// make sure focus is owned by main view
			v.SetFocusVisible(false);
			v.setAcceptFocus(true);
			addFocusStubs(v);
		}
		return v;
	}

	/**
	 * Returns the text after the last dot: "photo.jpg" gives "jpg", while "archive." and "README"
	 * give "". mName must not be null.
	 */
	public final String getExtension() {
		String name = mName;
		int index = name.lastIndexOf('.');
		String ext;
		if (-1 == index) {
			ext = "";
		} else if (index == name.length() - 1) {
			ext = "";
		} else {
			ext = name.substring(index + 1);
		}
		return ext;
	}

	/**
	 * A null list returns the other list as is; otherwise the result is the sorted union under
	 * IPCRegistryRecordComparator, so input order is not kept.
	 */
	private static final IPCRegistryRecord[] mergeHandlerLists(IPCRegistryRecord[] list1, IPCRegistryRecord[] list2) {
		if (null == list1) {
			return list2;
		}
		if (null == list2) {
			return list1;
		}

		Comparator comparer = new IPCRegistryRecordComparator();
		Vector v = new Vector();
		for (int i1 = 0; i1 < list1.length; ++i1) {
			VectorUtils.insertUniqueSorted(v, list1[i1], comparer);
		}
		for (int i2 = 0; i2 < list2.length; ++i2) {
			VectorUtils.insertUniqueSorted(v, list2[i2], comparer);
		}

		IPCRegistryRecord[] merged = new IPCRegistryRecord[v.size()];
		v.copyInto(merged);
		return merged;
	}

	/**
	 * Adds two transparent focusable views, 1 px high and full width, at the top and at two pixels
	 * above the bottom of c.
	 */
	private static final void addFocusStubs(Container c) {
		View stub = new View();
		stub.setTransparent(true);
		stub.setAcceptFocus(true);
		stub.setSize(c.getWidth(), 1);
		stub.setPosition(0, 0);
		stub.show();
		c.addChild(stub);
		stub = new View();
		stub.setTransparent(true);
		stub.setAcceptFocus(true);
		stub.setSize(c.getWidth(),1);
		stub.setPosition(0, c.getHeight() - 2);
		stub.show();
		c.addChild(stub);
	}
	
	public static final void findURLs(Vector links, Spannable et, String s) {
		int ai, n = links.size();
		defl: for (int i = n - 1; i >= 0; i--) {
			String url = (String)links.elementAt(i);
			String x = url;
			int discount = 0;
			boolean isphone = false;
			if (url.startsWith("mailto:") && url.length() > 7) {
				x = url.substring(7);
				discount = 7;
			} else if (url.startsWith("http://") && url.length() > 7) {
				x = url.substring(7);
				discount = 7;
			} else if (url.startsWith("phone:") && url.length() > 6) {
				x = url.substring(6);
				discount = 6;
				isphone = true;
			}
			int start = 0;
			for (;;) {
				int adv = x.length();
				if (isphone) {
					// The packed result holds start in the low word and match length in the high
					// word; -1 yields ai of -1 and ends the search.
					long qq = phoneIndexOf(s, x, start);
					ai = (int)qq;
					adv = (int)(qq >> 32);
				} else {
					ai = s.indexOf(x, start);
				}
				if (ai >= 0) {
					if (et.getSpansOverlapping(ai, ai + adv, URLSpan.URL_SPAN_TYPE) != null) {
						start = ai + 1;
					} else {
						if (ai >= discount && s.regionMatches(ai - discount, url, 0, url.length())) {
							int edx = ai - discount;
							SpanUtils.addURL(et, edx, edx + url.length(), url);
						} else {
							SpanUtils.addURL(et, ai, ai + adv, url);
						}
						links.removeElementAt(i);
						continue defl;
					}
				} else {
					continue defl;
				}
			}
		}
	}

	/**
	 * Finds phoneno in s starting at where, skipping the separators ( ) space - . and comma
	 * between its characters in s. For "5551234" in "call 555-1234" the match starts at 5 and
	 * spans 8 characters, returning (8 << 32) | 5. The match must begin with phoneno's first
	 * character, phoneno must not be empty, and a failed attempt retries one character later.
	 */
	private static final long phoneIndexOf(String s, String phoneno, int where) {
		char a = phoneno.charAt(0);
		int n = s.length();
		int z = phoneno.length();
		for (;;) {
			int x = s.indexOf(a, where);
			if (x < 0) {
				return -1;
			}
			// now run matcher
			int i = 1, si = x + 1;
			while (i < z && si < n) {
				char c = s.charAt(si);
				if (c == phoneno.charAt(i)) {
					i++;
					si++;
				} else if (c == '(' || c == ')' || c == ' ' || c == '-' || c == '.' || c == ',') {
					// whitespace; ignore
					si++;
				} else {
					break;
				}
			}
			if (i == z) {
				// found one; match length in the high word, start in the low word
				int matchLen = si - x;
				long qq = (long)matchLen << 32;
				return qq | x;
			}
			where = x + 1;
		}
	}

	/**
	 * Compact view for selection lists: snapped to its children with 3 px margins, then forced to
	 * inWidth.
	 */
	public final AttachmentView MakeSelectView(int inWidth)	{
		AttachmentView v = new AttachmentView(this, true, inWidth, MakeThumbnail());
		v.setAcceptFocus(true);
		v.snapToChildren(3,3,3,3);
		v.setWidth(inWidth);
		return v;
	}
	
	/**
	 * Returns null when there are no bytes or the type is neither image nor audio; audio gets a
	 * play button sending event 54 instead of a picture.
	 */
	View MakeThumbnail() {
		byte[] data = mData;
		if (data == null || data.length == 0) {
			return null;
		}
		
		switch(mType) {
			default:
				return null;
			
			case IMAGE_PNG:
			case IMAGE_JPEG:
				return MakeThumbnail(mPhotoReference, mData);

			case AUDIO_FILE: {
					Button btn = new Button(Email.GetInstance().getString(254));
					btn.setEvent(null, 54, 0, 0, this);
					return btn;
				}
		}
	}

	/**
	 * Draws bitmap resource 22 centred on a filled 35x28 bitmap, e.g. a 15x12 icon at (10,8), and
	 * returns it at once. Event 74 carries image bytes, the view, the target size and the photo
	 * record.
	 */
	View MakeThumbnail(PhotoRecord photo, byte[] image) {
		Bitmap bb = new Bitmap(THUMB_WIDTH, THUMB_HEIGHT);

		Bitmap bitmap = null;
		bitmap = Email.GetInstance().getBitmap(22);

		Pen r = bb.createPen();
		r.setColor(0x00FFFFFF);
		r.fillRect(0, 0, THUMB_WIDTH, THUMB_HEIGHT);

		int x = (THUMB_WIDTH-bitmap.getWidth()) / 2;
		int y = (THUMB_HEIGHT-bitmap.getHeight()) / 2;
		Rect dstRect = new Rect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
		Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		bitmap.copyBitsTo(bb, dstRect, srcRect);

		ImageView view = new ImageView(bb);
		Object data[] = new Object[4];
		int wh[] = new int[]{THUMB_WIDTH, THUMB_HEIGHT};
		data[0] = image;
		data[1] = view;
		data[2] = wh;
		data[3] = photo;
		// the real thumbnail is decoded later from a low priority event
		Email.GetInstance().sendLowPriorityEvent(new Event(74, 0, 0, data));
		return view;
	}

	/**
	 * A text part with an empty name counts as the message body, as produced by NewTextAttachment.
	 */
	public final boolean IsBody()	{
		if (!mTranscodedMIMEType.startsWith("text/"))
			return false;
		return StringUtils.isEmpty(mName);
	}

	public final byte[] GetBytes()
	{
		if (mData == null) {
			mData = new byte[0];
		}

		return mData;
	}
	
	/**
	 * Needs mMail to be set, unlike GetStyleUID.
	 */
	public final int GetAttachmentUID() {
		return mMail.GetAttachmentUID(mIndex);
	}
	
	public final int GetStyleUID() {
		if (mMail == null) {
			return 0;
		}
		return mMail.GetStyleUID(mIndex);
	}

	/**
	 * part arrives one-based and is turned into an index. Bytes are stored under the part's
	 * existing UID and the record's type and size are updated; a nonzero encoding adds the
	 * "x-lzss-" marker so Clone decompresses on the next load. mData and mType are left unchanged.
	 */
	public void ReceiveMessagePart(MailBody mb, int part, int encoding,
			byte[] data, String mime) {
		int olduid;
		part--;
        olduid = mb.GetAttachmentUID(part);
        DataManager.SetAttachmentData(olduid, data);
		mb.SetAttachmentTranscodedSize(part, data.length);

		if (0 != encoding) {
			mime = "x-lzss-" + mime;
		}
		mb.SetAttachmentTranscodedType(part, mime);
		// then update our view of the world.
		mTranscodedMIMEType = mb.GetAttachmentTranscodedType(part);
		mTranscodedSize = data.length;

		DataManager.TouchMail(mb);
	}

	/**
	 * Returns the attachment text; with a text style, each line is prefixed with one '>' per quote
	 * stripe covering it, so a line inside two nested stripes starts with ">>".
	 */
	public String flattenText() {
		String s = new String(DataManager.GetAttachmentData(this));
		TextStyle ts = DataManager.getTextStyle(this);
		if (ts != null) {
			SpannableString ss = new SpannableString(s);
			ts.apply(ss, new Vector());
			StringBuffer flat = new StringBuffer();
			int bqe = -1;
			Object[] bq = null;
			int x, y;
			int slen = s.length();
			y = 0;
			// prefix each line with one '>' per quote stripe covering it
			while (y < slen) {
				x = y;
				// Lines end after each '\r', which stays in the output; with none left, indexOf
				// gives -1, y becomes 0 and the last line runs to the end.
				y = s.indexOf('\r', y) + 1;
				if (y == 0) {
					y = slen;
				}
				// Stripe spans are looked up again only when a line starts at or past the last
				// span transition, and the found spans apply until then.
				if (x >= bqe) {
					int st = x;
					int et;
					bqe = ss.nextSpanTransition(x, slen, stripeSpanClass == null ?
							(stripeSpanClass = loadClass("[Ldanger.text.span.StripeSpan;", false)) :
								stripeSpanClass);
					et = bqe;
					bq = ss.getSpansOverlapping(st, et, stripeSpanClass == null ?
							(stripeSpanClass = loadClass("[Ldanger.text.span.StripeSpan;", false)) :
								stripeSpanClass);
				}
				if (bq != null) {
					for (int k = 0; k < bq.length; ++k) {
						flat.append('>');
					}
				}
				flat.append(s.substring(x, y));
			}
			s = flat.toString();
		}
        return s;
	}

	/**
	 * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError; with
	 * keepArrayType false an array name such as "[Ldanger.text.span.StripeSpan;" yields its
	 * element class.
	 */
	static Class loadClass(String name, boolean keepArrayType) {
		Class cls = null;
		try {
			cls = Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
		if (!keepArrayType) {
			cls = cls.getComponentType();
		}
		return cls;
	}

	/**
	 * Cache of the StripeSpan class, filled on first use in flattenText.
	 */
	static Class stripeSpanClass = null;

	/**
	 * Used by Clone and NewTextAttachment, which set every field they need themselves.
	 */
	Attachment()	{
	}

	/**
	 * Reads metadata only: mData stays null, the part number comes from the record rather than the
	 * index, and LZSS types are not rewritten.
	 */
	Attachment(MailDataRecord inMail, int inAttachmentIndex)	{
		mMail = inMail;
		mName = inMail.GetAttachmentName(inAttachmentIndex);
		mPartID = inMail.GetAttachmentPartID(inAttachmentIndex);
		mOriginalMIMEType = inMail.GetAttachmentOriginalType(inAttachmentIndex);
		mOriginalSize = inMail.GetAttachmentOriginalSize(inAttachmentIndex);
		mTranscodedMIMEType = inMail.GetAttachmentTranscodedType(inAttachmentIndex);
		mTranscodedSize = inMail.GetAttachmentTranscodedSize(inAttachmentIndex);
		mIndex = inAttachmentIndex;
		mIsPhoto = inMail.GetIsPhoto(inAttachmentIndex);
		mPhotoReference = null;
		int id = inMail.GetPhotoReference(inAttachmentIndex);
		if (id != 0) {
			id = DataManager.getPhotoMap(id);
			if (id != 0) {
				mPhotoReference = PhotoGallery.instance().getRecordWithUid(id);
			}
		}
		TypeFromMIMEType();
	}
}
