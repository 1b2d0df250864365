/*
 * Exposes the fields of an X.509 certificate held in a TElTBSCertificate record, along with the
 * public key material and the raw encoded bytes in FPData. The getters and setters read and write
 * that record directly. The hash methods derive SHA-1 and SHA-256 key identifiers: when the key
 * algorithm code is 0 they hash the modulus returned by getRSAParams, and otherwise they hash the
 * raw SubjectPublicKeyInfo. getCertificateHash hashes FPData, and getZIPCertIdentifier hashes
 * getFullPublicKeyInfo.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject
{
  
	/**
	 * Must be assigned before getPrivateKeyExtractable is called, since that method dereferences
	 * it without a null check.
	 */
	protected TElPublicKeyMaterial FKeyMaterial;

    /**
     * Created with the object so that the getters can always dereference it; version, serial
     * number, names, unique IDs and the SubjectPublicKeyInfo all live in this record.
     */
    protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
    
    /**
     * Encoded bytes hashed by getCertificateHash; a null value is hashed as zero-length input.
     */
    protected byte[] FPData;
    
	/**
	 * Calls getPublicKeyAlgorithm twice; the result is true only for algorithm codes 0 and 12.
	 */
	public final boolean getCanEncrypt()
    {
        return ((getPublicKeyAlgorithm() == 0) || (getPublicKeyAlgorithm() == 12));
    }

    /**
     * The result is true only for algorithm codes 0, 4, 11 and 21.
     */
    public final boolean getCanSign()
    {
        int publicKeyAlgorithm = getPublicKeyAlgorithm();
        return ((publicKeyAlgorithm == 0) 
                || (publicKeyAlgorithm == 4) 
                || (publicKeyAlgorithm == 11)
                || (publicKeyAlgorithm == 21)
                );
    }
    
    public final byte getVersion()
    {
    	return (byte) (FtbsCertificate.FVersion & 0xFF);
    }
    
    public final void setVersion(byte newVersion)
    {
    	FtbsCertificate.FVersion = (byte)(newVersion & 0xFF);
    	
    }
    
    /**
     * Contains certificate serial number - a positive integer that is unique for a given issuer.
     * @return The value of the SerialNumber property.
     */
    public final byte[] getSerialNumber()
    {
        // Returns the stored array itself, so a caller that edits it changes the certificate; the
        // setter, by contrast, stores a copy.
        return FtbsCertificate.FSerialNumber;
    }

    /**
     * Contains certificate serial number - a positive integer that is unique for a given issuer.
     * @param newSerialNumber The desired value of the SerialNumber property.
     */
    public void setSerialNumber(byte[] newSerialNumber)
    {
        FtbsCertificate.FSerialNumber = SBUtils.cloneArray(newSerialNumber);
    }    
    
    /**
     * Returns the live list held in the record, not a copy.
     */
    protected final TElStringList getIssuer()
    {
        return FtbsCertificate.FIssuer;
    }

    protected final TElStringList getSubject()
    {
        return FtbsCertificate.FSubject;
    }    
    
    public final byte[] getIssuerUniqueID()
    {
    	return FtbsCertificate.FIssuerUniqueID;
    }
    
    public final byte[] getSubjectUniqueID()
    {
    	return FtbsCertificate.FSubjectUniqueID;    	
    }
    
    public final boolean getPrivateKeyExtractable()
    {
        return FKeyMaterial.getExportable();
    }
    
    /**
     * The 160-bit digest is computed into a fresh object and handed back, so each call returns a
     * separate instance.
     */
    public final TMessageDigest160 getKeyHashSHA1()
	{
    	TMessageDigest160 digest = new TMessageDigest160();
    	
    	byte[] modulus;
    	byte[] exponent;
    	
    	modulus = new byte[0];
    	exponent = new byte[0];
        if (getPublicKeyAlgorithm() == 0)
        {
        	int Modulus_size = 0;
        	int Exponent_size = 0;
        	
        	// The first call only reports the required buffer sizes
        	byte[][] modulusRef = new byte[][] { modulus };
        	// These single-element arrays act as out parameters, letting getRSAParams hand back
        	// both buffers and sizes.
        	int[] modulusSizeRef = { Modulus_size };
        	byte[][] exponentRef = new byte[][] { exponent };
        	int[] exponentSizeRef = { Exponent_size };
        	
        	getRSAParams(modulusRef, modulusSizeRef, exponentRef, exponentSizeRef);
        	Modulus_size = modulusSizeRef[0];
        	Exponent_size = exponentSizeRef[0];
        	
        	// Sizes the buffers to the lengths reported by the first call, so the second call can
        	// fill them.
        	modulus = (byte[])system.fpc_setlength_dynarr_generic(modulusRef[0], new byte[Modulus_size], false, true);
        	exponent = (byte[])system.fpc_setlength_dynarr_generic(exponentRef[0], new byte[Exponent_size], false, true);
        	
        	modulusRef[0] = modulus;
        	modulusSizeRef[0] = Modulus_size;
        	exponentRef[0] = exponent;
        	exponentSizeRef[0] = Exponent_size;
        	getRSAParams(modulusRef, modulusSizeRef, exponentRef, exponentSizeRef);
        	modulus = modulusRef[0];
        	Modulus_size = modulusSizeRef[0];        
        	
        	exponent = exponentRef[0];
        	Exponent_size = exponentSizeRef[0];        
        	
        	// Skip leading zero bytes of the modulus
    		int i = 0;
        	// The bound is tested first, so a modulus made entirely of zeros stops at Modulus_size
        	// without indexing past the end; for example, a modulus of 00 00 C3 … leaves i at 2.
        	while ((i < Modulus_size) && ((modulus[i] & 0xFF) == 0))
			{
				i++;
			}
    		
        	// Covers both an empty modulus and one that is all zeros; in either case the hash of
        	// an empty input is used.
        	if (i >= Modulus_size)
			{
			   SBSHA.hashSHA1(SBUtils.emptyArray()).fpcDeepCopy(digest);
			}
        	else
				{
					// Hashes the modulus from the first non-zero byte onward; with i = 2 and a
					// size of 258, that is 256 bytes.
					SBSHA.hashSHA1(SBUtils.cloneArray(modulus, i, Modulus_size - i)).fpcDeepCopy(digest);
				}
        }
        else
				{
					// Any key whose algorithm code is not 0 is identified by the hash of the raw
					// SubjectPublicKeyInfo bytes instead.
					SBSHA.hashSHA1(FtbsCertificate.FSubjectPublicKeyInfo.FRawData).fpcDeepCopy(digest);
				}
        
        byte[][] modulusHolder = new byte[][] { modulus };
        byte[][] exponentHolder = new byte[][] { exponent };
        // The exponent is fetched only because getRSAParams fills both buffers; it never reaches
        // the hash, and both buffers are released here.
        SBUtils.releaseArrays(modulusHolder, exponentHolder);        
        return digest;
	}

	
	/**
	 * Follows the same steps as getKeyHashSHA1, but the SHA-256 call takes an explicit offset and
	 * length, and null inputs are hashed as length 0.
	 */
	public final TMessageDigest256 getKeyHashSHA256()
	{
    	TMessageDigest256 digest = new TMessageDigest256();
    	
    	byte[] modulus;
    	byte[] exponent;
    	
    	modulus = new byte[0];
    	exponent = new byte[0];
        if (getPublicKeyAlgorithm() == 0)
        {
        	int Modulus_size = 0;
        	int Exponent_size = 0;
        	
        	// The first call only reports the required buffer sizes
        	byte[][] modulusRef = new byte[][] { modulus };
        	int[] modulusSizeRef = { Modulus_size };
        	byte[][] exponentRef = new byte[][] { exponent };
        	int[] exponentSizeRef = { Exponent_size };
        	
        	getRSAParams(modulusRef, modulusSizeRef, exponentRef, exponentSizeRef);
        	Modulus_size = modulusSizeRef[0];
        	Exponent_size = exponentSizeRef[0];
        	
        	modulus = (byte[])system.fpc_setlength_dynarr_generic(modulusRef[0], new byte[Modulus_size], false, true);
        	exponent = (byte[])system.fpc_setlength_dynarr_generic(exponentRef[0], new byte[Exponent_size], false, true);
        	
        	modulusRef[0] = modulus;
        	modulusSizeRef[0] = Modulus_size;
        	exponentRef[0] = exponent;
        	exponentSizeRef[0] = Exponent_size;
        	getRSAParams(modulusRef, modulusSizeRef, exponentRef, exponentSizeRef);
        	modulus = modulusRef[0];
        	Modulus_size = modulusSizeRef[0];        
        	
        	exponent = exponentRef[0];
        	Exponent_size = exponentSizeRef[0];        
        	
        	// Skip leading zero bytes of the modulus
    		int i = 0;
        	while ((i < Modulus_size) && ((modulus[i] & 0xFF) == 0))
			{
				i++;
			}
    		
        	if (i >= Modulus_size)
			{
			   SBSHA2.hashSHA256(SBUtils.emptyArray(), 0, 0).fpcDeepCopy(digest);
			}
        	else
				{
					final byte[] bytes = SBUtils.cloneArray(modulus, i, Modulus_size - i);
	                SBSHA2.hashSHA256(bytes, 0, bytes != null?bytes.length:0).fpcDeepCopy(digest);
	                
	                byte[][] bytesHolder = new byte[][] { bytes };
	                // Releases the trimmed copy of the modulus once it has been hashed.
	                SBUtils.releaseArray(bytesHolder);
				}
        }
        else
				{
					final byte[] bytes = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
					
					final byte[] bytes1 = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
	                SBSHA2.hashSHA256(bytes, 0, bytes1 != null?bytes1.length:0).fpcDeepCopy(digest);
					
				}
        
        byte[][] modulusHolder = new byte[][] { modulus };
        byte[][] exponentHolder = new byte[][] { exponent };
        SBUtils.releaseArrays(modulusHolder, exponentHolder);
        
        return digest;
	}
    
    /**
     * Hashes all of FPData with the caller's algorithm ID through the static TElHashFunction.hash.
     */
    public final byte[] getCertificateHash(int HashAlgorithm)
    {
    	byte[] data = FPData;
    	int dataLength = data != null ? data.length : 0;
    	return TElHashFunction.hash(TElHashFunction.class, HashAlgorithm, data, 0, dataLength);
    }

    public final byte[] getZIPCertIdentifier()
    {
        byte[] fullPublicKeyInfo = getFullPublicKeyInfo();
        TElHashFunction function1 = null;
        try
        {
                // Uses a fixed algorithm ID with no crypto provider and hashes
                // getFullPublicKeyInfo in a single update.
                function1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                
                function1.update(fullPublicKeyInfo);
                return function1.finish();
        }
        finally
        {
        	// The finally block frees the hash object and releases the key-info buffer even if
        	// update or finish throws; the digest from finish is already computed before this
        	// runs.
        	Object[] functionHolder = { function1 };
            SBUtils.freeAndNil(functionHolder);
            
        	byte[][] tmp = new byte[1][];
        	tmp[0] = fullPublicKeyInfo;
        	
        	SBUtils.releaseArray(tmp);
        	fullPublicKeyInfo = tmp[0];
        }
    }
    
}
