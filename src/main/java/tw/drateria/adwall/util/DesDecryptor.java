package tw.drateria.adwall.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 解密器<br>
 * 解析加密過的資料
 */
public class DesDecryptor {

    /**
     * DES 解碼<br>
     * 將以 DES 加密過的字串進行解鎖
     * @param str 加密過的字串
     * @param key 解碼密鑰
     */
    public static String decrypt(String str, String key) throws Exception {
        // A null str returns null. The key is encoded with the default charset, and DESKeySpec
        // needs at least 8 bytes of it.
        return str == null ? null : new String(desDecrypt(Base64.decode(str, Base64.DEFAULT), key.getBytes()));
    }

    /**
     * DES 解碼
     * @param encrypted 加密過的資料
     * @param keyBytes 解碼密鑰
     */
    private static byte[] desDecrypt(byte[] encrypted, byte[] keyBytes) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        // Plain "DES" takes the provider's default mode and padding, which must match the side
        // that encrypted the data.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key, sr);
        return cipher.doFinal(encrypted);
    }
}
