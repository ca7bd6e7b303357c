/*
 * Keeps one shared signing object backed by the Android keystore and provides AES-GCM string
 * encryption. initialize loads the "AndroidKeyStore" keystore when the singleton is built.
 * initSignature must succeed before signData or verifyData is called, because both read the shared
 * signature, which is null until then. encryptData and decryptData fetch a secret key by alias
 * from KeypairManager and store data as Base64 of the IV followed by the ciphertext. DataSigner
 * adapts an already initialized Signature to the spongycastle ContentSigner interface: it buffers
 * the bytes written to it and signs them all at once.
 */
package com.fenmevex.sdk.managers;

import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.RuntimeOperatorException;

/**
 * Signing manager to manage signing process.
 *
 */
public class SigningManager {

    /**
     * The constant DEFAULT_SIGNATURE_ALGORITHM_EC.
     */
    public static final String DEFAULT_SIGNATURE_ALGORITHM_EC = "SHA256withECDSA";
    /**
     * The constant DEFAULT_SIGNATURE_ALGORITHM_RSA.
     */
    public static final String DEFAULT_SIGNATURE_ALGORITHM_RSA = "SHA256withRSA";
    /**
     * The IV length is counted in bytes, but the tag length is counted in bits. decryptData
     * divides the tag length by 8 to get its 16 bytes.
     */
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH = 128;
    /**
     * The instance is created on the first getInstance call and reused after that.
     */
    private static SigningManager instance;
    /**
     * The Key store.
     */
    private KeyStore keyStore;
    /**
     * This field stays null until initSignature succeeds, and each later successful call replaces
     * it.
     */
    private Signature signature;

    /**
     * The flag reports the outcome of the last initSignature call: true when no private key was
     * returned or the key was permanently invalidated.
     */
    public boolean isDeviceSecurityChanged() {
        return isDeviceSecurityChanged;
    }

    public void setDeviceSecurityChanged(boolean deviceSecurityChanged) {
        isDeviceSecurityChanged = deviceSecurityChanged;
    }

    private boolean isDeviceSecurityChanged;

    /**
     * Get instance of SigningManager
     *
     * @return SigningManager Single ton
     * @throws Exception the exception
     */

    public static SigningManager getInstance() throws Exception {

        // If the constructor throws while loading the keystore, instance stays null, so the next
        // call tries again.
        if (instance == null) {
            instance = new SigningManager();
        }

        return instance;
    }


    /**
     * Gets signature.
     *
     * @return the signature
     */
    public Signature getSignature() {
        return signature;
    }

    /**
     * Instantiates a new Signing manager.
     *
     * @throws Exception the exception
     */
    private SigningManager() throws Exception {

        // The keystore is loaded here, so every instance handed out has already done a keystore
        // load.
        initialize();
    }

    /**
     * Initialize keystore.
     *
     * @throws Exception the exception
     */
    public void initialize() throws Exception {

         /* Create a new (not yet initialized) KeyStore object. */
        keyStore = KeyStore.getInstance("AndroidKeyStore");

         /* Initialize the KeyStore via a load operation. */
        keyStore.load(null);

    }

    /**
     * method to sign the data
     *
     * @param dataToBeSigned data to be signed
     * @return signed data
     * @throws Exception may throws an exception if data is empty or not
     */
    public byte[] signData(byte[] dataToBeSigned) throws Exception {

        // The signature must already be initialized for signing. After sign() it returns to that
        // initialized state, so repeated calls reuse the same key without another initSignature.
        signature.update(dataToBeSigned);
        byte[] signedData = signature.sign();

        return signedData;
    }

    /**
     * method to verify the data
     *
     * @param data       data to be verified
     * @param signedData signature of the data, as signData gives it
     * @param publicKey  signer public key to be verified
     * @throws Exception may throws an exception if data is empty or not
     */
    public boolean verifyData(byte[] data, byte[] signedData, PublicKey publicKey) throws Exception {

        // A signature of its own, so the shared one stays ready for signData.
        Signature verifier = Signature.getInstance(signature.getAlgorithm());
        // The algorithm is taken from the shared signature, so initSignature must have run first.
        // This separate verifier leaves the shared signer's state untouched.
        verifier.initVerify(publicKey);
        verifier.update(data);
        boolean valid = verifier.verify(signedData);

        return valid;
    }

