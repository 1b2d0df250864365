/*
 * Parses an ASN.1-encoded X.509 certificate held in FPData into this object's fields, and offers
 * typed access to its public key parameters and save helpers. readCertificateFromASN loads the
 * outer element and checks the three-part certificate layout. It then passes the to-be-signed part
 * to readTBSCertificate and the algorithm part to readSignatureAlgorithmIdentifier through a
 * shared State object whose $self points back at this instance. Finally it stores the signature
 * bits and calls setupKeyMaterial. The get*Params methods call lower overloads twice, first to
 * learn sizes and then to fill arrays of those sizes, and the save methods adapt a TSBInteger size
 * to one-element array out parameters.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * This class provides functionality to work with X.509v3 certificates.
 **/
public class TElX509Certificate extends TSBBaseObject
{

	/**
	 * Raw encoded certificate bytes that readCertificateFromASN parses; after a successful load it
	 * is resized to exactly FAllSize bytes.
	 */
	protected byte[] FPData;

	/**
	 * Number of meaningful bytes in FPData; on input it bounds the parse, and afterwards it holds
	 * the length of the first complete ASN.1 element.
	 */
	protected int FAllSize;

	/**
	 * Signature bits from the certificate's BIT STRING, without the leading unused-bits byte; left
	 * untouched when that BIT STRING is empty.
	 */
	protected byte[] FSignatureValue;

	/**
	 * Walks the TBSCertificate fields in their fixed order, using i as the index of the next
	 * expected child: optional [0] version, serial, signature algorithm, issuer, validity,
	 * subject, key info, then optional unique IDs and extensions. Every required field is preceded
	 * by a count check, so a truncated sequence fails with EElCertificateError rather than an
	 * index error. Results go into fields of State.$self, so the caller must have set $self first.
	 */
	public static final void $readCertificateFromASN$622$readTBSCertificate($SBX509$$_fpc_nestedvars$161 State, TElASN1ConstrainedTag Tag)
	{
		int aOFS;
		int j;
		int i;
		// Resets the previous parse result, so data from an earlier certificate never survives
		// into this one.
		State.$self.FtbsCertificate.clear();
		// Records where the TBS element sits and how large it is.
		State.$self.FCertificateOffset = (int) Tag.getTagOffset();
		State.$self.FCertificateSize = (int) Tag.getTagSize();
		/* determine the version of X.509 certificate */
		if (Tag.getField(0).checkType((byte) 0xA0, true) && ((TElASN1ConstrainedTag)Tag.getField(0)).getCount() == 1 && ((TElASN1ConstrainedTag)Tag.getField(0)).getField(0).checkType((byte) 0x02,
				false))
		{
			// The [0] wrapper must hold exactly one INTEGER; its first byte plus one gives the
			// version, so content 02 yields FVersion 3, and empty content falls back to 1.
			byte[] CurVersion_tmp = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(0)).getContent();
			int CurVersion_length = CurVersion_tmp != null ? CurVersion_tmp.length : 0;
			if (CurVersion_length <= 0)
			{
				State.$self.FtbsCertificate.FVersion = 1;
			}
			else
				State.$self.FtbsCertificate.FVersion = (byte) ((CurVersion_tmp[0] & 0xff) + 1 & 0xff);
			// With an explicit version the serial number is the second child, otherwise it is the
			// first.
			i = 1;
		}
		else
		{
			State.$self.FtbsCertificate.FVersion = 1;
			i = 0;
		}
		if (Tag.getCount() <= i)
			throw new EElCertificateError(20493, "Invalid certificate data");
		/* reading SerialNumber */
		if (!Tag.getField(i).checkType((byte) 0x02, false))
			throw new EElCertificateError(20493, "Invalid certificate data");
		
