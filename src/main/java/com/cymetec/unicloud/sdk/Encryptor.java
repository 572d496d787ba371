/*
 * Turns any object into a Base64 string: Gson serializes it to JSON, and the result is encrypted
 * with a key derived from the caller's token.
 */
package com.cymetec.unicloud.sdk;

import android.util.Base64;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Encryptor
{
    private static Gson gson = new Gson();

    //以 token 加密物件的 JSON：AES/CBC/PKCS5Padding，金鑰為 token 的 SHA-256，隨機 IV 放在密文前，Base64 輸出
    public static String encrypt(String token, Object entity)
    {
        try
        {
            // The 32-byte SHA-256 digest gives an AES-256 key.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(token.getBytes("UTF-8"));
            byte[] iv = new byte[16];
            // A fresh random IV per call makes the same object and token give different output
            // each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(gson.toJson(entity).getBytes("UTF-8"));

            // The first 16 bytes are the IV and the rest is the ciphertext; a decryptor must split
            // at 16.
            byte[] packet = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, packet, 0, iv.length);
            System.arraycopy(sealed, 0, packet, iv.length, sealed.length);
            // NO_WRAP keeps the output on one line.
            return Base64.encodeToString(packet, Base64.NO_WRAP);
        }
        catch (Exception ex)
        {
            // Every checked failure, and a null token, comes back as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(ex);
        }
    }
}
