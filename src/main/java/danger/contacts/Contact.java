package danger.contacts;

import danger.ui.Bitmap;

/**
 * A contact as other apps see it. Match field tags name a field: 2048 the first-name display string,
 * 4096 the last-name display string, 8192 the nickname, 16384 the company, 32768 << i email i
 * (0..4) and 1048576 << i phone i (0..9).
 */
public interface Contact extends Dialable
{
	/**
	 * The name as the format asks: low bits 0 the user's sort order, 1 first name first, 2 last
	 * name first; bit 4 prefers the nickname.
	 */
	public String getFormattedName(int nameFormat);

	/**
	 * Email tags run from 32768 (email 0) to 524288 (email 4). For example, 32768 << 2 = 131072
	 * names email 2.
	 */
	public int getEmailCount();

	public String getEmailAddress(int index);

	/**
	 * Phone tags, for example: 1048576 << 3 = 8388608 names phone 3. Phone 9 is 536870912.
	 */
	public String getPhoneLabel(int index);

	public int getRingToneID(int index);

	public int getRingToneFlags(int index);

	/**
	 * The index of the phone or email a match field tag names, 0 for other tags.
	 */
	public int convertMatchFieldToIndex(int tag);

	/**
	 * The icon in size 0 (large), 1 (medium) or 2 (small).
	 */
	public Bitmap getIcon(int size);

	public boolean getIconIsJPEG();

	/**
	 * The user's own picture as JPEG data, or null.
	 */
	public byte[] getCustomIconData();
}
