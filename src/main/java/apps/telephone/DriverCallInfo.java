package apps.telephone;

import danger.system.phone.ATDriver;

import java.util.List;

// A representation of information about a particular
// voice call, returned by AT+CLCC.

public final class DriverCallInfo {

  // The index passed to CHLD
  public int index;

  // The remote party address
  public String number;

  // True if someone else called us
  public boolean isMT;

  // State as an int
  public int state;

  // True if we're in a multiparty call
  public boolean isMpty;

  // Call mode as an int. 0 is voice
  public int mode;

  public static final int kActive=0;
  public static final int kHeld=1;
  public static final int kDialing=2;
  public static final int kAlerting=3;
  public static final int kIncoming=4;
  public static final int kWaiting=5;

  public static final int kMode_Voice = 0;
  
  // Parses AT+CLCC response line to produce a DriverCallInfo
  // object.
  
  public static final DriverCallInfo newFromCLCCLine(String l) 
  {
    DriverCallInfo ret;

    ret = new DriverCallInfo();

    List v;
    
    // Fields are read by position as five integers, a string and an integer; a short line leaves
    // fewer entries, so a get may throw.
    v = ATDriver.parseResponseLine("iiiiisi", l);
    
    // Any of the first five fields missing makes the whole line unusable, so the method returns
    // null rather than a partial object.
    try {
      ret.index = ((Integer)v.get(0)).intValue();
      ret.isMT = (0!=((Integer)v.get(1)).intValue() ? true : false);
      ret.state = ((Integer)v.get(2)).intValue();
      ret.mode = ((Integer)v.get(3)).intValue();
      ret.isMpty = (0!=((Integer)v.get(4)).intValue() ? true : false);
    }
    catch (IndexOutOfBoundsException e) {
      return null;
    }

    // The number and its type are optional; if either is absent or the number is null, only number
    // is cleared and the rest is kept.
    try {
      ret.number = (String)v.get(5);
      
      // An empty number, or one not starting with '+', a digit, '#' or '*', is treated as no
      // number.
      if (ret.number.length()==0) {
	ret.number = null;
      }
      else if (ret.number.charAt(0)!='+' && 
	       !Character.isDigit(ret.number.charAt(0)) &&
	       ret.number.charAt(0)!='#' &&
	       ret.number.charAt(0)!='*') {
	ret.number = null;
      }
      else {
	// Prepend a '+' if we need it
	
	if (145 == ((Integer)v.get(6)).intValue() &&
	    !ret.number.startsWith("+")) {
	  ret.number = new StringBuffer("+").append(ret.number).toString();
	}
      }
    }
    catch (IndexOutOfBoundsException e) {
      ret.number = null;
    }
    catch (NullPointerException nne) {
      ret.number = null;
    }

    return ret;
  }
}