    /**
     * Initialize signature with private key.
     *
     * @return true if the signature was initialized, false otherwise
     */
    public boolean initSignature(String signatureAlgorithm) {

        // The flag is cleared first, so it only reflects this attempt.
        isDeviceSecurityChanged = false;

        try {

            // KeypairManager supplies the key. A null result is treated the same as changed device
            // security.
            PrivateKey privateKey = KeypairManager.getInstance().getPrivateKey();

            // Each successful call builds a new Signature for the given algorithm, for example
            // DEFAULT_SIGNATURE_ALGORITHM_EC, and initializes it with the current key.
            if (privateKey != null) {
                this.signature = Signature.getInstance(signatureAlgorithm);
                this.signature.initSign(privateKey);

                return true;
            } else {
                isDeviceSecurityChanged = true;
                return false;
            }

        } catch (KeyPermanentlyInvalidatedException e) {
            // A permanently invalidated key sets the flag. Callers can then tell this case apart
            // from other failures.
            e.printStackTrace();
            isDeviceSecurityChanged = true;
            return false;
        } catch (Exception ex) {
            // Any other failure returns false and leaves the flag false.
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * Null or empty input is returned unchanged. The key stored under the alias must be a
     * SecretKey, or the cast fails.
     */
    public String encryptData(String alias, String data) throws Exception {

        if (null != data && !data.isEmpty()) {
            SecretKey secretKey = (SecretKey) KeypairManager.getInstance().getKey(alias, null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed in, so the cipher generates one, and getIV reads it back so it can
            // be stored with the data.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(data.getBytes());

            // Layout is the 12-byte IV, then the ciphertext with the 16-byte tag appended. For
            // example, "hello" gives 12 + 5 + 16 = 33 bytes before Base64.
            byte[] output = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);

            // Base64.DEFAULT inserts line breaks. decryptData decodes with the same flag.
            data = Base64.encodeToString(output, Base64.DEFAULT);
        }

        return data;
    }

    public String decryptData(String alias, String data) throws Exception {

        // Null or empty input is returned unchanged, mirroring encryptData.
        if (null != data && !data.isEmpty()) {
            SecretKey secretKey = (SecretKey) KeypairManager.getInstance().getKey(alias, null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            byte[] encryptedData = Base64.decode(data, Base64.DEFAULT);
            byte[] decryptedData = null;

            // The input is split only if it is longer than 12 + 16 = 28 bytes, which leaves room
            // for the IV, the tag and at least one ciphertext byte. A 28-byte input, such as one
            // holding an encrypted empty string, goes to the fallback below.
            if (encryptedData.length > GCM_IV_LENGTH + GCM_TAG_LENGTH / 8) {
                try {
                    // The IV is read from the first 12 bytes, and the rest is decrypted as
                    // ciphertext plus tag.
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, encryptedData, 0, GCM_IV_LENGTH));
                    decryptedData = cipher.doFinal(encryptedData, GCM_IV_LENGTH, encryptedData.length - GCM_IV_LENGTH);
                } catch (AEADBadTagException e) {
                    decryptedData = null;
                }
            }

            if (decryptedData == null) {
                // The fallback treats the whole buffer as ciphertext plus tag and takes the IV
                // from the bytes of a fixed string. If this also fails, its exception reaches the
                // caller.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, "GoSignMobile".getBytes()));
                decryptedData = cipher.doFinal(encryptedData);
            }

            // Both directions use the platform default charset, which keeps encryptData and
            // decryptData consistent on one device.
            data = new String(decryptedData);
        }

        return data;
    }

    /**
     * DataSigner signs nothing itself. It collects what spongycastle writes to getOutputStream and
     * passes it to the supplied Signature.
     */
    public static class DataSigner implements ContentSigner {

        /**
         * Keys are stored in lower case, and the constructor lowercases the requested name, so
         * lookups ignore case. For example, "sha256withecdsa" finds the same entry as
         * "SHA256withECDSA".
         */
        private static Map<String, AlgorithmIdentifier> ALGORITHMS = new HashMap<String, AlgorithmIdentifier>();

        static {
            ALGORITHMS.put("SHA1withECDSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.1")));
            ALGORITHMS.put("SHA256withECDSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.3.2")));
            ALGORITHMS.put("SHA384withECDSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.3.3")));
            ALGORITHMS.put("SHA512withECDSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.3.4")));
            ALGORITHMS.put("SHA1withRSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5")));
            ALGORITHMS.put("SHA256withRSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11")));
            ALGORITHMS.put("SHA384withRSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.12")));
            ALGORITHMS.put("SHA512withRSA".toLowerCase(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.13")));
        }

        private ByteArrayOutputStream outputStream;
        private String algorithm;
        private Signature signature;

        /**
         * The Signature passed in must already be initialized for signing, because getSignature
         * only calls update and sign on it.
         */
        public DataSigner(PrivateKey privateKey, String signatureAlgorithm, Signature signature) {
            this.signature = signature;
            this.algorithm = signatureAlgorithm.toLowerCase();
            try {
                this.outputStream = new ByteArrayOutputStream();
            } catch (Exception gse) {
                throw new IllegalArgumentException(gse.getMessage());
            }
        }

        public AlgorithmIdentifier getAlgorithmIdentifier() {
            // An algorithm missing from the table fails only here, not in the constructor.
            AlgorithmIdentifier id = ALGORITHMS.get(this.algorithm);
            if (id == null) {
                throw new IllegalArgumentException("Does not support algorithm: " + algorithm);
            } else return id;
        }

        public OutputStream getOutputStream() {
            // The buffer is never reset, so it accumulates everything written through this stream.
            return outputStream;
        }

        public byte[] getSignature() {
            try {
                // All buffered bytes are signed in one update. GeneralSecurityException is wrapped
                // in RuntimeOperatorException because ContentSigner.getSignature declares no
                // checked exception.
                this.signature.update(this.outputStream.toByteArray());
                return this.signature.sign();
            } catch (GeneralSecurityException gse) {
                gse.printStackTrace();
                throw new RuntimeOperatorException("No signature: " + gse.getMessage(), gse);
            }
        }
    }

}
