/*
 * Builds one of three scrolling pages of mail settings and turns the user's choices back into a
 * settings object. Init reads the stored preferences and creates only the controls for the section
 * it is given: 1 for general, 2 for attachment limits, 3 for message management. FlattenUI later
 * reads those same controls into the working copy that Init made. receiveEvent enables or disables
 * the size menu while the reject box is toggled. SetHelpText adds the grey explanatory text under
 * a control and returns it, so the next control can be placed below it.
 */
package apps.email;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.ui.CheckBox;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;

class PrefsView extends ScrollView implements EmailResources, EmailCommands, EmailStrings {

	/**
	 * Section number given to Init; FlattenUI uses it again, so it reads only controls that Init
	 * actually created.
	 */
	int						mSection;
	GeneralMailInfo			mMailInfo;
	CheckBox				mShowSizes,
							mQuoteReplies,
							mDontFetchBodies;
	RingTonePicker			mNotify;
	RingToneObject			mTone;
	CheckBox				mSaveCopy,
							mEmptyTrash,
							mAutoDiscard,
							mDiscardWeekly,
							mFilterSpam,
							mReject;
	PopupMenu				mLimitsMenu;
	CheckBox				mImages,
							mMultimedia,
							mExcel,
							mPowerPoint,
							mPDF,
							mWord,
							mSupportedAudio,
							mUnsupportedAudio,
							mOthers;
	/**
	 * Event type that mReject sends when toggled; receiveEvent handles it.
	 */
	private static final int CMD_TOGGLE_SIZE_MENU = 1;			
							
