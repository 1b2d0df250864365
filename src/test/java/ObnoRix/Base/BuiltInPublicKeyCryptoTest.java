/*
 * Exercises the built-in public-key cryptos. Keys come from the provider, a fixed message is
 * signed and verified, and a changed message must fail. The sign and verify helpers drive the
 * init, update and final sequence, and verifyFinal reports 0 for a match and 1 for a mismatch.
 * RSA-PSS is checked against the JDK both ways, token-made DSA signatures against SHA1withDSA, and
 * GOST 2001 against BouncyCastle. The TElPublicKeyCrypto tests first ask for the signature size
 * with a null output buffer, then sign into a buffer of that size.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;

/** Sign-verify and encrypt-decrypt round trips through the built-in provider's keys and cryptos. */
public class BuiltInPublicKeyCryptoTest {

    /**
     * The fixed ASCII message every test signs or encrypts; tamper checks verify the same
     * signature over other bytes.
     */
    static final byte[] DATA = "inspection 42".getBytes(StandardCharsets.US_ASCII);
    /**
     * One shared provider creates every key that key() returns.
     */
    static final TElCustomCryptoProvider PROV = SBCryptoProvBuiltIn.builtInCryptoProvider();

    static TElCustomCryptoKey key(int algorithm, int bits) {
        TElCustomCryptoKey k = PROV.createKey(algorithm, 0, null);
        // The key is empty after createKey until generate fills it at the requested size in bits.
        k.generate(bits, null, new TSBProgressFunc(), null);
        return k;
    }

    /**
     * The crypto must get its key, then signInit and signUpdate, in that order, before signFinal
     * can produce anything.
     */
    static byte[] sign(TElBuiltInPublicKeyCrypto c, TElCustomCryptoKey k) {
        c.setKeyMaterial(k);
        c.signInit(true);
        c.signUpdate(DATA, 0, DATA.length);
        byte[][] out = {new byte[0]};
        int[] size = {0};
        // The first signFinal gets a zero-length buffer, and the test relies only on the needed
        // size it writes into size[0].
        c.signFinal(out, 0, size);
        out[0] = new byte[size[0]];
        // The second call writes the signature into the buffer sized by the first.
        c.signFinal(out, 0, size);
        return out[0];
    }

    /**
     * The signature is handed over at verifyInit and the data at verifyUpdate, and verifyFinal's
     * code is returned unchanged.
     */
    static int verify(TElBuiltInPublicKeyCrypto c, TElCustomCryptoKey k, byte[] data, byte[] sig) {
        c.setKeyMaterial(k);
        c.verifyInit(true, sig, 0, sig.length);
        c.verifyUpdate(data, 0, data.length);
        return c.verifyFinal();
    }

