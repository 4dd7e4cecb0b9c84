/*
 * Text field that, after each edit, reports to its MiniAddressList the collator's startsWith
 * result for the new text against the text captured before the edit. beforeTextChanged must run
 * first so that mPrevious is set.
 */
package apps.contacts;

import danger.ui.TextField;

class LookupMatchField extends TextField
    {
    MiniAddressList mListener;
    String mPrevious;

    public void beforeTextChanged()
        {
        super.beforeTextChanged();
        mPrevious = toString();
        }
        
    public void onTextChanged( int start, int oldLen, int newLen )
        {
        super.onTextChanged( start, oldLen, newLen );
        String s = toString(); 
        mListener.handleMatchCharacter( Contacts.sCollator.startsWith( s, mPrevious, Contacts.sCollator.getStrengthMask() ) );
        mPrevious = null;
        }  
    
    public void setListener( MiniAddressList inListener )
        {
        mListener = inListener;                
        }
    }