	void Init ( int inSection )
		{
		Font.findBoldSystemFont();
		Email E = Email.GetInstance();
		mSection = inSection;
		// Edits go into the object returned by Clone() instead of the stored info. FlattenUI fills
		// it in, and PrefsWindow.SaveSettings compares it with the stored info.
		mMailInfo = MailPrefs.GetGeneralMailInfo().Clone();
		
		setHasScrollbar (true);
		// Section numbers match PrefsWindow.GENERAL, ATTACHMENT_LIMITS and MESSAGE_MANAGEMENT.
		if ( inSection == 1 ) // GENERAL
			{
			GroupBox	inGroup;
			GroupBox	inNotify;
			
			inGroup = new GroupBox (E.getString(215));
			addChild( inGroup );
			inGroup.setSize ( getContentWidth(), 20 );
			inGroup.setAutoResize( true );
			inGroup.show();
			
			mShowSizes = new CheckBox (E.getString(175));
			mShowSizes.setPosition (2,12);
			mShowSizes.setValue(MailPrefs.ShowSizes()?1:0);
			inGroup.addChild(mShowSizes);
			mShowSizes.show();
			// Focusing the checkbox inside its group and the group inside the view gives the first
			// control the initial focus.
			inGroup.setFocusedChild(mShowSizes);
			setFocusedChild(inGroup );
            
			mQuoteReplies = new CheckBox (E.getString(176));
			Layout.positionBelow( mQuoteReplies, mShowSizes, 2, 2 );
			mQuoteReplies.setValue(mMailInfo.GetQuoteReplies()?1:0);
			inGroup.addChild(mQuoteReplies);
			mQuoteReplies.show();
			
			inNotify = new GroupBox (E.getString(174));
			Layout.positionBelow( inNotify, inGroup, 5 );
			addChild( inNotify );
			inNotify.setSize ( getContentWidth(), 20 );
			inNotify.setAutoResize( true );
			inNotify.show();
			
			mNotify = new RingTonePicker();
			// mTone keeps the tone shown at start, so SaveSettings can tell whether the picker was
			// changed.
			mTone = new RingToneObject(MailPrefs.GetNewMailNotification());
			mNotify.setRingTone(MailPrefs.GetNewMailNotification());
			mNotify.setPosition(2,12 );
			mNotify.setWidth( inNotify.getWidth() - 4 );
			inNotify.addChild(mNotify);
			mNotify.show();
			}
			
		GroupBox	inGroup2;
		GroupBox	inGroup;
		View			prevControl;

		if ( inSection == 3 ) // message management
			{
			inGroup2 = new GroupBox (E.getString(183));
			inGroup2.setPosition( 0, 0 );
			addChild( inGroup2 );
			inGroup2.setSize ( getContentWidth(), 20 );
			inGroup2.setAutoResize( true );
			inGroup2.show();
			
	        mSaveCopy = new CheckBox (E.getString(184));
	        mSaveCopy.setWidth(inGroup2.getWidth() - 10 );
	        mSaveCopy.setMultiline(true);
	        mSaveCopy.setValue(MailPrefs.GetSaveCopy()?1:0);
	        mSaveCopy.setPosition(8,12);
	        inGroup2.addChild( mSaveCopy );
	        mSaveCopy.show();
	        inGroup2.setFocusedChild(mSaveCopy);
			setFocusedChild(inGroup2 );

			mDontFetchBodies = new CheckBox (E.getString(73));
			Layout.positionBelow( mDontFetchBodies, mSaveCopy, 8, 2 );
			mDontFetchBodies.setValue(mMailInfo.getDontFetchBodies()?1:0);
			inGroup2.addChild(mDontFetchBodies);
			mDontFetchBodies.show();

			mEmptyTrash = new CheckBox (E.getString(185));
			Layout.positionBelow( mEmptyTrash, mDontFetchBodies, 8, 2 );
			inGroup2.addChild(mEmptyTrash);
			mEmptyTrash.setValue(MailPrefs.GetAutoEmptyTrash()?1:0);
			mEmptyTrash.show();
			
			mAutoDiscard = new CheckBox (E.getString(186));
			mAutoDiscard.setValue(MailPrefs.GetAutoPurge()?1:0);
			// This group box is built from the auto-discard checkbox rather than from a title
			// string.
			inGroup = new GroupBox (mAutoDiscard);
			Layout.positionBelow( inGroup, mEmptyTrash, 2, 2 );
			inGroup.setSize ( inGroup2.getWidth() - 4, 15 );
			inGroup.setAutoResize( true );
			inGroup2.addChild( inGroup );
			
			// The help text under auto-discard depends on whether a junk folder exists.
			if ( Email.hasJunkFolder() )
				prevControl = SetHelpText(inGroup,null,E.getString(323) );
			else
				prevControl = SetHelpText(inGroup,null,E.getString(187) );

			inGroup.show();

			mDiscardWeekly = new CheckBox (E.getString(188));
			mDiscardWeekly.setWidth( inGroup.getWidth() - 4 );
			mDiscardWeekly.setMultiline(true);
			Layout.positionBelow( mDiscardWeekly, prevControl, 2, 2 );
			inGroup.addChild(mDiscardWeekly);
			mDiscardWeekly.setValue(mMailInfo.AutoPurgeWeekly()?1:0);
			mDiscardWeekly.show();
				
			// The spam filter box is created only with a junk folder, so FlattenUI guards its read
			// with the same check.
			if (Email.hasJunkFolder() )
				{
				mFilterSpam = new CheckBox( Email.GetInstance().getString(321) );
				mFilterSpam.setValue(mMailInfo.GetFilterSpam()?1:0);
				mFilterSpam.show();
				inGroup = new GroupBox( mFilterSpam );
				inGroup.setSize(getContentWidth(), 20 );
				inGroup.setAutoResize(true);
				inGroup.show();
				addChild(inGroup);
				// Positioned after addChild, below the whole message-management group.
				Layout.positionBelow( inGroup, inGroup2, 5 );
				prevControl = SetHelpText(inGroup,null, Email.GetInstance().getString(322) );
				}
			else
				prevControl = mDiscardWeekly;
				
			}
		
		if ( inSection == 2 ) // ATTACHMENT_LIMITS
			{
			inGroup2 = new GroupBox (E.getString(193));
			inGroup2.setPosition( 0, 0 );
			addChild( inGroup2 );
			inGroup2.setSize ( getContentWidth(), 20 );
			inGroup2.setAutoResize( true );
			inGroup2.show();
			         
            prevControl = SetHelpText(inGroup2,null,E.getString(194) );
	        mReject = new CheckBox (E.getString(195));
			Layout.positionBelow( mReject, prevControl, 2, 2 );
	        inGroup2.addChild( mReject );
	        // Checked unless no limit is stored. A stored selection of -1 gives 1 - 1 = 0
	        // (unchecked), and a selection of 2 gives 1 - 0 = 1 (checked).
	        mReject.setValue( 1 - (mMailInfo.BytesMenuSelection() == -1 ? 1 : 0 ) );
	        // Toggling the box sends CMD_TOGGLE_SIZE_MENU to this view, and receiveEvent then
	        // enables or disables mLimitsMenu.
	        mReject.setEvent( new Event( this, CMD_TOGGLE_SIZE_MENU ));
	        mReject.show();
	        inGroup2.setFocusedChild(mReject);
			setFocusedChild(inGroup2 );
			
			mLimitsMenu = new PopupMenu( "Limit Sizes" );
			mLimitsMenu.addItem( StringUtils.makeSizeString(E.getResources().getInt(196) ) );
			mLimitsMenu.addItem( StringUtils.makeSizeString(E.getResources().getInt(197) ) );
			mLimitsMenu.addItem( StringUtils.makeSizeString(E.getResources().getInt(198) ) );
			mLimitsMenu.addItem( StringUtils.makeSizeString(E.getResources().getInt(199) ) );
			
			Layout.positionBelow( mLimitsMenu, mReject, 8, 2 );
			inGroup2.addChild( mLimitsMenu );
			// With no limit stored, the menu still shows item 1 but starts disabled, matching the
			// unchecked reject box.
			if ( mMailInfo.BytesMenuSelection() == -1 )
				{
				mLimitsMenu.setValue( 1 );
				mLimitsMenu.disable();
				}
			else
				mLimitsMenu.setValue( mMailInfo.BytesMenuSelection() );
			mLimitsMenu.show();
			
			
			inGroup = new GroupBox (E.getString(200));
			Layout.positionBelow( inGroup, mLimitsMenu, 2, 2 );
			inGroup.setSize ( inGroup2.getWidth() - 4, 15 );
			inGroup.setAutoResize( true );
			inGroup2.addChild( inGroup );
			inGroup.show();
			
            mImages = new CheckBox (E.getString(201));
            mImages.setPosition(2, 12);
            inGroup.addChild( mImages );
            mImages.setValue(mMailInfo.RejectsImage()?1:0);
            mImages.show();
            
            // Each help text is placed under its checkbox, and the returned text box becomes the
            // anchor for the next checkbox.
            prevControl = SetHelpText(inGroup,mImages,E.getString(202) );
            
            mPDF = new CheckBox (E.getString(207));
            Layout.positionBelow( mPDF, prevControl, 2, 2 );
            inGroup.addChild( mPDF );
            mPDF.setValue(mMailInfo.RejectsPDF()?1:0);
            mPDF.show();
            
            mWord = new CheckBox (E.getString(208));
            Layout.positionBelow( mWord, mPDF, 2, 2 );
            inGroup.addChild( mWord );
            mWord.setValue(mMailInfo.RejectsWord()?1:0);
            mWord.show();
            
            mExcel = new CheckBox (E.getString(205));
            Layout.positionBelow( mExcel, mWord, 2, 2 );
            inGroup.addChild( mExcel );
            mExcel.setValue(mMailInfo.RejectsExcel()?1:0);
            mExcel.show();
            
            mPowerPoint = new CheckBox (E.getString(206));
            Layout.positionBelow( mPowerPoint, mExcel, 2, 2 );
            inGroup.addChild( mPowerPoint );
            mPowerPoint.setValue(mMailInfo.RejectsPowerPoint()?1:0);
            mPowerPoint.show();

            mSupportedAudio = new CheckBox (E.getString(209));
            Layout.positionBelow( mSupportedAudio, mPowerPoint, 2, 2 );
            inGroup.addChild( mSupportedAudio );
            mSupportedAudio.setValue(mMailInfo.RejectsSupportedAudio()?1:0);
            mSupportedAudio.show();
            
            prevControl = SetHelpText(inGroup,mSupportedAudio,E.getString(210) );

            mUnsupportedAudio = new CheckBox (E.getString(211));
            Layout.positionBelow( mUnsupportedAudio, prevControl, 2, 2 );
            inGroup.addChild( mUnsupportedAudio );
            mUnsupportedAudio.setValue(mMailInfo.RejectsUnsupportedAudio()?1:0);
            mUnsupportedAudio.show();
            
            prevControl = SetHelpText(inGroup,mUnsupportedAudio,E.getString(212) );

            mMultimedia = new CheckBox (E.getString(203));
			Layout.positionBelow( mMultimedia, prevControl, 2, 2 );
            inGroup.addChild( mMultimedia );
            mMultimedia.setValue(mMailInfo.RejectsMultimedia()?1:0);
            mMultimedia.show();

            prevControl = SetHelpText(inGroup,mMultimedia,E.getString(204) );
			
			mOthers = new CheckBox (E.getString(213));
			Layout.positionBelow( mOthers, prevControl, 2, 2 );
            inGroup.addChild( mOthers );
            mOthers.setValue(mMailInfo.RejectsOther()?1:0);
            mOthers.show();
            SetHelpText(inGroup,mOthers,E.getString(214) );
            }
            
		}
		