    @Test
    public void rsaSignsVerifiesEncryptsAndDecrypts() {
        TElCustomCryptoKey k = key(SBConstants.SB_ALGORITHM_PK_RSA, 1024);
        byte[] sig = sign(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION), k);
        // A 1024-bit modulus gives a 128-byte signature.
        assertEquals(128, sig.length);
        assertEquals(0, verify(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION), k, DATA, sig));
        // The same signature over different bytes must give 1, not an exception.
        assertEquals(1, verify(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION), k, "tampered".getBytes(), sig));

        // Plain RSA encryption uses the no-argument constructor, and the result is read through
        // getOutput after the final step.
        TElBuiltInRSAPublicKeyCrypto enc = new TElBuiltInRSAPublicKeyCrypto();
        enc.setKeyMaterial(k);
        enc.encryptInit();
        enc.encryptUpdate(DATA, 0, DATA.length);
        enc.encryptFinal();
        byte[] ct = enc.getOutput();
        TElBuiltInRSAPublicKeyCrypto dec = new TElBuiltInRSAPublicKeyCrypto();
        dec.setKeyMaterial(k);
        dec.decryptInit();
        dec.decryptUpdate(ct, 0, ct.length);
        dec.decryptFinal();
        // Decryption with the same key object must restore the exact message bytes.
        assertArrayEquals(DATA, dec.getOutput());
    }

    @Test
    public void rsaCryptoThatTheClassFactoryMakesFromAnOidVerifies() throws Exception {
        TElCustomCryptoKey k = key(SBConstants.SB_ALGORITHM_PK_RSA, 1024);
        byte[] sig = sign(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION), k);
        // This crypto is built from the SHA-256 with RSA OID rather than the algorithm constant,
        // and it must accept a signature from the constant-built crypto.
        TElBuiltInRSAPublicKeyCrypto c = TElBuiltInRSAPublicKeyCrypto.create(TElBuiltInRSAPublicKeyCrypto.class, TByteArrayConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION));
        assertEquals(0, verify(c, k, DATA, sig));
    }

    @Test
    public void rsaOaepAndPssRoundTripsWithTheKeysDefaults() {
        // no MGF set anywhere: the key's MGF1 (SHA-1) serves OAEP's label hash and PSS's mask
        TElCustomCryptoKey k = key(SBConstants.SB_ALGORITHM_PK_RSA, 1024);
        // OAEP is chosen by algorithm constant, and both sides use the same key without setting
        // any parameters.
        TElBuiltInRSAPublicKeyCrypto enc = new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_ID_RSAOAEP);
        enc.setKeyMaterial(k);
        enc.encryptInit();
        enc.encryptUpdate(DATA, 0, DATA.length);
        enc.encryptFinal();
        byte[] ct = enc.getOutput();
        TElBuiltInRSAPublicKeyCrypto dec = new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_ID_RSAOAEP);
        dec.setKeyMaterial(k);
        dec.decryptInit();
        dec.decryptUpdate(ct, 0, ct.length);
        dec.decryptFinal();
        assertArrayEquals(DATA, dec.getOutput());

        TElBuiltInRSAPublicKeyCrypto pss = new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_ID_RSAPSS);
        // Only the hash is set; the same crypto object then signs and verifies twice, so its state
        // must reset at each init.
        pss.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA256);
        byte[] sig = sign(pss, k);
        assertEquals(0, verify(pss, k, DATA, sig));
        assertEquals(1, verify(pss, k, "tampered".getBytes(), sig));
    }

    @Test
    public void rsaPssWithNothingSetMatchesJdkDefaults() throws Exception {
        // PKCS#1 RSASSA-PSS defaults: SHA-1, MGF1-SHA1, salt 20, trailer 1
        TElBuiltInRSACryptoKey k = (TElBuiltInRSACryptoKey) key(SBConstants.SB_ALGORITHM_PK_RSA, 1024);
        // The key's fields are taken as unsigned magnitudes to build JDK key specs for the same
        // RSA key.
        BigInteger n = new BigInteger(1, k.FM);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        Signature jdk = Signature.getInstance("RSASSA-PSS");
        // Explicit parameters pin the JDK side to the values named in the comment above.
        jdk.setParameter(new PSSParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, 20, 1));
        jdk.initVerify(kf.generatePublic(new RSAPublicKeySpec(n, new BigInteger(1, k.FE))));
        jdk.update(DATA);
        // The JDK must accept a signature the built-in crypto made with nothing set.
        assertTrue(jdk.verify(sign(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_ID_RSAPSS), k)));
        jdk.initSign(kf.generatePrivate(new RSAPrivateKeySpec(n, new BigInteger(1, k.FD))));
        jdk.update(DATA);
        // The built-in crypto must in turn accept a signature the JDK made with the same private
        // key.
        assertEquals(0, verify(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_ID_RSAPSS), k, DATA, jdk.sign()));
    }

    @Test
    public void rsaPssSignsWithAKeyThatKeepsNoTrailerField() {
        // like a key from another provider: no trailer field property, so the default 1 applies
        TElCustomCryptoKey k = new TElBuiltInRSACryptoKey(PROV) {
            @Override
            public byte[] getKeyProp(byte[] propId, byte[] defaultValue) {
                // Property ids are compared by content, not by reference.
                if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD)))
                    return defaultValue;
                return super.getKeyProp(propId, defaultValue);
            }
        };
        // Generation runs in the subclass, so only lookups of the trailer field change.
        k.generate(1024, null, new TSBProgressFunc(), null);
        byte[] sig = sign(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_ID_RSAPSS), k);
        assertEquals(0, verify(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_ID_RSAPSS), k, DATA, sig));
    }

    @Test
    public void dsaSignsAndVerifies() {
        TElCustomCryptoKey k = key(SBConstants.SB_ALGORITHM_PK_DSA, 1024);
        // Many signatures, so that some r or s has a zero byte where a sizing slip would show.
        for (int i = 0; i < 200; i++) {
            byte[] sig = sign(new TElBuiltInDSAPublicKeyCrypto(), k);
            // Each fresh signature must verify (code 0) and fail over tampered bytes (code 1).
            assertEquals(0, verify(new TElBuiltInDSAPublicKeyCrypto(), k, DATA, sig));
            assertEquals(1, verify(new TElBuiltInDSAPublicKeyCrypto(), k, "tampered".getBytes(), sig));
        }
    }

    @Test(timeout = 60000)
    public void computationTokensSignWithDsaAndGenerateRsa() throws Exception {
        TElBuiltInDSACryptoKey k = (TElBuiltInDSACryptoKey) key(SBConstants.SB_ALGORITHM_PK_DSA, 1024);
        TElPublicKeyComputationToken t = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.pctDSASign);
        // pqgy keeps P, Q, G and Y in that order for the JDK spec. Y has no token field, so its
        // slot in into is null.
        BigInteger[] pqgy = new BigInteger[4];
        TLInt[] into = {t.FDSAP, t.FDSAQ, t.FDSAG, null};
        TByteArrayConst[] ids = {SBCryptoProv.SB_KEYPROP_DSA_P, SBCryptoProv.SB_KEYPROP_DSA_Q, SBCryptoProv.SB_KEYPROP_DSA_G, SBCryptoProv.SB_KEYPROP_DSA_Y};
        for (int i = 0; i < 4; i++) {
            byte[] v = k.getKeyProp(TByteArrayConst.assign(ids[i]), null);
            // Each property's bytes are taken as an unsigned big-endian number.
            pqgy[i] = new BigInteger(1, v);
            if (into[i] != null)
                SBUtils.pointerToLInt(new TLInt[] {into[i]}, v);
        }
        // The token is started before the key gets it, and signing then runs with the token
        // attached.
        t.start();
        k.FToken = t;
        byte[] sig = sign(new TElBuiltInDSAPublicKeyCrypto(), k);
        assertTrue(SBMath.toBig(t.FDSAK).bitLength() > 144); // k drawn in words, not bytes
        // SHA1withDSA accepting the signature requires the default DSA crypto to hash with SHA-1
        // and encode as the JDK expects.
        Signature jdk = Signature.getInstance("SHA1withDSA");
        // DSAPublicKeySpec takes y, p, q, g, hence the reordering from pqgy.
        jdk.initVerify(KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(pqgy[3], pqgy[0], pqgy[1], pqgy[2])));
        jdk.update(DATA);
        assertTrue(jdk.verify(sig));

        TElPublicKeyComputationToken g = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.pctRSAGeneration);
        // The bit size is set on the token before it starts.
        g.FBits = 1024;
        g.start();
        // The key blob is read only after waitFor, which the test requires to return true.
        assertTrue(g.waitFor());
        TElCustomCryptoKey rsa = PROV.createKey(SBConstants.SB_ALGORITHM_PK_RSA, 0, null);
        // The blob must import as the secret of a fresh RSA key, which then reports 1024 bits and
        // signs.
        rsa.importSecret(g.FKeyBlob, 0, g.FKeyBlob.length, null);
        assertEquals(1024, rsa.getBits());
        byte[] rsaSig = sign(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION), rsa);
        assertEquals(0, verify(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION), rsa, DATA, rsaSig));
    }

    @Test
    public void ecdsaSignsAndVerifies() {
        TElCustomCryptoKey k = key(SBConstants.SB_ALGORITHM_PK_EC, 256);
        byte[] sig = sign(new TElBuiltInECDSAPublicKeyCrypto(SBConstants.SB_ALGORITHM_PK_ECDSA), k);
        assertEquals(0, verify(new TElBuiltInECDSAPublicKeyCrypto(SBConstants.SB_ALGORITHM_PK_ECDSA), k, DATA, sig));
        assertEquals(1, verify(new TElBuiltInECDSAPublicKeyCrypto(SBConstants.SB_ALGORITHM_PK_ECDSA), k, "tampered".getBytes(), sig));
    }

    @Test
    public void ecdsaWithSha224SignsAndVerifies() throws Exception {
        TElCustomCryptoKey k = key(SBConstants.SB_ALGORITHM_PK_EC, 256);
        // The OID constant is converted to bytes once and selects SHA-224 for both the signer and
        // the verifier.
        byte[] oid = TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA224);
        byte[] sig = sign(new TElBuiltInECDSAPublicKeyCrypto(oid), k);
        assertEquals(0, verify(new TElBuiltInECDSAPublicKeyCrypto(oid), k, DATA, sig));
    }

    @Test
    public void ecdsaSignatureSizeIsEstimatedFromTheCurveOrder() {
        TElCustomCryptoKey k = key(SBConstants.SB_ALGORITHM_PK_EC, 256);
        TElBuiltInECDSAPublicKeyCrypto c = new TElBuiltInECDSAPublicKeyCrypto(SBConstants.SB_ALGORITHM_PK_ECDSA);
        // The key is set before the estimate, which depends on the key's curve.
        c.setKeyMaterial(k);
        // two 32-byte integers of P-256 plus 16
        assertEquals(80, c.estimateOutputSize(null, 0, 0, TSBBuiltInPublicKeyOperation.pkoSign));
    }

    @Test
    public void publicKeyCryptoSignsAndVerifiesThroughTheKeysProvider() {
        // A 1024-bit RSA key material object, signed through the crypto that the factory builds
        // from the SHA-256 with RSA OID.
        TElRSAKeyMaterial km = new TElRSAKeyMaterial(null, null);
        km.generate(1024);
        TElPublicKeyCrypto c = new TElPublicKeyCryptoFactory(null).createInstance(TByteArrayConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION));
        c.setKeyMaterial(km);
        // A null output with size 0 asks only for the signature length.
        int size = c.signDetached(DATA, 0, DATA.length, null, 0, 0);
        byte[] sig = new byte[size];
        // The second call returns the bytes written, 128 for this modulus.
        assertEquals(128, c.signDetached(DATA, 0, DATA.length, sig, 0, size));
        assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, c.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
        // Flipping one bit inside the signature must yield pkvrInvalidSignature rather than
        // another result.
        sig[5] ^= 1;
        assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, c.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    }

    @Test
    public void publicKeyCryptoSignsWithTheKeySetLast() {
        TElPublicKeyCrypto c = new TElPublicKeyCryptoFactory(null).createInstance(TByteArrayConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION));
        // The crypto is reused across two rounds, each with a newly generated key, so the second
        // signature must come from the replacing key.
        for (int i = 0; i < 2; i++) {
            TElRSAKeyMaterial km = new TElRSAKeyMaterial(null, null);
            km.generate(1024);
            c.setKeyMaterial(km);
            byte[] sig = new byte[c.signDetached(DATA, 0, DATA.length, null, 0, 0)];
            c.signDetached(DATA, 0, DATA.length, sig, 0, sig.length);
            assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, c.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
        }
    }

    @Test
    public void gost2001SignsAndTransportsAKey() {
        // One key pair both signs here and receives the wrapped key below.
        TElGOST2001KeyMaterial recipient = new TElGOST2001KeyMaterial();
        recipient.generate();
        TElGOST2001PublicKeyCrypto c = new TElGOST2001PublicKeyCrypto();
        c.setKeyMaterial(recipient);
        byte[] sig = new byte[c.signDetached(DATA, 0, DATA.length, null, 0, 0)];
        c.signDetached(DATA, 0, DATA.length, sig, 0, sig.length);
        assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, c.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));

        // the sender wraps a content key under an ephemeral key and the recipient's public key
        TElGOST2001KeyMaterial ephemeral = new TElGOST2001KeyMaterial();
        ephemeral.generate();
        // In-and-out size for savePublic: 64 bytes for each public key.
        TSBInteger size = TSBInteger.assign(64);
        byte[] recipientPub = new byte[64], ephemeralPub = new byte[64];
        recipient.savePublic(recipientPub, 0, size);
        ephemeral.savePublic(ephemeralPub, 0, size);
        TElGOST2001PublicKeyCrypto sender = new TElGOST2001PublicKeyCrypto();
        sender.setKeyMaterial(ephemeral);
        // The sender holds the ephemeral private key and is given the recipient's public key; the
        // receiver below takes the mirror pair.
        sender.setEphemeralKey(recipientPub);
        byte[] cek = new byte[32];
        cek[3] = 42;
        byte[] wrapped = new byte[32];
        // Besides the wrapped bytes, encrypt leaves a UKM and a CEK MAC on the sender, and the
        // receiver must be given both before it decrypts.
        sender.encrypt(cek, 0, 32, wrapped, 0, 32);
        TElGOST2001PublicKeyCrypto receiver = new TElGOST2001PublicKeyCrypto();
        receiver.setKeyMaterial(recipient);
        receiver.setEphemeralKey(ephemeralPub);
        receiver.setUKM(sender.getUKM());
        receiver.setCEKMAC(sender.getCEKMAC());
        byte[] unwrapped = new byte[32];
        // decrypt returns the unwrapped length, 32, and must restore the content key exactly.
        assertEquals(32, receiver.decrypt(wrapped, 0, 32, unwrapped, 0, 32));
        assertArrayEquals(cek, unwrapped);
    }

    @Test
    public void gost2001VerifiesAStandardSignature() throws Exception {
        // signed by BouncyCastle's JCA GOST3411withECGOST3410 (RFC 4491 byte order)
        BouncyCastleProvider bc = new BouncyCastleProvider();
        // The key pair comes from BouncyCastle on the CryptoPro A parameter set.
        KeyPairGenerator g = KeyPairGenerator.getInstance("ECGOST3410", bc);
        g.initialize(new ECNamedCurveGenParameterSpec("GostR3410-2001-CryptoPro-A"));
        KeyPair kp = g.generateKeyPair();
        Signature s = Signature.getInstance("GOST3411withECGOST3410", bc);
        s.initSign(kp.getPrivate());
        s.update(DATA);
        byte[] sig = s.sign();
        // Normalising gives the affine coordinates that the key material is built from.
        ECPoint q = ((ECPublicKey) kp.getPublic()).getQ().normalize();
        TElGOST2001KeyMaterial km = new TElGOST2001KeyMaterial();
        // Q is the X coordinate's bytes followed by the Y coordinate's, each passed through le.
        km.setQ(SBUtils.sbConcatArrays(TElGOST2001KeyMaterial.le(q.getAffineXCoord().toBigInteger()), TElGOST2001KeyMaterial.le(q.getAffineYCoord().toBigInteger())));
        TElGOST2001PublicKeyCrypto c = new TElGOST2001PublicKeyCrypto();
        c.setKeyMaterial(km);
        // BouncyCastle's signature bytes must verify as produced, with no reordering on the test
        // side.
        assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, c.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    }
}
