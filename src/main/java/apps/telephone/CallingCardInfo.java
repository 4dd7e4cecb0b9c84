/*
 * A speed-dial entry that also carries pre-dial, post-dial and international-code strings so calls
 * can be placed through a calling card. The edit window builds and updates these entries, and
 * dialWithNumber turns one into a single semicolon-separated dial string for PhoneController.
 * serialize writes the entry's fields as one record.
 */
package apps.telephone;

import danger.io.ObjectOutputStream;
import danger.util.StringUtils;

import java.util.Vector;

/*
** CallingCardInfo
** Manages Calling Card info.  This subclasses SpeedDialInfo
*/

final
class CallingCardInfo
	extends SpeedDialInfo
{
	/**
	 * Scans the shared speed-dial slots in order and keeps only calling-card entries; null slots
	 * fail instanceof and are skipped.
	 */
	static final Vector
	getCallingCardInfos()
	{
		SpeedDialInfo[]     infos;
		Vector			vec;
		int			i;
		int			s;
		
		infos = getInfos();
		vec = new Vector();
		s = infos.length;
		for(i = 0; i < s; i++)
			if (infos[i] instanceof CallingCardInfo)
				vec.addElement(infos[i]);
		
		return(vec);
	}

	public final String
	getPreDial()
	{
		return(mPreDial);
	}

	public final String
	getPostDial()
	{
		return(mPostDial);
	}

	public final String
	getIntlCode()
	{
		return(mIntlCode);
	}

	public final void
	update(
		String libraryName, 
		String phoneNumber, 
		char shortCut, 
		String preDial,
		String postDial,
		String intlCode
		)
	{
		// The card-specific strings are set here, and the name, number and shortcut are handed to
		// the superclass.
		mPreDial = preDial;
		mPostDial = postDial;
		mIntlCode = intlCode;
		
		super.update(libraryName, phoneNumber, shortCut);
	}
	
	public final void
	dialWithNumber(String number)
	{
		StringBuffer dialSequence;

		WindowController.sMe.showPhoneMainScreen();

		// Example: number "800", pre-dial "77", post-dial empty, intl code "011", target "+44123"
		// gives "800;77;01144123".
		dialSequence = new StringBuffer();
		dialSequence.append(mPhoneNumber);

		// if we have a pre-dial sequence for this card, append it
		if (!StringUtils.isEmpty(mPreDial))
		{
			dialSequence.append(';');
			dialSequence.append(mPreDial);
		}

		// for an international number, replace the leading '+' with the
		// card's international dialing code
		if (number.startsWith("+"))
		{
			dialSequence.append(';');
			dialSequence.append(mIntlCode);
			dialSequence.append(number.substring(1));
		}
		else
		{
			dialSequence.append(';');
			dialSequence.append(number);
		}

		// if we have a post-dial sequence for this card, append it
		if (!StringUtils.isEmpty(mPostDial))
		{
			dialSequence.append(';');
			dialSequence.append(mPostDial);
		}

		PhoneController.sMe.initiateCall(dialSequence.toString());
	}

	public final boolean
	serialize(ObjectOutputStream outStream)
	{
		boolean			ret;
	
		ret = false;
		// An entry without a number writes nothing and returns false.
		if (mPhoneNumber == null)
		    return(false);
	
		try
		{
		    // The record begins with the int 2, then the shortcut as an int. Null strings are
		    // written as "" so each string field is always present.
		    outStream.writeInt(2);

		    outStream.writeInt(mShortcut);
		    outStream.writeString((mFavoriteLabel == null) ? "" : mFavoriteLabel);
		    outStream.writeString(mPhoneNumber);
		    outStream.writeString((mPreDial == null) ? "" : mPreDial);
		    outStream.writeString((mPostDial == null) ? "" : mPostDial);
		    outStream.writeString((mIntlCode == null) ? "" : mIntlCode);
		    
		    // Reached only when every write succeeded; any exception leaves ret false.
		    ret = true;
		}
		catch(Exception e)
		{
		}
		
		return(ret);
	}
	
	CallingCardInfo(
		String libraryName, 
		String phoneNumber, 
		char shortCut, 
		String preDial,
		String postDial,
		String intlCode
		)
	{
		super(libraryName, phoneNumber, shortCut);
		mPreDial = preDial;
		mPostDial = postDial;
		mIntlCode = intlCode;
	}

	private String mPreDial;
	private String	mPostDial;
	private String	mIntlCode;

}
