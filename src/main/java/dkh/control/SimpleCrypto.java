/*
 * Encrypts a string to an uppercase hex string and back, using an AES key built from a password.
 * Both directions derive a 16-byte key through InsecureSHA1PRNGKeyDerivator and use the same
 * cipher transformation, so a value decrypts only with the password that encrypted it.
 */
package dkh.control;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    
    private static final String HEX = "0123456789ABCDEF";
    
    private static SecretKey deriveKeyInsecurely(String password, int keySizeInBytes) {
        // Encoding replaces non-ASCII characters with the same substitute byte, so passwords that
        // differ only in those characters give the same key.
        byte[] passwordBytes = password.getBytes(Charset.forName("US-ASCII"));

        byte[] insecureKey = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(passwordBytes, keySizeInBytes);
        return new SecretKeySpec(insecureKey, "AES");
    }

    public static String insecureDecrypt(String p_key_password, String p_value) throws Exception {
        String val = null;
        
        SecretKey key = deriveKeyInsecurely(p_key_password, 16);

        byte[] data = toByte(p_value);
        byte[] decrypted = decrypt(key.getEncoded(), data);

        // Decoded with the platform default charset, which matches plainText.getBytes() in
        // insecureEncrypt on the same platform.
        val = new String(decrypted);
        
        return val;
    }

    /**
     *
     * @param password password the key is derived from
     * @param plainText Data to encrypt
     * @return Hex String
     * @throws Exception
     */
    public static String insecureEncrypt(String password, String plainText) throws Exception {
        SecretKey keySpec = deriveKeyInsecurely(password, 16);
        byte[] encryptedText = encrypt(keySpec.getEncoded(), plainText.getBytes());
        return toHex(encryptedText);
    }
    
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // The bare "AES" name leaves mode and padding to the provider's default, which is the same
        // for encrypt and decrypt.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }
    
    public static byte[] toByte(String hexString) {
        // Two hex digits make one byte, and an odd trailing digit is dropped; "FF" parses as 255,
        // and byteValue wraps it to -1.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static void appendHex(StringBuffer sb, byte b) {
         // The mask keeps only the nibble after sign extension: byte -1 shifts to -1, masks to 15,
         // and prints "FF".
         sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
}