	/**
	 * Adds a borderless text box to inContainer and returns it. With a null inParent it sits at
	 * (5, 12), the top of the container. Otherwise it sits just below inParent, indented 2 from
	 * inParent's left edge. Its width is the container's width minus 10.
	 */
	private final View SetHelpText( Container inContainer, View inParent, String inHelp )
		{
		StaticTextBox inText;
		
		inText = new StaticTextBox();
		inText.setStyleColor(6, mStyle.getColor( 14 ) );
		inText.setHasBorder( false );
		if ( inParent ==  null )
			{
			inText.setLeft( 5 );
			inText.setTop( 12 );
			}
		else
			{
			inText.setLeft (inParent.getLeft() + 2 );
			Layout.positionBelow( inText,inParent, 2 );
			}
		inText.setWidth( inContainer.getWidth() - 10 );
		inText.setAutoResize(true);
		inText.setText( inHelp );
		inContainer.addChild( inText );
		inText.show();
		
		return inText;
		}
		
	public final boolean receiveEvent( Event inEvent )
		{
		// Only the reject checkbox's toggle is handled here. The menu is enabled exactly when the
		// box is checked, and every other event goes to ScrollView.
		if ( inEvent.type == CMD_TOGGLE_SIZE_MENU )
			{
			if ( mReject.getValue() == 1 )
				mLimitsMenu.enable();
			else
				mLimitsMenu.disable();
			return true;
			}
		else
			return super.receiveEvent( inEvent );
		}
		