		// The serial is cloned so later changes to it do not reach into the parsed tag.
		State.$self.FtbsCertificate.FSerialNumber = SBUtils.cloneArray(((TElASN1SimpleTag)Tag.getField(i)).getContent());
		State.$self.FNegativeSerial = false;
		// An empty serial INTEGER is normalised to the single byte 00, so the high-bit check below
		// always has a byte to read.
		if ((State.$self.FtbsCertificate.FSerialNumber == null ? 0 : State.$self.FtbsCertificate.FSerialNumber.length) < 1)
		{
			State.$self.FtbsCertificate.FSerialNumber = (byte[]) system.fpc_setlength_dynarr_generic(State.$self.FtbsCertificate.FSerialNumber, new byte[1], false, true);
			State.$self.FtbsCertificate.FSerialNumber[0] = 0;
		}
		// A first byte of 0x80 or more marks a negative INTEGER; with the workaround enabled a 00
		// is prepended, e.g. 85 01 becomes 00 85 01, and FNegativeSerial remembers that the byte
		// was added.
		if ((State.$self.FtbsCertificate.FSerialNumber == null ? 0 : State.$self.FtbsCertificate.FSerialNumber.length) >= 1 && (State.$self.FtbsCertificate.FSerialNumber[0] & 0xff) >= 0x80)
		{
			if (SBX509.NegativeSerialWorkaround)
			{
				State.$self.FtbsCertificate.FSerialNumber = SBUtils.sbConcatArrays(((byte) 0), State.$self.FtbsCertificate.FSerialNumber);
				State.$self.FNegativeSerial = true;
			}
		}
		i++;
		if (Tag.getCount() <= i)
			throw new EElCertificateError(20493, "Invalid certificate data");
		/* reading Signature */
		if (!Tag.getField(i).checkType((byte) 0x30, true))
			throw new EElCertificateError(20493, "Invalid certificate data");
		
		// This is the algorithm named inside the signed data; the outer one is read separately by
		// readSignatureAlgorithmIdentifier.
		State.$self.FtbsCertificate.FSignatureIdentifier = TElAlgorithmIdentifier.createFromTag((TElAlgorithmIdentifier.class), ((TElASN1ConstrainedTag)Tag.getField(i)));
		i++;
		if (Tag.getCount() <= i)
			throw new EElCertificateError(20493, "Invalid certificate data");
		/* reading Issuer */
		if (!Tag.getField(i).checkType((byte) 0x30, true))
			throw new EElCertificateError(20493, "Invalid certificate data");
		
		// The issuer RDN list is filled first, then each entry is copied into FIssuerName by OID,
		// with its tag cut to one byte.
		TElX509Certificate.$readCertificateFromASN$622$readRDNSequence(State, ((TElASN1ConstrainedTag)Tag.getField(i)), State.$self.FIssuerRDN);
		for (j = 0; j <= State.$self.FIssuerRDN.getCount() - 1; j++)
			State.$self.addFieldByOID(State.$self.FIssuerName, State.$self.FIssuerRDN.getOID(j),
					((byte)(State.$self.FIssuerRDN.getTag(j) & 0xff)), State.$self.FIssuerRDN.getValue(j));
		i++;
		if (Tag.getCount() <= i)
			throw new EElCertificateError(20493, "Invalid certificate data");
		/* reading Validity */
		if (!Tag.getField(i).checkType((byte) 0x30, true))
			throw new EElCertificateError(20493, "Invalid certificate data");
		
		// Validity must have exactly two children, notBefore then notAfter, each decoded by
		// readTime.
		if (((TElASN1ConstrainedTag)Tag.getField(i)).getCount() != 2)
			throw new EElCertificateError(20493, "Invalid certificate data");
		
		State.$self.FtbsCertificate.FValidity.NotBefore = TElX509Certificate.$readCertificateFromASN$622$readTime(State, ((TElASN1ConstrainedTag)Tag.getField(i)).getField(0));
		State.$self.FtbsCertificate.FValidity.NotAfter = TElX509Certificate.$readCertificateFromASN$622$readTime(State, ((TElASN1ConstrainedTag)Tag.getField(i)).getField(1));
		i++;
		if (Tag.getCount() <= i)
			throw new EElCertificateError(20493, "Invalid certificate data");
		
		/* reading Subject */
		if (!Tag.getField(i).checkType((byte) 0x30, true))
			throw new EElCertificateError(20493, "Invalid certificate data");
		
		TElX509Certificate.$readCertificateFromASN$622$readRDNSequence(State, ((TElASN1ConstrainedTag)Tag.getField(i)), State.$self.FSubjectRDN);
		for (j = 0; j <= State.$self.FSubjectRDN.getCount() - 1; j++)
			State.$self.addFieldByOID(State.$self.FSubjectName, State.$self.FSubjectRDN.getOID(j),
					((byte)(State.$self.FSubjectRDN.getTag(j) & 0xff)), State.$self.FSubjectRDN.getValue(j));
		i++;
		if (Tag.getCount() <= i)
			throw new EElCertificateError(20493, "Invalid certificate data");
		
