/*
 * Encrypts text with Triple DES (DESede, ECB, PKCS5 padding) into uppercase hex and decrypts such
 * hex back to text. Both methods share one static key, built on first use from the string
 * NativeProvider.invoke3 returns after NativeProvider.init. Failures give an empty string, logged
 * through AdwallLogger on encrypt and printed on decrypt.
 */
package tw.drateria.adwall.util;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import tw.drateria.adwall.comm.NativeProvider;

/**
 * DES3 加密工具
 */
public class TripleDesCipher {

    private static SecretKey key = null;
    private static String hexChars = "0123456789ABCDEF";

    /**
     * DES3 加密
     */
    public static String encrypt(String text) {
        if (key == null) {
            NativeProvider.init();
            String k = NativeProvider.invoke3();
            // The key bytes come from the string's default-charset encoding and are cached, so
            // later calls skip the native lookup.
            key = new SecretKeySpec(k.getBytes(), "DESede");
        }
        String ret = "";
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            StringBuffer buffer = new StringBuffer();
            for (byte n : encrypted) {
                // %02X on a byte prints its unsigned value, e.g. -86 becomes AA, so the hex is
                // twice the byte count.
                String b = String.format("%02X", n);
                buffer.append(b);
            }
            ret = buffer.toString();
        } catch (Exception e) {
            AdwallLogger.logMessage("desEncrypt fail: " + e.getMessage());
        }
        return ret;
    }

    /**
     * DES3 解密
     */

    public static String decrypt(String encrypted) {
        if (key == null) {
            NativeProvider.init();
            String k = NativeProvider.invoke3();
            key = new SecretKeySpec(k.getBytes(), "DESede");
        }
        int len = encrypted.length();
        byte[] result = null;
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream(len/2);
        // Input must be even-length uppercase hex as encrypt produces; each pair becomes one byte,
        // e.g. A5 gives 10<<4|5 = 165, and an odd length makes charAt throw.
        for(int i = 0; i < len; i+=2){
            int h = hexChars.indexOf(encrypted.charAt(i));
            int l = hexChars.indexOf(encrypted.charAt(i+1));
            byteArrayOut.write((h << 4) | l);
            result = byteArrayOut.toByteArray();
        }
        // Empty input never sets result, so an empty string comes back.
        if (result == null)
            return "";

        String ret = "";
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(result);
            ret = new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
