/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, passing ciphertext around
 * as Base64 text. Two fixed key and IV pairs are held as static fields. aes_E and aes_D share the
 * first pair, so aes_D reverses aes_E, while aes_P encrypts with the second pair, which no method
 * here decrypts. Each call builds its own Cipher, so no cipher state carries over between calls.
 */
package kr.rendanix.ndam_keybox.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256 {

    /**
     * The IV must be 16 bytes, the AES block size, or init throws.
     */
    static byte[] iv = "IV_PLACEHOLDER16".getBytes();
    /**
     * Its UTF-8 bytes form the AES key, which must be 16, 24 or 32 bytes long.
     */
    static String sKey = "KEY_PLACEHOLDER_0123456789ABCDEF";
    static final String UTF = "UTF-8";

    /**
     * Public, so other classes can read or replace this pair, and a replacement changes every
     * later aes_P result.
     */
    public static byte[] ivP = new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x04, 0x03, 0x02, 0x01, 0x02, 0x03, 0x04, 0x05, 0x04, 0x03, 0x02 };
    public static String sKeyP = "KEYP_PLACEHOLDER_0123456789ABCDE";

    public static String aes_E(String str) {
        SecretKeySpec keySpec;
        String result = null;
        try {
            // Any failure from here on, a null str included, is caught and reported as the string
            // "FAIL" instead of being thrown.
            keySpec = new SecretKeySpec(sKey.getBytes(UTF), "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] encrypted = c.doFinal(str.getBytes(UTF));
            // DEFAULT breaks long output into lines and adds a trailing newline; aes_D decodes
            // with the same flag.
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch ( Exception exr ) {
            Log.e("zz:exr",exr.toString());
            result = "FAIL";
        }
        return result;
    }
    public static String aes_P(String str) {
        SecretKeySpec keySpec;
        String result = null;
        try {
            keySpec = new SecretKeySpec(sKeyP.getBytes(UTF), "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Same steps as aes_E but with the second key and IV, so the two methods give
            // different output for the same input.
            c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivP));
            byte[] encrypted = c.doFinal(str.getBytes(UTF));
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch ( Exception exr ) {
            Log.e("zz:exr",exr.toString());
            result = "FAIL";
        }
        return result;
    }

    /**
     * Unlike the encrypt methods, this one passes failures on to the caller; a wrong key or
     * damaged input usually surfaces as BadPaddingException.
     */
    public static String aes_D(String str) throws
            NoSuchAlgorithmException, // 잘못된 암호 알고리즘
            NoSuchPaddingException, // 지원되지 않는 패딩
            InvalidKeyException, // 잘못된 Key value
            InvalidAlgorithmParameterException, // 잘못된 파라미터
            IllegalBlockSizeException, // 잘못된 BlockSize
            BadPaddingException // 비정상 길이의 데이터가 있음 ex)바이트 길이
    {
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv); // 기본적으로 초기화 벡터 역할을 함
        SecretKeySpec newKey = new SecretKeySpec(sKey.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, newKey, ivParamSpec);
        return new String(cipher.doFinal(Base64.decode(str, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
