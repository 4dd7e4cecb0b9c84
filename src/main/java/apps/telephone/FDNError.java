/*
 * An exception that carries an int code telling the catcher which failure occurred. The
 * no-argument constructor uses kCode_Generic, and the other constructor stores the code it is
 * given.
 */
package apps.telephone;

final class FDNError extends Exception
{
	/* ------------------------------------------------------------------------ */
	/*               		    GLOBAL CONSTANTS				                */
	/* ------------------------------------------------------------------------ */
	static final int kCode_Generic 		= 1;
	static final int kCode_SIMNotReady 	= 2;
	static final int kCode_NoEmpty 		= 3;
	static final int kCode_PIN2Required = 4;
	static final int kCode_PUK2Required = 5;
	
	/* ------------------------------------------------------------------------ */
	/*                         INSTANCE VARIABLES                               */
	/* ------------------------------------------------------------------------ */
	final int code;

	/* ------------------------------------------------------------------------ */
	/*                         CONSTRUCTORS                                     */
	/* ------------------------------------------------------------------------ */
	FDNError()
	{
		code = kCode_Generic;
	}
	
	FDNError(int inCode)
	{
		// No range check is made, so a value outside 1 to 5 is kept as given, and callers must
		// handle codes that match no constant.
		code = inCode;
	}
}