		/* reading SubjectPublicKeyInfo */
		if (!Tag.getField(i).checkType((byte) 0x30, true))
			throw new EElCertificateError(20493, "Invalid certificate data");
		
		// The key info is decoded by readSPKI; setupKeyMaterial later runs only after this whole
		// method returns without error.
		TElX509Certificate.$readCertificateFromASN$622$readSPKI(State, ((TElASN1ConstrainedTag)Tag.getField(i)));
		i++;
		/* optional fields are only allowed for v2 and v3 */
		if (!State.$self.FIgnoreVersion && (State.$self.FtbsCertificate.FVersion & 0xff) <= 1 && Tag.getCount() > i)
			throw new EElCertificateError(20493, "Invalid certificate data");
		
		// Anything after the key info is optional and must appear in the order [1], [2], [3]; a
		// field with an unexpected tag is not consumed here and then meets the extensions checks.
		if (Tag.getCount() > i)
		{
			/* reading IssuerUniqueID */
			if (Tag.getField(i).checkType((byte) 0x81, false))
			{
				// The unique ID content keeps its first byte unless that byte is zero; a zero lead
				// byte is cut off by copying length-1 bytes from offset 1, so 00 AB CD becomes AB
				// CD.
				State.$self.FtbsCertificate.FIssuerUniqueID = ((TElASN1SimpleTag)Tag.getField(i)).getContent();
				if ((State.$self.FtbsCertificate.FIssuerUniqueID == null ? 0 : State.$self.FtbsCertificate.FIssuerUniqueID.length) > 0)
				{
					if ((State.$self.FtbsCertificate.FIssuerUniqueID[0] & 0xff) == 0)
					{
						State.$self.FtbsCertificate.FIssuerUniqueID = SBStrUtils.sbCopy(State.$self.FtbsCertificate.FIssuerUniqueID, 1, State.$self.FtbsCertificate.FIssuerUniqueID.length - 1);
					}
				}
				i++;
			}
			if (Tag.getCount() > i)
			{
				/* reading SubjectUniqueID */
				if (Tag.getField(i).checkType((byte) 0x82, false))
				{
					// Same treatment as the issuer unique ID: a zero lead byte is dropped and any
					// other lead byte is kept.
					State.$self.FtbsCertificate.FSubjectUniqueID = ((TElASN1SimpleTag)Tag.getField(i)).getContent();
					if ((State.$self.FtbsCertificate.FSubjectUniqueID == null ? 0 : State.$self.FtbsCertificate.FSubjectUniqueID.length) > 0)
					{
						if ((State.$self.FtbsCertificate.FSubjectUniqueID[0] & 0xff) == 0)
						{
							State.$self.FtbsCertificate.FSubjectUniqueID = SBStrUtils.sbCopy(State.$self.FtbsCertificate.FSubjectUniqueID, 1, State.$self.FtbsCertificate.FSubjectUniqueID.length - 1);
						}
					}
					i++;
				}
				/* extensions are only allowed for v3 */
				if (!State.$self.FIgnoreVersion && (State.$self.FtbsCertificate.FVersion & 0xff) <= 2 && Tag.getCount() > i)
					throw new EElCertificateError(20493, "Invalid certificate data");
				
				/* reading Extensions */
				if (Tag.getCount() > i)
				{
					// Extensions sit in a [3] wrapper that must hold exactly one SEQUENCE, whose
					// children are the single extensions.
					if (!Tag.getField(i).checkType((byte) 0xA3, true))
						throw new EElCertificateError(20493, "Invalid certificate data");
					
					if (((TElASN1ConstrainedTag)Tag.getField(i)).getCount() != 1)
						throw new EElCertificateError(20493, "Invalid certificate data");
					
					if (!((TElASN1ConstrainedTag)Tag.getField(i)).getField(0).checkType((byte) 0x30, true))
						throw new EElCertificateError(20493, "Invalid certificate data");
					
					// All extensions are fed to one reader that writes into FCertificateExtensions
					// and follows FStrictMode; it is freed in the finally block even if an
					// extension is rejected.
					TElExtensionReader State_ExtensionReader = new TElExtensionReader(State.$self.FCertificateExtensions, State.$self.FStrictMode);
					try
					{
						for (j = 0; j <= ((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(i)).getField(0)).getCount() - 1; j++)
						{
							if (!((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(i)).getField(0)).getField(j).checkType((byte) 0x30, true))
								throw new EElCertificateError(20493, "Invalid certificate data");
							
							TElASN1ConstrainedTag CurSequence = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(i)).getField(0)).getField(j);
							// Each extension must start with an OBJECT IDENTIFIER; an empty
							// extension SEQUENCE is rejected.
							if ((CurSequence.getCount() <= 0) || !CurSequence.getField(0).checkType((byte) 6, false))
								throw new EElCertificateError(20493, "Invalid certificate data");
							
							byte[] OIDValue = ((TElASN1SimpleTag)CurSequence.getField(0)).getContent();
							boolean Critical;
							// The BOOLEAN is optional, so aOFS is the index of the value field: 2
							// when it is present, 1 otherwise. Critical is true only for the
							// one-byte content FF, so 01 or a two-byte value both give false.
							if (CurSequence.getCount() > 1 && CurSequence.getField(1).checkType((byte) 1, false))
							{
								TElASN1SimpleTag CriticalTag = (TElASN1SimpleTag)CurSequence.getField(1);
								byte[] CriticalValue = CriticalTag.getContent();
								Critical = ((CriticalValue == null ? 0 : CriticalValue.length) == 1) && ((CriticalTag.getContent()[0] & 0xff) == 0xFF);
								aOFS = 2;
							}
							else
							{
								Critical = false;
								aOFS = 1;
							}
							// The extension value must be an OCTET STRING at aOFS; its raw content
							// is passed on without being decoded here.
							if ((CurSequence.getCount() <= aOFS) || !CurSequence.getField(aOFS).checkType((byte) 4, false))
								throw new EElCertificateError(20493, "Invalid certificate data");
							
							byte[] Value = ((TElASN1SimpleTag)CurSequence.getField(aOFS)).getContent();
							State_ExtensionReader.parseExtension(OIDValue, Critical, Value);
						}
					}
					finally
					{
						{
							// freeAndNil takes its argument through a one-element array so that
							// the cleared reference can be written back into the local.
							Object[] refvar__tmpvar_0 = new Object[] {State_ExtensionReader};
							SBUtils.freeAndNil(refvar__tmpvar_0);
							State_ExtensionReader = (TElExtensionReader)refvar__tmpvar_0[0];
						}
					}
					/* there must be no extra fields */
					if (Tag.getCount() > (i + 1))
						throw new EElCertificateError(20493, "Invalid certificate data");
				}
			}
		}
	}

	/**
	 * Replaces FSignatureAlgorithm with the algorithm from the outer certificate; any earlier
	 * instance is freed first so that a repeated parse releases it.
	 */
	public static final void $readCertificateFromASN$622$readSignatureAlgorithmIdentifier($SBX509$$_fpc_nestedvars$161 State, TElASN1ConstrainedTag Tag)
	{
		if (State.$self.FSignatureAlgorithm != null)
		{
			Object[] State_FSignatureAlgorithm_tmp = new Object[] {State.$self.FSignatureAlgorithm};
			SBUtils.freeAndNil(State_FSignatureAlgorithm_tmp);
			State.$self.FSignatureAlgorithm = (TElAlgorithmIdentifier)State_FSignatureAlgorithm_tmp[0];
		}
		State.$self.FSignatureAlgorithm = TElAlgorithmIdentifier.createFromTag((TElAlgorithmIdentifier.class), Tag);
	}

	/**
	 * Parses FPData up to FAllSize and fills this object; on any structural mismatch it throws
	 * EElCertificateError, and the temporary tag tree is freed on every path.
	 */
	protected final void readCertificateFromASN()
	{
		// State carries this instance into the static helpers, which reach all fields through
		// State.$self.
		$SBX509$$_fpc_nestedvars$161 State = new $SBX509$$_fpc_nestedvars$161();
		State.$self = this;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Only the first complete element is loaded; -1 signals that no valid element could be
			// read.
			int LoadedSize = Tag.loadFromBufferSingle(State.$self.FPData, 0, State.$self.FAllSize);
			if (LoadedSize == (-1))
				throw new EElCertificateError(20493, "Invalid certificate data");
			
			// FAllSize and FPData are cut to the loaded length, so trailing bytes after the
			// element are dropped; a 1200-byte buffer holding an 1150-byte certificate ends with
			// FAllSize 1150.
			State.$self.FAllSize = LoadedSize;
			State.$self.FPData = (byte[]) system.fpc_setlength_dynarr_generic(State.$self.FPData, new byte[State.$self.FAllSize], false, true);
			if (Tag.getCount() < 1 || !Tag.getField(0).checkType((byte) 0x30, true))
				throw new EElCertificateError(20493, "Invalid certificate data");
			
			// The certificate SEQUENCE must have exactly three children: a SEQUENCE for the signed
			// data, a SEQUENCE for the algorithm, and a BIT STRING for the signature.
			if (((TElASN1ConstrainedTag)Tag.getField(0)).getCount() != 3 || !((TElASN1ConstrainedTag)Tag.getField(0)).getField(0).checkType((byte) 0x30, true) || !((TElASN1ConstrainedTag)Tag.getField(0)).getField(1).checkType((byte) 0x30, true) || !((TElASN1ConstrainedTag)Tag.getField(0)).getField(2).checkType((byte) 0x03,
					false))
				throw new EElCertificateError(20493, "Invalid certificate data");
			
			// The signed data is read before the outer algorithm and the signature value, so a bad
			// TBS aborts the parse before either is touched.
			TElX509Certificate.$readCertificateFromASN$622$readTBSCertificate(State, ((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(0)));
			TElX509Certificate.$readCertificateFromASN$622$readSignatureAlgorithmIdentifier(State, ((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(1)));
			// For a BIT STRING of content 00 AB CD the stored signature is AB CD, because
			// cloneArray skips the first byte.
			byte[] BinValue = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(2)).getContent();
			if ((BinValue == null ? 0 : BinValue.length) > 0)
			{
				/* the first byte of the BIT STRING holds the number of unused bits */
				State.$self.FSignatureValue = SBUtils.cloneArray(BinValue, 1, BinValue.length - 1);
			}
			// Runs last, so it sees the fully parsed key info and is never reached when parsing
			// fails.
			State.$self.setupKeyMaterial();
		}
		finally
		{
			{
				// The tag tree is released through the same one-element array pattern used for
				// freeAndNil elsewhere.
				Object[] refvar__tmpvar_1 = new Object[] {Tag};
				SBUtils.freeAndNil(refvar__tmpvar_1);
				Tag = (TElASN1ConstrainedTag)refvar__tmpvar_1[0];
			}
		}
	}

	/**
	 * Returns the RSA modulus and public exponent as separate byte arrays, using the four-argument
	 * overload in two passes.
	 */
	public final TElRSAParams getRSAParams()
	{
		TElRSAParams result = new TElRSAParams();
		// Each one-element array stands in for an out parameter, and each int[1] carries a buffer
		// size in and the needed size out.
		byte[][] refVar_Mod_tmp = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_Mod_tmp, 0);
		refVar_Mod_tmp[0] = result.RSAModulus;
		int[] refVar_Mod__alloc = new int[]{0};
		byte[][] refVar_Exp_tmp = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_Exp_tmp, 0);
		refVar_Exp_tmp[0] = result.RSAPublicKey;
		int[] refVar_Exp__alloc = new int[]{0};
		/* the first call only reports the required sizes */
		getRSAParams(refVar_Mod_tmp, refVar_Mod__alloc, refVar_Exp_tmp, refVar_Exp__alloc);
		result.RSAModulus = refVar_Mod_tmp[0];
		int Mod__alloc = refVar_Mod__alloc[0];
		result.RSAPublicKey = refVar_Exp_tmp[0];
		int Exp__alloc = refVar_Exp__alloc[0];
		// The arrays are sized to the lengths reported by the first pass, so the second pass has
		// room for both values.
		result.RSAModulus = (byte[]) system.fpc_setlength_dynarr_generic(result.RSAModulus, new byte[Mod__alloc], false, true);
		result.RSAPublicKey = (byte[]) system.fpc_setlength_dynarr_generic(result.RSAPublicKey, new byte[Exp__alloc], false, true);
		byte[][] refVar_Mod_tmp_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_Mod_tmp_1, 0);
		refVar_Mod_tmp_1[0] = result.RSAModulus;
		int[] refVar_Mod__alloc_1 = new int[]{Mod__alloc};
		byte[][] refVar_Exp_tmp_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_Exp_tmp_1, 0);
		refVar_Exp_tmp_1[0] = result.RSAPublicKey;
		int[] refVar_Exp__alloc_1 = new int[]{Exp__alloc};
		// The second pass starts with the sizes from the first pass, and whatever the overload
		// writes back becomes the returned modulus and exponent.
		getRSAParams(refVar_Mod_tmp_1, refVar_Mod__alloc_1, refVar_Exp_tmp_1, refVar_Exp__alloc_1);
		result.RSAModulus = refVar_Mod_tmp_1[0];
		result.RSAPublicKey = refVar_Exp_tmp_1[0];
		return result;
	}

	/**
	 * Returns the DSA parameters P, Q, G and the public value Y, using the same two-pass sizing as
	 * getRSAParams but with four values.
	 */
	public final TElDSSParams getDSSParams()
	{
		TElDSSParams result = new TElDSSParams();
		byte[][] refVar_P_tmp = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_P_tmp, 0);
		refVar_P_tmp[0] = result.DSSP;
		int[] refVar_P__alloc = new int[]{0};
		byte[][] refVar_Q_tmp = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_Q_tmp, 0);
		refVar_Q_tmp[0] = result.DSSQ;
		int[] refVar_Q__alloc = new int[]{0};
		byte[][] refVar_G_tmp = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_G_tmp, 0);
		refVar_G_tmp[0] = result.DSSG;
		int[] refVar_G__alloc = new int[]{0};
		byte[][] refVar_Y_tmp = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_Y_tmp, 0);
		refVar_Y_tmp[0] = result.DSSY;
		int[] refVar_Y__alloc = new int[]{0};
		/* the first call only reports the required sizes */
		getDSSParams(refVar_P_tmp, refVar_P__alloc, refVar_Q_tmp, refVar_Q__alloc, refVar_G_tmp, refVar_G__alloc, refVar_Y_tmp, refVar_Y__alloc);
		result.DSSP = refVar_P_tmp[0];
		int P__alloc = refVar_P__alloc[0];
		result.DSSQ = refVar_Q_tmp[0];
		int Q__alloc = refVar_Q__alloc[0];
		result.DSSG = refVar_G_tmp[0];
		int G__alloc = refVar_G__alloc[0];
		result.DSSY = refVar_Y_tmp[0];
		int Y__alloc = refVar_Y__alloc[0];
		// Each of the four arrays is given the length reported for it before the filling call.
		result.DSSP = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSP, new byte[P__alloc], false, true);
		result.DSSQ = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSQ, new byte[Q__alloc], false, true);
		result.DSSG = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSG, new byte[G__alloc], false, true);
		result.DSSY = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSY, new byte[Y__alloc], false, true);
		byte[][] refVar_P_tmp_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_P_tmp_1, 0);
		refVar_P_tmp_1[0] = result.DSSP;
		int[] refVar_P__alloc_1 = new int[]{P__alloc};
		byte[][] refVar_Q_tmp_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_Q_tmp_1, 0);
		refVar_Q_tmp_1[0] = result.DSSQ;
		int[] refVar_Q__alloc_1 = new int[]{Q__alloc};
		byte[][] refVar_G_tmp_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_G_tmp_1, 0);
		refVar_G_tmp_1[0] = result.DSSG;
		int[] refVar_G__alloc_1 = new int[]{G__alloc};
		byte[][] refVar_Y_tmp_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_Y_tmp_1, 0);
		refVar_Y_tmp_1[0] = result.DSSY;
		int[] refVar_Y__alloc_1 = new int[]{Y__alloc};
		getDSSParams(refVar_P_tmp_1, refVar_P__alloc_1, refVar_Q_tmp_1, refVar_Q__alloc_1, refVar_G_tmp_1, refVar_G__alloc_1, refVar_Y_tmp_1, refVar_Y__alloc_1);
		result.DSSP = refVar_P_tmp_1[0];
		result.DSSQ = refVar_Q_tmp_1[0];
		result.DSSG = refVar_G_tmp_1[0];
		result.DSSY = refVar_Y_tmp_1[0];
		return result;
	}

	/**
	 * Returns the Diffie-Hellman values P, G and Y, using the same two-pass sizing as getRSAParams
	 * with three values.
	 */
	public final TElDHParams getDHParams()
	{
		TElDHParams result = new TElDHParams();
		byte[][] refVar_P_tmp = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_P_tmp, 0);
		refVar_P_tmp[0] = result.DHP;
		int[] refVar_P__alloc = new int[]{0};
		byte[][] refVar_G_tmp = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_G_tmp, 0);
		refVar_G_tmp[0] = result.DHG;
		int[] refVar_G__alloc = new int[]{0};
		byte[][] refVar_Y_tmp = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_Y_tmp, 0);
		refVar_Y_tmp[0] = result.DHY;
		int[] refVar_Y__alloc = new int[]{0};
		/* the first call only reports the required sizes */
		getDHParams(refVar_P_tmp, refVar_P__alloc, refVar_G_tmp, refVar_G__alloc, refVar_Y_tmp, refVar_Y__alloc);
		result.DHP = refVar_P_tmp[0];
		int P__alloc = refVar_P__alloc[0];
		result.DHG = refVar_G_tmp[0];
		int G__alloc = refVar_G__alloc[0];
		result.DHY = refVar_Y_tmp[0];
		int Y__alloc = refVar_Y__alloc[0];
		// Each array is given its reported length, so the second getDHParams call can fill P, G
		// and Y in place.
		result.DHP = (byte[]) system.fpc_setlength_dynarr_generic(result.DHP, new byte[P__alloc], false, true);
		result.DHG = (byte[]) system.fpc_setlength_dynarr_generic(result.DHG, new byte[G__alloc], false, true);
		result.DHY = (byte[]) system.fpc_setlength_dynarr_generic(result.DHY, new byte[Y__alloc], false, true);
		byte[][] refVar_P_tmp_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_P_tmp_1, 0);
		refVar_P_tmp_1[0] = result.DHP;
		int[] refVar_P__alloc_1 = new int[]{P__alloc};
		byte[][] refVar_G_tmp_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_G_tmp_1, 0);
		refVar_G_tmp_1[0] = result.DHG;
		int[] refVar_G__alloc_1 = new int[]{G__alloc};
		byte[][] refVar_Y_tmp_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refVar_Y_tmp_1, 0);
		refVar_Y_tmp_1[0] = result.DHY;
		int[] refVar_Y__alloc_1 = new int[]{Y__alloc};
		getDHParams(refVar_P_tmp_1, refVar_P__alloc_1, refVar_G_tmp_1, refVar_G__alloc_1, refVar_Y_tmp_1, refVar_Y__alloc_1);
		result.DHP = refVar_P_tmp_1[0];
		result.DHG = refVar_G_tmp_1[0];
		result.DHY = refVar_Y_tmp_1[0];
		return result;
	}

	/**
	 * Writes the certificate through the array-based overload; Buffer is passed in a one-element
	 * array and Size.value travels as an int[1].
	 */
	public final boolean saveToBuffer(byte[] Buffer, TSBInteger Size)
	{
		boolean result;
		byte[][] asnCertBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(asnCertBuf, 0);
		asnCertBuf[0] = Buffer;
		// The caller's size goes in as the starting buffer size for the overload.
		int[] asnCertBufSz = new int[]{Size.value};
		result = saveToBuffer(asnCertBuf, asnCertBufSz);
		// The size left by the overload is copied back into Size, whatever the boolean result is.
		Size.value = asnCertBufSz[0];
		return result;
	}

	/**
	 * Same adapter as saveToBuffer, but for the key: Buffer and Size.value go through one-element
	 * arrays and the final size comes back in Size.
	 */
	public final boolean saveKeyToBuffer(byte[] Buffer, TSBInteger Size)
	{
		boolean result;
		byte[][] asnKeyBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(asnKeyBuf, 0);
		asnKeyBuf[0] = Buffer;
		int[] asnKeyBufSz = new int[]{Size.value};
		result = saveKeyToBuffer(asnKeyBuf, asnKeyBufSz);
		Size.value = asnKeyBufSz[0];
		return result;
	}

	/**
	 * Same adapter for the PEM form: Header is passed unchanged, and the size set by the overload
	 * is returned through Size.
	 */
	public final boolean saveToBufferPEM(byte[] Buffer, TSBInteger Size, String Header)
	{
		boolean result;
		byte[][] asnCertBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(asnCertBuf, 0);
		asnCertBuf[0] = Buffer;
		int[] asnCertBufSz = new int[]{Size.value};
		result = saveToBufferPEM(asnCertBuf, asnCertBufSz, Header);
		Size.value = asnCertBufSz[0];
		return result;
	}
}
