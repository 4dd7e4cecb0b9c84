/*
 * Encrypts and decrypts byte arrays and strings with a des3 cipher whose 24-byte key is built once
 * from the user id and user name and then cached in a static field. Each call creates and
 * initializes a fresh Cipher through init(). When the encrypt-passwords preference is 0, data
 * passes through unchanged in both directions. Input is zero-padded to the cipher block size, and
 * decryptString trims the result to drop that padding.
 */
package apps.im;

import danger.crypto.Cipher;
import danger.system.Config;
import danger.system.Settings;

public class Crypto
{
    private static byte[] sKey;

    private static final String ENCRYPTION_TYPE = "des3";
    private static final int KEY_LENGTH = 24;

    /**
     * Prints the error and returns null if the cipher cannot be created or initialized.
     */
    private final static Cipher init()
    {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(ENCRYPTION_TYPE);
            cipher.init(Crypto.getKey(), null);
        } catch (Exception exception) {
            System.err.println("Exception trying to init Cipher.");
            exception.printStackTrace();
        }

        return cipher;
    }

    private final static byte[] getKey()
    {
        // The key is built from the user id and the user name.
        // This isn't a strong encryption scheme.

        if (sKey != null) {
            return sKey;
        }

        sKey = new byte[KEY_LENGTH];
        // The decimal user id followed by the user name; longer sources are cut at 24 bytes, and
        // shorter ones fill only the front of the key.
        final byte[] sourceBytes = new StringBuffer()
               .append(String.valueOf(Settings.getUserID()))
               .append(Settings.getUserName())
               .toString()
               .getBytes();

        // On the simulator the key stays all zeros.
        if (!Config.SIMULATOR()) {
            System.arraycopy(sourceBytes, 0, sKey, 0, Math.min(sourceBytes.length, KEY_LENGTH));
        }

        return sKey;
    }

    private final static byte[] padToBlockSize(final byte[] inBytes, final int inBlockSize)
    {
        if (0 == inBytes.length % inBlockSize) {
            return inBytes;
        }

        // For example, 10 bytes with an 8-byte block gives 10 + (8 - 2) = 16.
        final int paddedSize = inBytes.length + (inBlockSize - (inBytes.length % inBlockSize));

        byte[] paddedBytes = new byte[paddedSize];
        System.arraycopy(inBytes, 0, paddedBytes, 0, inBytes.length);

        return paddedBytes;
    }

    public static byte[] encryptBytes(byte[] inData)
    {
        if (IMPrefs.getEncryptPasswords() == 0) {
            return inData;
        }
        
        final Cipher cipher = init();
        return cipher.encrypt(padToBlockSize(inData, cipher.getBlockSize()));
    }

    public static byte[] encryptString(String inString)
    {
        return encryptBytes(inString.getBytes());
    }

    public static byte[] decryptBytes(byte[] inEncryptedData)
    {
        if (IMPrefs.getEncryptPasswords() == 0) {
            return inEncryptedData;
        }

        final Cipher cipher = init();
        return cipher.decrypt(padToBlockSize(inEncryptedData, cipher.getBlockSize()));
    }

    public static String decryptString(byte[] encryptedBytes)
    {
        return new String(decryptBytes(encryptedBytes)).trim();
    }

    private Crypto()
    {
    }
}
