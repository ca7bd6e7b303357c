// Stand-in for the phone's key store: the JCA provider "AndroidKeyStore" that Android has built in
// and Robolectric lacks. Entries live in memory, one store for the whole JVM. KeyPairGenerator
// (RSA, EC) takes android.security.KeyPairGeneratorSpec or
// android.security.keystore.KeyGenParameterSpec and keeps the pair under the spec's alias with a
// self-signed certificate; KeyGenerator (AES) takes a KeyGenParameterSpec. The specs are read
// through their getters by reflection, so one installed provider serves the android classes of
// every Robolectric sandbox. Installed by stub.host.Host, as the phone has it built in.
package stub.keystore;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final String LEGACY_SPEC = "android.security.KeyPairGeneratorSpec";
    private static final String SPEC = "android.security.keystore.KeyGenParameterSpec";

    private static final Map<String, KeyStore.Entry> ENTRIES = new ConcurrentHashMap<>();
    private static final Map<String, Date> CREATED = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the phone's key store (keys in memory)");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", Rsa.class.getName());
        put("KeyPairGenerator.EC", Ec.class.getName());
        put("KeyGenerator.AES", Aes.class.getName());
    }

    /** Adds the provider at the end of the list, as Android does, unless one is there already. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static void store(String alias, KeyStore.Entry entry) {
        ENTRIES.put(alias, entry);
        CREATED.put(alias, new Date());
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Object spec, String getter) {
        try {
            return (T) spec.getClass().getMethod(getter).invoke(spec);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getter + " of " + spec.getClass().getName(), e);
        }
    }

    private static String specType(AlgorithmParameterSpec params) {
        return params == null ? "null" : params.getClass().getName();
    }

    public static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.Entry e = ENTRIES.get(alias);
            if (e instanceof KeyStore.PrivateKeyEntry) return ((KeyStore.PrivateKeyEntry) e).getPrivateKey();
            if (e instanceof KeyStore.SecretKeyEntry) return ((KeyStore.SecretKeyEntry) e).getSecretKey();
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.Entry e = ENTRIES.get(alias);
            return e instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) e).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.Entry e = ENTRIES.get(alias);
            if (e instanceof KeyStore.PrivateKeyEntry) return ((KeyStore.PrivateKeyEntry) e).getCertificate();
            if (e instanceof KeyStore.TrustedCertificateEntry) return ((KeyStore.TrustedCertificateEntry) e).getTrustedCertificate();
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return CREATED.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (key instanceof PrivateKey) {
                store(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
            } else if (key instanceof SecretKey) {
                store(alias, new KeyStore.SecretKeyEntry((SecretKey) key));
            } else {
                throw new KeyStoreException("Unsupported key " + key);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            store(alias, new KeyStore.TrustedCertificateEntry(cert));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
            CREATED.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            KeyStore.Entry e = ENTRIES.get(alias);
            return e instanceof KeyStore.PrivateKeyEntry || e instanceof KeyStore.SecretKeyEntry;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return ENTRIES.get(alias) instanceof KeyStore.TrustedCertificateEntry;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (String alias : ENTRIES.keySet()) {
                if (cert.equals(engineGetCertificate(alias))) return alias;
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The key store cannot be written out");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("InputStream not supported");
        }

        @Override
        public void engineLoad(KeyStore.LoadStoreParameter param) {
            if (param != null) throw new IllegalArgumentException("LoadStoreParameter not supported");
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return ENTRIES.get(alias);
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) {
            store(alias, entry);
        }
    }

    /** RSA or EC pairs; the legacy spec's key type, when set, decides the algorithm, as on Android. */
    public abstract static class Pairs extends KeyPairGeneratorSpi {
        private final String algorithm;
        private AlgorithmParameterSpec spec;

        Pairs(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException(SPEC + " or " + LEGACY_SPEC + " required to initialize this KeyPairGenerator");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!SPEC.equals(specType(params)) && !LEGACY_SPEC.equals(specType(params))) {
                throw new InvalidAlgorithmParameterException("Unsupported params " + specType(params));
            }
            spec = params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            boolean legacy = LEGACY_SPEC.equals(specType(spec));
            String type = algorithm;
            if (legacy && read(spec, "getKeyType") != null) type = AndroidKeyStoreProvider.<String>read(spec, "getKeyType").toUpperCase();
            int size = AndroidKeyStoreProvider.<Integer>read(spec, "getKeySize");
            if (size <= 0) size = "EC".equals(type) ? 256 : 2048;
            // Only the alias, size, key type and certificate fields are read. Purposes, digests,
            // paddings and user-authentication settings are ignored, so these keys can be used for
            // anything without a fingerprint. On Android, by contrast, a key that requires user
            // authentication refuses use until the user has authenticated.
            X500Principal subject = read(spec, legacy ? "getSubjectDN" : "getCertificateSubject");
            BigInteger serial = read(spec, legacy ? "getSerialNumber" : "getCertificateSerialNumber");
            Date start = read(spec, legacy ? "getStartDate" : "getCertificateNotBefore");
            Date end = read(spec, legacy ? "getEndDate" : "getCertificateNotAfter");
            try {
                KeyPairGenerator kpg = null;
                // The pair is made in software by the first other provider that offers the
                // algorithm, so its private key returns its encoded bytes, unlike Android's store,
                // whose private keys give null from getEncoded.
                for (Provider p : Security.getProviders("KeyPairGenerator." + type)) {
                    if (!NAME.equals(p.getName())) {
                        kpg = KeyPairGenerator.getInstance(type, p);
                        break;
                    }
                }
                kpg.initialize(size);
                KeyPair pair = kpg.generateKeyPair();
                X500Name name = X500Name.getInstance((subject != null ? subject : new X500Principal("CN=fake")).getEncoded());
                Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                        serial != null ? serial : BigInteger.ONE, start != null ? start : new Date(0L),
                        end != null ? end : new Date(2461449600000L), name, pair.getPublic())
                        .build(new JcaContentSignerBuilder("EC".equals(type) ? "SHA256withECDSA" : "SHA256withRSA").build(pair.getPrivate())));
                store(read(spec, "getKeystoreAlias"), new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{cert}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("Failed to generate key pair", e);
            }
        }
    }

    public static final class Rsa extends Pairs {
        public Rsa() {
            super("RSA");
        }
    }

    public static final class Ec extends Pairs {
        public Ec() {
            super("EC");
        }
    }

    /** AES keys from a KeyGenParameterSpec, kept under its alias (128 bits unless it names a size). */
    public static final class Aes extends KeyGeneratorSpi {
        private final SecureRandom random = new SecureRandom();
        private String alias;
        private int size;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("Cannot initialize without a " + SPEC + " parameter");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("Cannot initialize without a " + SPEC + " parameter");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!SPEC.equals(specType(params))) throw new InvalidAlgorithmParameterException("Unsupported params " + specType(params));
            alias = read(params, "getKeystoreAlias");
            int bits = AndroidKeyStoreProvider.<Integer>read(params, "getKeySize");
            size = bits > 0 ? bits : 128;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) throw new IllegalStateException("Not initialized");
            byte[] bytes = new byte[size / 8];
            random.nextBytes(bytes);
            // The key bytes sit in a plain SecretKeySpec, so getEncoded returns them, unlike
            // Android's store, where a generated AES key gives null.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            store(alias, new KeyStore.SecretKeyEntry(key));
            return key;
        }
    }
}
