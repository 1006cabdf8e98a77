/*
 * Encrypts a string with DES under a key fixed at construction and returns hex; the key object is
 * reused while each call builds its own Cipher.
 */
package application.sdk.ad_sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) under the key's first 8 UTF-8 bytes; the cipher text is lowercase hex.
 */
public class DesUtils {
    private final SecretKeySpec m_key;

    public DesUtils(String key) {
        m_key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
    }

    public String encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, m_key);
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps leading zeros, so each byte gives two characters: 8 input bytes pad to
            // 16, giving 32 hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
