/*
 * DOMException carrying NOT_SUPPORTED_ERR; passing "cloneNode" gives the message "cloneNode() is
 * not yet implemented".
 */
package danger.kimba;

import org.w3c.dom.DOMException;

class KDNotImplementedException extends DOMException
{

    /**
     * Constructs a new not implemented DOMException
     *
     */
    public KDNotImplementedException(String what_is_not_implemented) 
    {
	super(DOMException.NOT_SUPPORTED_ERR, 
	      what_is_not_implemented + "() is not yet implemented");
    }

}
