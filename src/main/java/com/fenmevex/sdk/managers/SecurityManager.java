/*
 * Encrypts strings with AES-GCM into Base64 of a random 12-byte IV followed by the ciphertext and
 * its 128-bit tag, and decrypts that layout by splitting the IV back off. When the IV split fails
 * authentication or the input is too short, decryption retries the whole buffer under a fixed IV.
 * Both methods return null or empty input unchanged.
 */
package com.fenmevex.sdk.managers;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityManager {

    /**
     * Used only by the decrypt fallback for values that carry no IV.
     */
    private static byte[] ivParam = new byte[] {0x22, 0x65, 0x26, (byte)0xB9, (byte)0x90, 0x53, 0x07, 0x4A, 0x29, 0x6C, (byte)0x98, 0x2E};
    /**
     * Decoded from Base64 on every call; the decoded length must be 16, 24 or 32 bytes for AES.
     */
    private static String aesSecretKey = "YOUR_BASE64_AES_SECRET_KEY";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;
    private static final SecureRandom secureRandom = new SecureRandom();

    public String encryptData(String dataToBeEncrypted) throws Exception {

        if(dataToBeEncrypted != null && !dataToBeEncrypted.isEmpty()){

            SecretKey secretKey = new SecretKeySpec(Base64.decode(aesSecretKey, Base64.DEFAULT), "AES-256");
            Cipher secretCipher = Cipher.getInstance("AES/GCM/NoPadding");

            byte[] iv = new byte[GCM_IV_LENGTH];
            // A fresh IV on each call keeps GCM from reusing a key and IV pair.
            secureRandom.nextBytes(iv);
            secretCipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_BITS, iv));

            byte[] cipherBytes = secretCipher.doFinal(dataToBeEncrypted.getBytes());
            // Layout is IV then ciphertext with tag; a 5-byte string gives 12 + 5 + 16 = 33 bytes
            // before Base64.
            byte[] encodedBytes = new byte[iv.length + cipherBytes.length];
            System.arraycopy(iv, 0, encodedBytes, 0, iv.length);
            System.arraycopy(cipherBytes, 0, encodedBytes, iv.length, cipherBytes.length);
            dataToBeEncrypted = Base64.encodeToString(encodedBytes, Base64.DEFAULT);
        }

        return dataToBeEncrypted;

    }

    public String decryptData(String dataToBeDecrypted) throws Exception {

        if(dataToBeDecrypted != null && !dataToBeDecrypted.isEmpty()){
            SecretKey secretKey = new SecretKeySpec(Base64.decode(aesSecretKey, Base64.DEFAULT), "AES-256");
            Cipher secretCipher = Cipher.getInstance("AES/GCM/NoPadding");

            byte[] decodeBytes = Base64.decode(dataToBeDecrypted, Base64.DEFAULT);

            byte[] decryptedBytes = null;
            // At least 28 bytes are needed for an IV and a tag; anything shorter goes straight to
            // the fallback.
            if (decodeBytes.length >= GCM_IV_LENGTH + GCM_TAG_BITS / 8) {
                try {
                    secretCipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_BITS, Arrays.copyOfRange(decodeBytes, 0, GCM_IV_LENGTH)));
                    decryptedBytes = secretCipher.doFinal(decodeBytes, GCM_IV_LENGTH, decodeBytes.length - GCM_IV_LENGTH);
                } catch (AEADBadTagException e) {
                    // A tag mismatch means the value may predate the IV prefix, so the fallback is
                    // tried.
                    decryptedBytes = null;
                }
            }

            if (decryptedBytes == null) {
                // Values stored before the IV was kept with the ciphertext
                Cipher legacyCipher = Cipher.getInstance("AES/GCM/NoPadding");
                legacyCipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_BITS, ivParam));
                // If the fallback also fails authentication, doFinal throws to the caller.
                decryptedBytes = legacyCipher.doFinal(decodeBytes);
            }

            // Decodes with the platform default charset, matching getBytes in encryptData.
            dataToBeDecrypted = new String(decryptedBytes);
        }

        return dataToBeDecrypted;
    }

}
