/*
 * Builds one row of the accounts list for a mail profile: an icon label with the profile's display
 * string, an edit button, an optional status line about verification, and an editable signature
 * field. The constructor stores the profile, and Init then lays the row out against the parent's
 * width. Init must run after construction because AddVerifyTag and the signature setup both read
 * mProfile. SaveSignature later compares the field with the text loaded in Init and writes the
 * profile back only when the text has changed.
 */
package apps.email;

import danger.app.AppResources;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.IconLabel;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

class AccountView extends IconLabel implements EmailResources, AppResources
{
	//***************************************************************
	void Init(AccountsView inParent)
	{
		View v = null;
		
		setWidth(inParent.getContentWidth());
		setAutoResize(true);

		Button	b = addButton(Strings.get(-9072));
		// The button sends event type 2 with data 0 and the profile as argument; AccountsWindow
		// treats type 2 as CMD_EDIT_ENTRY, and data 0 there means editIncoming is false.
		b.setEvent(inParent.getWindow(), 2, 0, mProfile);

		// Left edge of the title text: icon offset, icon width and gap.
		int l = 5 + mIcon.getWidth() + 2;
		// The title is shortened to fit, in bold system font, the row width minus the button and
		// minus the text's left edge plus 3 pixels.
		String s = StringUtils.makeDisplayString(
			getTitle(), 
			getWidth() - b.getWidth() - (l + 3),
			Font.findBoldSystemFont());
		setTitle(s);
		
		// v is the status text box, or null when no tag is shown; the signature label goes below
		// it or at a fixed spot.
		v = AddVerifyTag();

		StaticText st = new StaticText(Email.GetInstance().getString(182));
		st.setLeft(5);
		if (v != null)
			Layout.positionBelow(st, v, 2);
		else
			st.setPosition(5,18);
		st.setFont(Font.findBoldSystemFont());
		st.setTransparent(true);
		addChild(st);
		st.show();
		
		mSignature = new EditText();
		mSignature.setInputFilter(TextInputFilter.newLengthFilter(320));
		mSignature.setSize(getWidth() - 10, 10);
		Layout.positionBelow(mSignature, st, 5, 2);
		mSignature.setAutoResize(true);
		addChild(mSignature);
		// mSavedSig keeps the loaded text so that SaveSignature can skip unchanged signatures.
		mSavedSig = mProfile.GetSignature();
		mSignature.setText(mSavedSig);
		mSignature.setAutoText(true);
		mSignature.setAutoCap(true);
		mSignature.show();

		show();
	}
	
	//****************************************************************
	private final View AddVerifyTag()
	{
		Font f = Font.findItalicSystemFont();
		StaticTextBox stb;
		ImageView iv;
		
		// The profile in slot 0 never gets a status tag.
		if (mProfile.GetSlot() == 0)	return null;
		
		if (mProfile.IsVerifying())
		{
			stb = new StaticTextBox();
			stb.setText(Email.GetInstance().getString(216));
			iv = new ImageView(Email.GetInstance().getBitmap(16));
		} else
		{
			// A profile that is not verifying gets a tag only if it is not valid.
			if (mProfile.IsValid())				return null;
			if (mProfile.GetSlot() == 0)		return null;
			stb = new StaticTextBox();
			stb.setText(Email.GetInstance().getString(217));
			iv = new ImageView(Email.GetInstance().getBitmap(19));
		}
		iv.setPosition(23, 20);
		addChild(iv);
		iv.show();
		
		stb.setFont(f);
		Layout.positionToRight(stb, iv, 18, 3);
		// The status text stretches from its left edge, right of the icon, to the row's right
		// edge.
		stb.setWidth(getWidth() - stb.getLeft());
		stb.setHasBorder(false);
		stb.setTransparent(true);
		stb.setAutoResize(true);
		addChild(stb);
		stb.show();
		
		return stb;
	}
	
	final MailProfile			GetProfile()		{ return mProfile; }
	final void					SaveSignature()
	{
		// Nothing is written when the field still matches the last saved or loaded text.
		if (mSavedSig.equals(mSignature.toString()))		return;
		
		mSavedSig = mSignature.toString();
		mProfile.SetSignature(mSavedSig);
		// The edited profile is committed under its own slot number.
		ProfileTransaction.Edit(mProfile, mProfile.GetSlot());
		
		return;
	}
	
	AccountView(MailProfile inProfile)
	{
		super(Email.GetInstance().getBitmap(-1005), inProfile.GetDisplayString(true));
		setIconVerticalAlignment(1);
		mProfile = inProfile;
	}
	
	MailProfile					mProfile;
	EditText		mSignature;
	String			mSavedSig;
}
