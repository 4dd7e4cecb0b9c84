/*
 * Keeps settings as strings in one static Hashtable shared by every instance and writes the whole
 * table to a text file after each change. Each entry is the name, :=, then the value and ;;\n, and
 * one extra ;;\n ends the file; restore parses that format back. Byte arrays are stored as
 * uppercase hex. RESTORE acts through the most recently constructed instance.
 */
package danger.system;

import danger.app.SimLoader;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SimSettingsImpl extends SettingsImpl {
	
    static boolean sDirty = false;
	static Hashtable sHashtable;
	public static SimSettingsImpl sMe;
	static String sSettingsFileName;

	static {
		sSettingsFileName = System.getProperties().getProperty("com.danger.flash.settings_file", "FLASH.Settings.out");
	}
    
    public SimSettingsImpl() {
        sMe = this;
        
    }
    
    public void initialize() {
    	// Only the first call creates the table, so later instances keep values already loaded.
    	if (sHashtable == null) {
        	sHashtable = new Hashtable(kDefaultHashTableSize);
    	}
    }

    public int getIntValue(String key, int defaultValue) {
        int value = defaultValue;
        String v = (String)sHashtable.get(key);
        if (v != null) {
            value = StringUtils.toInt(v);
        }
        return value;
    }
    
    public void setIntValue(String key, int value) {
        sHashtable.put(key, Integer.toString(value));
        sDirty = true;
        save();
    }

    byte[] getByteValue(String key) {
        String v = (String)sHashtable.get(key);
        byte[] bytes = null;
        if (v != null) {
        	bytes = hexStringToByteArray(v, 0, v.length());
        }
        return bytes;
    }
    
    void setByteValue(String key, byte[] value) {
    	sHashtable.put(key, byteArrayToHexString(value));
        sDirty = true;
        save();
    }
    
    public String getStringValue(String key) {
        return (String)sHashtable.get(key);
       
    }
    
    public void setStringValue(String key, String value) {
        sHashtable.put(key, value);
        sDirty = true;
        save();
    } 
    
    static byte hexCharToByte(char c) {
    	if (c >= '0' && c <= '9') {
    		return (byte)(c - '0');
    	} else if (c >= 'a' && c <= 'f') {
    		return (byte)(c - 'a' + 10);
    	} else if (c >= 'A' && c <= 'F') {
    		return (byte)(c - 'A' + 10);
    	} else {
    		return 0;
    	}
    }
    
    static char nibbleToHexChar(byte nibble) {
    	if ((nibble & 0x0F) >= 10) {
    		return (char)('A' + ((nibble & 0x0F) - 10));
    	} else {
    		return (char)('0' + (nibble & 0x0F));
    	}
    }
    
	public static byte[] hexStringToByteArray(String hex, int offset, int length) {
    	// Expects an even length, two hex digits per byte with the high nibble first; a character
    	// that is not a hex digit counts as 0.
    	byte[] bytes = new byte[length / 2];
    	for (int i = offset; i - offset < length; i += 2) {
    		bytes[(i - offset) / 2] = (byte)((hexCharToByte(hex.charAt(i)) << 4) | 
    										  hexCharToByte(hex.charAt(i + 1)));
    	}
    	return bytes;
    }
    
   	public static String byteArrayToHexString(byte[] bytes) {
    	StringBuffer hex = new StringBuffer(bytes.length * 2);
    	for (int i = 0; i < bytes.length; i++) {
    		// The shift sign-extends negative bytes, but nibbleToHexChar masks to four bits:
    		// (byte)0xF0 is -16, -16>>4 is -1, and -1&0x0F is 15, giving F.
    		hex.append(nibbleToHexChar((byte)(bytes[i] >> 4)));
    		hex.append(nibbleToHexChar(bytes[i]));
    	}
    	return hex.toString();
    }
    
    void save() {
    	// sDirty is cleared only after a full write, so a failed save leaves it set and the next
    	// change rewrites the whole file.
    	if (sDirty) {
        	try {
        		FileOutputStream fileOut = new FileOutputStream(sSettingsFileName);
		    	Enumeration names = sHashtable.keys();
		    	Enumeration values = sHashtable.elements();
		    	
		    	while (names.hasMoreElements()) {
		    		String name = (String)names.nextElement();
		    		String value = (String)values.nextElement();
		    		
					fileOut.write((name + kSeparator + value + kLineSeparator).getBytes());
		    	}
		    	
		    	// The extra separator after the entries is what restore reads as the end marker.
		    	fileOut.write(kLineSeparator.getBytes());
		    	
		    	fileOut.close();
		    	
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	return;
			}
        	sDirty = false;
    	}
    }
    
    public static void RESTORE(InputStream stream) {
    	sMe.restore(stream);
    }
    
    void restore() {
    	try {
    		// A missing or unreadable file is only logged, leaving the table as it was.
    		restore(new FileInputStream(sSettingsFileName));
        } catch (Exception e) {
        	DEBUG.p(e.toString());
		}
    }
    
    void restore(InputStream stream) {
    	try {
    	    byte[] bytes = SimLoader.getStreamBytes(stream);
    		stream.close();
    		// The final byte is not decoded; for a file ending in ;;\n;;\n only a bare ;; remains
    		// after the last entry, which matches neither separator and ends the loop.
    		String contents = new String(bytes, 0, bytes.length - 1, "utf-8");

    		int pos2 = 0;
    		int startPos = 0;
	    	while (pos2 != -1) {
	    		pos2 = contents.indexOf(kLineSeparator, startPos);
	    		if (pos2 == -1) {
	    			// Lines ended by ;;\r are accepted too; both separators are three characters,
	    			// so advancing by kLineSeparator's length suits either.
	    			pos2 = contents.indexOf(kLineSeparator2, startPos);
	    		}
	    		if (pos2 != -1) {
		    		String entry = contents.substring(startPos, pos2);
		    		int pos = entry.indexOf(kSeparator);
		    		// Lines without := are skipped; a value may itself contain :=, since only the
		    		// first occurrence splits, and a repeated name overwrites the earlier value.
		    		if (pos != -1) {
		    			String name = entry.substring(0, pos);
		    			String value = entry.substring(pos + kSeparator.length());
		    			sHashtable.put(name, value);
		    		}
		    		startPos = pos2 + kLineSeparator.length();
	    		}
	    	}
        } catch (Exception e) {
        	DEBUG.p(e.toString());
		}
    }
    
    void clear() {
    	// After the delete, save writes a new file holding only the end marker.
    	new File(sSettingsFileName).delete();
    	sHashtable.clear();
    	sDirty = true;
    	save();
    }

    void remove(String key) {
    	sHashtable.remove(key);
    	sDirty = true;
    	save();
    }
    
    String[] getSimKeymap() {
    	return SimKeymap.KEYMAP;
    }
    
    static final int kDefaultHashTableSize = 20;
	static final String kSeparator = ":=";
	static final String kLineSeparator = ";;\n";
	static final String kLineSeparator2 = ";;\r";
}