	/**
	 * Copies control values into mMailInfo for the current section only and returns it; Init for
	 * the same section must have run first.
	 */
	public final GeneralMailInfo FlattenUI()
		{
		if ( mSection == 1 )
			{
			// Show-sizes is written straight to MailPrefs rather than into mMailInfo. It therefore
			// applies even when SaveSettings finds mMailInfo unchanged.
			MailPrefs.ShowSizes( mShowSizes.getValue() == 1 );
			mMailInfo.SetQuoteReplies( mQuoteReplies.getValue() == 1 );
			}
			
		if ( mSection == 3 )
			{
			mMailInfo.SaveCopies( mSaveCopy.getValue() == 1 );
			mMailInfo.setDontFetchBodies( mDontFetchBodies.getValue() == 1 );
			mMailInfo.AutoEmptyTrash( mEmptyTrash.getValue() == 1 );
			if ( Email.hasJunkFolder() ) { mMailInfo.SetFilterSpam( mFilterSpam.getValue() == 1 ); }
			mMailInfo.AutoPurge( mAutoDiscard.getValue() == 1 );
			// The weekly checkbox maps to 7 when checked and 0 when not.
			mMailInfo.AutoPurgeDays( mDiscardWeekly.getValue() == 1 ? 7 : 0 );
			}
			
		if ( mSection == 2 )
			{
			// An unchecked reject box stores -1 whatever the menu shows. This is the same sentinel
			// that Init turns back into an unchecked box with a disabled menu.
			mMailInfo.BytesMenuSelection( mReject.getValue() == 1 ? mLimitsMenu.getValue() : -1 );
			mMailInfo.RejectsImage( mImages.getValue() == 1 );
			mMailInfo.RejectsMultimedia( this.mMultimedia.getValue() == 1 );
			mMailInfo.RejectsExcel( this.mExcel.getValue() == 1 );
			mMailInfo.RejectsPowerPoint( this.mPowerPoint.getValue() == 1 );
			mMailInfo.RejectsPDF( this.mPDF.getValue() == 1 );
			mMailInfo.RejectsWord( this.mWord.getValue() == 1 );
			mMailInfo.RejectsSupportedAudio( this.mSupportedAudio.getValue() == 1 );
			mMailInfo.RejectsUnsupportedAudio( this.mUnsupportedAudio.getValue() == 1 );
			mMailInfo.RejectsOther( this.mOthers.getValue() == 1 );
			}
		return mMailInfo;
		}
	}
