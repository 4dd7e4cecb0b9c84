/*
 * Static text label for an address that also carries its Recipient.
 */
package apps.email;

import danger.ui.StaticText;

class DisplayAddress extends StaticText
{
    public DisplayAddress(String inAddress)
    {
        super(inAddress);
    }
    
    public Recipient  mRecipient;    
}
