package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Base64;

import org.junit.Test;

/** An OpenSSL OCSP response read back; certificate validation and OCSP request building refused or declined as the code has it. */
public class OCSPAndValidationTest {

    // openssl ocsp response for the inspector certificate, revoked 2026-12-01 for keyCompromise
    static final byte[] RESPONSE = Base64.getDecoder().decode(
        "MIIBaQoBAKCCAWIwggFeBgkrBgEFBQcwAQEEggFPMIIBSzCB86FPME0xCzAJBgNVBAYTAk5PMRMwEQYDVQQKDApBY21lLCBJbmMuMRIwEAYDVQQDDAlJbnNwZWN0b3IxFTATBgkqhkiG9w0BCQEWBmFAYi5ubxgPMjAyNjEyMTYxMDA0MTlaMIGOMIGLME0wCQYFKw4DAhoFAAQU31e4LjFa7VIJySpYhhJZG7fhs/YEFN0Qy81BniuUluQGcW7ikO9gLjfOAhQBLmWVzFk3NYBObgE+ZUOQevUWtqEWGA8yMDI2MTIwMTAwMDAwMFqgAwoBARgPMjAyNjEyMTYxMDA0MTlaoBEYDzIwMjYxMjIzMTAwNDE5WjAKBggqhkjOPQQDAgNHADBEAiBw4eaV6oejROODNeUfAwlpymahJUoZwkmXFMh/6VVU/gIgQsKdNvww8QkM9kITHHUC3rPV5ar+12w2ciEa/Tts+3o=");

    @Test
    public void readsRevokedStatusAndTimes() {
        TElOCSPResponse r = new TElOCSPResponse();
        r.load(RESPONSE, 0, RESPONSE.length);
        assertEquals(SBUtils.generalizedTimeToDateTime("20261216100419Z"), r.getProducedAt());
        TElOCSPSingleResponse s = r.getResponse(0);
        assertEquals(1, s.getCertStatus());
        assertEquals(SBUtils.generalizedTimeToDateTime("20261201000000Z"), s.getRevocationTime());
        assertEquals(7L * 24 * 3600 * 1000, s.getNextUpdate().getTime() - s.getThisUpdate().getTime());
        TElOCSPResponse copy = new TElOCSPResponse();
        copy.assign(r);
        assertEquals(true, copy.equalsTo(r));
        // the response carries no certificates, so none is its signer
        assertEquals(null, r.getSignerCertificate());
    }

    @Test
    public void requestExtensionsAndRefusals() {
        // Extension { id-pkix-ocsp-nonce, OCTET STRING { OCTET STRING nonce } }
        byte[] ext = SBOCSPClient.writeExtension(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_NONCE), new byte[]{1, 2}, 4);
        assertArrayEquals(new byte[]{0x30, 0x11, 0x06, 0x09, 0x2B, 0x06, 0x01, 0x05, 0x05, 0x07, 0x30, 0x01, 0x02, 0x04, 0x04, 0x04, 0x02, 1, 2}, ext);
        // no certificates to ask about: the request is not built
        TElOCSPClientRequest req = new TElOCSPClientRequest();
        assertEquals(79873, new TElOCSPClient().createRequest(req));
        assertEquals(0, req.Value.length);
        try {
            new TElX509CertificateValidator().validate(new TElX509Certificate(), new TElX509CertificateValidateResult());
            fail();
        } catch (EElLicenseError expected) {
        } catch (ClassNotFoundException e) {
            fail();
        }
    }
}
