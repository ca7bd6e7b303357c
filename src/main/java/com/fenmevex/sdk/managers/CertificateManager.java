/*
 * Builds PKCS#10 certificate signing requests from the app's key pair and installs the issued
 * certificate in the Android KeyStore. The single instance loads the AndroidKeyStore when it is
 * created. generateCertificateSigningRequest takes the pair from KeypairManager and a Signature
 * from SigningManager, picks a SHA-256 algorithm that matches the key type, and signs the request
 * through a SigningManager.DataSigner. updateCertificate later pairs the returned certificate with
 * the private key already stored under the user ID alias.
 */
package com.fenmevex.sdk.managers;

import android.util.Base64;

import com.fenmevex.sdk.GoSignPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Manager for CSR and Certificates
 */
public class CertificateManager
{

    private static CertificateManager instance;

    private PKCS10CertificationRequest certificationRequest;
    private KeyStore keyStore;
    private SigningManager.DataSigner signer;

    /**
     * GetInstance method to get the initialised instance of CertificateManager
     */
    public static CertificateManager getInstance ()throws Exception {
        if (instance == null)
        {
            instance = new CertificateManager();
        }
        return instance;
    }

    private CertificateManager() throws Exception
    {
        initialize();
    }

    /**
     * Initializes the KeyStore
     */
    public void initialize() throws Exception
    {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded before it can be read or written; it takes no stream
        // or password, so null is passed.
        keyStore.load(null);
    }

    /**
     * Generates CSR using SigningManager and KeypairManager
     */
    public PKCS10CertificationRequest generateCertificateSigningRequest() throws Exception
    {
        // A new random UUID is made on every call, so two requests for the same user carry
        // different SerialNumber values.
        String deviceUUID = UUID.randomUUID().toString();

        KeyPair keyPair = KeypairManager.getInstance().getKeypair();

        PublicKey publicKey = keyPair.getPublic();

        PrivateKey privateKey = keyPair.getPrivate();

        Signature sig = SigningManager.getInstance().getSignature();

        String algorithm = "SHA256withECDSA";
        // For example, user ID u1 gives "CN=u1,SerialNumber=" followed by the generated UUID.
        String subjectDN = "CN=" + GoSignPreferences.getUserID() + "," + "SerialNumber=" + deviceUUID;
        // Chooses by key type: an RSA key gives SHA256withRSA, an EC key gives SHA256withECDSA,
        // and any other type keeps the ECDSA default set above.
        switch (publicKey.getAlgorithm()){
            case "rsa":
            case "RSA":
                algorithm = "SHA256withRSA";
                break;
            case "ec":
            case "EC":
                algorithm = "SHA256withECDSA";
                break;
        }

        // The signer and the built request are kept in fields, each call replacing the previous
        // ones.
        signer = new SigningManager.DataSigner(privateKey, algorithm, sig);

        PKCS10CertificationRequestBuilder csrb = new JcaPKCS10CertificationRequestBuilder(new X500Name(subjectDN), publicKey);
        certificationRequest = csrb.build(signer);

        return certificationRequest;
    }

    /**
     * Encodes the given bytes as a single-line Base64 string
     */
    public static String createPEMFormat(byte[] bytes) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(buffer);
        ps.print(Base64.encodeToString(bytes, Base64.NO_WRAP));
        return buffer.toString();
    }

    /**
     * Stores the given Base64 certificate with the user's private key entry
     */
    public void updateCertificate(String certId, String certificate) throws Exception
    {
        // A null certificate leaves the store unchanged.
        if (certificate != null)
        {
            // Base64.DEFAULT accepts input that contains line breaks, so wrapped and single-line
            // certificates both decode.
            byte[] decoded = Base64.decode(certificate, Base64.DEFAULT);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            InputStream in = new ByteArrayInputStream(decoded);
            X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(in);
            // The alias must already hold a private key entry for the cast below to succeed; the
            // key is kept and only its chain is replaced by this one certificate.
            KeyStore.Entry entry = keyStore.getEntry(GoSignPreferences.getUserID(), null);

            KeyStore.PrivateKeyEntry newEntry =
                    new KeyStore.PrivateKeyEntry(
                            ((KeyStore.PrivateKeyEntry) entry).getPrivateKey(),
                            new Certificate[] { x509Certificate });
            keyStore.setEntry(GoSignPreferences.getUserID(), newEntry, null);

        }
    }

}
