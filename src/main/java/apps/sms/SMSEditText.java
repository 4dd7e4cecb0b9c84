package apps.sms;

import danger.audio.Meta;
import danger.parsing.SMSPDUEncoder;
import danger.ui.EditText;
import danger.util.TextInputFilter;

import java.util.List;

public final class SMSEditText
	extends EditText
{
	/**
	 * Lets text in only as far as the PDU encoder can fit it within the part limit. Along the way
	 * it keeps the owner's buffer and message part count up to date.
	 */
	static final class SMSTextInputFilter
	extends TextInputFilter
	{
		public final String processString( String str )
		{
			int oldTextLength = mText.length();
			int strLength = str.length();
				
			if( strLength < 1 )
			{
				return( str );
			}
		
			// The buffer grows to the combined length plus 64 spare characters, so small inserts
			// rarely reallocate.
			if( oldTextLength + strLength > editText.mTextBufferCharacters.length )
			{
				// Expand the buffer.
				editText.mTextBufferCharacters = 
					new char[( oldTextLength + strLength ) + 64];
			}
			
			// Put all of the old characters and the new characters into a char array.
			mText.getChars( 0, oldTextLength, editText.mTextBufferCharacters ); // Old text.
			System.arraycopy( str.toCharArray(), 0, editText.mTextBufferCharacters, oldTextLength, strLength ); // New text.
	
			// Set the combined characters into the PDU encoder.
			editText.mPDUEncoder.setUserData( 
				0,
				editText.mTextBufferCharacters, 
				oldTextLength + strLength
			);
	
			StringBuffer combined = new StringBuffer();
			// The joined parts show how many characters the encoder kept. For example, with 10 old
			// and 5 new characters, a kept total of 13 accepts 2.
			List parts = editText.mPDUEncoder.getUserDataMessageParts();
			
			editText.mMessageLength = parts.size();
	
			for( int i=0; i < editText.mMessageLength; i++ )
			{
				combined.append( (String)parts.get( i ) );
			}
			
			int delta = combined.length() - oldTextLength;
	
			if( delta == 0 )
			{
				// Play the edge of display sound if nothing could be added.
				Meta.play( 0x70000002 );
			}
	
			// The fitting prefix is run through again so the part count is worked out for exactly
			// what gets inserted.
			if( delta != str.length() )
			{
				// Not all of the new text fit; process only the part that did.
				return( processString( str.substring( 0, delta ) ) );
			}
			
			return( str.substring( 0, delta ) );
		}
		
		/**
		 * Returning 0 rejects the character when encoding would truncate the user data. The part
		 * count is then left unchanged.
		 */
		public final char processChar( char chr )
		{
			int oldTextLength = mText.length();
			
			// The old length plus 64 always leaves room for the new character at index
			// oldTextLength.
			if( oldTextLength + 1 > editText.mTextBufferCharacters.length )
			{
				// Expand the buffer.
				editText.mTextBufferCharacters = new char[oldTextLength + 64]; 
			}
			
			// Put all of the old characters and the new character into a char array.
			mText.getChars( 0, oldTextLength, editText.mTextBufferCharacters ); // Old characters.
			editText.mTextBufferCharacters[oldTextLength] = chr; // New character.
			
	
			editText.mPDUEncoder.setUserData( 
				0,
				editText.mTextBufferCharacters, 
				oldTextLength + 1
			);
	
			int messagePartCount = editText.mPDUEncoder.getUserDataMessageParts().size();
			
			if( editText.mPDUEncoder.isUserDataTrunctated() )
			{
				// It won't be safe to add the character because the User Data string is now truncated.
				
				// Play a beep sound to warn the user it's too late.
				Meta.play( 0x70000002 );
				return( 0x00 ); // We didn't accept the character.
			}
			else
			{
				editText.mMessageLength = messagePartCount; // Assign the new message part count to the internal variable.
			}
			
			return( chr ); // We accepted the character.
		}
		
		SMSTextInputFilter( SMSEditText editText )
		{
			this.editText = editText;
		}
		
		final SMSEditText editText;
	}
	
	public final void setComposeWindow( SMSComposeWindow window )
	{
		mComposeWindow = window;
	}
	
	public final void setMaximumMessageLength( int count )
	{
		mPDUEncoder.setMaximumPartCount( count );
	}
	
	protected final void onTextChanged( 
		int start,      // int: Index of start of replaced text.
		int replaced,   // int: Number of characters that was replaced.
		int added       // int: Number of characters that were added.
	)
	{
		super.onTextChanged( start, replaced, added );
		
		boolean textAdded;
		
		// Only a net growth counts as added text. An equal-length replacement counts as not added.
		if( added - replaced > 0 )
		{
			textAdded = true;
		}
		else
		{
			textAdded = false;
		}
	
		// Deletions skip the input filter, so the part count is worked out again from the full
		// remaining text.
		if( added < replaced )
		{
			String comboText = toString();
			mPDUEncoder.setUserData( 0, comboText );
			mMessageLength = mPDUEncoder.getUserDataMessageParts().size();
		}
	
		if( mComposeWindow != null )
		{
			mComposeWindow.setRequiredMessageCount( mMessageLength, textAdded );
		}
		
	}
	
	public SMSEditText()
	{
		super( true, true );
		mPDUEncoder = new SMSPDUEncoder();
		// The default limit is 20 parts, and setMaximumMessageLength can change it.
		mPDUEncoder.setMaximumPartCount( 20 );
		setInputFilter( new SMSTextInputFilter( this ) );	
	}

	private int mMessageLength = 1;
	private SMSComposeWindow mComposeWindow = null;
	private final SMSPDUEncoder mPDUEncoder;
	/**
	 * The scratch buffer starts at 160 characters and the input filters enlarge it on demand.
	 */
	private char mTextBufferCharacters[] = new char[160]; 
}
