/*
 * Rounded lookup bar with a bold label at the left and, to its right, a LookupMatchField that
 * reports each edit to a MiniAddressList.
 */
package apps.contacts;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.StaticText;
import danger.util.TextInputFilter;

class LookupView extends Container implements Resources
    {
    static final int kLookUpMaxChars = 50;
    static final int kHMargin = 5;
    static final int kVMargin = 3;

    StaticText mLabel;
    LookupMatchField mTextField = new LookupMatchField();

    public void setSize( int width, int height )
        {
        // The field takes the width left after the label, a 1-pixel gap and both margins; a width
        // of 240 with a 60-pixel label gives 240-60-1-10 = 169.
        mTextField.setWidth( width - mLabel.getWidth() - 1 - ( 2 * kHMargin ) );
        super.setSize( width, height );
        }

    public void clear( Pen p )        
        {
        p.setColor( mStyle.getFrameColor( true ) );
        p.fillRoundRect( getBounds(), 7, 9 );
        }
        
    LookupView( MiniAddressList inListener )
        {
        // Input is capped at 50 characters.
        mTextField.setInputFilter( TextInputFilter.newLengthFilter( kLookUpMaxChars ) );
        addChild( mTextField );
        mTextField.setListener( inListener );
        mTextField.show();

        mLabel = new StaticText( Contacts.mMe.getString( 105 ), Font.findSystemFont() );
        addChild( mLabel );
        mLabel.setFont( Font.findBoldOutlineSystemFont() );
        mLabel.swapStyleColors( 6, 7 );                
        mLabel.setTransparent( true );
        mLabel.setLeft( kHMargin );
        mLabel.setTop( kVMargin );
        mLabel.show();                    
        Layout.positionToRight( mTextField, mLabel, 1, 1 );
        // Typing goes straight to the text field.
        setFocusedChild( mTextField );
        }
    }
