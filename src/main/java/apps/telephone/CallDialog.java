package apps.telephone;

import danger.SystemStrings;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

/**
 * A dialog box displaying an icon and a call heading.
 */

class CallDialog extends DialogWindow implements Resources, SystemStrings
{
	private static final int kWidthTextArea = 150;
	private static final int kPad = 2;

	private Font mFont1, mFont2, mFont3;

	private ImageView mIconView;

	private int mTextTop, mTextLeft, mTextWidth;

	final static int kCmd_Button1 = 0;
	final static int kCmd_Button2 = 1;
	
	final static int kCmd_CallDialog_Last = 1;

	Button mButton1;
	Button mButton2;

	private String mDisplayName, mDisplayNumber, mDisplayLabel;
	String mDisplayLine3;

	//--------------------------------------------------------------------------

	final void init (String title1, String title2,
					 boolean useEnterOrCancel, boolean useEnterForButton1)
	{
		int style;

		setAutoSize(false);
		setSize(238, 114);

		Rect cr = getContentRect();

		mFont1 = Font.findFont("BortBold12");
		mFont2 = Font.findBoldSystemFont();
		mFont3 = Font.findSystemFont();

		if (title2.equals(Strings.get(-9026)))
			style = 3;
		else
			style = 0;

		char c1=0, c2=0;

		if (!useEnterOrCancel)
		{
			if (useEnterForButton1)
				c1 = '\u0002';
			else
				c2 = '\u0002';
		}

		mButton2 = addFrameButton(style, title2, kCmd_Button2, 0, null, c2);

		if (title1 != null)
			mButton1 = addBottomFrameButton(title1, kCmd_Button1, 0, null, c1);

		mIconView = new ImageView();
			mIconView.setSize(64, 64);
			mIconView.setTop(cr.top+2);
			mIconView.setLeft(cr.left+8);
			addChild(mIconView);

			mIconView.show();
			
		setDefaultFrameButton(mButton2);

		mTextTop	 = mIconView.getTop();
		mTextLeft	 = cr.right-2-kWidthTextArea;
		mTextWidth = kWidthTextArea;
	}
	
	final void updateFromCallInfo(CallInfo info)
	{
		String n = info.getNameOrNumber(); // e.g. "My Cell"
		String nf = info.getFormattedNumber();
		
		if (info.mIsVoiceMail)
			mDisplayNumber = n;
		else if (n.equals(nf))
			{
			mDisplayName  = null;
			mDisplayLabel = null;

			if (info.mPhoneNumber != null)
				mDisplayNumber = StringUtils.truncate(nf, mTextWidth, mFont1, kPad);
			else
				mDisplayNumber = Telephone.sMe.getString(164);
			}
			else
			{
			mDisplayName = StringUtils.truncate(n, mTextWidth, mFont1, kPad);
			mDisplayNumber = StringUtils.truncate(nf, mTextWidth, mFont2, kPad);
			mDisplayLabel = "";

			if (mDisplayNumber.equals(nf))
				{
				int w = mFont2.getWidth(mDisplayNumber);

				if (info.mEntryLabel != null)
					mDisplayLabel = StringUtils.truncate(info.mEntryLabel, mTextWidth-w-kPad, mFont2, kPad);
				}
			}

		if (info.mIconLarge != null)
			mIconView.setImage(info.mIconLarge);
		else
			mIconView.setImage(Telephone.sMe.getBitmap(12));

		invalidate();
	}
	
	//--------------------------------------------------------------------------

	public final void paint (Pen pen)
	{
		super.paint(pen);

		if (mDisplayName != null)
		{
		// multi-line form

		int vy, vy2, vy3;

		vy  = mTextTop + mFont1.getAscent();
		vy2 = vy + mFont1.getDescent() + mFont2.getAscent();
		vy3 = vy2 + mFont2.getDescent() + mFont3.getAscent();
		
		// draw callerID string

		pen.setFont(mFont1);

		pen.setColor(0);
		pen.drawText(mTextLeft, vy, mDisplayName);

		pen.setFont(mFont2);

		pen.setColor(0);
		pen.drawText(mTextLeft, vy2, mDisplayNumber);

		if (mDisplayLabel.length() > 0)
		{
		int width = mFont2.getWidth(mDisplayNumber);

		pen.setFont(mFont2);
		pen.setColor(mStyle.getFrameColor(true));
		pen.drawText(mTextLeft+width+kPad, vy2, mDisplayLabel);
		}
		
		if (mDisplayLine3 != null)
		{
		pen.setFont(mFont3);
		pen.setColor(mStyle.getFrameColor(true));
		pen.drawText(mTextLeft, vy3, mDisplayLine3);
		}
		}
		else
		{
		// single-line form
		
		int vy, vy2;

		vy  = mTextTop + mFont1.getAscent();
		vy2 = vy + mFont1.getDescent() + mFont3.getAscent();
		
		pen.setFont(mFont1);

		pen.setColor(0);
		pen.drawText(mTextLeft, vy, mDisplayNumber);
		
		if (mDisplayLine3 != null)
		{
		pen.setFont(mFont3);
		pen.setColor(mStyle.getFrameColor(true));
		pen.drawText(mTextLeft, vy2, mDisplayLine3);
		}
		}
	}

	//--------------------------------------------------------------------------

	public String getSleepScreenMessage()
	{
	StringBuffer ret;

	// largely copied from paint()
	
	ret = new StringBuffer();
		
	if (mDisplayName != null)
	{
	ret.append(mDisplayName);
	ret.append('\r');
	ret.append(mDisplayNumber);
	
	if (mDisplayLabel.length() > 0)
	{
		ret.append(' ');
		ret.append(mDisplayLabel);
	}
	}
	else
	{
	ret.append(mDisplayNumber);
	}
		
	if (mDisplayLine3 != null)
	{
	ret.append('\r');
	ret.append(mDisplayLine3);
	}

	return ret.toString();
	}
	
	public final Bitmap getSleepScreenImage() { return mIconView.getImage(); }

	//--------------------------------------------------------------------------
	
	public final boolean wantsSendButton() { return true; }
	public final boolean wantsEndButton()  { return true; }

	//--------------------------------------------------------------------------

	CallDialog (String title)
	{
		super(title, 1);
	}
}
