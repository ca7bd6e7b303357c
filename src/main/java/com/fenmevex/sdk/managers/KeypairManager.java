/*
 * Wraps the Android Keystore in a lazily created singleton. It generates asymmetric key pairs
 * under the stored user ID as alias, either through KeyGenParameterSpec or the older
 * KeyPairGeneratorSpec, and keeps the last generated pair in memory. getPrivateKey and deleteKey
 * later use that same alias, so the user ID must be unchanged between generation and use. It also
 * builds AES keys, one derived by hashing a string with the device ID and one generated inside the
 * keystore per alias.
 */
package com.fenmevex.sdk.managers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import androidx.annotation.RequiresApi;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.GoSignSDK;
import com.fenmevex.sdk.utils.Utils;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeypairManager {

    /**
     * Loaded once in the constructor; generateSymmetricKey replaces it with a freshly loaded
     * instance.
     */
    private KeyStore keyStore;
    private static KeypairManager instance;
    /**
     * Set only by the two generate methods; it stays null until one of them runs in this process.
     */
    private KeyPair keyPair;

    public KeyPair getKeypair() {
        return keyPair;
    }


    /**
     * If the constructor throws because the keystore cannot be loaded, nothing is cached and the
     * next call tries again.
     */
    public static KeypairManager getInstance() throws Exception {
        if (instance == null) {
            instance = new KeypairManager();
        }
        return instance;
    }

    private KeypairManager() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
    }

    /**
     * "ECDSA" in any letter case is mapped to "EC". The key is stored under the user ID, stays
     * valid for three years from now, and can be used only after the user authenticates.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public KeyPair generateHardwareKeyPair(int keySize, String type) throws Exception {

        if (type.equalsIgnoreCase("ECDSA")) {
            type = "EC";
        }
        Locale defaultLocale = Locale.getDefault();
        // The default locale is switched to English while the key is generated and restored
        // afterwards.
        Locale.setDefault(new Locale("en"));

        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 3);

        KeyPairGenerator kpg = KeyPairGenerator.getInstance(type, "AndroidKeyStore");
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                GoSignPreferences.getUserID(),
                KeyProperties.PURPOSE_ENCRYPT
                        | KeyProperties.PURPOSE_DECRYPT
                        | KeyProperties.PURPOSE_SIGN
                        | KeyProperties.PURPOSE_VERIFY)
                .setDigests(KeyProperties.DIGEST_SHA256,
                        KeyProperties.DIGEST_SHA512)
                .setKeySize(keySize)
                .setUserAuthenticationRequired(true)
                .setKeyValidityEnd(end.getTime())
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .build();

        kpg.initialize(spec);
        keyPair = kpg.generateKeyPair();
        Locale.setDefault(defaultLocale);

        return keyPair;
    }

    /**
     * Same alias and three-year validity, but uses KeyPairGeneratorSpec with a certificate
     * starting now, serial number 1 and subject "CN=" plus the user ID, for example "CN=u1".
     */
    public KeyPair generateSoftwareKeyPair(int keySize, String type) throws Exception {
        Locale defaultLocale = Locale.getDefault();
        Locale.setDefault(new Locale("en"));

        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 3);

        if (type.equalsIgnoreCase("ECDSA")) {
            type = "EC";
        }

        KeyPairGenerator kpg;

        kpg = KeyPairGenerator.getInstance(type, "AndroidKeyStore");

        KeyPairGeneratorSpec spec =
                new KeyPairGeneratorSpec.Builder(GoSignSDK.getContext())
                        .setSubject(new X500Principal("CN=" + GoSignPreferences.getUserID()))
                        .setAlias(GoSignPreferences.getUserID())
                        .setSerialNumber(BigInteger.ONE)
                        .setKeySize(keySize)
                        .setKeyType(type)
                        .setStartDate(Calendar.getInstance().getTime())
                        .setEndDate(end.getTime())
                        .build();

        kpg.initialize(spec);

        keyPair = kpg.generateKeyPair();

        Locale.setDefault(defaultLocale);
        return keyPair;
    }


    /**
     * Deterministic AES key: the device ID, when there is one, is appended to the string, the
     * result is hashed with SHA-1 into 20 bytes, and these are cut to 16 for a 128-bit key. For
     * example, key "abc" with device ID "d9" hashes "abcd9". The same inputs on the same device
     * always give the same key.
     */
    public SecretKeySpec generateSecretKey(Context mContext, String key) throws Exception {
        String deviceID = Utils.getDeviceId(mContext);
        if (deviceID != null && !deviceID.isEmpty())
            key = key + deviceID;
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        byte[] byteKeyValue = sha.digest(key.getBytes("UTF-8"));
        byteKeyValue = Arrays.copyOf(byteKeyValue, 16);
        SecretKeySpec secretKey = new SecretKeySpec(byteKeyValue, "AES");
        return secretKey;

    }

    /**
     * Returns null when the user ID has no entry, when the entry is not a private-key entry, or
     * when the lookup throws.
     */
    public PrivateKey getPrivateKey() {
        PrivateKey privateKey = null;
        try {
            KeyStore.Entry entry = keyStore.getEntry(GoSignPreferences.getUserID(), null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return privateKey;
    }

    public void deleteKey() throws Exception {

        // Goes through getInstance, so it creates the singleton when needed, and deletes the entry
        // under the current user ID.
        getInstance().keyStore.deleteEntry(GoSignPreferences.getUserID());

    }

    /**
     * Returns the stored secret key for the alias, or creates one through generateSymmetricKey
     * when none is found.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public Key getKey(String alias, final char[] password) throws Exception {

        Key key = (SecretKey) keyStore.getKey(alias, password);

        if (key == null) {
            key = generateSymmetricKey(alias);
        }

        return key;

    }

    /**
     * Creates an AES-GCM key without padding inside the keystore. Because randomized encryption is
     * not required, callers may supply their own IV. Returns null when the alias already exists,
     * since nothing is generated then.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public SecretKey generateSymmetricKey(String alias) throws Exception {

        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyGenerator keyGenerator = null;
        SecretKey secretKey = null;

        if (!keyStore.containsAlias(alias)) {

            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            keyGenerator.init(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build());

            secretKey = keyGenerator.generateKey();

        }

        return secretKey;

    }


}
