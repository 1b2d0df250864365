package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.system;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The basic class for managing X509 certificates: it provides functionality to work with X.509v3
 * certificates. The certificate's parsed names, RDNs, TBS data, signature and public key material
 * live in the protected fields below. clearData resets them, and the load methods fill them again.
 */
public class TElX509Certificate extends TSBBaseObject {

	/**
	 * The total size of the ASN1 representation of the certificate: the count of valid bytes in
	 * FPData. On input to readCertificateFromASN it bounds the parse, and afterwards it holds the
	 * length of the first complete ASN.1 element. loadFromBuffer caps it at 32768, and both
	 * saveToBuffer overloads use it as the copy length.
	 * Both clone overloads copy nothing while this is zero, so a certificate that was never loaded
	 * cannot be cloned.
	 */
	protected int FAllSize;
	protected boolean FCAAvailable;
	protected TElX509Certificate FCACert;
	protected byte[] FCAKeyIdentifier;
	protected TElBaseCertStorage FCertStorage;
	protected TElX509CertificateChain FChain;
	/**
	 * Passed, together with FCryptoProviderManager, to every verifier that validate and
	 * validateWithCA construct.
	 */
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * loadFromBuffer sets this to -1 before readCertificate and to 0 after it, so it stays -1 when
	 * readCertificate throws.
	 */
	protected byte FErrorCode;
	/**
	 * Key material of the certificate; null means no key, so getPublicKeySize returns 0 and
	 * saveKeyValueToBuffer returns false. All key save and load methods read and write it; when it
	 * is null the key methods leave buffers and sizes untouched and saveKeyToBuffer returns false.
	 * It must be assigned before getPrivateKeyExtractable is called, since that method dereferences
	 * it without a null check.
	 * Read by runtime type in getRSAParams, getDSSParams and getDHParams; validate verifies with
	 * it, while validateWithCA uses the CA's key material instead.
	 * Must be a TElRSAKeyMaterial for PKCS#15 loading; its public modulus and exponent are reused
	 * to rebuild the private key, and it is checked for validity at the end.
	 * clearData frees this and reassigns it, so code reading it after a reset must allow for it no
	 * longer holding the old key.
	 */
	protected TElPublicKeyMaterial FKeyMaterial; //this is the public key container
	protected boolean FNegativeSerial;
	protected byte[] FOurKeyIdentifier;
	protected byte[] FPKCS11ObjectID;
	/**
	 * Signature bits from the certificate's BIT STRING, without the leading unused-bits byte; left
	 * untouched when that BIT STRING is empty. clearData replaces this with an empty array rather
	 * than null.
	 */
	protected byte[] FSignatureValue;
	protected TElPublicKeyMaterial FSigningKey;
	protected String FStorageName;
	/**
	 * Flat issuer name. clearData empties its seven string fields but keeps the object itself.
	 */
	protected TName FIssuerName = new TName();
	/**
	 * Flat subject name, reset field by field in clearData just like the issuer name.
	 */
	protected TName FSubjectName = new TName();
	protected TName FNewSubject = new TName();
	protected TName FNewIssuer = new TName();
	/**
	 * Parsed to-be-signed part, created with the object so that the getters can always dereference
	 * it; version, serial number, names, unique IDs and the SubjectPublicKeyInfo all live in this
	 * record, and the validity and public-key-info accessors read and write through it.
	 * readSPKI writes the public key algorithm, FullData and RawData into this object's
	 * SubjectPublicKeyInfo, and Destroy frees it. Its SubjectPublicKeyInfo algorithm code decides
	 * which PEM header saveKeyToBufferPEM writes for the private key.
	 */
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	/**
	 * Raw encoded certificate bytes that readCertificateFromASN parses; after a successful load it
	 * is resized to exactly FAllSize bytes, the full certificate image. The signed span inside it
	 * starts at FCertificateOffset and runs for FCertificateSize bytes.
	 * sameCertificate compares the first FAllSize bytes of it, and the first clone overload
	 * reloads the output from the whole buffer.
	 * getHashMD5, getHashSHA1, getHashSHA256 and getCertificateHash digest it; null is hashed as
	 * zero bytes.
	 */
	protected byte[] FPData;
	protected TElCertificateExtensions FCertificateExtensions;
	/**
	 * The RDN container for issuer name. Compared with FSubjectRDN through SBRDN.compareRDN when
	 * deciding whether the certificate is self-signed.
	 */
	protected TElRelativeDistinguishedName FIssuerRDN;
	/** The RDN container for subject name */
	protected TElRelativeDistinguishedName FSubjectRDN;
	/**
	 * Length of the span of FPData passed to verifyDetached as the signed data.
	 * readCertificate resets this field and FCertificateOffset to 0 before each parse.
	 */
	protected int FCertificateSize;
	protected int FCertificateOffset;
	/**
	 * The first clone overload copies this value only when the private key is copied, and sets it
	 * to 0 otherwise.
	 */
	protected int FBelongsTo;
	protected boolean FStrictMode;
	/**
	 * When null, getSignatureAlgorithm returns 32767 and validate returns false without building a
	 * verifier.
	 */
	protected TElAlgorithmIdentifier FSignatureAlgorithm;
	protected boolean FUseUTF8;
	/**
	 * Holds the key bytes from the subjectPublicKey BIT STRING without its leading unused-bits
	 * byte, as filled in by readSPKI. getPublicKeyBlob copies it out; null counts as length 0.
	 */
	protected byte[] FPublicKeyBlob;
	/**
	 * Handed to the PKCS#12 message, in loadFromBufferPFX before parsing and when saving, so PFX data
	 * is processed and encrypted with the same provider manager as this certificate.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * When true, a failure loading a private key found next to a PEM certificate is returned in
	 * place of the certificate result; when false that failure is dropped.
	 */
	protected boolean FReportErrorOnPartialLoad;
	protected boolean FIgnoreVersion;
	/**
	 * clearData resets this to an empty string.
	 */
	protected String FPKCS11Label;
	/**
	 * clearData resets this to 0.
	 */
	protected long FPKCS11Handle;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Constructor.
	 */
	public TElX509Certificate(TSBBaseObject aOwner) {
		// The data buffer starts at 4096 bytes rather than empty.
		FPData = (byte[]) system.fpc_setlength_dynarr_generic(FPData, new byte[4096], false, true);
		FCertificateExtensions = new TElCertificateExtensions();
		FIssuerRDN = new TElRelativeDistinguishedName();
		FSubjectRDN = new TElRelativeDistinguishedName();
		FCertificateSize = 0;
		FCertificateOffset = 0;
		FBelongsTo = 0;
		FStrictMode = false;
		FSignatureAlgorithm = null;
		FUseUTF8 = false;
		FPublicKeyBlob = new byte[0];
		FCryptoProviderManager = null;
		FReportErrorOnPartialLoad = false;
		FIgnoreVersion = false;
		FPKCS11Label = "";
		FPKCS11Handle = 0;
	}

	public TElX509Certificate() {
		this(null);
	}

	/**
	 * clearData runs first, then each owned object is freed; the provider, signing key, key
	 * material, storage, chain and manager references are only set to null, with no freeAndNil
	 * call.
	 */
	public void Destroy() {
		clearData();
		{
			// The reference is passed in a one-element array so freeAndNil can clear it, and the
			// cleared value is then written back to the field.
			Object[] _o_ = new Object[] { FCACert };
			SBUtils.freeAndNil(_o_);
			FCACert = (TElX509Certificate) _o_[0];
		}
		{
			Object[] _o_ = new Object[] { FtbsCertificate };
			SBUtils.freeAndNil(_o_);
			FtbsCertificate = (TElTBSCertificate) _o_[0];
		}
		{
			// Same wrapper pattern for dynamic arrays: releaseArray receives the array through a
			// one-element holder and the result is stored back.
			byte[][] _d_ = new byte[1][];
			system.fpc_initialize_array_dynarr(_d_, 0);
			_d_[0] = FPData;
			SBUtils.releaseArray(_d_);
			FPData = _d_[0];
		}
		{
			Object[] _o_ = new Object[] { FCertificateExtensions };
			SBUtils.freeAndNil(_o_);
			FCertificateExtensions = (TElCertificateExtensions) _o_[0];
		}
		{
			Object[] _o_ = new Object[] { FIssuerRDN };
			SBUtils.freeAndNil(_o_);
			FIssuerRDN = (TElRelativeDistinguishedName) _o_[0];
		}
		{
			Object[] _o_ = new Object[] { FSubjectRDN };
			SBUtils.freeAndNil(_o_);
			FSubjectRDN = (TElRelativeDistinguishedName) _o_[0];
		}
		if (FSignatureAlgorithm != null) {
			{
				Object[] _o_ = new Object[] { FSignatureAlgorithm };
				SBUtils.freeAndNil(_o_);
				FSignatureAlgorithm = (TElAlgorithmIdentifier) _o_[0];
			}
		}
		FCryptoProvider = null;
		FSigningKey = null;
		FKeyMaterial = null;
		FCertStorage = null;
		FChain = null;
		FCryptoProviderManager = null;
		{
			byte[][] _d_ = new byte[1][];
			system.fpc_initialize_array_dynarr(_d_, 0);
			_d_[0] = FPublicKeyBlob;
			SBUtils.releaseArray(_d_);
			FPublicKeyBlob = _d_[0];
		}
		// The base class is destroyed last, after every field of this class has been released.
		super.Destroy();
	}

	/**
	 * Compares two certificates and confirms they are the same.
	 * <p>
	 * Use this method if you want to explore whether a certificate in a file
	 * is the same as another certificate in a different file.
	 * </p>
	 */
	public final boolean equals(TElX509Certificate cert) {
		boolean result;
		int len1;
		int len2;

		// Each length stays 0 when its certificate binary is null, so two certificates with no
		// binary data pass the length test.
		len1 = 0;
		len2 = 0;
		{
			byte[] _ref = cert.getCertificateBinary();
			if (_ref != null) {
				len2 = _ref.length;
			}
			_ref = null;
		}
		{
			byte[] _ref = getCertificateBinary();
			if (_ref != null) {
				len1 = _ref.length;
			}
			_ref = null;
		}
		// All seven checks must hold: the length check runs first, and && stops at the first
		// mismatch before the serial, the validity dates (via compareTo), the SHA1 hashes and both
		// RDNs are compared.
		result = ((len1 == len2) && SBUtils.compareContent(getSerialNumber(), cert.getSerialNumber())
				&& (getValidFrom().compareTo(cert.getValidFrom()) == 0)
				&& (getValidTo().compareTo(cert.getValidTo()) == 0)
				&& SBUtils.compareMD160(getHashSHA1(), cert.getHashSHA1())
				&& SBRDN.compareRDN(getIssuerRDN(), cert.getIssuerRDN()) && SBRDN.compareRDN(getSubjectRDN(),
				cert.getSubjectRDN()));

		return result;
	}

	/**
	 * Checks whether two certificate objects contain the same certificate.
	 * <p>
	 * Returns true if both objects are loaded with certificates which
	 * are byte-identical.
	 * </p>
	 */
	public final boolean sameCertificate(TElX509Certificate x509cert) {
		boolean result;
		result = false;
		// A size mismatch returns false at once, so compareMem only runs when both certificates
		// report the same size.
		if (x509cert.FAllSize != FAllSize) {
			return result;
		}
		// Compares from offset 0 of each buffer, not from FCertificateOffset.
		result = SBUtils.compareMem(FPData, 0, x509cert.FPData, 0, FAllSize);
		return result;
	}

	/**
	 * Creates a copy of the certificate.
	 * <p>
	 * Use this method to make a copy of the certificate. The public key
	 * material is copied; its secret part is kept only if CopyPrivateKey
	 * is set.
	 * </p>
	 */
	public final void clone(TElX509Certificate output, boolean CopyPrivateKey) {
		// When the source is empty or output is null, output is left untouched.
		if ((FAllSize != 0) && (output != null)) {
			output.loadFromBuffer(FPData);
			output.setStorageName(getStorageName());
			// The chain is shared by reference, not copied.
			output.FChain = FChain;
			// Any key material the output already holds is freed before it is replaced.
			if (output.FKeyMaterial != null) {
				{
					Object[] _o_ = new Object[] { output.FKeyMaterial };
					SBUtils.freeAndNil(_o_);
					output.FKeyMaterial = (TElPublicKeyMaterial) _o_[0];
				}
			}
			if (FKeyMaterial != null) {
				// The output gets its own clone of the key material; without CopyPrivateKey its
				// secret part is cleared and BelongsTo becomes 0, otherwise BelongsTo is copied.
				output.FKeyMaterial = (TElPublicKeyMaterial) FKeyMaterial.clone();
				if (!CopyPrivateKey) {
					output.FKeyMaterial.clearSecret();
					output.setBelongsTo(0);
				} else {
					output.setBelongsTo(getBelongsTo());
				}
			}
		}
	}

	/**
	 * Sets the crypto provider on the output before loadFromBuffer; unlike the other overload it
	 * copies no chain, key material or BelongsTo.
	 */
	public final void clone(TElX509Certificate output, TElCustomCryptoProvider cp) {
		if ((FAllSize != 0) && (output != null)) {
			output.setCryptoProvider(cp);
			output.loadFromBuffer(FPData);
			output.setStorageName(getStorageName());
		}
	}

	/**
	 * Clears the certificate data.
	 */
	public final void invalidate() {
		clearData();
	}

	/**
	 * Reads the certificate from an ASN tree.
	 */
	protected final void readCertificate() {
		// After the license check and RNG seeding, the offset, size and BelongsTo are reset before
		// parsing so values from an earlier load do not carry into this one.
		SBUtils.checkLicenseKey();

		SBRandom.sbRndSeed(SBUtils.emptyArray());

		FCertificateOffset = 0;
		FCertificateSize = 0;

		setBelongsTo(0);

		readCertificateFromASN();
	}

	/**
	 * Reads the RDN sequence information.
	 */
	public static final void $readCertificateFromASN$622$readRDNSequence($SBX509$$_fpc_nestedvars$161 self,
			TElASN1ConstrainedTag SEQ, TElRelativeDistinguishedName RDN) {
		byte[] RDNType = new byte[0];
		byte[] RDNValue = new byte[0];
		TElASN1ConstrainedTag RDNElementsTag = null;
		TElASN1ConstrainedTag RDNTag = null;
		// Clearing first means rereading never appends to attributes left from an earlier read.
		RDN.clear();
		// The bound is inclusive; an empty SEQ gives stop_ = -1, so no iteration runs and the RDN
		// stays empty.
		for (int I = 0, stop_ = SEQ.getCount() - 1; I <= stop_; I++) {
			// each element must be an ASN.1 SET
			if (!SEQ.getField(I).checkType((byte) 49, true)) {
				throw new EElCertificateError(20493, "Invalid certificate data");
			}
			RDNElementsTag = (TElASN1ConstrainedTag) SEQ.getField(I);
			for (int J = 0, stop_1 = RDNElementsTag.getCount() - 1; J <= stop_1; J++) {
				// each attribute must be an ASN.1 SEQUENCE
				if (!RDNElementsTag.getField(J).checkType((byte) 48, true)) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}
				RDNTag = (TElASN1ConstrainedTag) RDNElementsTag.getField(J);
				// attribute type must be an OBJECT IDENTIFIER
				if ((RDNTag.getCount() != 2) || !RDNTag.getField(0).checkType((byte) 6, false)) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}
				RDNType = ((TElASN1SimpleTag) RDNTag.getField(0)).getContent();
				// A primitive value is stored as its content bytes, with its tag id masked to
				// 0..255 as the type.
				if (!RDNTag.getField(1).getIsConstrained()) {
					RDN.setGroup(RDN.add(RDNType, ((TElASN1SimpleTag) RDNTag.getField(1)).getContent(),
							(byte) (((TElASN1SimpleTag) RDNTag.getField(1)).getTagId() & 0x000000FF)), I);
				} else {
					{
						// A constructed value is encoded in two passes: the first saveToBuffer
						// call with size 0 reports the needed size ML, the array is resized to ML,
						// the second call fills it, and the array is then trimmed to the size
						// actually written.
						byte[][] _d_ = new byte[1][];
						system.fpc_initialize_array_dynarr(_d_, 0);
						_d_[0] = RDNValue;
						int[] _val = new int[] { 0 };
						RDNTag.getField(1).saveToBuffer(_d_, _val);
						RDNValue = _d_[0];
						int ML = _val[0];
						RDNValue = (byte[]) system.fpc_setlength_dynarr_generic(RDNValue, new byte[ML], false, true
						);
						{
							byte[][] _d_1 = new byte[1][];
							system.fpc_initialize_array_dynarr(_d_1, 0);
							_d_1[0] = RDNValue;
							int[] _val2 = new int[] { ML };
							RDNTag.getField(1).saveToBuffer(_d_1, _val2);
							RDNValue = _d_1[0];
							RDNValue = (byte[]) system.fpc_setlength_dynarr_generic(RDNValue, new byte[_val2[0]], false
							, true);
						}
						// Constructed values are stored as their whole encoding with tag type 0.
						RDN.setGroup(RDN.add(RDNType, RDNValue, (byte) 0), I);
					}
				}
			}
		}
	}

	/**
	 * Reads the time.
	 */
	public static final Date $readCertificateFromASN$622$readTime($SBX509$$_fpc_nestedvars$161 self,
			TElASN1CustomTag T) {
		// Only UTCTime and GeneralizedTime are accepted; any other tag throws error 20493.
		Date result;
		// UTCTime
		if (T.checkType((byte) 23, false)) {
			result = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) T).getContent()), false);
		// GeneralizedTime
		} else if (T.checkType((byte) 24, false)) {
			result = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) T).
					getContent()));
		} else {
			throw new EElCertificateError(20493, "Invalid certificate data");
		}
		return result;
	}

	/**
	 * Reads the SubjectPublicKeyInfo structure.
	 */
	public static final void $readCertificateFromASN$622$readSPKI($SBX509$$_fpc_nestedvars$161 self,
			TElASN1ConstrainedTag Tag) {
		// Parses SubjectPublicKeyInfo into the enclosing certificate's tbsCertificate fields and
		// its FPublicKeyBlob.
		TElASN1CustomTag ATag = null;
		byte[] PublicKeyAsnData = new byte[0];
		byte[] BitStringData;
		byte[] PublicKeyData = new byte[0];
		try {
			// expects an algorithm SEQUENCE followed by a BIT STRING
			if ((Tag.getCount() != 2) || !Tag.getField(0).checkType((byte) 48, true) || !Tag.getField(1).checkType((byte) 3, false)) {
				throw new EElCertificateError(20493, "Invalid certificate data");
			}
			try {
				try {
					// An algorithm identifier error is rethrown only when defaultExceptionHandler
					// returns true; otherwise it is swallowed, FAlgorithm is not assigned, and
					// parsing goes on.
					self.$self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm =
							TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class,
									((TElASN1ConstrainedTag) Tag.getField(0)));
				}
				catch (EElAlgorithmIdentifierError ex) {
					if (SBUtils.defaultExceptionHandler(ex)) {
						throw ex;
					}
				}
				{
					// The whole SPKI tag is encoded with the same two-pass size-then-fill save and
					// kept as a copy in FullData.
					byte[][] _d_ = new byte[1][];
					system.fpc_initialize_array_dynarr(_d_, 0);
					_d_[0] = PublicKeyAsnData;
					int[] _size = new int[] { 0 };
					Tag.saveToBuffer(_d_, 0, _size);
					PublicKeyAsnData = _d_[0];
					int ML = _size[0];
					PublicKeyAsnData = (byte[]) system.fpc_setlength_dynarr_generic(PublicKeyAsnData,
							new byte[ML], false, true);
					{
						byte[][] _d_1 = new byte[1][];
						system.fpc_initialize_array_dynarr(_d_1, 0);
						_d_1[0] = PublicKeyAsnData;
						int[] _val = new int[] { ML };
						Tag.saveToBuffer(_d_1, 0, _val);
						PublicKeyAsnData = _d_1[0];
					}
				}
				self.$self.FtbsCertificate.FSubjectPublicKeyInfo.FFullData = SBUtils.cloneArray(PublicKeyAsnData);
				BitStringData = ((TElASN1SimpleTag) Tag.getField(1)).getContent();
				// BIT STRING content must be non-empty, and its first byte, the unused-bits count,
				// must be zero.
				if ((((BitStringData != null ? BitStringData.length : 0) < 1)
						|| ((BitStringData[0] & 0x000000FF) != 0x00))) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}
				// RawData keeps the leading zero byte; PublicKeyData drops it, so content 00 30 82
				// … gives key data starting 30 82.
				self.$self.FtbsCertificate.FSubjectPublicKeyInfo.FRawData = SBUtils.cloneArray(BitStringData);
				PublicKeyData = SBUtils.cloneArray(BitStringData, 1, (BitStringData != null ? BitStringData.length : 0)
						- 1);
				// for algorithm 21 the key data is stored without parsing it as ASN.1
				if (self.$self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21) {
					self.$self.FPublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(self.$self.FPublicKeyBlob, new
						byte[(PublicKeyData != null ? PublicKeyData.length : 0)], false, true);
					SBUtils.sbMove(PublicKeyData, 0, self.$self.FPublicKeyBlob, 0, (self.$self.FPublicKeyBlob != null ?
						self.$self.FPublicKeyBlob.length : 0));
				} else {
					ATag = TElASN1ConstrainedTag.createInstance();
					try {
						// For other algorithms the key data must be non-empty and parse as ASN.1
						// unless the algorithm is 65535; in that case even empty or unparsable
						// data is copied, and empty data yields an empty blob.
						if (((PublicKeyData != null ? PublicKeyData.length : 0) == 0) || !ATag.loadFromBuffer(
								PublicKeyData)) {
							if (!(self.$self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 65535)) {
								throw new EElCertificateError(20493, "Invalid certificate data");
							}
						}
						self.$self.FPublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(self.$self.FPublicKeyBlob, new
							byte[(PublicKeyData != null ? PublicKeyData.length : 0)], false, true);
						SBUtils.sbMove(PublicKeyData, 0, self.$self.FPublicKeyBlob, 0, (self.$self.FPublicKeyBlob != null ?
							self.$self.FPublicKeyBlob.length : 0));
					}
					finally {
						{
							// The temporary tag is freed whether or not the copy succeeded.
							Object[] _o_ = new Object[] { ATag };
							SBUtils.freeAndNil(_o_);
							ATag = (TElASN1ConstrainedTag) _o_[0];
						}
					}
				}
			}
			catch (Exception ex1) {
				// This also catches the 20493 errors thrown above: when defaultExceptionHandler
				// returns false, any failure becomes a generic EElCertificateError, otherwise the
				// original exception is rethrown.
				if (!SBUtils.defaultExceptionHandler(ex1)) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				} else {
					throw ex1;
				}
			}
		}
		finally {
			{
				// The encoded SPKI buffer is released on every exit path; FullData keeps its own
				// copy.
				byte[][] _d_ = new byte[1][];
				system.fpc_initialize_array_dynarr(_d_, 0);
				_d_[0] = PublicKeyAsnData;
				SBUtils.releaseArray(_d_);
				PublicKeyAsnData = _d_[0];
			}
		}
	}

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

    /*
     * Holds one X.509 certificate as a raw byte image in FPData, along with its decoded parts: issuer
     * and subject names, extensions, public key material and signature algorithm. Buffers and streams
     * are brought down to one byte image, which may first be Base64-decoded, and readCertificate is
     * then run over it. validate and validateWithCA build a public-key verifier for the signature
     * algorithm and check the signature over the FPData span given by FCertificateOffset and
     * FCertificateSize. Methods that fill a caller's buffer follow a size-query protocol: when the
     * given capacity is too small, they write the lengths needed and return false without copying.
     */

    /**
     * Wraps the caller's array as slot 0 of a one-element holder and the size as a one-element int
     * array, then calls the open-array overload. Only the updated size is copied back into
     * size.value, so the caller learns the written or required length.
     */
    public final boolean saveKeyToBufferPEM(byte[] buffer, TSBInteger size, String password) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        boolean Result = saveKeyToBufferPEM(bufferOpenArray, sizeArray, password);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Same holder wrapping as the overload above, with key format and symmetric algorithm also
     * passed through; only the size flows back to the caller.
     */
    public final boolean saveKeyToBufferPEM(byte[] buffer, TSBInteger size, int keyFormat, TSBSymmetricCryptoMode symmetricKeyAlg, String password) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        boolean Result = saveKeyToBufferPEM(bufferOpenArray, sizeArray, keyFormat, symmetricKeyAlg, password);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Holder wrapping around the open-array PFX save; the int result from that overload is
     * returned unchanged and size.value receives the updated length.
     */
    public final int saveToBufferPFX(byte[] buffer, TSBInteger size, String password, int KDFAlgorithm, int KDFIterations) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveToBufferPFX(bufferOpenArray, sizeArray, password, KDFAlgorithm, KDFIterations);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Same as the previous PFX wrapper, except that options comes before size, matching the
     * open-array overload it calls.
     */
    public final int saveToBufferPFX(byte[] buffer, int options, TSBInteger size, String password) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveToBufferPFX(bufferOpenArray, options, sizeArray, password);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Holder wrapping around the SPC save; size.value gets the updated length.
     */
    public final int saveToBufferSPC(byte[] buffer, TSBInteger size) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveToBufferSPC(bufferOpenArray, sizeArray);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    public final int saveKeyToBufferMS(byte[] buffer, TSBInteger size) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveKeyToBufferMS(bufferOpenArray, sizeArray);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    public final int saveKeyToBufferNET(byte[] buffer, TSBInteger size) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveKeyToBufferNET(bufferOpenArray, sizeArray);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    public final int saveKeyToBufferPVK(byte[] buffer, TSBInteger size, String password, boolean allowWeakEncryption) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveKeyToBufferPVK(bufferOpenArray, sizeArray, password, allowWeakEncryption);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    public final int saveKeyToBufferPKCS8(byte[] buffer, TSBInteger size, String password) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveKeyToBufferPKCS8(bufferOpenArray, sizeArray, password);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Holder wrapping around the open-array getPublicKeyBlob; the boolean result and updated size
     * are passed back.
     */
    public final boolean getPublicKeyBlob(byte[] buffer, TSBInteger size) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        boolean Result = getPublicKeyBlob(bufferOpenArray, sizeArray);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Returns false, leaving LMod and LExp untouched, when the key material is missing or is not
     * RSA. Null components count as length 0. For example, with LMod[0]=128, a 257-byte modulus
     * and a 3-byte exponent, LMod becomes 257 and LExp becomes 3, the method returns false and
     * nothing is copied.
     */
    public final boolean getRSAParams(byte[][] MMod, int[] LMod, byte[][] MExp, int[] LExp) {
        boolean Result = false;
        byte[] Mod = null;
        byte[] Exp = null;
        int l1 = 0;
        int l2 = 0;
        if (FKeyMaterial == null || !(FKeyMaterial instanceof TElRSAKeyMaterial)) {
            return Result;
        }
        Mod = ((TElRSAKeyMaterial) FKeyMaterial).getPublicModulus();
        Exp = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();
        l1 = (Mod != null ? Mod.length : 0);
        l2 = (Exp != null ? Exp.length : 0);
        // Both lengths are written even when only one is too large, so the caller can resize both
        // buffers and retry once.
        if ((l1 > LMod[0]) || (l2 > LExp[0])) {
            LMod[0] = l1;
            LExp[0] = l2;
            return Result;
        }
        // Reached only when both values fit, so the copies stay within the caller's stated
        // capacities; MMod[0] and MExp[0] must be at least that long.
        SBUtils.sbMove(Mod, 0, MMod[0], 0, (Mod != null ? Mod.length : 0));
        SBUtils.sbMove(Exp, 0, MExp[0], 0, (Exp != null ? Exp.length : 0));
        LMod[0] = l1;
        LExp[0] = l2;
        Result = true;
        return Result;
    }

    /**
     * Uses the same size-query protocol as getRSAParams over four DSA values: any one value
     * exceeding its capacity makes all four lengths be reported and false be returned with nothing
     * copied.
     */
    public final boolean getDSSParams(byte[][] P, int[] LP, byte[][] Q, int[] LQ, byte[][] G, int[] LG, byte[][] Y, int[] LY) {
        boolean Result = false;
        byte[] vP = null;
        byte[] vQ = null;
        byte[] vG = null;
        byte[] vY = null;
        if (FKeyMaterial == null || !(FKeyMaterial instanceof TElDSAKeyMaterial)) {
            return Result;
        }
        vP = ((TElDSAKeyMaterial) FKeyMaterial).getP();
        vQ = ((TElDSAKeyMaterial) FKeyMaterial).getQ();
        vG = ((TElDSAKeyMaterial) FKeyMaterial).getG();
        vY = ((TElDSAKeyMaterial) FKeyMaterial).getY();
        if (((vP != null ? vP.length : 0) > LP[0]) || ((vQ != null ? vQ.length : 0) > LQ[0]) || ((vG != null ? vG.length : 0) > LG[0]) || ((vY != null ? vY.length : 0) > LY[0])) {
            LP[0] = (vP != null ? vP.length : 0);
            LQ[0] = (vQ != null ? vQ.length : 0);
            LG[0] = (vG != null ? vG.length : 0);
            LY[0] = (vY != null ? vY.length : 0);
            return Result;
        }
        // Lengths are set before the copies because each copy uses the stored length as its byte
        // count.
        LP[0] = (vP != null ? vP.length : 0);
        LQ[0] = (vQ != null ? vQ.length : 0);
        LG[0] = (vG != null ? vG.length : 0);
        LY[0] = (vY != null ? vY.length : 0);
        SBUtils.sbMove(vP, 0, P[0], 0, LP[0]);
        SBUtils.sbMove(vQ, 0, Q[0], 0, LQ[0]);
        SBUtils.sbMove(vG, 0, G[0], 0, LG[0]);
        SBUtils.sbMove(vY, 0, Y[0], 0, LY[0]);
        Result = true;
        return Result;
    }

    /**
     * Uses the same size-query protocol for three DH values; it returns false without touching the
     * lengths when the key material is not DH.
     */
    public final boolean getDHParams(byte[][] P, int[] LP, byte[][] G, int[] LG, byte[][] Y, int[] LY) {
        boolean Result = false;
        byte[] vP = null;
        byte[] vG = null;
        byte[] vY = null;
        if (FKeyMaterial == null || !(FKeyMaterial instanceof TElDHKeyMaterial)) {
            return Result;
        }
        vP = ((TElDHKeyMaterial) FKeyMaterial).getP();
        vG = ((TElDHKeyMaterial) FKeyMaterial).getG();
        vY = ((TElDHKeyMaterial) FKeyMaterial).getY();
        if (((vP != null ? vP.length : 0) > LP[0]) || ((vG != null ? vG.length : 0) > LG[0]) || ((vY != null ? vY.length : 0) > LY[0])) {
            LP[0] = (vP != null ? vP.length : 0);
            LG[0] = (vG != null ? vG.length : 0);
            LY[0] = (vY != null ? vY.length : 0);
            return Result;
        }
        LP[0] = (vP != null ? vP.length : 0);
        LG[0] = (vG != null ? vG.length : 0);
        LY[0] = (vY != null ? vY.length : 0);
        SBUtils.sbMove(vP, 0, P[0], 0, LP[0]);
        SBUtils.sbMove(vG, 0, G[0], 0, LG[0]);
        SBUtils.sbMove(vY, 0, Y[0], 0, LY[0]);
        Result = true;
        return Result;
    }

    /**
     * A null buffer is forwarded with size 0.
     */
    public final void loadFromBuffer(byte[] buffer) {
        loadFromBuffer(buffer, 0, (buffer != null ? buffer.length : 0));
    }

    /**
     * Works on a private copy of the input, detects Base64 text in the Unicode form first and the
     * single-byte form second, and otherwise treats the input as raw bytes. The decoded result
     * must not exceed 32768 bytes.
     */
    public final void loadFromBuffer(byte[] buffer, int offset, int size) {
        byte[] Buf = new byte[0];
        byte[] Buf2 = new byte[0];
        int Sz = 0;
        boolean WasPem = false;
        // When offset is 0 and the whole array fits within size, the array is cloned as is;
        // otherwise exactly size bytes are copied starting at offset.
        if ((offset == 0) && ((buffer != null ? buffer.length : 0) <= size)) {
            Buf = SBUtils.cloneArray(buffer);
        } else {
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf2, new byte[size], false, true);
            SBUtils.sbMove(buffer, offset, Buf, 0, size);
        }
        // Input may be raw DER or Base64 text (single-byte or Unicode)
        WasPem = false;
        // The decode target is allocated at size bytes, which is enough because Base64 output is
        // always shorter than its text. SzArray starts at size as the capacity and receives the
        // decoded length.
        if (SBPEM.isBase64UnicodeSequence(Buf, 0, (Buf != null ? Buf.length : 0))) {
            Buf2 = (byte[]) system.fpc_setlength_dynarr_generic(Buf2, new byte[size], false, true);
            byte[][] Buf2OpenArray = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf2OpenArray, 0);
            Buf2OpenArray[0] = Buf2;
            int[] SzArray = {size};
            SBEncoding.base64UnicodeDecode(Buf, Buf2OpenArray, SzArray);
            Buf2 = Buf2OpenArray[0];
            Sz = SzArray[0];
            WasPem = true;
        } else if (SBPEM.isBase64Sequence(Buf, 0, (Buf != null ? Buf.length : 0))) {
            Buf2 = (byte[]) system.fpc_setlength_dynarr_generic(Buf2, new byte[size], false, true);
            byte[][] Buf2OpenArray = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf2OpenArray, 0);
            Buf2OpenArray[0] = Buf2;
            int[] SzArray = {size};
            SBEncoding.base64Decode(Buf, Buf2OpenArray, SzArray);
            Buf2 = Buf2OpenArray[0];
            Sz = SzArray[0];
            WasPem = true;
        }
        // Input that is in neither Base64 form is taken as raw bytes of length size.
        if (!WasPem) {
            Buf2 = Buf;
            Sz = size;
            WasPem = true;
        }
        // Existing data and extensions are cleared before the length check, so oversized input
        // still leaves the object emptied. For example, Sz=40000 clears the object and then throws
        // EElX509Error 20494.
        clearData();
        FCertificateExtensions.clearExtensions();
        if (Sz > 32768) {
            throw new EElX509Error(20494, "Certificate is too long");
        }
        FAllSize = Sz;
        // FPData is resized to exactly Sz before the copy, so FAllSize and the array length agree.
        FPData = (byte[]) system.fpc_setlength_dynarr_generic(FPData, new byte[Sz], false, true);
        SBUtils.sbMove(Buf2, 0, FPData, 0, FAllSize);
        byte[][] Buf2OpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(Buf2OpenArray, 0);
        Buf2OpenArray[0] = Buf2;
        // Both working buffers are handed to releaseArray once the bytes have been copied into
        // FPData.
        SBUtils.releaseArray(Buf2OpenArray);
        Buf2 = Buf2OpenArray[0];
        byte[][] BufOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(BufOpenArray, 0);
        BufOpenArray[0] = Buf;
        SBUtils.releaseArray(BufOpenArray);
        Buf = BufOpenArray[0];
        FErrorCode = -1;
        readCertificate();
        FErrorCode = 0;
    }

    /**
     * A count of 0 reads everything from the current position to the end. Otherwise the count is
     * capped at what remains; for example, length 1000, position 200 and count 500 give c=500,
     * while count 0 gives 800.
     */
    public final void loadFromStream(TElStream stream, int count) {
        byte[] Buf = new byte[0];
        int c = 0;
        if (count != 0) {
            c = (int) SBUtils.min((long) (int) (stream.getLength() - stream.getPosition()), (long) count);
        } else {
            c = (int) (stream.getLength() - stream.getPosition());
        }
        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[c], false, true);
        try {
            // A single read call fills Buf; the whole of Buf is then passed to loadFromBuffer.
            stream.read(Buf, 0, (Buf != null ? Buf.length : 0));
            loadFromBuffer(Buf);
        } finally {
            byte[][] BufOpenArray = new byte[1][];
            system.fpc_initialize_array_dynarr(BufOpenArray, 0);
            BufOpenArray[0] = Buf;
            SBUtils.releaseArray(BufOpenArray);
            Buf = BufOpenArray[0];
        }
    }

    /**
     * Sizes and reads the buffer the same way as loadFromStream, but returns the int result of
     * loadFromBufferSPC; the finally block still releases the buffer.
     */
    public final int loadFromStreamSPC(TElStream stream, int count) {
        byte[] Buf = new byte[0];
        int c = 0;
        if (count != 0) {
            c = (int) SBUtils.min((long) (int) (stream.getLength() - stream.getPosition()), (long) count);
        } else {
            c = (int) (stream.getLength() - stream.getPosition());
        }
        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[c], false, true);
        try {
            stream.read(Buf, 0, (Buf != null ? Buf.length : 0));
            return loadFromBufferSPC(Buf);
        } finally {
            byte[][] BufOpenArray = new byte[1][];
            system.fpc_initialize_array_dynarr(BufOpenArray, 0);
            BufOpenArray[0] = Buf;
            SBUtils.releaseArray(BufOpenArray);
            Buf = BufOpenArray[0];
        }
    }

    /**
     * The java.io variant; SBUtils.streamToBuffer receives the count and produces the buffer.
     */
    public final void loadFromStream(InputStream stream, int count) {
        loadFromBuffer(SBUtils.streamToBuffer(stream, count));
    }

    public final int loadFromStreamSPC(InputStream stream, int count) {
        return loadFromBufferSPC(SBUtils.streamToBuffer(stream, count));
    }

    /**
     * Issuer and subject names must compare equal. When the mask from getIncluded has both bit 1
     * and bit 2 set, the subject key identifier must also match the authority key identifier byte
     * for byte; when either bit is clear, the name comparison alone decides.
     */
    protected final boolean getCertificateSelfSigned() {
        boolean randomVar = SBRDN.compareRDN(FIssuerRDN, FSubjectRDN);
        // With both key identifier extensions present, they must match as well
        if (randomVar && 
                ((FCertificateExtensions.getIncluded() & 2) == 2) && 
                ((FCertificateExtensions.getIncluded() & 1) == 1)) {
            randomVar = SBUtils.compareContent(FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier(), FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier());
        }
        return randomVar;
    }

    /**
     * Checks the certificate's signature with its own key, and only when getSelfSigned is true and
     * a signature algorithm is present. Each branch pairs a signature algorithm identifier class
     * or code with a public key algorithm code; any other pairing leaves key null and returns
     * false. True means verifyDetached returned ordinal 0.
     */
    public final boolean validate() {
        boolean Result = false;
        TElPublicKeyCrypto key = null;
        SBUtils.checkLicenseKey();
        try {
            if (getSelfSigned() && (FSignatureAlgorithm != null)) {
                // The PSS identifier accepts key algorithm code 0 or 11, whereas the plain RSA
                // branch below accepts only 0; both turn on the algorithm prefix.
                if ((getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) && ((getPublicKeyAlgorithm() == 0) || (getPublicKeyAlgorithm() == 11))) {
                    key = (TElPublicKeyCrypto) new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), 
                            FCryptoProviderManager, 
                            FCryptoProvider);
                    ((TElRSAPublicKeyCrypto) key).setUseAlgorithmPrefix(true);
                } else 
                    if ((getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) && 
                            (getPublicKeyAlgorithm() == 0)) {
                        key = (TElPublicKeyCrypto) new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), 
                                FCryptoProviderManager, 
                                FCryptoProvider);
                        ((TElRSAPublicKeyCrypto) key).setUseAlgorithmPrefix(true);
                    } else 
                        if ((getSignatureAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) && 
                                (getPublicKeyAlgorithm() == 4)) {
                            key = (TElPublicKeyCrypto) new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), 
                                    FCryptoProviderManager, 
                                    FCryptoProvider);
                        } else 
                            if ((getPublicKeyAlgorithm() == 21) && 
                                    (getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier)) {
                                key = (TElPublicKeyCrypto) new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(),
                                        FCryptoProviderManager,
                                        FCryptoProvider);
                            }
                            else if ((getPublicKeyAlgorithm() == 24) && 
                                    (getSignatureAlgorithm() == 26)) {
                                key = (TElPublicKeyCrypto)new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(),
                                            FCryptoProviderManager,
                                            FCryptoProvider);
                            }
                            else if ((getPublicKeyAlgorithm() == 23) && 
                                    (getSignatureAlgorithm() == 25)) {
                                key = (TElPublicKeyCrypto)new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(),
                                            FCryptoProviderManager,
                                            FCryptoProvider);
                            }

                // The verifier is freed in the finally block even when verification throws.
                if (key != null) {
                    try {
                        key.setKeyMaterial(FKeyMaterial);
                        // Key material is set before the algorithm parameters are loaded, and
                        // setInputIsHash(false) makes verifyDetached receive the certificate bytes
                        // rather than a digest.
                        key.loadParameters(FSignatureAlgorithm);
                        key.setInputIsHash(false);
                        byte[] signature = getSignature();
                        // getSignature is called a second time just to take the signature length.
                        byte[] signatureForLength = getSignature();
                        Result = (key.verifyDetached(FPData, FCertificateOffset, FCertificateSize, signature, 0, 
                                (signatureForLength != null ? signatureForLength.length : 0)).fpcOrdinal() == 0);
                    } finally {
                        Object[] vTemp0 = { key };
                        SBUtils.freeAndNil(vTemp0);
                        key = (TElPublicKeyCrypto) vTemp0[0];
                    }
                } else {
                    Result = false;
                }
            } else {
                Result = false;
            }
        } catch (java.lang.Exception __exception__) {
            if (SBUtils.defaultExceptionHandler(__exception__)) {
                throw __exception__;
            }
        }
        return Result;
    }

    /**
     * Verifies this certificate's signature with the given CA's key material. There is no
     * self-signed requirement and no license check here. The verifier is chosen from this
     * certificate's signature algorithm, and the CA's key type must match it; a mismatch leaves
     * key null and returns false.
     */
    public final boolean validateWithCA(TElX509Certificate ca) {
        boolean Result = false;
        TElPublicKeyCrypto key = null;
        try {
            if (FSignatureAlgorithm instanceof TElRSAAlgorithmIdentifier) {
                if (ca.getPublicKeyAlgorithm() == 0) {
                    key = (TElPublicKeyCrypto) new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), 
                            FCryptoProviderManager, 
                            FCryptoProvider);
                }
            } else 
                if (FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) {
                    if ((ca.getPublicKeyAlgorithm() == 0) || (ca.getPublicKeyAlgorithm() == 11)) {
                        key = (TElPublicKeyCrypto) new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), 
                                FCryptoProviderManager, FCryptoProvider);
                    }
                } else 
                    if ((FSignatureAlgorithm.getAlgorithm() == 5) || (FSignatureAlgorithm.getAlgorithm() == 34) || (FSignatureAlgorithm.getAlgorithm() == 35)) {
                        if (ca.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) {
                            key = (TElPublicKeyCrypto) new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), 
                                    FCryptoProviderManager, 
                                    FCryptoProvider);
                        }
                    } else 
                    if (FSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier) {
                        if (ca.getPublicKeyAlgorithm() == 21) {
                            key = (TElPublicKeyCrypto)new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(),
                                        FCryptoProviderManager,
                                        FCryptoProvider);
                        }
                    } else 
                    if (FSignatureAlgorithm.getAlgorithm() == 26) {
                        if (ca.getPublicKeyAlgorithm() == 24) {
                            key = (TElPublicKeyCrypto)new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(),
                                        FCryptoProviderManager,
                                        FCryptoProvider);
                        }                    
                    } else 
                    if (FSignatureAlgorithm.getAlgorithm() == 25) {
                        if (ca.getPublicKeyAlgorithm() == 23) {
                            key = (TElPublicKeyCrypto)new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(),
                                        FCryptoProviderManager,
                                        FCryptoProvider);
                        }                    
                    }

            if (key != null) {
                try {
                    // Uses the CA's key material rather than FKeyMaterial; the signed span and the
                    // signature still come from this certificate.
                    key.setKeyMaterial(ca.getKeyMaterial());
                    key.loadParameters(FSignatureAlgorithm);
                    key.setInputIsHash(false);
                    byte[] signature = getSignature();
                    byte[] signatureForLength = getSignature();
                    Result = (key.verifyDetached(FPData, FCertificateOffset, FCertificateSize, signature, 0, 
                            (signatureForLength != null ? signatureForLength.length : 0)).fpcOrdinal() == 0);
                } finally {
                    Object[] vTemp0 = { key };
                    SBUtils.freeAndNil(vTemp0);
                    key = (TElPublicKeyCrypto) vTemp0[0];
                }
            } else {
                Result = false;
            }
        } catch (java.lang.Exception __exception__) {
            if (SBUtils.defaultExceptionHandler(__exception__)) {
                throw __exception__;
            }
        }
        return Result;
    }

    /**
     * Returns 32767 when no signature algorithm was read; otherwise returns the identifier's own
     * algorithm code.
     */
    public final int getSignatureAlgorithm() {
        if (FSignatureAlgorithm == null) {
            return 32767;
        } else {
            return FSignatureAlgorithm.getAlgorithm();
        }
    }

    /**
     * Always allocates a new array of FAllSize bytes in buffer[0] and always returns true.
     */
    public final boolean saveToBuffer(byte[][] buffer) {
        buffer[0] = null;
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[FAllSize], false, true);
        SBUtils.sbMove(FPData, 0, buffer[0], 0, FAllSize);
        return true;
    }

    /**
     * Uses the size-query protocol: with FAllSize=900, size 512 becomes 900 and the method returns
     * false; with size 1024, 900 bytes are copied, size becomes 900 and it returns true. buffer[0]
     * must already hold at least size bytes.
     */
    public final boolean saveToBuffer(byte[][] buffer, int[] size) {
        boolean Result = false;
        if (FAllSize <= size[0]) {
            size[0] = FAllSize;
            SBUtils.sbMove(FPData, 0, buffer[0], 0, FAllSize);
            Result = true;
        } else {
            size[0] = FAllSize;
            Result = false;
        }
        return Result;
    }

    /*
     * Serializes and loads an X.509 certificate and its key material, handling raw, Base64 and PEM
     * input. The writers make two passes. A first call with a zero size learns how many bytes are
     * needed, the buffer is grown, and a second call fills it before the bytes go to a stream. The
     * readers pull bytes from a stream into a buffer and hand them to the buffer loaders, which detect
     * the encoding, decode, and pass the result to the shared FKeyMaterial. Every key operation does
     * nothing when FKeyMaterial is null, and the PEM loaders return integer codes where 0 means
     * success.
     */

    /**
     * Writes the certificate bytes to a Java output stream; both the size-query pass and the fill
     * pass go through saveToBuffer, and only the count reported by the second pass is written, so
     * spare trailing bytes never reach the stream.
     */
    public final void saveToStream(OutputStream Stream) throws IOException {
        byte[] data, buffer;

        buffer = new byte[0];
        byte[][] arglocal_data = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_data, 0);
        arglocal_data[0] = buffer;
        // first call only queries the required size
        int[] TempSize = {0};
        saveToBuffer(arglocal_data, TempSize);
        buffer = arglocal_data[0];
        int Size = TempSize[0];

        // Grows the buffer to the queried size so the fill pass has room for the whole encoding.
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[Size], false, true);
        byte[][] arglocal_buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_buffer, 0);
        arglocal_buffer[0] = buffer;
        int[] TempSize_1 = {Size};
        saveToBuffer(arglocal_buffer, TempSize_1);
        data = arglocal_buffer[0];
        // Converts to the Java byte representation expected by OutputStream, then writes exactly
        // TempSize_1[0] bytes.
        Stream.write(SBUtils.byteArrayToJByteArray(data), 0, TempSize_1[0]);
    }

    /**
     * Same two-pass save as the OutputStream overload, but for the library's own stream type,
     * which takes the byte array directly without conversion.
     */
    public final void saveToStream(TElStream Stream) {
        byte[] buffer, data;

        buffer = new byte[0];
        byte[][] arglocal_data = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_data, 0);
        arglocal_data[0] = buffer;
        // first call only queries the required size
        int[] TempSize = {0};
        saveToBuffer(arglocal_data, TempSize);
        buffer = arglocal_data[0];
        int Size = TempSize[0];

        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[Size], false, true);
        byte[][] arglocal_buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_buffer, 0);
        arglocal_buffer[0] = buffer;
        int[] TempSize_1 = {Size};
        saveToBuffer(arglocal_buffer, TempSize_1);
        data = arglocal_buffer[0];
        Stream.write(data, 0, TempSize_1[0]);
    }

    /**
     * Starts from a null buffer and uses the auto-size mode, so the caller receives an array sized
     * to the key; returns the success flag of the two-argument form.
     */
    public final boolean saveKeyToBuffer(byte[][] Buffer) {
        Buffer[0] = null;
        byte[][] arglocal_Buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_Buffer, 0);
        arglocal_Buffer[0] = Buffer[0];
        // -1 lets the buffer be sized automatically
        int[] TempSize = {-1};
        boolean SaveKeyToBufferResult = saveKeyToBuffer(arglocal_Buffer, TempSize);
        Buffer[0] = arglocal_Buffer[0];
        return SaveKeyToBufferResult;
    }

    /**
     * Saves the secret key into buffer[0] and reports its length in size[0]. A size of -1 lets the
     * method allocate; any other value is taken as the capacity the caller already has. A
     * shortfall returns false with size[0] set to the needed length, so the caller can grow the
     * buffer and retry.
     */
    public final boolean saveKeyToBuffer(byte[][] buffer, int[] size) {
        boolean Result = false;
        TSBInteger Tmp = new TSBInteger();
        byte[] Key;

        Key = new byte[0];
        try {
            if (FKeyMaterial != null) {
                // Auto-size mode: the first saveSecret with Tmp 0 only measures, the buffer is
                // grown, the second call fills it, and the final resize trims it to the reported
                // length. This path keeps whatever store format the key material already has.
                if (size[0] == -1) {
                    TSBInteger.assign(0).fpcDeepCopy(Tmp);
                    FKeyMaterial.saveSecret(buffer[0], 0, Tmp);
                    buffer[0] = 
                        (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[TSBInteger.assign(Tmp)], false, true);
                    FKeyMaterial.saveSecret(buffer[0], 0, Tmp);
                    buffer[0] = 
                        (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[TSBInteger.assign(Tmp)], false, true);
                    size[0] = TSBInteger.assign(Tmp);
                    Result = true;
                } else {
                    TSBInteger.assign(0).fpcDeepCopy(Tmp);
                    // The caller-capacity path forces the raw store format before measuring, so
                    // the length compared below is that of the raw encoding.
                    FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
                    
                    // Measures into the empty Key array. For example, a 600-byte secret with
                    // size[0] 0 gives Tmp 600, fails the check, and returns false with size[0] set
                    // to 600.
                    FKeyMaterial.saveSecret(Key, 0, Tmp);
                    if (!TSBInteger.lower_or_equal(Tmp, size[0])) {
                        Result = false;
                    } else {
                        FKeyMaterial.saveSecret(buffer[0], 0, Tmp);
                        Result = true;
                    }
                    // Size is updated on both outcomes, which is what lets the stream savers use a
                    // first call with size 0 as a pure size query.
                    size[0] = TSBInteger.assign(Tmp);
                }
            }
        } catch (Exception OuterE) {
            // The shared handler decides whether to rethrow; if it does not, the method returns
            // whatever Result held when the exception occurred, which is false unless success was
            // already recorded.
            if (SBUtils.defaultExceptionHandler(OuterE))
                throw OuterE;
        }
        return Result;
    }

    /**
     * Two-pass key writer: the first saveKeyToBuffer call with size 0 fails by design but reports
     * the needed length, and the second call fills a buffer of that length before the bytes are
     * written to the Java stream.
     */
    public final void saveKeyToStream(OutputStream stream) throws IOException {
        byte[] data, buffer;

        buffer = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
        byte[][] arglocal_data = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_data, 0);
        arglocal_data[0] = buffer;
        // first call only queries the required size
        int[] TempSize = {0};
        saveKeyToBuffer(arglocal_data, TempSize);
        buffer = arglocal_data[0];
        int Size = TempSize[0];

        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[Size], false, true);
        byte[][] arglocal_buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_buffer, 0);
        arglocal_buffer[0] = buffer;
        int[] TempSize_1 = {Size};
        saveKeyToBuffer(arglocal_buffer, TempSize_1);
        data = arglocal_buffer[0];
        stream.write(SBUtils.byteArrayToJByteArray(data), 0, TempSize_1[0]);
        byte[][] arglocal_data_1 = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_data_1, 0);
        arglocal_data_1[0] = data;
        // Runs only after the write, since the stream needs the key bytes until then.
        SBUtils.releaseArray(arglocal_data_1);
        data = arglocal_data_1[0];
    }

    /**
     * Same two-pass key save as the OutputStream overload, written to the library stream type
     * without byte conversion.
     */
    public final void saveKeyToStream(TElStream Stream) {
        byte[] buffer, data;

        buffer = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
        byte[][] arglocal_data = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_data, 0);
        arglocal_data[0] = buffer;
        // first call only queries the required size
        int[] TempSize = {0};
        saveKeyToBuffer(arglocal_data, TempSize);
        buffer = arglocal_data[0];
        int Size = TempSize[0];

        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[Size], false, true);
        byte[][] arglocal_buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_buffer, 0);
        arglocal_buffer[0] = buffer;
        int[] TempSize_1 = {Size};
        saveKeyToBuffer(arglocal_buffer, TempSize_1);
        data = arglocal_buffer[0];
        Stream.write(data, 0, TempSize_1[0]);
    }

    /**
     * Loads the whole array; a null Buffer becomes length 0, which clears the key and loads
     * nothing.
     */
    public final void loadKeyFromBuffer(byte[] Buffer) {
        loadKeyFromBuffer(Buffer, 0, Buffer != null ? Buffer.length : 0);
    }

    /**
     * Clears the current secret first, so a zero Len leaves the key material empty rather than
     * unchanged. Input may be Base64 in a wide-character encoding, plain Base64, or raw bytes;
     * whichever is detected is decoded and loaded with the decoded length.
     */
    public final void loadKeyFromBuffer(byte[] Buffer, int Offset, int Len) {
        byte[] data, tmp, decoded;

        tmp = new byte[0];
        byte[] copy = new byte[0];
        if (FKeyMaterial != null) {
            FKeyMaterial.clearSecret();
            if (Len != 0) {
                // Takes a full clone when the range starts at 0 and covers the whole array;
                // otherwise it copies just Len bytes from Offset, so Offset 4 with Len 100 copies
                // bytes 4 to 103.
                if ((Offset == 0) && ((Buffer != null ? Buffer.length : 0) <= Len)) {
                    data = SBUtils.cloneArray(Buffer);
                } else {
                    data = (byte[])system.fpc_setlength_dynarr_generic(copy, new byte[Len], false, true);
                    SBUtils.sbMove(Buffer, Offset, data, 0, Len);
                }
                // The wide-character Base64 test runs before the plain one, so input that passes
                // both is decoded as wide characters.
                if (SBPEM.isBase64UnicodeSequence(data, 0, data != null ? data.length : 0)) {
                    // A Len-byte output is enough because Base64 decoding never yields more bytes
                    // than its input; TempSize carries the capacity in and the decoded length out.
                    tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[Len], false, true);
                    byte[][] arglocal_tmp = new byte[1][];
                    system.fpc_initialize_array_dynarr(arglocal_tmp, 0);
                    arglocal_tmp[0] = tmp;
                    int[] TempSize = {Len};
                    SBEncoding.base64UnicodeDecode(data, arglocal_tmp, TempSize);
                    decoded = arglocal_tmp[0];
                    Len = TempSize[0];
                } else {
                    if (SBPEM.isBase64Sequence(data, 0, data != null ? data.length : 0)) {
                        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[Len], false, true);
                        byte[][] arglocal_tmp_1 = new byte[1][];
                        system.fpc_initialize_array_dynarr(arglocal_tmp_1, 0);
                        arglocal_tmp_1[0] = tmp;
                        int[] TempSize_1 = {Len};
                        SBEncoding.base64Decode(data, arglocal_tmp_1, TempSize_1);
                        decoded = arglocal_tmp_1[0];
                        Len = TempSize_1[0];
                    } else {
                        // When the input is not Base64, the copied bytes are loaded as they are
                        // with the original Len.
                        decoded = data;
                    }
                }
                FKeyMaterial.loadSecret(decoded, 0, Len);
                byte[][] arglocal_data_2 = new byte[1][];
                system.fpc_initialize_array_dynarr(arglocal_data_2, 0);
                arglocal_data_2[0] = decoded;
                // Both the decoded bytes and the working copy are released once loading is done.
                SBUtils.releaseArray(arglocal_data_2);
                decoded = arglocal_data_2[0];
                byte[][] arglocal_data_3 = new byte[1][];
                system.fpc_initialize_array_dynarr(arglocal_data_3, 0);
                arglocal_data_3[0] = data;
                SBUtils.releaseArray(arglocal_data_3);
                data = arglocal_data_3[0];
            }
        }
    }

    /**
     * Reads up to Len bytes from the current position, or everything remaining when Len is 0, and
     * loads them as a key. For example, stream length 100, position 40 and Len 100 give FLen 60.
     * When nothing remains, the existing key is left as is, whereas loadKeyFromBuffer with empty
     * input clears it.
     */
    public final void loadKeyFromStream(TElStream Stream, int Len) {
        int FLen;
        byte[] data;

        data = new byte[0];
        if (Len != 0) {
            long position = Stream.getPosition();
            FLen = (int)SBUtils.min(Len, Stream.getLength() - position);
        } else {
            long position = Stream.getPosition();
            FLen = (int)(Stream.getLength() - position);
        }
        if (FLen > 0) {
            data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[FLen], false, true);
            try {
                Stream.read(data, 0, FLen);
                loadKeyFromBuffer(data);
            } finally {
                byte[][] arglocal_data = new byte[1][];
                system.fpc_initialize_array_dynarr(arglocal_data, 0);
                arglocal_data[0] = data;
                SBUtils.releaseArray(arglocal_data);
                data = arglocal_data[0];

            }
        }
    }

    /**
     * Collects the stream into a buffer with streamToBuffer, passing Len, and loads it through the
     * same encoding detection as loadKeyFromBuffer.
     */
    public final void loadKeyFromStream(InputStream stream, int Len) {
        loadKeyFromBuffer(SBUtils.streamToBuffer(stream, Len));
    }

    /**
     * Decodes the attribute value once, then stores it in the TName field whose OID constant
     * matches; unknown OIDs are ignored, and a repeated OID overwrites the earlier value.
     */
    protected final void addFieldByOID(TName name, byte[] oid, byte elemtag, byte[] oiddata) {
        String T;

        // Masking with 0xff turns the signed tag byte into its unsigned value, so tags from 0x80
        // upward do not become negative.
        T = SBASN1Tree.asn1ReadString(oiddata, elemtag & 0xff);
        if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME)))
        name.CommonName = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY)))
        name.Country = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY)))
        name.Locality = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE)))
        name.StateOrProvince = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION)))
        name.Organization = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT)))
        name.OrganizationUnit = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL)))
        name.EMailAddress = T;
    }

    /**
     * Whole-array form; a null Buffer gives size 0, which returns the bad-format code.
     */
    public final int loadFromBufferPEM(byte[] Buffer, String Passphrase) {
        return loadFromBufferPEM(Buffer, 0, Buffer != null ? Buffer.length : 0, Passphrase);
    }

    /**
     * Finds the certificate block, decodes it with SBPEM.decode, loads it with loadFromBuffer, and
     * then looks for one private key block in the same text. Returns the decode result, or the key
     * result when key loading fails and FReportErrorOnPartialLoad is set. A size of 0 or less, or
     * missing markers, give 7425.
     */
    public final int loadFromBufferPEM(byte[] buffer, int offset, int size, String passphrase) {
        byte[] F, Cert, Key;

        final int ERROR_CERT_LOAD_PEM_BAD_FORMAT;
        ERROR_CERT_LOAD_PEM_BAD_FORMAT = 7425;
        int Result = ERROR_CERT_LOAD_PEM_BAD_FORMAT;
        int StartPos;
        int EndPos;
        int BufferLen;
        Key = new byte[0];
        if (size > 0) {
            F = SBStrUtils.sbCopy(buffer, offset, size);
            // The plain certificate markers are tried first; the X509 variant is used only when
            // those are absent or out of order.
            StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_BEGIN_LINE), F, 0);
            EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_END_LINE), F, 0);
            BufferLen = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATE_END_LINE);
            if ((StartPos < 0) || (EndPos < 0) || (StartPos > EndPos)) {
                StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_BEGIN_LINE), F, 0);
                EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_END_LINE), F, 0);
                BufferLen = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATEX509_END_LINE);
                if ((StartPos < 0) || (EndPos < 0) || (StartPos > EndPos)) {
                    return Result;
                }
            }
            // Slices from the begin marker through the end of the end marker. For example,
            // StartPos 10, EndPos 500 and a 25-byte end marker give 515 bytes covering positions
            // 10 to 524.
            Cert = SBStrUtils.sbCopy(F, StartPos, BufferLen + (EndPos - StartPos));
            int CertLen = Cert != null ? Cert.length : 0;
            // The output is sized to the PEM text length because decoded DER is smaller than its
            // Base64 form; TempSize passes this capacity in.
            Key = (byte[])system.fpc_setlength_dynarr_generic(Key, new byte[CertLen], false, true);
            byte[][] arglocal_Key = new byte[1][];
            system.fpc_initialize_array_dynarr(arglocal_Key, 0);
            arglocal_Key[0] = Key;
            int[] TempSize = {CertLen};
            String[] arglocal_data = new String[1];
            system.fpc_initialize_array_unicodestring(arglocal_data, 0);
            arglocal_data[0] = "";
            int DecodeResult = SBPEM.decode(Cert, arglocal_Key, passphrase, TempSize, arglocal_data);
            Key = arglocal_Key[0];

            if (DecodeResult == 0) {
                loadFromBuffer(Key);
                // a private key may follow the certificate in the same buffer
                StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_BEGIN_LINE), F, 0);
                EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE), F, 0);
                if ((StartPos >= 0) && (EndPos >= 0) && (StartPos < EndPos)) {
                    // The copy starts at the begin marker; loadKeyFromBufferPEM then finds the
                    // block boundaries itself.
                    Result = loadKeyFromBufferPEM(SBStrUtils.sbCopy(F, StartPos, EndPos + SBUtils.constLength(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE)), passphrase);
                    if ((Result != 0) && FReportErrorOnPartialLoad)
                    return Result;
                } else {
                    StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_BEGIN_LINE), F, 0);
                    EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE), F, 0);
                    if ((StartPos >= 0) && (EndPos >= 0) && (StartPos < EndPos)) {
                        Result = loadKeyFromBufferPEM(SBStrUtils.sbCopy(F, StartPos, EndPos + SBUtils.constLength(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE)), passphrase);
                        if ((Result != 0) && FReportErrorOnPartialLoad)
                        return Result;
                    } else {
                        StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_BEGIN_LINE), F, 0);
                        EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE), F, 0);
                        if ((StartPos >= 0) && (EndPos >= 0) && (StartPos < EndPos)) {
                            Result = loadKeyFromBufferPEM(SBStrUtils.sbCopy(F, StartPos, EndPos + SBUtils.constLength(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE)), passphrase);
                            if ((Result != 0) && FReportErrorOnPartialLoad)
                            return Result;
                        } else {
                            StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE), F, 0);
                            EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE), F, 0);
                            if ((StartPos >= 0) && (EndPos >= 0) && (StartPos < EndPos)) {
                                Result = loadKeyFromBufferPEM(SBStrUtils.sbCopy(F, StartPos, EndPos + SBUtils.constLength(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE)), passphrase);
                                if ((Result != 0) && FReportErrorOnPartialLoad) {
                                    return Result;
                                }
                            } else {
                                StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE), F, 0);
                                EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_END_LINE), F, 0);
                                if ((StartPos >= 0) && (EndPos >= 0) && (StartPos < EndPos)) {
                                    Result = loadKeyFromBufferPEM(SBStrUtils.sbCopy(F, StartPos, EndPos + SBUtils.constLength(SBX509Ext.PEM_PRIVATE_KEY_END_LINE)), passphrase);
                                    if ((Result != 0) && FReportErrorOnPartialLoad) {
                                        return Result;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached whenever no early return fires, so a key failure without
            // FReportErrorOnPartialLoad is discarded and the certificate decode result is
            // returned.
            Result = DecodeResult;
        }
        return Result;
    }

    public final int loadFromStreamPEM(InputStream Stream, String Passphrase, int Count) {
        return loadFromBufferPEM(SBUtils.streamToBuffer(Stream, Count), Passphrase);
    }

    /**
     * Reads Count bytes from the current position, or the rest of the stream when Count is 0, and
     * parses them as PEM. For example, length 2000, position 500 and Count 0 give FRead 1500.
     */
    public final int loadFromStreamPEM(TElStream Stream, String Passphrase, int Count) {
        byte[] Buffer;
        int FRead;

        Buffer = new byte[0];
        if (Count != 0) {
            long position = Stream.getPosition();
            FRead = (int)SBUtils.min(Count, Stream.getLength() - position);
        } else {
            long position = Stream.getPosition();
            FRead = (int)(Stream.getLength() - position);
        }
        
        Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[FRead], false, true);
        Stream.read(Buffer, 0, FRead);
        try {
            return loadFromBufferPEM(Buffer, Passphrase);
        } finally {
            byte[][] arglocal_Buffer = new byte[1][];
            system.fpc_initialize_array_dynarr(arglocal_Buffer, 0);
            arglocal_Buffer[0] = Buffer;
            SBUtils.releaseArray(arglocal_Buffer);
            Buffer = arglocal_Buffer[0];

        }
    }

    /**
     * Whole-array form; a null buffer gives length 0 and so the code 7427.
     */
    public final int loadKeyFromBufferPEM(byte[] buffer, String passphrase) {
        return loadKeyFromBufferPEM(buffer, 0, buffer != null ? buffer.length : 0, passphrase);
    }

    /**
     * Extracts the first PEM block, decodes it with the passphrase, and loads the result into
     * FKeyMaterial. Returns 7427 for empty input, 7425 when the markers are not found, the
     * SBPEM.decode code when decoding fails, 7426 when the key material rejects the data, and 0
     * otherwise, including when there is no key material or the key is empty.
     */
    public final int loadKeyFromBufferPEM(byte[] data, int dataOffset, int dataLen, String passphrase) {
        byte[] fdata, asnkey, pem;

        final int ERROR_CERT_LOAD_PEM_BAD_FORMAT;
        ERROR_CERT_LOAD_PEM_BAD_FORMAT = 7425;
        int result;
        int dataPos;
        int dataSize;
        if (dataLen != 0) {
            result = ERROR_CERT_LOAD_PEM_BAD_FORMAT;
            SBUtils.emptyArray();
            fdata = SBStrUtils.sbCopy(data, dataOffset, dataLen);
            dataPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.BeginLineByteArray), fdata, 0);
            // The end of the header line is looked for as LF first and then CR, so both
            // line-ending styles are found.
            dataSize = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray), fdata, 0);
            if (dataSize < 0) {
                dataSize = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CREndLineByteArray), fdata, 0);
            }
            if ((dataPos >= 0) && (dataSize >= 0)) {
                // The closing dashes are searched from just past the header line end, so the
                // dashes of the begin line itself are skipped.
                dataSize = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), fdata, dataSize + SBUtils.constLength(SBConstants.LFEndLineByteArray));
                if (dataSize >= 0) {
                    // The block runs from dataPos through the end of the closing dashes. For
                    // example, dataPos 5 with closing dashes found at 905 gives 900 bytes plus the
                    // dash length.
                    pem = SBStrUtils.sbCopy(fdata, dataPos, dataSize + SBUtils.constLength(SBConstants.FiveDashesByteArray) - dataPos);
                    byte[][] arglocal_fdata = new byte[1][];
                    system.fpc_initialize_array_dynarr(arglocal_fdata, 0);
                    arglocal_fdata[0] = fdata;
                    SBUtils.releaseArray(arglocal_fdata);
                    fdata = arglocal_fdata[0];

                    if ((pem != null ? pem.length : 0) != 0) {
                        // Sized to the full input length, which is more than the decoded key
                        // needs; TempSize returns the real length.
                        asnkey = (byte[])system.fpc_setlength_dynarr_generic(fdata, new byte[dataLen], false, true);
                        String arglocal_data = SBStrUtils.EmptyString;
                        byte[][] arglocal_asnkey = new byte[1][];
                        system.fpc_initialize_array_dynarr(arglocal_asnkey, 0);
                        arglocal_asnkey[0] = asnkey;
                        int[] TempSize = {dataLen};
                        String[] arglocal_data_1 = new String[1];
                        system.fpc_initialize_array_unicodestring(arglocal_data_1, 0);
                        arglocal_data_1[0] = arglocal_data;
                        result = SBPEM.decode(pem, arglocal_asnkey, passphrase, TempSize, arglocal_data_1);
                        asnkey = arglocal_asnkey[0];
                        int KeySize = TempSize[0];

                        if (result == 0) {
                            // Trims the decoded key to its reported length.
                            asnkey = (byte[])system.fpc_setlength_dynarr_generic(asnkey, new byte[KeySize], false, true);
                            // With no key material or an empty key, nothing is loaded and the
                            // method still returns 0.
                            if ((FKeyMaterial != null) && (KeySize != 0)) {
                                FKeyMaterial.clearSecret();
                                try {
                                    // RSA and DSA key material get the passphrase before loading;
                                    // other key kinds load without it.
                                    if (FKeyMaterial instanceof TElRSAKeyMaterial)
                                    ((TElRSAKeyMaterial)FKeyMaterial).setPassphrase(passphrase);
                                    else if (FKeyMaterial instanceof TElDSAKeyMaterial)
                                    ((TElDSAKeyMaterial)FKeyMaterial).setPassphrase(passphrase);
                                    FKeyMaterial.loadSecret(asnkey, 0, KeySize);
                                } catch (Exception Ee) {
                                    // Exceptions the shared handler does not rethrow become code
                                    // 7426.
                                    if (SBUtils.defaultExceptionHandler(Ee))
                                        throw Ee;
                                    result = 7426;
                                }
                                // The decoded key is released on both success and failure.
                                byte[][] arglocal_asnkey_1 = new byte[1][];
                                system.fpc_initialize_array_dynarr(arglocal_asnkey_1, 0);
                                arglocal_asnkey_1[0] = asnkey;
                                SBUtils.releaseArray(arglocal_asnkey_1);
                                asnkey = arglocal_asnkey_1[0];
                            }
                        }
                    }
                }
            }
        } else {
            result = 7427;
        }
        return result;
    }

    /*
     * Converts an X.509 certificate and its private key between this object's state and PEM, PVK and
     * PFX (PKCS12) encodings, using byte buffers, TElStream or java.io streams. Stream methods read or
     * build one whole buffer and delegate to the buffer methods. Those in turn rely on saveToBuffer,
     * saveKeyToBuffer, loadKeyFromBuffer and related members of the class for the raw DER data. Output
     * parameters travel as one-element arrays, and most key save paths call the same routine twice:
     * first with size 0 to learn the needed length, then with a buffer of exactly that length.
     * Temporary buffers are passed to SBUtils.releaseArray once their contents have been consumed.
     */

    /**
     * Loads the certificate's private key from the stream
     * with PEM encoding.
     * @param stream The input stream to read the key value from.
     * @param password the password that protects the key.
     * @param size The amount of data, in bytes, to read from the stream. If this value is 0, all remaining data in the stream is read.
     */
    public final int loadKeyFromStreamPEM(TElStream stream, String password, int size)
    {
        // Any non-zero size is capped at the bytes left in the stream. For example, size 500 with
        // 300 bytes left after the position gives a 300-byte buffer, while size 0 takes everything
        // that remains.
        int result = 0;
        byte[] buffer = new byte[0];
        if (size != 0)
            buffer =  new byte[(int)SBUtils.min(size, stream.getLength() - stream.getPosition())];
        else
            buffer =  new byte[(int)(stream.getLength() - stream.getPosition())];
    
        // The parse below uses the full buffer length and relies on this single read to fill it.
        stream.read(buffer,0,buffer.length);
        try
        {
            // The code from the PEM key parser is returned unchanged.
            result = loadKeyFromBufferPEM(buffer, password);
        }
        finally
        {
            // This runs in finally so the temporary buffer is released even when parsing throws.
            // The one-element array is how releaseArray receives the reference.
            byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buffer;
            SBUtils.releaseArray(_buf2);
        }
    
        return result;
    }

    /**
     * java.io variant: SBUtils.streamToBuffer collects the bytes according to size, and the
     * parser's code is passed straight through. There is no release step here.
     */
    public final int loadKeyFromStreamPEM(InputStream stream, String password, int size)
    {
        return loadKeyFromBufferPEM( SBUtils.streamToBuffer(stream, size), password );
    }

    /**
     * Saves the certificate to a buffer with PEM (Privacy Enhanced Mail) encoding.
     * @param buffer The buffer to save the certificate.
     * @param password the optional password used to encrypt the certificate. Pass an empty string if not using encryption.
     * @return TRUE if succeeded, FALSE otherwise.
     */
    public final boolean saveToBufferPEM(byte[][] buffer, String password)
    {
        boolean result = false;
        // Clears the caller's slot, then delegates with a size of -1 instead of a real capacity.
        // Whatever SBPEM.encode produces for that size ends up in buffer[0].
        buffer[0] = null;
        int []_bufferSize = new int[] {-1};
        result = saveToBufferPEM(buffer, _bufferSize, password);
        return result;
    }
    
    /**
     * Saves the certificate to a buffer with PEM (Privacy Enhanced Mail) encoding.
     * @param buffer The buffer to save the certificate.
     * @param bufferSize On input, specifies the length of the buffer; on output, contains the amount of data placed in buffer (or which should be placed in the buffer).
     * @param password the optional password used to encrypt the certificate. Pass an empty string if not using encryption.
     * @return TRUE if succeeded, FALSE otherwise.
     */
    public final boolean saveToBufferPEM(byte[][] buffer, int[] bufferSize, String password)
    {
        boolean result = false;
    
        byte[] buf = new byte[0];
        // The DER copy is exactly FAllSize bytes, the total ASN.1 size recorded for the
        // certificate.
        buf =  new byte[FAllSize];
    
        int bsize = FAllSize;
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {bsize};
        // Fills buf with the certificate's DER bytes. The value this method returns comes from the
        // encode step below.
        result = saveToBuffer(_buf, _bsize);
        buf = _buf[0]; bsize = _bsize[0];
    
        // An empty password gives unencrypted output; any other string turns encryption on with
        // that password.
        boolean encrypted = !SBStrUtils.stringIsEmpty(password);
        byte [][]_buffer = new byte [1][]; system.fpc_initialize_array_dynarr(_buffer,0); _buffer[0] = buffer[0];
        int []_bufferSize = new int[] {bufferSize[0]};
        // Encodes under the CERTIFICATE label into the caller's buffer. bufferSize goes in as the
        // capacity and comes back as the PEM length.
        result = SBPEM.encode(buf, _buffer, _bufferSize, "CERTIFICATE", encrypted, password);
        buffer[0] = _buffer[0]; bufferSize[0] = _bufferSize[0];
    
        // Releases the intermediate DER copy once the PEM text has been produced.
        byte [][]_buf1 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf1,0); _buf1[0] = buf;
        SBUtils.releaseArray(_buf1);
    
        return result;
    }
    
    /**
     * Saves the certificate to the stream as a PEM (Privacy Enhanced Mail) encoded certificate.
     * @param stream The output stream to save the certificate.
     * @param password The optional password used to encrypt the certificate. Pass an empty string if not using encryption.
     */
    public final void saveToStreamPEM(TElStream stream, String password)
    {
        byte[] buffer = new byte[0];
        // Capacity is four times the DER size, so a 1,200-byte certificate gets a 4,800-byte
        // buffer. That leaves room for base64's 4/3 growth plus the header, footer and line
        // breaks.
        buffer =  new byte[((FAllSize << 2))];
    
        int size = (buffer != null ? buffer.length : 0);
        byte [][]_buffer = new byte [1][]; system.fpc_initialize_array_dynarr(_buffer,0); _buffer[0] = buffer;
        int []_size = new int[] {size};
        // Only the size written back here decides how many bytes reach the stream.
        saveToBufferPEM(_buffer, _size, password);
        buffer = _buffer[0]; size = _size[0];
    
        stream.write(buffer,0,_size[0]);
    
        // Releases the PEM buffer after it has been written.
        byte [][]_buf1 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf1,0); _buf1[0] = buffer;
        SBUtils.releaseArray(_buf1);
    }

    /**
     * OutputStream variant of the method above. It uses the same 4 × FAllSize buffer and converts
     * bytes with SBUtils.byteArrayToJByteArray before writing. IOException from the stream
     * propagates to the caller.
     */
    public final void saveToStreamPEM(OutputStream stream, String password) throws IOException
    {
        byte[] buffer = new byte[0];
        buffer =  new byte[((FAllSize << 2))];

        int size = (buffer != null ? buffer.length : 0);
        byte [][]_buffer = new byte [1][]; system.fpc_initialize_array_dynarr(_buffer,0); _buffer[0] = buffer;
        int []_size = new int[] {size};
        saveToBufferPEM(_buffer, _size, password);
        buffer = _buffer[0]; size = _size[0];

        stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, _size[0]);
    }
    
    /**
     * Saves the certificate's private key (if any) to the buffer with PEM (Privacy Enhanced
     * Mail) encoding. Method allocates needed amount of memory automatically.
     * @param buffer The buffer to save the key.
     * @param password The password used to encrypt the key. Pass an empty string if no encryption is required.
     * @return true if the operation succeeded.
     */
    public final boolean saveKeyToBufferPEM(byte[][] buffer, String password)
    {
        boolean result = false;
        // buffer[0] stays null unless the second pass succeeds with a non-zero size.
        buffer[0] = null;
        byte[] buf = new byte[0];
        int bsize = 0;
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {bsize};
        // Sizing pass: an empty buffer with size 0 makes the sized overload report the needed
        // length in bsize.
        result = saveKeyToBufferPEM(_buf, _bsize, password);
        buf = _buf[0]; bsize = _bsize[0];
        // A reported size of 0 skips the second pass, and the result of the sizing pass is
        // returned as is.
        if (bsize > 0)
        {
            // Second pass into a buffer of exactly the reported length. The final setlength trims
            // the output to the bytes actually written.
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[bsize], false, true);
            byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
            int []_bsize3 = new int[] {bsize};
            result = saveKeyToBufferPEM(_buf3, _bsize3, password);
            buf = _buf3[0]; bsize = _bsize3[0];
            if (result)
                buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[bsize], false, true);
        }
        return result;
    }
    
    /** Saves the certificate's private key (if any) to the buffer with PEM (Privacy Enhanced
     * Mail) encoding. Method allocates needed amount of memory automatically.
     * @param buffer The buffer to save the key.
     * @param algorithm The symmetric algorithm used to encrypt the key.
     * @param mode The encryption mode for the algorithm used for encryption.
     * @param password The password used to encrypt the key. Pass an empty string if no encryption is required.
     * @return true if the operation succeeded.
     */
    public final boolean saveKeyToBufferPEM(byte[][] buffer, int algorithm, TSBSymmetricCryptoMode mode, String password)
    {
        boolean result = false;
        byte[] buf = new byte[0];
        int bsize = 0;
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {bsize};
        // Same two-pass scheme as the password-only overload, with the caller's cipher and mode
        // passed to both passes. buffer[0] is not cleared first, so it keeps its old value unless
        // the second pass succeeds.
        result = saveKeyToBufferPEM(_buf, _bsize, algorithm, mode, password);
        buf = _buf[0]; bsize = _bsize[0];
        if (bsize > 0)
        {
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[bsize], false, true);
            byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
            int []_bsize3 = new int[] {bsize};
            result = saveKeyToBufferPEM(_buf3, _bsize3, algorithm, mode, password);
            buf = _buf3[0]; bsize = _bsize3[0];
            if (result)
                buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[bsize], false, true);
        }
        return result;
    }
    
    /**
     * Saves the certificate's private key (if any) to the buffer with PEM (Privacy Enhanced
     * Mail) encoding.
     * @param buffer The buffer to save the key.
     * @param bufferSize On input, specifies the length of the buffer; on output, contains the amount of data placed in buffer.
     * @param password The password used to encrypt the key. Pass an empty string if no encryption is required.
     * @return true if the operation succeeded.
     */
    public final boolean saveKeyToBufferPEM(byte[][] buffer, int[] bufferSize, String password)
    {
        boolean result = false;
        // One of two fixed algorithm codes is chosen depending on whether a password is given. The
        // mode is always CBC.
        int algo = !SBStrUtils.stringIsEmpty(password) ? 28675 :
            28682;
        byte [][]_buffer = new byte [1][]; system.fpc_initialize_array_dynarr(_buffer,0); _buffer[0] = buffer[0];
        int []_bufferSize = new int[] {bufferSize[0]};
        result = saveKeyToBufferPEM(_buffer, _bufferSize, algo, TSBSymmetricCryptoMode.cmCBC, password);
        buffer[0] = _buffer[0]; bufferSize[0] = _bufferSize[0];
        return result;
    }
    
    /**
     * Saves the certificate's private key (if any) to the buffer with PEM (Privacy Enhanced
     * Mail) encoding.
     * @param buffer The buffer to save the key.
     * @param bufferSize On input, specifies the length of the buffer; on output, contains the amount of data placed in buffer.
     * @param algorithm The symmetric algorithm used to encrypt the key.
     * @param mode The encryption mode for the algorithm used for encryption.
     * @param password The password used to encrypt the key. Pass an empty string if no encryption is required.
     * @return true if the operation succeeded.
     */
    public final boolean saveKeyToBufferPEM(byte[][] buffer, int[] bufferSize, int algorithm, TSBSymmetricCryptoMode mode, String password)
    {
        boolean result = false;
        byte[] buf = new byte[0];
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        // The first saveKeyToBuffer call, with size 0, only learns the raw key length.
        int []_bufferSize = new int[] {0};
        saveKeyToBuffer(_buf, _bufferSize);
        buf = _buf[0];
        // The buffer is resized to that length and the key is read a second time into it.
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[_bufferSize[0]], false, true);
        byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buf;
        int []_bufferSize1 = new int[] {_bufferSize[0]};
        saveKeyToBuffer(_buf2, _bufferSize1);
        buf = _buf2[0];
        // Zero bytes means there is no key to encode. bufferSize becomes 0 and the method returns
        // false without touching buffer[0].
        if (_bufferSize1[0] != 0)
        {
            // the PEM header depends on the public key algorithm of the certificate
            String s = "";
            // Algorithm codes 0, 11 and 12 all share the RSA header. Any code not listed falls
            // back to the generic PRIVATE KEY label.
            if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 0 || FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 11 || FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 12) 
                s = "RSA PRIVATE KEY";
            else
            if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 4) 
                s = "DSA PRIVATE KEY";
            else
            if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 6) 
                s = "DH PRIVATE KEY";
            else
            if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21) 
                s = "EC PRIVATE KEY";
            else
                s = "PRIVATE KEY";
            int bufferSize2 = bufferSize[0];
            byte [][]_buffer = new byte [1][]; system.fpc_initialize_array_dynarr(_buffer,0); _buffer[0] = buffer[0];
            int []_bufferSize2 = new int[] {bufferSize2};
            // encodeEx writes into the caller's buffer within the caller's capacity. On return,
            // bufferSize holds the PEM length, which the two-pass callers use for sizing.
            result = SBPEM.encodeEx(buf, _buffer, _bufferSize2, s, algorithm, mode, password);
            buffer[0] = _buffer[0]; bufferSize[0] = _bufferSize2[0];
        }
        else
            bufferSize[0] = 0;
        return result;
    }
    
    /**
     * Saves the certificate's private key (if any) to the stream with PEM (Privacy Enhanced
     * Mail) encoding.
     * @param stream The output stream to save the key.
     * @param password the password used to encrypt the key. Pass an empty string if no encryption is required.
     */
    public final void saveKeyToStreamPEM(TElStream stream, String password)
    {
        byte[] buf = new byte[0];
        buf =  new byte[0];
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        // Sizing pass with an empty buffer and size 0. Its boolean result is ignored; only _bsize
        // is used.
        int []_bsize = new int[] {0};
        saveKeyToBufferPEM(_buf, _bsize, password);
        buf = _buf[0]; 
        // If the certificate has no key, both sizes stay 0 and a zero-length write follows.
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[_bsize[0]], false, true);
        byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
        int []_bsize3 = new int[] {_bsize[0]};
        // Second pass into a buffer of the reported length. _bsize3 then gives the byte count
        // written to the stream.
        saveKeyToBufferPEM(_buf3, _bsize3, password);
        buf = _buf3[0]; 
        stream.write(buf,0,_bsize3[0]);
        // Releases the PEM buffer after writing.
        byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buf;
        SBUtils.releaseArray(_buf2);
    }

    /**
     * OutputStream variant of the two-pass write above. Bytes are converted with
     * SBUtils.byteArrayToJByteArray, and IOException propagates to the caller.
     */
    public final void saveKeyToStreamPEM(OutputStream stream, String password) throws IOException
    {
        byte[] buf = new byte[0];
        buf =  new byte[0];
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {0};
        saveKeyToBufferPEM(_buf, _bsize, password);
        buf = _buf[0];
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[_bsize[0]], false, true);
        byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
        int []_bsize3 = new int[] {_bsize[0]};
        saveKeyToBufferPEM(_buf3, _bsize3, password);
        buf = _buf3[0];
        stream.write(SBUtils.byteArrayToJByteArray(buf), 0, _bsize3[0]);
    }
    
    /**
     * Saves the certificate's private key (if any) to the stream with PEM (Privacy Enhanced
     * Mail) encoding.
     * @param stream The output stream to save the key.
     * @param algorithm The symmetric algorithm used to encrypt the key.
     * @param mode The encryption mode for the algorithm used for encryption.
     * @param password the password used to encrypt the key. Pass an empty string if no encryption is required.
     */
    public final void saveKeyToStreamPEM(TElStream stream, int algorithm, TSBSymmetricCryptoMode mode, String password)
    {
        byte[] buf = new byte[0];
        buf =  new byte[0];
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {0};
        // Same two-pass write as the password-only stream method, but with the caller's algorithm
        // and mode used in both passes.
        saveKeyToBufferPEM(_buf, _bsize, algorithm, mode, password);
        buf = _buf[0]; 
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[_bsize[0]], false, true);
        byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
        int []_bsize3 = new int[] {_bsize[0]};
        saveKeyToBufferPEM(_buf3, _bsize3, algorithm, mode, password);
        buf = _buf3[0]; 
        stream.write(buf,0,_bsize3[0]);
        byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buf;
        SBUtils.releaseArray(_buf2);
    }

    /**
     * OutputStream variant taking an explicit algorithm and mode. It runs the same two passes and
     * converts the bytes before writing.
     */
    public final void saveKeyToStreamPEM(OutputStream stream, int algorithm, TSBSymmetricCryptoMode mode, String password) throws IOException
    {
        byte[] buf = new byte[0];
        buf =  new byte[0];
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {0};
        saveKeyToBufferPEM(_buf, _bsize, algorithm, mode, password);
        buf = _buf[0];
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[_bsize[0]], false, true);
        byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
        int []_bsize3 = new int[] {_bsize[0]};
        saveKeyToBufferPEM(_buf3, _bsize3, algorithm, mode, password);
        buf = _buf3[0];
        stream.write(SBUtils.byteArrayToJByteArray(buf), 0, _bsize3[0]);
    }
    
    /**
     * Returns the certificate to an empty state: name strings emptied, RDN containers emptied in
     * place, key material freed, and signature and PKCS #11 data cleared. FIssuerRDN and
     * FSubjectRDN must already be non-null, because setCount is called on them directly.
     */
    protected void clearData()
    {
        FIssuerName.Country = "";
        FIssuerName.StateOrProvince = "";
        FIssuerName.Locality = "";
        FIssuerName.Organization = "";
        FIssuerName.OrganizationUnit = "";
        FIssuerName.CommonName = "";
        FIssuerName.EMailAddress = "";
    
        FSubjectName.Country = "";
        FSubjectName.StateOrProvince = "";
        FSubjectName.Locality = "";
        FSubjectName.Organization = "";
        FSubjectName.OrganizationUnit = "";
        FSubjectName.CommonName = "";
        FSubjectName.EMailAddress = "";
    
        // With FAllSize at 0, saveToBufferPEM and saveToStreamPEM allocate zero-byte DER and PEM
        // buffers until a certificate is loaded again.
        FAllSize = 0;
    
        FIssuerRDN.setCount(0);
        FSubjectRDN.setCount(0);
    
        if(FKeyMaterial != null)
        {
            // freeAndNil takes its target inside a one-element array, and the field is reassigned
            // from that array after the call.
            Object []_FKeyMaterial = new Object[] {FKeyMaterial};
            SBUtils.freeAndNil(_FKeyMaterial);
            FKeyMaterial = (TElPublicKeyMaterial)_FKeyMaterial[0];
        }
    
        FSignatureValue = new byte[0];
        FPKCS11Label = "";
        FPKCS11Handle = 0;
    }

    /**
     * Loads the private key and the certificate corresponding to that key
     * from the buffer in the PFX (PKCS12) format.
     * @param buffer The input buffer to read the key value from.
     * @param password the password that protects the key.
     */
    public final int loadFromBufferPFX(byte[] buffer, String password)
    {
        // Wraps the whole array as offset 0 and length buffer.length. A null buffer is passed on
        // with size 0.
        return loadFromBufferPFX(buffer, 0, buffer != null ? buffer.length : 0, password);
    }
    
    /**
     * Advanced method to load the private key and the certificate corresponding to that key
     * from the buffer in the PFX (PKCS12) format.
     * @param buffer The input buffer to read the key value from.
     * @param offset The offset of the data in the buffer.
     * @param size The size of the data.
     * @param password the password that protects the key.
     */
    public final int loadFromBufferPFX(byte[] buffer, int offset, int size, String password)
    {
        int result = 0;
        // Copies size bytes starting at offset into a fresh array, so the parser sees only that
        // slice. For example, offset 16 and size 2000 copy bytes 16 through 2015.
        byte[] buf =  new byte[size];
    
        SBUtils.sbMove(buffer, offset, buf, 0, size);
    
        TElPKCS12Message msg = new TElPKCS12Message();
        try
        {
            // The password and provider manager are set before loadFromBuffer parses the data.
            msg.setPassword(password);
            msg.setCryptoProviderManager(FCryptoProviderManager);
            result = msg.loadFromBuffer(buf);
            // A non-zero parser code is returned at once, and the finally block still frees msg.
            if (result != 0)
                return result;
    
            TElX509Certificate cert = null;
            // An empty certificate list throws EElCertificateError instead of returning a code.
            if (msg.getCertificates().getCount() <= 0)
                throw new EElCertificateError(20488, "No certificate found");
            // With several certificates, the rules apply in order: the certificate at the index
            // given by chain 0, then the first one holding a private key, then the first whose
            // subject is not the issuer of any other certificate in the set.
            if (msg.getCertificates().getCount() != 1)
            {
                if (msg.getCertificates().getChainCount() > 0)
                {
                    int idx = msg.getCertificates().getChain(0);
                    // getChain can give -1; cert then stays null and the next rule applies.
                    if (idx > -1)
                        cert = msg.getCertificates().getCertificate(idx);
                }
                else
                    cert = null;
                if (cert == null)
                {
                    for (int i = 0; i <= (msg.getCertificates().getCount() - 1); i++)
                    {
                        if (msg.getCertificates().getCertificate(i).getPrivateKeyExists())
                        {
                            cert = msg.getCertificates().getCertificate(i);
                            break;
                        }
                    }
                }
                if (cert == null)
                {
                    // pick the certificate that is not the issuer of any other one
                    TElCertificateLookup lookup = new TElCertificateLookup(null);
                    try
                    {
                        // The lookup is set up once and reused; only its issuer RDN changes for
                        // each candidate.
                        lookup.setCriteria(1);
                        lookup.setOptions((short)3);
                        for (int i = 0; i <= (msg.getCertificates().getCount() - 1); i++)
                        {
                            lookup.getIssuerRDN().assign(msg.getCertificates().getCertificate(i).getSubjectRDN());
                            // -1 means no certificate in the set names this subject as its issuer.
                            // For example, with a root R and a leaf L signed by R, R's subject
                            // matches L's issuer, while L's subject matches nothing, so L is
                            // chosen.
                            if (msg.getCertificates().findFirst(lookup) == -1)
                            {
                                cert = msg.getCertificates().getCertificate(i);
                                result = 0;
                                break;
                            }
                        }
                    }
                    finally
                    {
                        // The lookup is freed even if an exception leaves the loop.
                        if(lookup != null)
                        {
                            Object []_lookup = new Object[] {lookup};
                            SBUtils.freeAndNil(_lookup);
                            lookup = (TElCertificateLookup)_lookup[0];
                        }
                    }
                }
            }
            else
                cert = msg.getCertificates().getCertificate(0);
    
            // Final fallback: the first certificate in the set is used when no rule picked one.
            if (cert == null)
                cert = msg.getCertificates().getCertificate(0);
    
            // Replaces this object's certificate data with the chosen certificate's encoding. The
            // method's result remains the code from parsing the message.
            loadFromBuffer(cert.getCertificateBinary());
    
            buf = new byte[0];
            byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
            int []_size = new int[] {0};
            // Copies the private key from the chosen certificate with the size-then-fill pattern:
            // size 0 first, then a buffer of the reported length.
            cert.saveKeyToBuffer(_buf, _size);
            buf = _buf[0]; size = _size[0];
            // A certificate without a key reports 0, so this object receives the certificate only.
            if (size > 0)
            {
                buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
                byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buf;
                int []_size2 = new int[] {size};
                cert.saveKeyToBuffer(_buf2, _size2);
                buf = _buf2[0]; size = _size2[0];
                loadKeyFromBuffer(buf);
                byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
                // Releases the raw key bytes once loadKeyFromBuffer has taken them.
                SBUtils.releaseArray(_buf3);
            }
        }
        finally
        {
            // msg is freed on every exit, including the early return and any exception.
            if(msg != null)
            {
                Object []_msg = new Object[] {msg};
                SBUtils.freeAndNil(_msg);
                msg = (TElPKCS12Message)_msg[0];
            }
        }
    
        return result;
    }
    
    /**
     * Attempts to load a certificate's private key from PVK (Microsoft Private Key) data.
     * @param stream The stream to load key from.
     * @param password The password to decrypt the key data.
     * @param size The size of the data to be read. If this value is 0, all remaining data in the stream is read.
     */
    public final int loadKeyFromStreamPVK(TElStream stream, String password, int size)
    {
        int result = 0;
        byte[] buffer = new byte[0];
        // Same sizing rule as loadKeyFromStreamPEM: a non-zero size is capped at the remaining
        // stream length, and 0 takes all that remains.
        if (size != 0)
            buffer =  new byte[(int)SBUtils.min(size, stream.getLength() - stream.getPosition())];
        else
            buffer =  new byte[(int)(stream.getLength() - stream.getPosition())];
    
        stream.read(buffer,0,buffer.length);
    
        // The PVK decoder's code is returned unchanged after the buffer is released.
        result = loadKeyFromBufferPVK(buffer, password);
    
        byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buffer;
        SBUtils.releaseArray(_buf2);
    
        return result;
    }

    /**
     * java.io variant: SBUtils.streamToBuffer reads according to size, and the PVK decoder's code
     * is passed through.
     */
    public final int loadKeyFromStreamPVK(InputStream stream, String password, int size)
    {
        return loadKeyFromBufferPVK( SBUtils.streamToBuffer(stream, size), password );
    }

    /**
     * Loads the private key and the certificate corresponding to that key
     * from the stream in the PFX (PKCS12) format.
     * @param stream The input stream to read the key value from.
     * @param password the password that protects the key.
     * @param size The amount of data, in bytes, to read from the stream. If this value is 0, all remaining data in the stream is read.
     */
    public final int loadFromStreamPFX(TElStream stream, String password, int size)
    {
        int result = 0;
        byte[] buffer = new byte[0];
        // Reads at most size bytes (or everything left when size is 0), then hands the whole
        // buffer to loadFromBufferPFX.
        if (size != 0)
            buffer =  new byte[(int)SBUtils.min(size, stream.getLength() - stream.getPosition())];
        else
            buffer =  new byte[(int)(stream.getLength() - stream.getPosition())];
    
        stream.read(buffer,0,buffer.length);
    
        // Errors from parsing come back as codes, but an empty certificate list surfaces here as
        // an EElCertificateError thrown from loadFromBufferPFX.
        result = loadFromBufferPFX(buffer, password);
    
        byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buffer;
        SBUtils.releaseArray(_buf2);
    
        return result;
    }

    /**
     * java.io variant: the collected bytes go to loadFromBufferPFX from offset 0 over their full
     * length.
     */
    public final int loadFromStreamPFX(InputStream stream, String password, int size)
    {
        return loadFromBufferPFX( SBUtils.streamToBuffer(stream, size), password );
    }

    /*
     * Holds an X.509 certificate's parsed fields and public-key material, and exports the certificate
     * with its key as a password-protected PKCS#12 (PFX) blob, raw private-key values, digests and
     * validity dates. Most export methods follow a two-pass size protocol: a call with too small a
     * capacity reports the needed length through an int[] slot, the caller grows the byte[] and calls
     * again. One-element arrays stand in for by-reference parameters, and the value is read back from
     * the slot after each call. The static detect methods probe a buffer with a throwaway certificate,
     * trying one loader after another; the first loader that succeeds decides the returned format
     * code.
     *
     * Fields are shared by the methods below. FtbsCertificate supplies the dates and the public key
     * algorithm. FKeyMaterial supplies the key size and the private values.
     */

    /**
     * Self-sizing wrapper: starts from a fresh 4096-byte array and lets the sized overload report
     * the real length through size.
     */
    public final int saveToBufferPFX(byte[][] buffer, String password, int encAlg, int
        certAlg)
    {
        buffer[0] = null;
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[4096],
            false, true);
        byte[][] buffer1Ref = new byte[1][];
        system.fpc_initialize_array_dynarr(buffer1Ref, 0);
        buffer1Ref[0] = buffer[0];
        int[] size = new int[] {
            0 }
        ;
        // size goes in as 0, and the callee writes the length it needs or used back into size[0].
        int result = saveToBufferPFX(buffer1Ref, size, password, encAlg, certAlg);
        buffer[0] = buffer1Ref[0];
        int size1 = size[0];
        // 7956 is the same code the offset overload sets when the produced PFX exceeds the given
        // capacity.
        if (result == 7956)
        {
            // buffer too small: retry with the reported size
            buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size1],
                false, true);
            byte[][] buffer2Ref = new byte[1][];
            system.fpc_initialize_array_dynarr(buffer2Ref, 0);
            buffer2Ref[0] = buffer[0];
            int[] sizeArray = new int[] {
                size1 }
            ;
            result = saveToBufferPFX(buffer2Ref, sizeArray, password, encAlg, certAlg);
            buffer[0] = buffer2Ref[0];
            int newSize = sizeArray[0];
        }
        else if (result == 0)
        {
            buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size1],
                false, true);
        }

        return result;
    } 

    /**
     * buffer and size are in/out: size[0] gives the capacity on entry and holds the length the
     * PKCS#12 message reports on return.
     */
    public final int saveToBufferPFX(byte[][] buffer, int[] size, String
        password, int encAlg, int certAlg)
    {
        int result;

        // The key store format is set to raw before the certificate is packaged, and it stays set
        // on FKeyMaterial after the call.
        FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);

        TElPKCS12Message msg = new TElPKCS12Message();
        // The PBE iteration count is fixed at 2048 for both key and certificate encryption.
        msg.setIterations(2048);
        msg.setKeyEncryptionAlgorithm(encAlg);
        msg.setCertEncryptionAlgorithm(certAlg);
        msg.setCryptoProviderManager(FCryptoProviderManager);
        msg.setPassword(password);
        Object[] msgObject = new Object[] {
            msg };
        try
        {
            // Only this certificate is added; its key travels with it through the message's
            // certificate list.
            msg.getCertificates().add(this, true);

            byte[][] buffer1Ref = new byte[1][];
            system.fpc_initialize_array_dynarr(buffer1Ref, 0);
            buffer1Ref[0] = buffer[0];
            int[] sizeArray = new int[] {
                size[0] }
            ;
            result = msg.saveToBuffer(buffer1Ref, sizeArray);
            buffer[0] = buffer1Ref[0];
            size[0] = sizeArray[0];
        }
        finally
        {
            msgObject[0] = msg;
            SBUtils.freeAndNil(msgObject);
            msg = (TElPKCS12Message)msgObject[0];
        }

        return result;
    } 

    /**
     * Here size is the start index in buffer[0] and bufSize[0] is the room available there. For
     * example, an 1800-byte PFX with bufSize 1024 copies nothing, sets bufSize to 1800 and returns
     * 7956.
     */
    public final int saveToBufferPFX(byte[][] buffer, int size, int[] bufSize,
        String password)
    {
        byte[] buf = new byte[0];
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        // Fixed algorithm codes 29187 and 29189, the same pair the two-argument saveToStreamPFX
        // overloads pass.
        int result = saveToBufferPFX(
            bufRef, password, 29187, 29189);
        buf = bufRef[0];
        if (result == 0)
        {
            // bufSize[0] is set to the actual length on both branches, so a caller who gets 7956
            // can retry with that much room.
            if ((buf!=null?buf.length:0) <= bufSize[0])
            {
                bufSize[0] = buf!=null?buf.length:0;
                SBUtils.sbMove(buf, 0, buffer[0], size, bufSize[0]);
            }
            else 
            {
                bufSize[0] = buf!=null?buf.length:0;
                result = 7956;
            }

        }

        byte[][] bufArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray, 0);
        bufArray[0] = buf;
        // The temporary PFX bytes are released whatever the result.
        SBUtils.releaseArray(bufArray);
        buf = bufArray[0];
        return result;
    } 

    /**
     * Two passes: a probe with an empty buffer and size 0 learns the length, then a buffer of that
     * size is filled, and the stream is written only when the second pass returns 0.
     */
    public final int saveToStreamPFX(TElStream stream, String password,
        int encAlg, int certAlg)
    {
        byte[] buf = new byte[0];
        int size = 0;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        int[] sizeArray = new int[] {
            size }
        ;
        // The probe's own result is ignored; only the length it writes into sizeArray is used.
        saveToBufferPFX(bufRef,
            sizeArray, password, encAlg, certAlg);
        buf = bufRef[0];
        size = sizeArray[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
        byte[][] bufArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray, 0);
        bufArray[0] = buf;
        int[] newSize = new int[] {
            size }
        ;
        int result = saveToBufferPFX(bufArray, newSize, 
            password, encAlg, certAlg);
        buf = bufArray[0];
        size = newSize[0];
        if (result == 0)
        {
            // Exactly size bytes are written, so a result other than 0 writes nothing to the
            // stream.
            stream.write(buf, 0, size);
        }

        byte[][] bufArray1 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray1, 0);
        bufArray1[0] = buf;
        SBUtils.releaseArray(bufArray1);
        buf = bufArray1[0];
        return result;
    } 

    /**
     * Same two-pass flow as the TElStream overload; the bytes are converted with
     * byteArrayToJByteArray before the write, and IOException from the stream propagates.
     */
    public final int saveToStreamPFX(OutputStream stream, String password,
        int encAlg, int certAlg) throws java.io.IOException
    {
        byte[] buf = new byte[0];
        int size = 0;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        int[] sizeArray = new int[] {
            size }
        ;
        saveToBufferPFX(bufRef,
            sizeArray, password, encAlg, certAlg);
        buf = bufRef[0];
        size = sizeArray[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
        byte[][] bufArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray, 0);
        bufArray[0] = buf;
        int[] newSize = new int[] {
            size }
        ;
        int result = saveToBufferPFX(bufArray, newSize, 
            password, encAlg, certAlg);
        buf = bufArray[0];
        size = newSize[0];
        if (result == 0)
        {
            stream.write(SBUtils.byteArrayToJByteArray(buf), 0, size);
        }

        return result;
    } 

    /**
     * Convenience form using the default algorithm pair 29187 and 29189.
     */
    public final int saveToStreamPFX(TElStream stream, String password)
    {
        return saveToStreamPFX(stream, password, 29187, 29189);
    }

    public final int saveToStreamPFX(OutputStream stream, String password)
        throws java.io.IOException
    {
        return saveToStreamPFX(stream, password, 29187, 29189);
    }

    /**
     * Self-sizing wrapper around the sized overload: a false result is taken to mean too little
     * room, and the array is regrown to the reported size and the call repeated.
     */
    public final boolean saveKeyValueToBuffer(byte[][] buffer)
    {
        boolean result;
        int size;

        buffer[0] = null;
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[4096],
            false, true);
        byte[][] bufferRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef1, 0);
        bufferRef1[0] = buffer[0];
        int[] sizeArray = new int[] {
            0 }
        ;
        result = saveKeyValueToBuffer(bufferRef1, sizeArray);
        buffer[0] = bufferRef1[0];
        size = sizeArray[0];
        if (!result)
        {
            buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size],
                false, true);
            byte[][] bufferRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferRef2, 0);
            bufferRef2[0] = buffer[0];
            int[] newSizeArray = new int[] {
                size }
            ;
            result = saveKeyValueToBuffer(bufferRef2, newSizeArray);
            buffer[0] = bufferRef2[0];
            size = newSizeArray[0];
        }
        else if (result)
        {
            buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size],
                false, true);
        }

        return result;
    } 

    /**
     * Picks the private component that matches the public key algorithm and copies it into
     * buffer[0] from index 0 when it fits. size[0] is always set to the component's length except
     * when FKeyMaterial is null; then false is returned and size is untouched.
     */
    public final boolean saveKeyValueToBuffer(byte[][] buffer, int[] size)
    {
        boolean result;
        byte[] val;

        if (FKeyMaterial == null)
        {
            result = false;
            return result;
        }

        result = true;
        // Each cast assumes FKeyMaterial's class matches the algorithm code reported by
        // FtbsCertificate.
        switch (getPublicKeyAlgorithm())
        {
            case 0:
                // RSA
                val = ((TElRSAKeyMaterial)FKeyMaterial).getPrivateExponent();
                break;

            case 4:
                // DSA
                val = ((TElDSAKeyMaterial)FKeyMaterial).getX();
                break;

            case 6:
                // DH
                val = ((TElDHKeyMaterial)FKeyMaterial).getX();
                break;

            case 21:
                // ECC
                val = ((TElECKeyMaterial)FKeyMaterial).getD();
                break;

            // Both GOST values are passed through changeByteOrder, so their byte order is reversed
            // from what the key material returns.
            case 23:
                // GOST 94
                val = SBUtils.changeByteOrder(((TElGOST94KeyMaterial)FKeyMaterial).getX());
                break;

            case 24:
                // GOST 2001
                val = SBUtils.changeByteOrder(((TElGOST2001KeyMaterial)FKeyMaterial).getD());
                break;
            // An unknown algorithm gives an empty value, which always fits, so the result is true
            // with size 0.
            default:
                // unknown
                val = SBUtils.emptyArray();
                break;
        }

        // For example, a 128-byte RSA exponent with size[0] of 64 gives false and size 128; with
        // size 256 it copies 128 bytes and sets size to 128.
        if ((val!=null?val.length:0) <= size[0])
        {
            size[0] = val!=null?val.length:0;
            SBUtils.sbMove(val, 0, buffer[0], 0, size[0]);
        }
        else
        {
            result = false;
            size[0] = val!=null?val.length:0;
        }

        return result;
    } 

    /**
     * Each digest covers the whole of FPData.
     */
    public final TMessageDigest128 getHashMD5()
    {
        TMessageDigest128 result = new TMessageDigest128();
        result = SBMD.hashMD5(FPData, (FPData!=null?FPData.length:0));
        return result;
    }

    public final TMessageDigest160 getHashSHA1()
    {
        TMessageDigest160 result = new TMessageDigest160();
        result = SBSHA.hashSHA1(FPData, (FPData!=null?FPData.length:0));
        return result;
    }

    public final TMessageDigest256 getHashSHA256()
    {
        TMessageDigest256 result = new TMessageDigest256();
        result = SBSHA2.hashSHA256(FPData, 0, (FPData!=null?FPData.length:0));
        return result;
    }

    /**
     * Both date getters read one field of the validity record returned by FtbsCertificate.
     */
    public final java.util.Date getValidFrom()
    {
        java.util.Date result;
        TValidity val = new TValidity(); 
        val = FtbsCertificate.getValidity();
        result = val.NotBefore;
        return result;
    }

    public final java.util.Date getValidTo()
    {
        java.util.Date result;
        TValidity val = new TValidity();
        val = FtbsCertificate.getValidity();
        result = val.NotAfter;
        return result;
    }

    /**
     * Works on a deep copy of the current validity so NotAfter is kept, then writes the whole
     * record back through setValidity.
     */
    public final void setValidFrom(java.util.Date newValidFrom)
    {
        TValidity val1 = new TValidity();
        TValidity val2 = new TValidity();
        FtbsCertificate.getValidity().fpcDeepCopy(val1);
        val1.NotBefore = newValidFrom;
        val2 = val1;
        FtbsCertificate.setValidity(val2);
    }

    /**
     * Mirror of setValidFrom: only NotAfter changes, and NotBefore is carried over from the deep
     * copy.
     */
    public final void setValidTo(java.util.Date newValidTo)
    {
        TValidity val1 = new TValidity();
        TValidity val2 = new TValidity();
        FtbsCertificate.getValidity().fpcDeepCopy(val1);
        val1.NotAfter = newValidTo;
        val2 = val1;
        FtbsCertificate.setValidity(val2);
    }

    /**
     * The algorithm code comes from the subject public key info; saveKeyValueToBuffer switches on
     * it.
     */
    public final int getPublicKeyAlgorithm()
    {
        return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm();
    }

    public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
    {
        return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier();
    }

    public final int getPublicKeySize()
    {
        return FKeyMaterial == null ? 0 : FKeyMaterial.getBits();
    }

    /**
     * Returns true and copies the blob when its length is at most size[0]. size[0] always ends as
     * the blob length, so a false result tells the caller how much room to give.
     */
    public final boolean getPublicKeyBlob(byte[][] buffer, int[] size)
    {
        boolean result;

        if ((FPublicKeyBlob!=null?FPublicKeyBlob.length:0) <= size[0])
        {
            SBUtils.sbMove(FPublicKeyBlob, 0, buffer[0], 0, FPublicKeyBlob!=null?FPublicKeyBlob.length:0);
            result = true;
        }
        else
            result = false;
        size[0] = FPublicKeyBlob!=null?FPublicKeyBlob.length:0;
        return result;
    } 

    /**
     * Probes with size 0 to learn the length, allocates that much, copies, then returns a cloned
     * array of exactly size bytes. For example, a 270-byte blob gives a first call that returns
     * false with size 270, then a 270-byte copy.
     */
    public final void getPublicKeyBlob(byte[][] blob)
    {
        blob[0] = null;
        byte[] buf = new byte[0];
        int size = 0;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        int[] sizeArray = new int[] {
            size }
        ;
        getPublicKeyBlob(bufRef, sizeArray);
        buf = bufRef[0];
        size = sizeArray[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
        byte[][] bufArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray, 0);
        bufArray[0] = buf;
        int[] newSize = new int[] {
            size }
        ;
        getPublicKeyBlob(bufArray, newSize);
        buf = bufArray[0];
        size = newSize[0];
        blob[0] = SBUtils.cloneArray(buf,0,size);
        byte[][] bufArray1 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray1, 0);
        bufArray1[0] = buf;
        SBUtils.releaseArray(bufArray1);
        buf = bufArray1[0];
    }

    /**
     * The full encoded public key info is returned through cloneArray rather than as the stored
     * field itself.
     */
    public final byte[] getFullPublicKeyInfo()
    {
        byte[] result;
        result = SBUtils.cloneArray(FtbsCertificate.getSubjectPublicKeyInfo().FFullData);
        return result;
    }

    /**
     * Always throws; errcode is passed on, but the message text is the same for every code.
     */
    protected final void raiseInvalidCertificateException(int errcode)
    {
        throw new EElCertificateError(errcode, "No X.509 certificate data found");
    }

    /**
     * Return codes: 2 PEM, 4 PVK, 3 PFX, 6 PKCS8, 5 the NET loader, 1 when loadKeyFromBuffer does
     * not throw, 0 otherwise. Order matters, because the first probe that is accepted wins and
     * later loaders are never tried.
     */
    public static int detectKeyFileFormat(byte[] buffer, int offset, int size, String
        password)
    {
        int functionResult;
        TElX509Certificate cert = null;

        functionResult = 0;
        cert = new TElX509Certificate(null);
        try
        {

            try
            {
                functionResult = cert.loadKeyFromBufferPEM(buffer, offset, size, password);

                // Any result other than 0 or 7426 goes to raisePEMError. Anything thrown in this
                // block is passed to defaultExceptionHandler, and the probe falls through to the
                // next format unless the handler returns true.
                if ((functionResult != 0) && (functionResult != 7426))
                    SBPEM.raisePEMError(functionResult);

                // 7426 counts as a PEM match just like success, for example when the data is PEM
                // but the password does not fit.
                if ((functionResult == 7426) || (functionResult == 0))
                {
                    functionResult = 2;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadKeyFromBufferPVK(buffer, offset, size, password);

                if ((functionResult != 0) && (functionResult != 20482))
                    SBX509.raiseX509Error(functionResult);

                if ((functionResult == 20482) || (functionResult == 0))
                {
                    functionResult = 4;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadFromBufferPFX(buffer, offset, size, password);

                if ((functionResult != 0) && (functionResult != 7955))
                    SBPKCS12.raisePKCS12Error(functionResult);

                // For PFX, a 0 result alone is not enough: the file must also yield a private key,
                // unless the code is 7955.
                if ((functionResult == 7955) || (cert.getPrivateKeyExists()))
                {
                    functionResult = 3;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadKeyFromBufferPKCS8(buffer, offset, size, password);

                if ((functionResult != 0) && (functionResult != 8964))
                    SBPKCS8.raisePKCS8Error(functionResult);

                if ((functionResult == 8964) || (cert.getPrivateKeyExists()))
                {
                    functionResult = 6;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadKeyFromBufferNET(buffer, offset, size, password);

                if ((functionResult != 0) && (functionResult != 8964))
                    SBPKCS8.raisePKCS8Error(functionResult);

                if ((functionResult == 8964) || (cert.getPrivateKeyExists()))
                {
                    functionResult = 5;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            // Last resort: success is shown only by the absence of an exception, and an exception
            // resets the result to 0.
            try
            {
                cert.loadKeyFromBuffer(buffer, offset, size);
                functionResult = 1;
            }
            catch (Exception trashyException)
            {
                functionResult = 0;
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


        }
        finally
        {
            Object[] certObject = new Object[] {
                cert };
            SBUtils.freeAndNil(certObject);
            cert = (TElX509Certificate)certObject[0];

        }
        return functionResult;
    } 

    /**
     * Reads everything from the current position to the end, then restores the position so the
     * caller's stream is left where it was.
     */
    public static int detectKeyFileFormat(Class<? extends TElX509Certificate> c,  TElStream inStream, String password)
    {
        int result = 0;
        int pos = (int)inStream.getPosition();
        byte[] buf = new byte[0];
        // The remaining length is cast to int, so the whole remainder must fit in one array.
        int size = (int) (inStream.getLength() - inStream.getPosition());
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
        inStream.read(buf, 0, size);
        inStream.setPosition(pos);
        result = detectKeyFileFormat(buf, 0, size, password);
        byte[][] bufArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray, 0);
        bufArray[0] = buf;
        SBUtils.releaseArray(bufArray);
        buf = bufArray[0];

        return result;
    }

    /**
     * The file stream is freed in the inner finally. Exceptions from opening or probing are passed
     * to defaultExceptionHandler and are swallowed, leaving 0, when it returns false.
     */
    public static int detectKeyFileFormat(String fileName, String password) throws java.io.IOException
    {
        int result = 0;
        TElFileStream inStream = null;
        try
        {
            inStream = new TElFileStream(fileName, 66);
            try
            {
                result = detectKeyFileFormat(TElX509Certificate.class, inStream, password);
            }
            finally
            {
                Object[] inStreamObject = new Object[] {
                    inStream };
                SBUtils.freeAndNil(inStreamObject);
                inStream = (TElFileStream)inStreamObject[0];
            }
        }
        catch (Exception trashyException)
        {
            if (SBUtils.defaultExceptionHandler(trashyException))
                throw trashyException;
        }


        return result;
    }

    /**
     * The whole stream is buffered with streamToBuffer first. Unlike the TElStream overload, this
     * consumes the stream and does not restore a position.
     */
    public static int detectKeyFileFormat(InputStream stream, String password)
    {
        byte[] buf = SBUtils.streamToBuffer(stream, 0);
        return detectKeyFileFormat(buf, 0, (buf!=null?buf.length:0), password);
    }

    /**
     * Return codes: 1 plain loadFromBuffer, 2 PEM, 3 PFX, 4 SPC, 0 when none gives a certificate.
     * Each probe counts as a match when it leaves a non-zero certificate size.
     */
    public static int detectCertFileFormat(byte[] buffer, int offset, int size)
    {
        int functionResult;
        TElX509Certificate cert = null;
        functionResult = 0;
        cert = new TElX509Certificate(null);
        try
        {

            try
            {
                cert.loadFromBuffer(buffer, offset, size);

                if (cert.getCertificateSize() > 0)
                {
                    functionResult = 1;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                // PEM and PFX are probed with an empty password, so encrypted inputs are
                // recognised through the codes 7426 and 7955 rather than by decoding them.
                functionResult = cert.loadFromBufferPEM(buffer, offset, size, "");

                if ((functionResult != 0) && (functionResult != 7426))
                    SBPEM.raisePEMError(functionResult);

                if ((functionResult == 7426) || (cert.getCertificateSize() > 0))
                {
                    functionResult = 2;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadFromBufferPFX(buffer, offset, size, "");

                if ((functionResult != 0) && (functionResult != 7955))
                    SBPKCS12.raisePKCS12Error(functionResult);

                if ((functionResult == 7955) || (cert.getCertificateSize() > 0))
                {
                    functionResult = 3;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadFromBufferSPC(buffer, offset, size);

                // A non-zero SPC result is passed to raisePKCS7Error. If that throws, the catch
                // resets the result to 0 before consulting the handler.
                if (functionResult != 0)
                    SBPKCS7.raisePKCS7Error(functionResult);

                if (cert.getCertificateSize() > 0)
                {
                    functionResult = 4;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                functionResult = 0;
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


        }
        finally
        {
            Object[] certObject = new Object[] {
                cert };
            SBUtils.freeAndNil(certObject);
            cert = (TElX509Certificate)certObject[0];

        }
        return functionResult;
    } 

    /*
     * Adds format detection and format-specific loading and saving to the certificate class. Detectors
     * peek at raw bytes from a file, stream or buffer and return a small format code, and the Auto
     * loaders dispatch on that code to the matching buffer loader. Stream and file overloads all
     * reduce to buffer overloads: they read the data into a temporary array, which is released once
     * the buffer call returns. The MS key blob and PVK savers work in two passes: a first call reports
     * the needed size, the buffer is sized to it, and a second call fills it. Results are integer
     * status codes, and 0 marks success.
     */

    /**
     * Peeks at everything from the current position to the end of the stream without consuming it.
     * The remainder is copied into a buffer, the position is put back, and detection runs on the
     * buffer overload. For example, a stream of length 1000 positioned at 200 reads 800 bytes and
     * is left at 200 again.
     */
    public static int detectCertFileFormat(Class<? extends TElX509Certificate> cl, TElStream stream) {
        byte[] buf = new byte[0];
        int inputPos = 0;
        long filePos = 0L;
        int lng = 0;
        int Result = 0;
        // inputPos is kept to restore the stream afterwards, while filePos gives the number of
        // bytes left to read.
        inputPos = (int) stream.getPosition();
        filePos = stream.getPosition();
        lng = (int) (stream.getLength() - filePos);
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[lng], false, true);
        stream.read(buf, 0, lng);
        // restore the original stream position after peeking at the data
        stream.setPosition(inputPos);
        // Detection runs only after the stream is restored, so a caller can load from the same
        // position next.
        Result = detectCertFileFormat(buf, 0, lng);
        // The one-element array passes the buffer by reference so that releaseArray can clear it;
        // the slot is copied back into buf afterwards.
        byte[][] __dummy0__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy0__, 0);
        __dummy0__[0] = buf;
        SBUtils.releaseArray(__dummy0__);
        buf = __dummy0__[0];
        return Result;
    }

    /**
     * Detects the format from the start of the file. The stream is freed in finally, even if
     * detection throws.
     */
    public static int detectCertFileFormat(String fileName) throws IOException {
        int __result = 0;
        try {
            TElFileStream f = new TElFileStream(fileName, 66);
            try {
                __result = detectCertFileFormat(TElX509Certificate.class, f);
            } finally {
                Object[] __dummy0__ = new Object[1];
                __dummy0__[0] = f;
                SBUtils.freeAndNil(__dummy0__);
                f = (TElFileStream) __dummy0__[0];
            }
        } catch (java.lang.Exception __ex) {
            // Exceptions go to defaultExceptionHandler and are rethrown only when it returns true;
            // otherwise __result is still 0, and 0 is returned as the format code.
            if (SBUtils.defaultExceptionHandler(__ex))
                throw __ex;
        }
        return __result;
    }

    /**
     * Reads the stream into memory via streamToBuffer with a count of 0 and detects on the result;
     * a null buffer is treated as zero length.
     */
    public static int detectCertFileFormat(InputStream stream) {
        byte[] buf = SBUtils.streamToBuffer(stream, 0);
        return detectCertFileFormat(buf, 0, buf != null ? buf.length : 0);
    }

    /**
     * Loads the certificate from a buffer holding a PKCS #7 message, either raw,
     * base64-encoded or PEM-encoded.
     */
    final public int loadFromBufferSPC(byte[] inBuf) {
        // A null buffer is passed on as offset 0 and length 0.
        return loadFromBufferSPC(inBuf, 0, inBuf != null ? inBuf.length : 0);
    }

    /**
     * Loads the certificate from a buffer holding a PKCS #7 message, either raw,
     * base64-encoded or PEM-encoded.
     */
    final public int loadFromBufferSPC(byte[] inBuf, int InOffset, int aInLen) {
        int Result = 0;
        TElPKCS7Message msg = null;
        byte[] buf = new byte[0];
        byte[] pass = new byte[0];
        // inLen starts as the input length. The base64 and PEM branches replace it with the
        // decoded length, and it is then used to trim pass.
        int inLen = aInLen;
        // When the slice starts at 0 and covers the whole array, a clone is taken; otherwise
        // exactly aInLen bytes from InOffset are copied, so later steps work on buf from index 0.
        if ((InOffset == 0) && ((inBuf != null ?
                inBuf.length : 0) <= aInLen))
            buf = SBUtils.cloneArray(inBuf);
        else {
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[aInLen], false, true);
            SBUtils.sbMove(inBuf, InOffset, buf, 0, aInLen);
        }
        // we'll gradually convert this data depending on its type.
        if (SBPEM.isBase64UnicodeSequence(buf, 0, buf != null ? buf.length : 0)) {
            // pass is sized to the input length as an upper bound for the decoded output; the
            // decoder reports the real length through the int slot.
            pass = (byte[]) system.fpc_setlength_dynarr_generic(pass, new byte[aInLen], false, true);
            // if we have base64, just decode it
            byte[][] __dummy1__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy1__, 0);
            __dummy1__[0] = pass;
            int[] __dummy2__ = new int[1];
            __dummy2__[0] = inLen;
            SBEncoding.base64UnicodeDecode(buf, __dummy1__, __dummy2__);
            pass = __dummy1__[0];
            inLen = __dummy2__[0];
        } else if (SBPEM.isBase64Sequence(buf, 0, buf != null ? buf.length : 0)) {
            pass = (byte[]) system.fpc_setlength_dynarr_generic(pass, new byte[aInLen], false, true);
            // if we have base64, just decode it
            byte[][] __dummy3__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy3__, 0);
            __dummy3__[0] = pass;
            int[] __dummy4__ = new int[1];
            __dummy4__[0] = inLen;
            SBEncoding.base64Decode(buf, __dummy3__, __dummy4__);
            pass = __dummy3__[0];
            inLen = __dummy4__[0];
        } else if (SBPEM.isPEMSequence(buf)) {
            // PEM decoding gets an empty pass phrase and a string slot for the header. A nonzero
            // result from decode is returned at once, before any PKCS #7 parsing.
            pass = (byte[]) system.fpc_setlength_dynarr_generic(pass, new byte[aInLen], false, true);

            byte[][] __dummy5__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy5__, 0);
            __dummy5__[0] = pass;
            int[] __dummy6__ = new int[1];
            __dummy6__[0] = inLen;
            String[] __dummy7__ = new String[1];
            system.fpc_initialize_array_unicodestring(__dummy7__, 0);
            __dummy7__[0] = "";
            Result = SBPEM.decode(buf, __dummy5__, "", __dummy6__, __dummy7__);
            pass = __dummy5__[0];
            inLen = __dummy6__[0];
            if (Result != 0)
                return Result;
        } else
            pass = buf;
        // Trims pass to the decoded length. For example, a 1400-byte buffer holding 1400 base64
        // characters decodes to about 1050 bytes, and the unused tail is cut off so the parser
        // sees only message bytes.
        pass = (byte[]) system.fpc_setlength_dynarr_generic(pass, new byte[inLen], false, true);
        // at this point we have PKCS7 in pass
        msg = new TElPKCS7Message();
        try {
            // A 0 from loadFromBuffer is rewritten to 20488. A certificate is taken only when
            // Result is 20488 and the signed data holds at least one certificate; otherwise that
            // code is returned as it stands.
            Result = msg.loadFromBuffer(pass);
            if (Result == 0)
                Result = 20488;

            if ((Result == 20488) && ((msg.getSignedData().getCertificates() != null) && (msg.getSignedData().getCertificates().getCount() >= 1))) {
                // With exactly one certificate, it is cloned into this object and the result
                // becomes 0.
                if (msg.getSignedData().getCertificates().getCount() <= 1)
                {
                    msg.getSignedData().getCertificates().getCertificate(0).clone(this, false);
                    Result = 0;
                }
                else
                {
                    // take the first certificate that is not the issuer of any other one
                    TElCertificateLookup lookup = new TElCertificateLookup(null);
                    try
                    {
                        // For each candidate, its subject name is set as the issuer to search for.
                        // When findFirst returns -1, no certificate in the set names the candidate
                        // as its issuer, so the candidate is the one taken.
                        lookup.setCriteria(1);
                        lookup.setOptions((short) 3);

                        // Certificates are scanned in list order. In a chain where A issues B and
                        // B issues C, A and B are found as issuers and C is chosen. If every
                        // certificate issues another one, nothing is cloned and Result stays
                        // 20488.
                        for (int i = 0; i <= msg.getSignedData().getCertificates().getCount()  - 1; i++)
                        {
                            lookup.getIssuerRDN().assign(msg.getSignedData().getCertificates().getCertificate(i).getSubjectRDN());
                            if (msg.getSignedData().getCertificates().findFirst(lookup) ==  - 1)
                            {
                                msg.getSignedData().getCertificates().getCertificate(i).clone(this, false);
                                Result = 0;
                                break;
                            }
                        }
                    }
                    finally
                    {
                        // The lookup is freed whether or not the scan finishes.
                        Object[] __dummy8__ = new Object[1];
                        __dummy8__[0] = lookup;
                        SBUtils.freeAndNil(__dummy8__);
                        lookup = (TElCertificateLookup) __dummy8__[0];
                    }
                }
            }

        }
        finally
        {
            // The message, the decoded array and the input copy are released in finally, so this
            // happens on success, on an error code and on an exception.
            Object[] __dummy9__ = new Object[1];
            __dummy9__[0] = msg;
            SBUtils.freeAndNil(__dummy9__);
            msg = (TElPKCS7Message) __dummy9__[0];

            byte[][] __dummy11__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy11__, 0);
            __dummy11__[0] = pass;
            SBUtils.releaseArray(__dummy11__);
            pass = __dummy11__[0];

            byte[][] __dummy10__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy10__, 0);
            __dummy10__[0] = buf;
            SBUtils.releaseArray(__dummy10__);
            buf = __dummy10__[0];
        }
        return Result;
    }

    // Proprietary Microsoft key format functions
    // Loads a key from the memory buffer as a Microsoft-formatted public or private
    // key blob.
    final public int loadKeyFromBufferMS(byte[] keyBlob) {
        return loadKeyFromBufferMS(keyBlob, 0, keyBlob != null ? keyBlob.length : 0);
    }

    // Proprietary Microsoft key format functions
    // Loads a key from the memory buffer as a Microsoft-formatted public or private
    // key blob.
    final public int loadKeyFromBufferMS(byte[] keyBlob, int InOffset, int aInLen) {
        // Parses the blob twice. The first parseMSKeyBlob call, with an empty key array, yields
        // the length needed in dataLen. The key array is then sized to it, and the second call
        // fills it and gives the status. Only on status 0 is the trimmed key passed to
        // loadKeyFromBuffer.
        int __result = 0;
        byte[] key = new byte[0];
        byte[] tmp = new byte[0];
        int dataLen = 0;
        int blobType = 0;
        // Copies the requested slice so the parser always sees a blob that starts at index 0.
        tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[aInLen], false, true);
        SBUtils.sbMove(keyBlob, InOffset, tmp, 0, aInLen);
        // this call is needed to get the required key length
        byte[][] __dummy12__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy12__, 0);
        __dummy12__[0] = key;
        int[] __dummy13__ = new int[1];
        __dummy13__[0] = dataLen;
        int[] __dummy14__ = new int[1];
        __dummy14__[0] = blobType;
        SBMSKeyBlob.parseMSKeyBlob(tmp, __dummy12__, __dummy13__, __dummy14__);
        key = __dummy12__[0];
        dataLen = __dummy13__[0];
        blobType = __dummy14__[0];
        // key is grown to the size the first pass reported, for example 596 bytes, before the
        // second pass writes into it.
        key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[dataLen], false, true);
        byte[][] __dummy16__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy16__, 0);
        __dummy16__[0] = key;
        int[] __dummy17__ = new int[1];
        __dummy17__[0] = dataLen;
        int[] __dummy18__ = new int[1];
        __result = SBMSKeyBlob.parseMSKeyBlob(tmp, __dummy16__, __dummy17__, __dummy18__);
        key = __dummy16__[0];
        dataLen = __dummy17__[0];
        blobType = __dummy18__[0];
        // The second pass may report fewer bytes than were reserved, so the key is cut to the
        // actual length before loading.
        key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[dataLen], false, true);
        if (__result == 0)
            loadKeyFromBuffer(key);

        // The key buffer is released after the load attempt, whatever the status.
        byte[][] __dummy21__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy21__, 0);
        __dummy21__[0] = key;
        SBUtils.releaseArray(__dummy21__);
        key = __dummy21__[0];

        return __result;
    }

    // Proprietary Microsoft key format functions
    // Loads a key from the stream as a Microsoft-formatted public or private
    // key blob.
    final public int loadKeyFromStreamMS(TElStream stream, int count) {
        byte[] buf = new byte[0];
        // A count of 0 sizes the buffer to the bytes left after the current position; any other
        // count reads exactly that many bytes from the current position.
        int lng = count;
        if (lng == 0)
            lng = (int) (stream.getLength() - stream.getPosition());

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[lng], false, true);
        stream.read(buf, 0, lng);
        int result = loadKeyFromBufferMS(buf);
        byte[][] __dummy22__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy22__, 0);
        __dummy22__[0] = buf;
        SBUtils.releaseArray(__dummy22__);
        buf = __dummy22__[0];

        return result;
    }

    // Proprietary Microsoft key format functions
    // Loads a key from the stream as a Microsoft-formatted public or private
    // key blob.
    final public int loadKeyFromStreamMS(InputStream stream, int count) {
        // The count is passed straight to streamToBuffer, and the whole resulting buffer goes to
        // the blob loader.
        byte[] buf = SBUtils.streamToBuffer(stream, count);
        return loadKeyFromBufferMS(buf);
    }

    // auto-detection functions
    // loads the certificate from a byte buffer. Can be used for any certificate
    // storage type
    final public int loadFromBufferAuto(byte[] certContent, int Offset, int count, String password) {
        // Code 1 goes to loadFromBuffer, 2 to the PEM loader, 3 to PFX and 4 to the PKCS #7
        // loader. The password reaches only the PEM and PFX loaders. Any other code leaves the
        // initial 20489 as the result.
        int result = 20489;
        // format codes as returned by detectCertFileFormat
        int f = detectCertFileFormat(certContent, Offset, count);
        switch (f) {
            case 1:
                // loadFromBuffer returns no status, so success is recorded only if it returns
                // normally. A handled exception leaves the result at 20489.
                try
                {
                    loadFromBuffer(certContent, Offset, count);
                    result = 0;
                }
                catch (java.lang.Exception __ex)
                {
                    // The handler decides whether the exception escapes; when it returns false,
                    // the failure shows only as the 20489 result.
                    if (SBUtils.defaultExceptionHandler(__ex))
                        throw __ex;
                }

                break;
            case 2:
                result = loadFromBufferPEM(certContent, Offset, count, password);

                break;
            case 3:
                result = loadFromBufferPFX(certContent, Offset, count, password);

                break;
            case 4:
                result = loadFromBufferSPC(certContent, Offset, count);

        }
        return result;
    }

    // auto-detection functions
    // loads the key from a byte buffer. Can be used for any key
    // storage type
    final public int loadKeyFromBufferAuto(byte[] certContent, int Offset, int count, String password) {
        // Codes 1 to 6 map to the raw, PEM, PFX, PVK, NET and PKCS #8 loaders, and any other code
        // leaves 20489. Unlike certificate detection, key detection is given the password. Code 3
        // goes through the certificate loader loadFromBufferPFX.
        int result = 20489;
        // format codes as returned by detectKeyFileFormat
        int f = detectKeyFileFormat(certContent, Offset, count, password);
        switch (f) {
            case 1:
                try
                {
                    // As in loadFromBufferAuto, a thrown error that the handler does not rethrow
                    // leaves 20489.
                    loadKeyFromBuffer(certContent, Offset, count);
                    result = 0;
                }
                catch (java.lang.Exception __ex)
                {
                    if (SBUtils.defaultExceptionHandler(__ex))
                        throw __ex;
                }

                break;
            case 2:
                result = loadKeyFromBufferPEM(certContent, Offset, count, password);

                break;
            case 3:
                result = loadFromBufferPFX(certContent, Offset, count, password);

                break;
            case 4:
                result = loadKeyFromBufferPVK(certContent, Offset, count, password);

                break;
            case 5:
                result = loadKeyFromBufferNET(certContent, Offset, count, password);

                break;
            case 6:
                result = loadKeyFromBufferPKCS8(certContent, Offset, count, password);
                break;
        }
        return result;
    }

    // auto-detection functions
    // loads the certificate from a stream. Can be used for stream containing any certificate
    // storage type
    final public int loadFromStreamAuto(TElStream stream, String password, int count) {
        byte[] buf = new byte[0];
        int lng = 0;
        int result = 0;
        // count caps the read at the bytes left after the current position, and 0 means read all
        // of them. For example, length 5000, position 1000 and count 8000 read min(8000, 4000) =
        // 4000 bytes.
        if (count != 0)
        {
            lng = (int) SBUtils.min(count, stream.getLength()  - stream.getPosition());
        }
        else
            lng = (int) (stream.getLength()  - stream.getPosition());

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[lng], false, true);
        // The stream is left after the bytes read; unlike detectCertFileFormat, this method does
        // not rewind it.
        stream.read(buf, 0, buf != null ? buf.length : 0);
        result = loadFromBufferAuto(buf, 0, buf != null ? buf.length : 0, password);
        byte[][] __dummy23__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy23__, 0);
        __dummy23__[0] = buf;
        SBUtils.releaseArray(__dummy23__);
        buf = __dummy23__[0];

        return result;
    }

    // auto-detection functions
    // loads the certificate from a stream. Can be used for stream containing any certificate
    // storage type
    final public int loadFromStreamAuto(InputStream stream, String password, int count) {
        // A null buffer from streamToBuffer is passed on as length 0.
        byte[] buf = SBUtils.streamToBuffer(stream, count);
        return loadFromBufferAuto(buf, 0, buf != null ? buf.length : 0, password);
    }

    // loads the key from a stream. Can be used for stream containing any key
    // storage type
    final public int loadKeyFromStreamAuto(TElStream stream, String password, int count) {
        byte[] buf = new byte[0];
        int result = 0;
        int lng = 0;
        // Uses the same read window as loadFromStreamAuto, but the bytes go to the key dispatcher.
        if (count != 0)
        {
            lng = (int) SBUtils.min(count, stream.getLength()  - stream.getPosition());
        }
        else
            lng = (int) (stream.getLength()  - stream.getPosition());

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[lng], false, true);
        stream.read(buf, 0, buf != null ? buf.length : 0);
        result = loadKeyFromBufferAuto(buf, 0, buf != null ? buf.length : 0, password);
        byte[][] __dummy24__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy24__, 0);
        __dummy24__[0] = buf;
        SBUtils.releaseArray(__dummy24__);
        buf = __dummy24__[0];

        return result;
    }

    // loads the key from a stream. Can be used for stream containing any key
    // storage type
    final public int loadKeyFromStreamAuto(InputStream stream, String password, int count) {
        // A null buffer from streamToBuffer is passed on as length 0.
        byte[] buf = SBUtils.streamToBuffer(stream, count);
        return loadKeyFromBufferAuto(buf, 0, buf != null ? buf.length : 0, password);
    }

    // loads the certificate from a file. Can be used for file containing any certificate
    // storage type
    final public int loadFromFileAuto(String path, String password) throws IOException {
        // Loads from the start of the file with no count limit. The stream is freed in finally
        // after the return value is computed, and also when loading throws.
        TElFileStream stream = new TElFileStream(path, 66);
        try
        {
            return loadFromStreamAuto(stream, password, 0);
        }
        finally
        {
            Object[] __dummy25__ = new Object[1];
            __dummy25__[0] = stream;
            SBUtils.freeAndNil(__dummy25__);
            stream = (TElFileStream) __dummy25__[0];
        }
    }

    // loads the key from a file. Can be used for file containing any key
    // storage type
    final public int loadKeyFromFileAuto(String path, String password) throws IOException {
        // Same as loadFromFileAuto, but through the key dispatcher.
        TElFileStream stream = new TElFileStream(path, 66);
        try
        {
            return loadKeyFromStreamAuto(stream, password, 0);
        }
        finally
        {
            Object[] __dummy26__ = new Object[1];
            __dummy26__[0] = stream;
            SBUtils.freeAndNil(__dummy26__);
            stream = (TElFileStream) __dummy26__[0];
        }
    }

    final public int saveKeyToBufferMS(byte[][] keyBlob) {
        int __result;
        // keyBlob[0] is cleared before the call and then receives whatever the two-argument
        // overload writes; only the status is returned.
        keyBlob[0] = null;
        int[] len = new int[1];
        // A capacity of -1 is below any reported length, so a failed write returns 8452 rather
        // than 8450.
        len[0] =  - 1;
        __result = saveKeyToBufferMS(keyBlob, len);
        return __result;
    }

    /**
     * saveKeyToBuffer gives the key bytes, and writeMSKeyBlob wraps them with blob type 1 when
     * getPublicKeyAlgorithm() is 0 and type 2 when it is 4. Any other algorithm returns 8454, and
     * a failing saveKeyToBuffer returns 8453.
     */
    final public int saveKeyToBufferMS(byte[][] keyBlob, int[] aLen) {
        byte[] blob = new byte[0];
        // len keeps the caller's capacity, so it can be compared with the length writeMSKeyBlob
        // reports after a failed write.
        int len = aLen[0];
        try
        {
            byte[][] __dummy27__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy27__, 0);
            __dummy27__[0] = blob;
            if (saveKeyToBuffer(__dummy27__) == false) {
                blob = __dummy27__[0];
                return 8453;
            }
            blob = __dummy27__[0];
            if (getPublicKeyAlgorithm() == 0) {
                byte[][] __dummy28__ = new byte[1][];
                system.fpc_initialize_array_dynarr(__dummy28__, 0);
                __dummy28__[0] = keyBlob[0];
                int[] __dummy29__ = new int[1];
                __dummy29__[0] = aLen[0];
                if (!SBMSKeyBlob.writeMSKeyBlob(blob, __dummy28__, __dummy29__, (byte) 1)) {
                    keyBlob[0] = __dummy28__[0];
                    aLen[0] = __dummy29__[0];
                    // A failed write that reports a length no larger than the caller's capacity
                    // returns 8450, and a larger one returns 8452. For example, with capacity 0
                    // and 596 bytes needed, the result is 8452 with aLen[0] set to 596, which
                    // callers read as the size to allocate.
                    if (aLen[0] <= len) return 8450;
                    else return 8452;
                } else {
                    keyBlob[0] = __dummy28__[0];
                    aLen[0] = __dummy29__[0];
                }
            } else if (getPublicKeyAlgorithm() == 4) {
                byte[][] __dummy30__ = new byte[1][];
                system.fpc_initialize_array_dynarr(__dummy30__, 0);
                __dummy30__[0] = keyBlob[0];
                int[] __dummy31__ = new int[1];
                __dummy31__[0] = aLen[0];
                if (!SBMSKeyBlob.writeMSKeyBlob(blob, __dummy30__, __dummy31__, (byte) 2)) {
                    keyBlob[0] = __dummy30__[0];
                    aLen[0] = __dummy31__[0];
                    // Same capacity comparison as the type 1 branch.
                    if (aLen[0] <= len) return 8450;
                    else return 8452;
                } else {
                    keyBlob[0] = __dummy30__[0];
                    aLen[0] = __dummy31__[0];
                }
            } else return 8454;
            return 0;
        }
        finally
        {
            // blob holds the raw key bytes and is released on every return path, including the
            // early error codes.
            byte[][] __dummy32__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy32__, 0);
            __dummy32__[0] = blob;
            SBUtils.releaseArray(__dummy32__);
            blob = __dummy32__[0];

        }
    }

    /**
     * The buffer is sized from the length reported by the first call, and the second call writes
     * the blob. Bytes reach the stream only if that second call returns 0, and its status is
     * returned either way.
     */
    final public int saveKeyToStreamMS(TElStream stream) {
        byte[] buf = new byte[0];
        int len = 0;
        int aLen = 0;
        // the first call only reports the required buffer size
        byte[][] __dummy33__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy33__, 0);
        __dummy33__[0] = buf;
        int[] __dummy34__ = new int[1];
        __dummy34__[0] = aLen;
        saveKeyToBufferMS(__dummy33__, __dummy34__);
        buf = __dummy33__[0];
        aLen = __dummy34__[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[aLen], false, true);
        byte[][] __dummy35__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy35__, 0);
        __dummy35__[0] = buf;
        // len starts at the allocated size, so the second call sees enough capacity; afterwards it
        // holds the length actually written, which bounds the stream write.
        len = aLen;
        int[] __lenRef__ = new int[1];
        __lenRef__[0] = len;
        int __result = saveKeyToBufferMS(__dummy35__, __lenRef__);
        buf = __dummy35__[0];
        len = __lenRef__[0];

        if (__result == 0)
            stream.write(buf, 0, len);

        // The buffer is released after the write attempt, whatever the status.
        byte[][] __dummy36__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy36__, 0);
        __dummy36__[0] = buf;
        SBUtils.releaseArray(__dummy36__);
        buf = __dummy36__[0];

        return __result;
    }

    /**
     * Same two passes as the TElStream overload. The buffer goes through byteArrayToJByteArray
     * before the write, and an IOException from the stream propagates to the caller.
     */
    final public int saveKeyToStreamMS(OutputStream stream) throws IOException {
        byte[] buf = new byte[0];
        int len = 0;
        int aLen = 0;
        // the first call only reports the required buffer size
        byte[][] __dummy37__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy37__, 0);
        __dummy37__[0] = buf;
        int[] __dummy38__ = new int[1];
        __dummy38__[0] = aLen;
        saveKeyToBufferMS(__dummy37__, __dummy38__);
        buf = __dummy37__[0];
        aLen = __dummy38__[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[aLen], false, true);
        byte[][] __dummy39__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy39__, 0);
        __dummy39__[0] = buf;
        len = aLen;
        int[] __lenRef__ = new int[1];
        __lenRef__[0] = len;
        int __result = saveKeyToBufferMS(__dummy39__, __lenRef__);
        buf = __dummy39__[0];
        len = __lenRef__[0];

        if (__result == 0)
            stream.write(SBUtils.byteArrayToJByteArray(buf), 0, len);
        return __result;
    }

    /**
     * Same sizing protocol using saveKeyToBufferPVK. Both calls get the same password and encrypt
     * flag, so the size from the first pass fits the output the second pass writes.
     */
    final public int saveKeyToStreamPVK(TElStream stream, String password, boolean encrypt) {
        byte[] buf = new byte[0];
        int len = 0;
        int aLen = 0;
        // the first call only reports the required buffer size
        byte[][] __dummy40__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy40__, 0);
        __dummy40__[0] = buf;
        int[] __dummy41__ = new int[1];
        __dummy41__[0] = aLen;
        saveKeyToBufferPVK(__dummy40__, __dummy41__, password, encrypt);
        buf = __dummy40__[0];
        aLen = __dummy41__[0];

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[aLen], false, true);
        byte[][] __dummy42__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy42__, 0);
        __dummy42__[0] = buf;
        // len carries the allocated capacity into the second call and comes back as the number of
        // bytes to write.
        len = aLen;
        int[] __lenRef__ = new int[1];
        __lenRef__[0] = len;
        int __result = saveKeyToBufferPVK(__dummy42__, __lenRef__, password, encrypt);
        buf = __dummy42__[0];
        len = __lenRef__[0];

        if (__result == 0) {
            stream.write(buf, 0, len);
        }

        byte[][] __dummy43__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy43__, 0);
        __dummy43__[0] = buf;
        SBUtils.releaseArray(__dummy43__);
        buf = __dummy43__[0];

        return __result;
    }

    /**
     * Mirrors the TElStream PVK overload, converting the buffer before writing it to the
     * OutputStream.
     */
    final public int saveKeyToStreamPVK(OutputStream stream, String password, boolean encrypt) throws IOException {
        byte[] buf = new byte[0];
        int len = 0;
        int aLen = 0;
        // the first call only reports the required buffer size
        byte[][] __dummy44__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy44__, 0);
        __dummy44__[0] = buf;
        int[] __dummy45__ = new int[1];
        __dummy45__[0] = aLen;
        saveKeyToBufferPVK(__dummy44__, __dummy45__, password, encrypt);
        buf = __dummy44__[0];
        aLen = __dummy45__[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[aLen], false, true);
        byte[][] __dummy46__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy46__, 0);
        __dummy46__[0] = buf;
        len = aLen;
        int[] __lenRef__ = new int[1];
        __lenRef__[0] = len;
        int __result = saveKeyToBufferPVK(__dummy46__, __lenRef__, password, encrypt);
        buf = __dummy46__[0];
        len = __lenRef__[0];

        if (__result == 0)
            stream.write(SBUtils.byteArrayToJByteArray(buf), 0, len);
        return __result;
    }

  public final int saveKeyToBufferPVK(byte[][] buffer, String password, boolean strong) {
    buffer[0] = null;
    byte[][] outBuffer = new byte[1][];
    system.fpc_initialize_array_dynarr(outBuffer, 0);
    outBuffer[0] = buffer[0];
    int[] bufferSize = new int[]{0, };
    // The first call only reports the required buffer size
    saveKeyToBufferPVK(outBuffer, bufferSize, password, strong);
    buffer[0] = outBuffer[0];
    buffer[0] =  (byte[])  system.fpc_setlength_dynarr_generic(buffer[0], new byte[bufferSize[0]], false, true);
    outBuffer = new byte[1][];
    system.fpc_initialize_array_dynarr(outBuffer, 0);
    outBuffer[0] = buffer[0];
    int res = saveKeyToBufferPVK(outBuffer, bufferSize, password, strong);
    buffer[0] = outBuffer[0];
    buffer[0] =  (byte[])  system.fpc_setlength_dynarr_generic(buffer[0], new byte[bufferSize[0]], false, true);
    return res;
  }

  public static final byte[] $saveKeyToBufferPVK$999$generateSalt($SBX509$$_fpc_nestedvars$268 nestedVars) {
    byte[] result = new byte[0];
    result =  (byte[])  system.fpc_setlength_dynarr_generic(result, new byte[ 16], false, true);
    SBRandom.sbRndGenerate(result, result != null ? result.length : 0);
    return result;
  }

  public static final void $saveKeyToBufferPVK$999$encryptBlob($SBX509$$_fpc_nestedvars$268 nestedVars, byte[] key, byte[][] blob) {
    TRC4Context RC4Context = new TRC4Context();
    byte[] tmpKey = new byte[0];
    SBRC4.initialize(RC4Context, key);
    byte[][] srcbufferC4_1 = new byte[1][];
    system.fpc_initialize_array_dynarr(srcbufferC4_1, 0);
    srcbufferC4_1[0] = tmpKey;
    SBRC4.encrypt(RC4Context, blob[0], srcbufferC4_1, blob[0] != null ? blob[0].length : 0);
    tmpKey = srcbufferC4_1[0];
    // The encrypted data replaces the blob contents in place
    SBUtils.sbMove(tmpKey, 0, blob[0], 0, blob[0] != null ? blob[0].length: 0);
  }

  public final int saveKeyToBufferPVK(byte[][] buffer, int[] bufferSize, String password, boolean strong) {
    TPVKHeader pvkHeader = new TPVKHeader();
    $SBX509$$_fpc_nestedvars$268 nestedVars = new $SBX509$$_fpc_nestedvars$268();
    int result = 0;
    byte[] keyBlob = new byte[0];
    byte[] msKeyBlob = new byte[0];
    byte[] salt = new byte[0];
    byte[] enc = new byte[0];
    byte[][] outBlob = new byte[1][];
    system.fpc_initialize_array_dynarr(outBlob, 0);
    outBlob[0] = keyBlob;
    int[] outBlobSize = new int[]{0, };
    saveKeyToBuffer(outBlob, outBlobSize);
    keyBlob = outBlob[0];
    if ((outBlobSize[0] == 0) || !(getPrivateKeyExists())) {
      return 20483;
    }
    keyBlob =  (byte[])  system.fpc_setlength_dynarr_generic(keyBlob, new byte[outBlobSize[0]], false, true);
    outBlob = new byte[1][];
    system.fpc_initialize_array_dynarr(outBlob, 0);
    outBlob[0] = keyBlob;
    if (!saveKeyToBuffer(outBlob, outBlobSize)) {
      return 20483;
    }
    keyBlob = outBlob[0];
    keyBlob =  (byte[])  system.fpc_setlength_dynarr_generic(keyBlob, new byte[outBlobSize[0]], false, true);
    int msKeyCrypto;
    if (getPublicKeyAlgorithm() == 0) {
      msKeyCrypto = 1;
    }
    else if (getPublicKeyAlgorithm() == 4) {
      msKeyCrypto = 2;
    }
    else {
      // unsupported key algorithm
      return 20484;
    }
    byte[][] outMSBlob = new byte[1][];
    system.fpc_initialize_array_dynarr(outMSBlob, 0);
    outMSBlob[0] = msKeyBlob;
    int[] outMSBlobSize = new int[]{0, };
    SBMSKeyBlob.writeMSKeyBlob(keyBlob, outMSBlob, outMSBlobSize, (byte)msKeyCrypto);
    msKeyBlob = outMSBlob[0];
    msKeyBlob =  (byte[])  system.fpc_setlength_dynarr_generic(msKeyBlob, new byte[outMSBlobSize[0]], false, true);
    outMSBlob = new byte[1][];
    system.fpc_initialize_array_dynarr(outMSBlob, 0);
    outMSBlob[0] = msKeyBlob;
    if (!SBMSKeyBlob.writeMSKeyBlob(keyBlob, outMSBlob, outMSBlobSize, (byte)msKeyCrypto)) {
      return 20485;
    }
    msKeyBlob = outMSBlob[0];
    int msKeyBlobSize = outMSBlobSize[0];
    if (msKeyBlobSize < 8) {
      return 20492;
    }
    // The PVK header takes 24 bytes, an encrypted key is preceded by a 16-byte salt
    if (((password == null) ? 0 : password.length()) <= 0) {
      if (24 + msKeyBlobSize > bufferSize[0]) {
        bufferSize[0] = 24 + msKeyBlobSize;
        return 20487;
      }
      pvkHeader.encrypted = 0;
      pvkHeader.saltlen = 0;
    }
    else {
      if (24 + 16 + msKeyBlobSize > bufferSize[0]) {
        bufferSize[0] = 24 + 16 + msKeyBlobSize;
        return 20487;
      }
      salt = $saveKeyToBufferPVK$999$generateSalt(nestedVars);
      byte[] seed = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), salt, strong != true);
      // The first 8 bytes of the key blob stay unencrypted
      enc =  (byte[])  system.fpc_setlength_dynarr_generic(enc, new byte[msKeyBlobSize - 8], false, true);
      SBUtils.sbMove(msKeyBlob, 8, enc, 0, enc != null ? enc.length : 0);
      byte[][] enc1 = new byte[1][];
      system.fpc_initialize_array_dynarr(enc1, 0);
      enc1[0] = enc;
      $saveKeyToBufferPVK$999$encryptBlob(nestedVars, seed, enc1);
      enc = enc1[0];
      SBUtils.sbMove(enc, 0, msKeyBlob, 8, msKeyBlobSize - 8);
      pvkHeader.encrypted = 1;
      pvkHeader.saltlen = 16;
    }
    pvkHeader.magic = (int)0xB0B5F11E;
    pvkHeader.reserved = 0;
    if (msKeyCrypto != 1) {
      pvkHeader.keytype = 2;
    }
    else {
      pvkHeader.keytype = 1;
    }
    pvkHeader.keylen = msKeyBlobSize;
    SBUtils.sbMove(SBX509.pvkHeaderToByteArray(pvkHeader), 0, buffer[0], 0, 24);
    SBUtils.sbMove(salt, 0, buffer[0], 24, pvkHeader.saltlen);
    SBUtils.sbMove(msKeyBlob, 0, buffer[0], 24 + pvkHeader.saltlen, msKeyBlobSize);
    bufferSize[0] = 24 + pvkHeader.saltlen + msKeyBlobSize;
    return result;
  }

  public final int saveToFile(String path, String password, int fileFormat) throws IOException {
    try {
      int result = 0;
      TElFileStream stream = new TElFileStream(path, 65);
      try {
        result = -1;
        switch (fileFormat) {
          case 2: // PEM
            try {
              saveToStreamPEM(stream, password);
              result = 0;
            } catch (Exception  e) {
              if (SBUtils.defaultExceptionHandler(e))
                throw e;
            }
            break;
          case 3: // PFX
            result = saveToStreamPFX(stream, password);
            break;
          case 4: // SPC
            result = saveToStreamSPC(stream);
            break;
          case 1: // DER
            try {
              saveToStream(stream);
              result = 0;
            } catch (Exception  e) {
              if (SBUtils.defaultExceptionHandler(e))
                throw e;
            }
            break;
        }
      } finally {
        { Object[] tempObj = new Object[] { stream }; SBUtils.freeAndNil(tempObj); stream = (TElFileStream) tempObj[0]; }
      }
      return result;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  public final int saveKeyToFile(String path, String password, int fileFormat) throws IOException {
    try {
      int result = 0;
      TElFileStream stream = new TElFileStream(path, 65);
      try {
        result = -1;
        switch (fileFormat) {
          case 2: // PEM
            try {
              saveKeyToStreamPEM(stream, password);
              result = 0;
            } catch (Exception  e) {
              if (SBUtils.defaultExceptionHandler(e))
                throw e;
            }
            break;
          case 3: // PFX
            result = saveToStreamPFX(stream, password);
            break;
          case 1: // DER
            try {
              saveKeyToStream(stream);
              result = 0;
            } catch (Exception  e) {
              if (SBUtils.defaultExceptionHandler(e))
                throw e;
            }
            break;
          case 4: // PVK
            result = saveKeyToStreamPVK(stream, password, true);
            break;
          case 5: // .NET key format
            result = saveKeyToStreamNET(stream, password);
            break;
        }
      } finally {
        { Object[] tempObj = new Object[] { stream }; SBUtils.freeAndNil(tempObj); stream = (TElFileStream) tempObj[0]; }
      }
      return result;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  public static final byte[] $loadKeyFromBufferPKCS15$841$prfhmacsha1($SBX509$$_fpc_nestedvars$232 nestedVars, String password, byte[] inBlob) {
    TElHMACKeyMaterial material = new TElHMACKeyMaterial(null);
    material.setKey(SBUtils.bytesOfString(password));
    TElHashFunction hash = new TElHashFunction(29441, material);
    hash.update(inBlob, 0, inBlob != null ? inBlob.length : 0);
    byte[] tmpResult = hash.finish();
    Object[] tempObj = new Object[] { hash }; SBUtils.freeAndNil(tempObj); hash = (TElHashFunction) tempObj[0];
    Object[] tempObj1 = new Object[] { material }; SBUtils.freeAndNil(tempObj1); material = (TElHMACKeyMaterial) tempObj1[0];
    return tmpResult;
  }

  public static final void $loadKeyFromBufferPKCS15$841$deriveKeyKDF2($SBX509$$_fpc_nestedvars$232 nestedVars, String password, byte[] salt, int iterationCount, int keyBits, byte[][] keyBytes) {
    byte[] saltedPwd = new byte[0];
    byte[] tmpBlock = new byte[0];
    // One 20-byte HMAC-SHA1 block per started 20 bytes of key
    int blockCount = ((keyBits - 1) / 20) + 1;
    keyBytes[0] =  (byte[])  system.fpc_setlength_dynarr_generic(keyBytes[0], new byte[blockCount * 20], false, true);
    int i = 0;
    if (blockCount > 0) {
      do {
        i += 1;
        tmpBlock =  (byte[])  system.fpc_setlength_dynarr_generic(tmpBlock, new byte[20], false, true);
        SBUtils.fillChar(tmpBlock, 20, (byte)0, 0);
        int saltLength = salt != null ? salt.length : 0;
        saltedPwd =  (byte[])  system.fpc_setlength_dynarr_generic(saltedPwd, new byte[saltLength + 4], false, true);
        SBUtils.sbMove(salt, 0, saltedPwd, 0, saltLength);
        byte[][] saltedPwd1 = new byte[1][];
        system.fpc_initialize_array_dynarr(saltedPwd1, 0);
        saltedPwd1[0] = saltedPwd;
        SBUtils.getBytes32(i, saltedPwd1, saltLength);
        saltedPwd = saltedPwd1[0];
        int lastIteration = iterationCount - 1;
        int j = -1;
        if (lastIteration >= 0) {
          do {
            j += 1;
            saltedPwd = $loadKeyFromBufferPKCS15$841$prfhmacsha1(nestedVars, password, saltedPwd);
            int lastByte = (saltedPwd != null ? saltedPwd.length : 0) - 1;
            int k = -1;
            if (lastByte >= 0) {
              do {
                k += 1;
                tmpBlock[k] = (byte)((tmpBlock[k] & 0xFF) ^ (saltedPwd[k] & 0xFF));
              }
              while (!(lastByte == k));
            }
          }
          while (!(lastIteration == j));
        }
        SBUtils.sbMove(tmpBlock, 0, keyBytes[0], 20 * (i - 1), 20);
      }
      while (!(blockCount == i));
    }
    keyBytes[0] =  (byte[])  system.fpc_setlength_dynarr_generic(keyBytes[0], new byte[keyBits], false, true);
  }

  public static final int $loadKeyFromBufferPKCS15$841$des3EDEDecrypt($SBX509$$_fpc_nestedvars$232 nestedVars, byte[] passwdKey, byte[] iv, byte[] inBuf, int inStart, int inBytes, byte[][] outBuf, int buflen, boolean isPadded) {
    int result = 0;
    TElSymmetricKeyMaterial pkcs5Keys = new TElSymmetricKeyMaterial(null);
    TEl3DESSymmetricCrypto crypto = new TEl3DESSymmetricCrypto(TByteArrayConst.assign(SBConstants.SB_OID_DES_EDE3_CBC), TSBSymmetricCryptoMode.cmDefault, null);
    try {
      pkcs5Keys.setKey(passwdKey);
      pkcs5Keys.setIV(iv);
      crypto.setKeyMaterial(pkcs5Keys);
      if (!(isPadded)) 
        crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
      else 
        crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
      byte[][] outBuf1 = new byte[1][];
      system.fpc_initialize_array_dynarr(outBuf1, 0);
      outBuf1[0] = outBuf[0];
      result = crypto.decrypt(inBuf, inStart, inBytes, outBuf1, buflen, inBytes);
      outBuf[0] = outBuf1[0];
    } finally {
      { Object[] tempObj = new Object[] { crypto }; SBUtils.freeAndNil(tempObj); crypto = (TEl3DESSymmetricCrypto) tempObj[0]; }
      { Object[] tempObj1 = new Object[] { pkcs5Keys }; SBUtils.freeAndNil(tempObj1); pkcs5Keys = (TElSymmetricKeyMaterial) tempObj1[0]; }
    }
    return result;
  }

    /*
     * Recovers an RSA private key for a certificate whose public RSA key is already loaded, from
     * password-protected PKCS#15 data, and offers stream and PVK entry points that feed the buffer
     * loaders. The PKCS#15 loader walks a fixed ASN.1 path, collecting the PBKDF2 salt and iteration
     * count, the key-encryption IV, the wrapped content key, the content IV and the encrypted key
     * body. It derives a 24-byte 3DES key from the password, unwraps the content key in two CBC
     * passes, and decrypts the body. From the body it takes the two primes and combines them with the
     * stored public modulus and exponent. It then re-encodes them and hands the result to
     * loadKeyFromBuffer.
     *
     * The PKCS#15 loader reads FKeyMaterial before and after loading, so the public part must be set
     * before it is called.
     */

    /**
     * Loads the RSA private key that belongs to the certificate's public key from
     * password-protected PKCS#15 data (PBKDF2, PWRI-KEK and 3DES-CBC).
     *
     * @param keyData  PKCS#15 encoded data
     * @param password password protecting the key
     */
    public final void loadKeyFromBufferPKCS15(byte[] keyData, String password) {
        // Any throwable raised inside, including the EElX509Error checks, is passed through
        // rethrow$ before leaving the method.
        try {
            // This single state object is passed to both the key-derivation helper and every
            // des3EDEDecrypt call below.
            $SBX509$$_fpc_nestedvars$232 $fpcsave = new $SBX509$$_fpc_nestedvars$232();
            TSBInteger keyData2Len = new TSBInteger();
            byte[]
                    keyDec = new byte[0],
                    lastBlock = new byte[0],
                    lastBlockDec = new byte[0],
                    lastIV = new byte[0],
                    key = new byte[0],
                    keyDataDec = new byte[0],
                    keyData2 = new byte[0];
            // These are set only inside the parsing block, and every path that leaves them unset
            // throws, so they are all defined once the block's finally has run.
            byte[] wrappedKey, saltVal, kekIV, dataIV, encData;
            int iterVal;
            byte[] prime1, prime2;
            // Checked before any parsing, so data for a certificate with no key or a non-RSA key
            // fails at once with the key-material error.
            if ((FKeyMaterial == null) || (FKeyMaterial instanceof TElRSAKeyMaterial) == false) {
                throw new EElX509Error(20495, "Invalid key material");
            }
            TElASN1ConstrainedTag asn1Root = TElASN1ConstrainedTag.createInstance();
            try {
                // A -1 result from loadFromBufferSingle means the buffer did not parse as ASN.1 at
                // all.
                if (asn1Root.loadFromBufferSingle(keyData) == -1) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                if ((asn1Root.getCount() != 1) || (asn1Root.getField(0).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                TElASN1ConstrainedTag asn1Tree = (TElASN1ConstrainedTag) (asn1Root.getField(0));
                // The outer SEQUENCE must hold exactly two items: an OID equal to SB_OID_PKCS15
                // and a constructed [0] wrapper.
                if ((asn1Tree.getCount() != 2) || ((asn1Tree.getField(0).checkType((byte) 0x06, false) == false) || (SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS15), ((TElASN1SimpleTag) (asn1Tree.getField(0))).getContent()) == false)) || (asn1Tree.getField(1).checkType((byte) 0xA0, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(1));
                if ((asn1Tree.getCount() != 1) || (asn1Tree.getField(0).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(0));
                // Inside the wrapper a SEQUENCE must start with an INTEGER and have a SEQUENCE as
                // its second item; any further items are ignored.
                if ((asn1Tree.getCount() < 2) || (asn1Tree.getField(0).checkType((byte) 0x02, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                if (asn1Tree.getField(1).checkType((byte) 0x30, true) == false) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(1));
                TElASN1CustomTag asn1TagInner = null;
                // Only the first constructed [0] child is taken; earlier children of other types
                // are skipped and later [0] children are never looked at.
                for (int i = 0; i < asn1Tree.getCount(); i++) {
                    if (asn1Tree.getField(i).checkType((byte) 0xA0, true) == true) {
                        asn1TagInner = asn1Tree.getField(i);
                        break;
                    }
                }
                if (asn1TagInner != null) {
                    asn1Tree = (TElASN1ConstrainedTag) asn1TagInner;
                } else {
                    // Only this first search reports a missing private key; when the later
                    // searches fail they report malformed data instead.
                    throw new EElX509Error(20483, "Private key not found");
                }
                asn1TagInner = null;
                // A second [0] is looked up one level down, with the same first-match rule.
                for (int i = 0; i < asn1Tree.getCount(); i++) {
                    if (asn1Tree.getField(i).checkType((byte) 0xA0, true) == true) {
                        asn1TagInner = asn1Tree.getField(i);
                        break;
                    }
                }
                if (asn1TagInner != null) {
                    asn1Tree = (TElASN1ConstrainedTag) asn1TagInner;
                } else {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                if ((asn1Tree.getCount() < 1) || (asn1Tree.getField(0).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(0));
                asn1TagInner = null;
                for (int i = 0; i < asn1Tree.getCount(); i++) {
                    // At this level the search is for a constructed [1] child instead of [0].
                    if (asn1Tree.getField(i).checkType((byte) 0xA1, true) == true) {
                        asn1TagInner = asn1Tree.getField(i);
                        break;
                    }
                }
                if (asn1TagInner != null) {
                    asn1Tree = (TElASN1ConstrainedTag) asn1TagInner;
                } else {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                if ((asn1Tree.getCount() < 1) || (asn1Tree.getField(0).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(0));
                asn1TagInner = null;
                for (int i = 0; i < asn1Tree.getCount(); i++) {
                    // Here the target is a constructed [2]; its content must begin INTEGER, SET,
                    // SEQUENCE, as checked next.
                    if (asn1Tree.getField(i).checkType((byte) 0xA2, true) == true) {
                        asn1TagInner = asn1Tree.getField(i);
                        break;
                    }
                }
                if (asn1TagInner != null) {
                    asn1Tree = (TElASN1ConstrainedTag) asn1TagInner;
                } else {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                if ((asn1Tree.getCount() < 3) || (asn1Tree.getField(0).checkType((byte) 0x02, false) == false) || (asn1Tree.getField(1).checkType((byte) 0x31, true) == false) || (asn1Tree.getField(2).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                // The SEQUENCE is taken into asn1Tree2 before asn1Tree is overwritten with the SET
                // on the next line; swapping the two lines would lose the encrypted-content
                // branch.
                TElASN1ConstrainedTag asn1Tree2 = (TElASN1ConstrainedTag) (asn1Tree.getField(2));
                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(1));
                // Only the first member of the SET is checked and used, and it must be a
                // constructed [3].
                if (asn1Tree.getField(0).checkType((byte) 0xA3, true) == false) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(0));
                // The [3] record must have exactly four items: an INTEGER, a [0] with the
                // key-derivation parameters, a SEQUENCE with the key-encryption algorithm, and an
                // OCTET STRING holding the wrapped content key.
                if (asn1Tree.getCount() != 4) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                if ((asn1Tree.getField(0).checkType((byte) 0x02, false) == false) || (asn1Tree.getField(1).checkType((byte) 0xA0, true) == false) || (asn1Tree.getField(2).checkType((byte) 0x30, true) == false) || (asn1Tree.getField(3).checkType((byte) 0x04, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                TElASN1ConstrainedTag asn1Tree3 = (TElASN1ConstrainedTag) (asn1Tree.getField(1));
                TElASN1ConstrainedTag engineOid = (TElASN1ConstrainedTag) (asn1Tree.getField(2));
                wrappedKey = ((TElASN1SimpleTag) (asn1Tree.getField(3))).getContent();
                // key derivation: PBKDF2 with salt and iteration count
                if ((asn1Tree3.getCount() != 2) || (asn1Tree3.getField(0).checkType((byte) 0x06, false) == false) || (SBUtils.compareContent(((TElASN1SimpleTag) (asn1Tree3.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_PBKDF2)) == false) || (asn1Tree3.getField(1).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                // The PBKDF2 parameters must be exactly salt (OCTET STRING) then iteration count
                // (INTEGER), in that order.
                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree3.getField(1));
                if ((asn1Tree.getCount() != 2) || (asn1Tree.getField(0).checkType((byte) 0x04, false) == false) || (asn1Tree.getField(1).checkType((byte) 0x02, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                saltVal = ((TElASN1SimpleTag) (asn1Tree.getField(0))).getContent();
                iterVal = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag) (asn1Tree.getField(1))));
                // key encryption: PWRI-KEK with 3DES-CBC
                if ((engineOid.getCount() != 2) || (engineOid.getField(0).checkType((byte) 0x06, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                // The outer key-encryption OID must be PWRI-KEK, with a nested SEQUENCE naming the
                // inner cipher.
                if ((SBUtils.compareContent(((TElASN1SimpleTag) (engineOid.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_PWRI_KEK)) == false) || (engineOid.getField(1).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                asn1Tree = (TElASN1ConstrainedTag) (engineOid.getField(1));
                if ((asn1Tree.getCount() != 2) || (asn1Tree.getField(0).checkType((byte) 0x06, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                if ((SBUtils.compareContent(((TElASN1SimpleTag) (asn1Tree.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC)) == false) || (asn1Tree.getField(1).checkType((byte) 0x04, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                // The OCTET STRING next to the DES-EDE3-CBC OID is the IV for unwrapping the
                // content key, kept apart from the data IV read further down.
                kekIV = ((TElASN1SimpleTag) (asn1Tree.getField(1))).getContent();
                // encrypted content: data encrypted with 3DES-CBC
                if ((asn1Tree2.getCount() != 3) || (asn1Tree2.getField(0).checkType((byte) 0x06, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                // The content part must be exactly three items: the data OID, an algorithm
                // SEQUENCE, and a primitive [0] (0x80) whose bytes are the ciphertext.
                if ((SBUtils.compareContent(((TElASN1SimpleTag) (asn1Tree2.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_DATA)) == false) || (asn1Tree2.getField(1).checkType((byte) 0x30, true) == false) || (asn1Tree2.getField(2).checkType((byte) 0x80, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                encData = ((TElASN1SimpleTag) (asn1Tree2.getField(2))).getContent();
                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree2.getField(1));
                if ((asn1Tree.getCount() != 2) || (asn1Tree.getField(0).checkType((byte) 0x06, false) == false) || ((SBUtils.compareContent(((TElASN1SimpleTag) (asn1Tree.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC)) == false) || (asn1Tree.getField(1).checkType((byte) 0x04, false) == false))) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                dataIV = ((TElASN1SimpleTag) (asn1Tree.getField(1))).getContent();
            } finally {
                // The root tree is freed even when a check above throws; freeAndNil is given a
                // one-element array, and the cleared reference is read back from it.
                Object[] args = new Object[]{asn1Root};
                SBUtils.freeAndNil(args);
                asn1Root = (TElASN1ConstrainedTag) args[0];
            }

            // The one-element array acts as an out-parameter; the helper stores the derived key in
            // slot 0, which is read back afterwards.
            byte[][] keyDerivWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(keyDerivWrapped, 0);
            keyDerivWrapped[0] = new byte[0];
            // 24 bytes is the three-key 3DES key length, used for both unwrap passes.
            $loadKeyFromBufferPKCS15$841$deriveKeyKDF2($fpcsave, password, saltVal, iterVal, 24, keyDerivWrapped);
            byte[] keyDeriv = keyDerivWrapped[0];
            int wrappedLen = wrappedKey != null ? wrappedKey.length : 0;
            // At least two 8-byte blocks are needed, because the last two blocks are read on their
            // own below; for example a length of 24 passes, while 20 or 8 throws.
            if ((wrappedLen < 16) || (wrappedLen % 8 != 0)) {
                throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
            }
            lastIV = (byte[]) system.fpc_setlength_dynarr_generic(lastIV, new byte[8], false, true);
            lastBlock = (byte[]) system.fpc_setlength_dynarr_generic(lastBlock, new byte[8], false, true);
            lastBlockDec = (byte[]) system.fpc_setlength_dynarr_generic(lastBlockDec, new byte[8], false, true);
            keyDec = (byte[]) system.fpc_setlength_dynarr_generic(keyDec, new byte[wrappedLen], false, true);
            // With wrappedLen = 32, lastIV takes bytes 16..23 and lastBlock takes bytes 24..31.
            SBUtils.sbMove(wrappedKey, wrappedLen - 16, lastIV, 0, 8);
            SBUtils.sbMove(wrappedKey, wrappedLen - 8, lastBlock, 0, 8);
            // the last block is decrypted first, with the block before it as IV
            byte[][] lastBlockDecWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(lastBlockDecWrapped, 0);
            lastBlockDecWrapped[0] = lastBlockDec;
            $loadKeyFromBufferPKCS15$841$des3EDEDecrypt($fpcsave, keyDeriv, lastIV, lastBlock, 0, 8, lastBlockDecWrapped, 0, false);
            lastBlockDec = lastBlockDecWrapped[0];
            // its plaintext then serves as IV for the remaining blocks
            byte[][] keyDecWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(keyDecWrapped, 0);
            keyDecWrapped[0] = keyDec;
            // Bytes 0..wrappedLen-9 are decrypted into keyDec with the recovered last block as IV;
            // for wrappedLen = 32 that fills keyDec[0..23].
            $loadKeyFromBufferPKCS15$841$des3EDEDecrypt($fpcsave, keyDeriv, lastBlockDec, wrappedKey, 0, wrappedLen - 8, keyDecWrapped, 0, false);
            keyDec = keyDecWrapped[0];
            // The last block's plaintext from the first step fills the tail of keyDec, so
            // keyDec[24..31] for a length of 32, giving a full-length first-pass result.
            SBUtils.sbMove(lastBlockDec, 0, keyDec, wrappedLen - 8, 8);
            // second pass with the IV from the key encryption parameters
            byte[][] unwrappedWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(unwrappedWrapped, 0);
            unwrappedWrapped[0] = wrappedKey;
            // The whole first-pass result is decrypted again with kekIV; the output goes through
            // slot 0, and the helper's returned array is what gets used.
            $loadKeyFromBufferPKCS15$841$des3EDEDecrypt($fpcsave, keyDeriv, kekIV, keyDec, 0, keyDec != null ? keyDec.length : 0, unwrappedWrapped, 0, false);
            byte[] unwrapped = unwrappedWrapped[0];
            // 28 bytes is the minimum needed: 4 header bytes plus the 24 key bytes copied out from
            // offset 4 below.
            if ((unwrapped == null) || (unwrapped.length < 28)) {
                throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
            }
            // The first byte must be the key length 24; a wrong password yields an unrelated byte
            // here, so a mismatch is reported as a bad password rather than as bad data.
            if ((unwrapped[0] & 0xff) != 24) {
                throw new EElX509Error(20482, "Invalid password");
            }

            // check bytes 1..3 combined with bytes 4..6 must give 0xFF
            if (((unwrapped[4] & 0xff) ^ (unwrapped[1] & 0xff)) != 0xFF || ((unwrapped[5] & 0xff) ^ (unwrapped[2] & 0xff)) != 0xFF || ((unwrapped[6] & 0xff) ^ (unwrapped[3] & 0xff)) != 0xFF) {
                throw new EElX509Error(20485, "No private key found");
            }

            // The content key is bytes 4..27 of the unwrapped block; any bytes beyond 28 are
            // ignored.
            key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[24], false, true);
            SBUtils.sbMove(unwrapped, 4, key, 0, 24);
            int encDataLen = encData != null ? encData.length : 0;
            keyDataDec = (byte[]) system.fpc_setlength_dynarr_generic(keyDataDec, new byte[encDataLen], false, true);
            byte[][] keyDataDecWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(keyDataDecWrapped, 0);
            keyDataDecWrapped[0] = keyDataDec;
            // Unlike the unwrap calls, this one passes true as the last flag, and its returned
            // length is used next to trim keyDataDec, so the result may be shorter than
            // encDataLen.
            int decLen = $loadKeyFromBufferPKCS15$841$des3EDEDecrypt($fpcsave, key, dataIV, encData, 0, encDataLen, keyDataDecWrapped, 0, true);
            keyDataDec = (byte[]) system.fpc_setlength_dynarr_generic(keyDataDecWrapped[0], new byte[decLen], false, true);

            TElASN1ConstrainedTag keyTree = TElASN1ConstrainedTag.createInstance();
            try {
                // Failure to parse the decrypted body is reported as "No private key found", since
                // a wrong content key gives bytes that are not ASN.1.
                if (keyTree.loadFromBuffer(keyDataDec) == false) {
                    throw new EElX509Error(20485, "No private key found");
                }

                if ((keyTree.getCount() != 1) || (keyTree.getField(0).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(20485, "No private key found");
                }

                TElASN1ConstrainedTag keySeq = (TElASN1ConstrainedTag) (keyTree.getField(0));
                // The decrypted key must be a SEQUENCE of exactly five primitive items; only the
                // first two are used, as the primes.
                if ((keySeq.getCount() != 5) || ((keySeq.getField(0).getIsConstrained() == true) || ((keySeq.getField(1).getIsConstrained() == true) || ((keySeq.getField(2).getIsConstrained() == true) || ((keySeq.getField(3).getIsConstrained() == true) || (keySeq.getField(4).getIsConstrained() == true)))))) {
                    throw new EElX509Error(20485, "No private key found");
                }

                prime1 = ((TElASN1SimpleTag) (keySeq.getField(0))).getContent();
                prime2 = ((TElASN1SimpleTag) (keySeq.getField(1))).getContent();
            } finally {
                // The key tree is released on every path, by the same array round-trip as for the
                // root tree.
                Object[] argWrapped = new Object[]{keyTree};
                SBUtils.freeAndNil(argWrapped);
                keyTree = (TElASN1ConstrainedTag) argWrapped[0];
            }
            byte[] publicModulus = ((TElRSAKeyMaterial) FKeyMaterial).getPublicModulus();
            byte[] publicExponent = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();
            // Empty primes are rejected before any encoding is attempted.
            if (((prime1 != null ? prime1.length : 0) == 0) || (prime2 != null ? prime2.length : 0) == 0) {
                throw new EElX509Error(20485, "No private key found");
            }

            if (((publicModulus != null ? publicModulus.length : 0) == 0) || ((publicExponent != null ? publicExponent.length : 0) == 0)) {
                throw new EElX509Error(20495, "Invalid key material");
            }

            // keyData2Len is reset to zero in place, so the first encode call below sees an empty
            // output buffer.
            TSBInteger.assign(0).fpcDeepCopy(keyData2Len);
            // the first call with an empty buffer yields the required size
            ((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(publicModulus, 0, publicModulus != null ? publicModulus.length : 0, publicExponent, 0, publicExponent != null ? publicExponent.length : 0, publicExponent, 0, 0, prime1, 0, prime1 != null ? prime1.length : 0, prime2, 0, prime2 != null ? prime2.length : 0, keyData2, 0, keyData2Len);
            // The buffer is sized to the length reported by the first call and then filled by an
            // identical second call. The private exponent argument is passed with length 0, so
            // only the modulus, public exponent and two primes are supplied.
            keyData2 = (byte[]) system.fpc_setlength_dynarr_generic(keyData2, new byte[TSBInteger.assign(keyData2Len)], false, true);
            ((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(publicModulus, 0, publicModulus != null ? publicModulus.length : 0, publicExponent, 0, publicExponent != null ? publicExponent.length : 0, publicExponent, 0, 0, prime1, 0, prime1 != null ? prime1.length : 0, prime2, 0, prime2 != null ? prime2.length : 0, keyData2, 0, keyData2Len);
            // The re-encoded key goes through the general loader; the check after it confirms a
            // private key is present and the key material reports itself valid.
            loadKeyFromBuffer(keyData2, 0, TSBInteger.assign(keyData2Len));
            if ((getPrivateKeyExists() == false) || (FKeyMaterial.getValid() == false)) {
                throw new EElX509Error(20485, "No private key found");
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * When count is 0 all bytes from the current position to the end are read; otherwise the
     * smaller of count and the remaining length. For example, 100 remaining bytes with count 40
     * gives 40, and with count 500 gives 100.
     */
    public final void loadKeyFromStreamPKCS15(TElStream stream, String password, int count) {
        byte[] buf;
        buf = new byte[0];
        int len;
        if (count != 0) len = (int) SBUtils.min((long) (int) (stream.getLength() - stream.getPosition()), (long) count);
        else len = (int) (stream.getLength() - stream.getPosition());
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[len], false, true);
        try {
            stream.read(buf, 0, len);
            loadKeyFromBufferPKCS15(buf, password);
        } finally {
            byte[][] bufWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(bufWrapped, 0);
            bufWrapped[0] = buf;
            // The temporary buffer is released in finally, so it is cleared whether loading
            // succeeds or throws.
            SBUtils.releaseArray(bufWrapped);
        }
    }

    public final void loadKeyFromStreamPKCS15(InputStream stream, String password, int count) {
        // The stream is turned into a buffer with count passed on to streamToBuffer, and the
        // result goes straight to the buffer loader.
        loadKeyFromBufferPKCS15(SBUtils.streamToBuffer(stream, count), password);
    }


    /**
     * Loads an RSA key in the PVK format from the whole buffer.
     *
     * @param keyData  Buffer containing the key to be loaded.
     * @param password Password to use for decrypting the key (if it is password-protected).
     * @return The result code of the ranged overload.
     */
    public final int loadKeyFromBufferPVK(byte[] keyData, String password) {
        // Covers the whole buffer from offset 0; a null buffer is passed on with length 0 instead
        // of failing here.
        return loadKeyFromBufferPVK(keyData, 0, keyData != null ? keyData.length : 0, password);
    }

    /*
     * Loads and saves keys and certificate data for an X.509 certificate object in several container
     * formats: a PVK-style key blob that may be base64-wrapped and protected by a password with RC4,
     * PKCS#8 private keys, and a PKCS#7 signed-data (SPC) message that holds only this certificate.
     * Every key loader ends by passing raw key bytes to loadKeyFromBuffer, which fills the shared
     * FKeyMaterial field read by isKeyValid and by the final PVK check. Most savers call their
     * buffer-filling overload twice: first with length zero to learn the needed size, then again to
     * fill an array of that size, trimming it to the reported length. Output values travel through
     * one-element arrays that act as by-reference parameters, and results are integer codes with zero
     * meaning success.
     *
     * Methods report failure through integer result codes rather than exceptions; only the java.io
     * stream variants can throw, and then only the IOException from the stream itself.
     */

    /**
     * Parses a PVK key from len bytes of buffer starting at offset. It returns 0 on success, 20481
     * for malformed input or for loaded key material whose getSecretKey() is false, 20482 when
     * neither password derivation opens the key, or any non-zero code from parseMSKeyBlob.
     */
    public final int loadKeyFromBufferPVK(
        byte[] buffer,
        int offset,
        int len,
        String password)
    {
        // All work buffers start empty so that the finally block can hand them to releaseArrays on
        // every exit path.
        byte[] inputBuf = new byte[0];
        byte[] salt = new byte[0];
        byte[] key = new byte[0];
        byte[] modulus = new byte[0];
        byte[] data = new byte[0];
        byte[] pwBuf;
        TPVKHeader hdr = new TPVKHeader();
        int bLen = 0;
        int mLen = 0;
        int pwLen = 0;
        int rLen = 0;
        // The result starts at the generic failure code; only the second blob parse can set it to
        // 0.
        int res = 20481;
        // This RC4 state is passed to pvk_CheckKey and then reused by SBRC4.decrypt, so the key
        // body is decrypted with whatever state the check left behind.
        TRC4Context RC4Context = new TRC4Context();
        try
        {
            // Copies the caller's region into inputBuf, taking the whole array when the region
            // starts at index 0 and covers it; otherwise exactly len bytes from offset are copied.
            if (offset == 0 && (buffer != null ? buffer.length : 0) <= len)
                inputBuf = SBUtils.cloneArray(buffer);
            else
            {
                inputBuf = (byte[]) system.fpc_setlength_dynarr_generic(inputBuf, new byte[len], false, true);
                SBUtils.sbMove(buffer, offset, inputBuf, 0, len);
            }

            // Text input is detected first, trying the Unicode base64 variant and then plain
            // base64; any other input is treated as binary.
            if (SBPEM.isBase64UnicodeSequence(inputBuf, 0, inputBuf != null ? inputBuf.length : 0))
            {
                // Decoded base64 is always shorter than its text, so len is enough capacity; the
                // decoder writes the real decoded size back into mLen.
                mLen = len;
                {
                    data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[mLen], false, true);
                    byte[][] refArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr, 0);
                    refArr[0] = data;
                    int[] refArr2 = new int[1];
                    refArr2[0] = mLen;
                    SBEncoding.base64UnicodeDecode(inputBuf, refArr, refArr2);
                    data = refArr[0];
                    mLen = refArr2[0];
                }
            }
            else if (SBPEM.isBase64Sequence(inputBuf, 0, inputBuf != null ? inputBuf.length : 0))
            {
                mLen = len;
                {
                    data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[mLen], false, true);
                    byte[][] refArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr, 0);
                    refArr[0] = data;
                    int[] refArr2 = new int[1];
                    refArr2[0] = mLen;
                    SBEncoding.base64Decode(inputBuf, refArr, refArr2);
                    data = refArr[0];
                    mLen = refArr2[0];
                }
            }
            else
            {
                data = inputBuf;
                mLen = len;
            }
            // Trims data to the decoded length; for example, 880 base64 characters that decode to
            // 660 bytes leave data at 660.
            if (inputBuf != data)
                data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[mLen], false, true);

            // When data no longer refers to inputBuf, the decoded bytes go to the two-argument
            // overload; the header checks below assume inputBuf already holds binary data.
            if (inputBuf != data)
                return loadKeyFromBufferPVK(data, password);

            // The fixed header is six 32-bit fields, 24 bytes in all, read from offsets 0 through
            // 20.
            if (len < 24)
            {
                res = 20481;
                return res;
            }
            hdr.magic = (int)SBUtils.getInt32(inputBuf, 0);
            hdr.reserved = (int)SBUtils.getInt32(inputBuf, 4);
            hdr.keytype = (int)SBUtils.getInt32(inputBuf, 8);
            hdr.encrypted = (int)SBUtils.getInt32(inputBuf, 12);
            hdr.saltlen = (int)SBUtils.getInt32(inputBuf, 16);
            hdr.keylen = SBUtils.getInt32(inputBuf, 20);

            // The header is accepted only when keytype is 1 or 2 (subtracting 1 must leave 0 or
            // 1), encrypted is 0 or 1, and saltlen is 0 or 16. Header, salt and key must also fill
            // the input exactly: with saltlen 16 and keylen 600, len must be 640.
            if (hdr.magic != 0xB0B5F11E ||
                hdr.reserved != 0 ||
                ((hdr.keytype - 1) & 0xfffffffe) != 0 ||
                ((hdr.encrypted) & 0xfffffffe) != 0 ||
                (hdr.saltlen != 0 && hdr.saltlen != 16) ||
                (hdr.saltlen + 24 + hdr.keylen) != len)
            {
                res = 20481;
                return res;
            }

            // The key array is sized to keylen, and the decrypted or copied key body is assembled
            // into it piece by piece.
            key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[hdr.keylen], false, true);

            // the key must hold at least the 8 bytes copied below
            if (Integer.compareUnsigned(hdr.keylen, 8) < 0)
            {
                res = 20481;
                return res;
            }

            // The first 8 key bytes are copied as they are even in encrypted files; only the bytes
            // after them go through RC4.
            SBUtils.sbMove(inputBuf, 24 + hdr.saltlen, key, 0, 8);

            // rLen equals keylen minus 8, the bytes after the plain prefix; with keylen 600 it is
            // 592.
            rLen = len - (24 + hdr.saltlen) - 8;
            // Decryption needs both the encrypted flag and a 16-byte salt. An encrypted flag with
            // no salt, or a salt with the flag clear, takes the plain copy in the else branch.
            if (hdr.encrypted == 1 && hdr.saltlen == 16)
            {
                salt = (byte[]) system.fpc_setlength_dynarr_generic(salt, new byte[16], false, true);

                SBUtils.sbMove(inputBuf, 24, salt, 0, salt != null ? salt.length : 0);

                // At least 4 bytes must follow the prefix, because the password check reads them
                // and writes its result into key at offset 8.
                if (rLen < 4)
                {
                    res = 20481;
                    return res;
                }

                // Derives an RC4 key from the password bytes and the salt, then checks it against
                // the 4 bytes after the prefix. On a mismatch, derivation is repeated with the
                // third argument set to true, and only a second mismatch fails with 20482.
                pwBuf = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), salt, false);
                {
                    byte[][] refArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr, 0);
                    refArr[0] = key;
                    boolean refObj1 = SBX509.pvk_CheckKey(pwBuf, inputBuf, 24 + hdr.saltlen + 8, refArr, 8, RC4Context);
                    key = refArr[0];
                    if (!refObj1)
                    {
                        pwBuf = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), salt, true);

                        byte[][] refArr2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(refArr2, 0);
                        refArr2[0] = key;
                        boolean refObj2 = SBX509.pvk_CheckKey(pwBuf, inputBuf, 24 + hdr.saltlen + 8, refArr2, 8, RC4Context);
                        key = refArr2[0];
                        if (!refObj2)
                        {
                            res = 20482;
                            return res;
                        }
                    }
                }
                // The remaining rLen - 4 encrypted bytes start 12 bytes after the salt. With rLen
                // 592, that is 588 bytes read from offset 52, which after decryption fill key from
                // index 12 to 600.
                data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[rLen - 4], false, true);
                SBUtils.sbMove(inputBuf, 24 + hdr.saltlen + 12, data, 0, data != null ? data.length : 0);

                {
                    byte[][] refArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr, 0);
                    refArr[0] = data;
                    // Decrypts in place, continuing the RC4 stream from the state the successful
                    // check left.
                    SBRC4.decrypt(RC4Context, data, refArr, rLen - 4);
                    data = refArr[0];
                }
                SBUtils.sbMove(data, 0, key, 12, rLen - 4);
            }
            else
                SBUtils.sbMove(inputBuf, 24 + hdr.saltlen + 8, key, 8,
                    (key != null ? key.length : 0) - 8);

            {
                // The first parse runs with an empty modulus and bLen 0, so it only reports the
                // output size it needs in bLen; its return value is ignored.
                byte[][] refArr = new byte[1][];
                system.fpc_initialize_array_dynarr(refArr, 0);
                refArr[0] = modulus;
                int[] refArr2 = new int[1];
                refArr2[0] = bLen;
                int[] refArr3 = new int[1];
                refArr3[0] = pwLen;
                SBMSKeyBlob.parseMSKeyBlob(key, refArr, refArr2, refArr3);
                modulus = refArr[0];
                bLen = refArr2[0];
                pwLen = refArr3[0];
            }
            // Allocates the size reported by the first parse so that the second call has room to
            // write the converted key.
            modulus = (byte[]) system.fpc_setlength_dynarr_generic(modulus, new byte[bLen], false, true);

            {
                byte[][] refArr = new byte[1][];
                system.fpc_initialize_array_dynarr(refArr, 0);
                refArr[0] = modulus;
                int[] refArr2 = new int[1];
                refArr2[0] = bLen;
                int[] refArr3 = new int[1];
                // Only the second call's status is kept, and any non-zero value is returned
                // unchanged.
                res = SBMSKeyBlob.parseMSKeyBlob(key, refArr, refArr2, refArr3);
                modulus = refArr[0];
                bLen = refArr2[0];
                pwLen = refArr3[0];
            }
            if (res != 0)
                return res;

            // Trims the output to the length the parser actually wrote.
            modulus = (byte[]) system.fpc_setlength_dynarr_generic(modulus, new byte[bLen], false, true);

            // loadKeyFromBuffer turns the converted blob into FKeyMaterial; its own result is not
            // checked here.
            loadKeyFromBuffer(modulus);

            // Key material that loads but reports getSecretKey() false turns a success into 20481.
            // When FKeyMaterial is null, the parser's result stands.
            if (FKeyMaterial != null && !FKeyMaterial.getSecretKey())
                res = 20481;
            return res;
        }
        finally
        {
            {
                // Runs on every return, including the early failures and the hand-off to the other
                // overload, so data, key and modulus always reach releaseArrays.
                byte[][] refArr = new byte[1][];
                system.fpc_initialize_array_dynarr(refArr, 0);
                refArr[0] = data;
                byte[][] refArr2 = new byte[1][];
                system.fpc_initialize_array_dynarr(refArr2, 0);
                refArr2[0] = key;
                byte[][] refArr3 = new byte[1][];
                system.fpc_initialize_array_dynarr(refArr3, 0);
                refArr3[0] = modulus;
                SBUtils.releaseArrays(refArr, refArr2, refArr3);
                data = refArr[0];
                key = refArr2[0];
                modulus = refArr3[0];
            }
        }
    }
	
    /**
     * Covers the whole array, and a null buffer becomes length 0 before reaching the four-argument
     * overload.
     */
    public final int loadKeyFromBufferNET(
                byte[] buffer, 
                String password)
    {
        return loadKeyFromBufferNET(buffer, 0, buffer != null ? buffer.length : 0, password);
    }
	
	/**
	 * Always clears the output slot and returns -1; no data is produced.
	 */
	public final int saveKeyToBufferNET(byte[][] buffer)
    {
        buffer[0] = null;
        return -1;
    }	
		
    /**
     * Saves this certificate in a PKCS7 (SPC) buffer.
     * 
     * @param buffer Receives the buffer that stores the certificate's binary representation.
     *
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int saveToBufferSPC(byte[][] buffer)
    {
        // Two-pass sizing: if the first pass reports 1500 bytes, buffer[0] becomes a 1500-byte
        // array, the second pass fills it and reports the final length, and the array is trimmed
        // to that length. The first pass's result is ignored; only the second is returned.
        buffer[0] = null;
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer[0];
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveToBufferSPC(refArr, refArr2);
        buffer[0] = refArr[0];
        int refObj2 = refArr2[0];
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[refObj2], false, true);

        byte[][] refArr3 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr3, 0);
        refArr3[0] = buffer[0];
        int[] refArr4 = new int[1];
        refArr4[0] = refObj2;
        int refObj22 = saveToBufferSPC(refArr3, refArr4);
        buffer[0] = refArr3[0];
        refObj2 = refArr4[0];
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[refObj2], false, true);
        return refObj22;
    } 
	
    /**
     * Wraps this certificate alone in a version-1 PKCS#7 signed-data message and serializes it.
     * bufferLength carries the capacity in and the written or needed size out.
     */
    public final int saveToBufferSPC(byte[][] buffer, 
                                int[] bufferLength)
    {
        TElPKCS7Message pkcs7 = new TElPKCS7Message();
        try
        {
            pkcs7.setContentType(TSBPKCS7ContentType.ctSignedData);
            pkcs7.getSignedData().setVersion(1);
            pkcs7.getSignedData().getCertificates().add(this, true);
            byte[][] refArr = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr, 0);
            refArr[0] = buffer[0];
            int[] refArr2 = new int[1];
            refArr2[0] = bufferLength[0];
            boolean refObj1 = pkcs7.saveToBuffer(refArr, refArr2);
            buffer[0] = refArr[0];
            bufferLength[0] = refArr2[0];

            // A false result from the message serializer maps to 20487.
            return !refObj1 ? 20487 : 0;
        }
        finally
        {
            {
                // The temporary message is freed in finally, whether serialization succeeds or
                // throws.
                TElPKCS7Message[] refArr3 = new TElPKCS7Message[1];
                refArr3[0] = pkcs7;
                SBUtils.freeAndNil(refArr3);
                pkcs7 = refArr3[0];
            }
        }

    }
	
	/**
	 * Uses the same two-pass sizing as saveToBufferSPC, and writes to the stream only when the
	 * second pass returns 0; on failure nothing is written and the code is returned.
	 */
	public final int saveToStreamSPC(TElStream stream)
    {
        byte[] buffer = new byte[0];
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer;
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveToBufferSPC(refArr, refArr2);
        buffer = refArr[0];
        int bufferSize = refArr2[0];
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bufferSize], false, true);
        int resCode = 0;
        byte[][] refArr3 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr3, 0);
        refArr3[0] = buffer;
        int[] refArr4 = new int[1];
        refArr4[0] = bufferSize;
        resCode = saveToBufferSPC(refArr3, refArr4);
        buffer = refArr3[0];
        bufferSize = refArr4[0];
        if (resCode == 0)
            stream.write(buffer, 0, bufferSize);
        byte[][] refArr5 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr5, 0);
        refArr5[0] = buffer;
        // The work buffer is passed to releaseArray after the write, whatever the result code.
        SBUtils.releaseArray(refArr5);
        buffer = refArr5[0];
        return resCode;
    }
	
	/**
	 * Same flow as the TElStream variant, except that the bytes pass through byteArrayToJByteArray
	 * before writing and stream errors propagate as IOException.
	 */
	public final int saveToStreamSPC(java.io.OutputStream stream)  throws java.io.IOException
    {
        byte[] buffer = new byte[0];
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer;
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveToBufferSPC(refArr, refArr2);
        buffer = refArr[0];
        int bufferSize = refArr2[0];
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bufferSize], false, true);
        int resCode = 0;
        byte[][] refArr3 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr3, 0);
        refArr3[0] = buffer;
        int[] refArr4 = new int[1];
        refArr4[0] = bufferSize;
        resCode = saveToBufferSPC(refArr3, refArr4);
        buffer = refArr3[0];
        bufferSize = refArr4[0];
        if (resCode == 0)
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, bufferSize);
        return resCode;
    }
	
	/**
     * Loads the private key from a PKCS8-encoded binary buffer.
     * 
     * @param buffer The input data buffer.
     * @param password The password for the PKCS8 file.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int loadKeyFromBufferPKCS8(
                        byte[] buffer, 
                        String password)
    {
        // A null buffer becomes length 0 before it is passed to the four-argument overload.
        return loadKeyFromBufferPKCS8(buffer, 0, buffer != null ? buffer.length : 0, password);
    }
	
	
	/**
     * Loads the private key from a PKCS8-encoded binary buffer.
     * 
     * @param buffer The input data buffer.
     * @param offset The offset within the buffer where the private key data starts.
     * @param count The number of bytes that comprise the private key data in the buffer.
     * @param password The password for the PKCS8 file.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int loadKeyFromBufferPKCS8(
                        byte[] buffer, 
                        int offset,
                        int count,
                        String password)
    {
        // Key material reaches the certificate only when the PKCS#8 parse returns 0, so a wrong
        // password or bad data leaves FKeyMaterial as this method found it. The parser's code is
        // returned unchanged.
        TElPKCS8PrivateKey pkcs8 = new TElPKCS8PrivateKey();
        try
        {
            int result = pkcs8.loadFromBuffer(buffer, offset, count, password);
            if (result == 0)
            {
            	byte[] mat = pkcs8.getKeyMaterial();
                // The result of loadKeyFromBuffer is not checked; only the PKCS#8 parse decides
                // the return value.
                loadKeyFromBuffer(mat,
                    0, mat != null ? mat.length : 0);
            }
            return result;
        }
        finally
        {
            {
                // The parser object is freed in finally on both success and failure.
                TElPKCS8PrivateKey[] refArr = new TElPKCS8PrivateKey[1];
                refArr[0] = pkcs8;
                SBUtils.freeAndNil(refArr);
                pkcs8 = refArr[0];
            }
        }
    }
	
	
	/**
     * Loads the private key from a PKCS8-encoded stream.
     * 
     * @param input The input Stream.
     * @param password The password for the PKCS8 file.
     * @param count The size of the PKCS8 block.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int loadKeyFromStreamPKCS8(
    		TElStream input, 
                        String password,
                        int count)
    {
        // Uses the same flow as the buffer variant, with count bounding how much the parser reads
        // from the stream.
        TElPKCS8PrivateKey pkcs8 = new TElPKCS8PrivateKey();
        try
        {
            int result = pkcs8.loadFromStream(input, password, count);
            if (result == 0)
            {
            	byte[] mat = pkcs8.getKeyMaterial();
                loadKeyFromBuffer(mat, 
                    0, mat != null ? mat.length : 0);
            }
            return result;

        }
        finally
        {
            {
                // Frees the parser on every exit.
                TElPKCS8PrivateKey[] refArr = new TElPKCS8PrivateKey[1];
                refArr[0] = pkcs8;
                SBUtils.freeAndNil(refArr);
                pkcs8 = refArr[0];
            }
        }
    }
	
	/**
     * Loads the private key from a PKCS8-encoded stream.
     * 
     * @param input The input Stream.
     * @param password The password for the PKCS8 file.
     * @param count The size of the PKCS8 block.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int loadKeyFromStreamPKCS8(
    		java.io.InputStream input, 
                        String password,
                        int count)
    {
        // Java-stream counterpart of the TElStream loader, with the same success-only loading of
        // key material.
        TElPKCS8PrivateKey pkcs8 = new TElPKCS8PrivateKey();
        try
        {
            int result = pkcs8.loadFromStream(input, password, count);
            if (result == 0)
            {
            	byte[] mat = pkcs8.getKeyMaterial();
                loadKeyFromBuffer(mat, 0, mat != null ? mat.length : 0);
            }
            return result;
        }
        finally
        {
            {
                // Frees the parser on every exit.
                TElPKCS8PrivateKey[] refArr = new TElPKCS8PrivateKey[1];
                refArr[0] = pkcs8;
                SBUtils.freeAndNil(refArr);
                pkcs8 = refArr[0];
            }
        }
    }
	
	
	/**
     * Stores the private key in a PKCS8-encoded binary buffer.
     * 
     * @param buffer Receives the buffer that contains the key's binary representation.
     * @param bufferLength Receives the size of the buffer.
     * @param password The password to encrypt the PKCS8 file with.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int saveKeyToBufferPKCS8(
    		byte[][] buffer, 
                                int[] bufferLength, 
                                String password)
    {
        // Exports the raw private key through two calls to saveKeyToBuffer, tags it with the
        // certificate's public key algorithm OID, and serializes it encrypted with password.
        byte[] mat = SBUtils.emptyArray();
        TElPKCS8PrivateKey pkcs8 = new TElPKCS8PrivateKey();
        try
        {
            int res;
            {
                {
                    byte[][] refArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr, 0);
                    refArr[0] = mat;
                    int[] refArr2 = new int[1];
                    refArr2[0] = 0;
                    // The first call, with length 0, only learns the size of the raw key; the
                    // second fills an array of that size, which is then trimmed.
                    saveKeyToBuffer(refArr, refArr2);
                    mat = refArr[0];
                    int refObj1 = refArr2[0];
                    mat = (byte[]) system.fpc_setlength_dynarr_generic(mat, new byte[refObj1], false, true);
                    byte[][] refArr3 = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr3, 0);
                    refArr3[0] = mat;
                    int[] refArr4 = new int[1];
                    refArr4[0] = refObj1;
                    saveKeyToBuffer(refArr3, refArr4);
                    mat = refArr3[0];
                    refObj1 = refArr4[0];
                    mat = (byte[]) system.fpc_setlength_dynarr_generic(mat, new byte[refObj1], false, true);
                }
            }
            // The PKCS#8 algorithm always follows the certificate's public key algorithm
            // identifier rather than anything stored in the key bytes.
            pkcs8.setKeyAlgorithm(getPublicKeyAlgorithmIdentifier().getAlgorithmOID());
            pkcs8.setKeyMaterial(mat);
            {
                int[] refArr6 = new int[1];
                refArr6[0] = bufferLength[0];
                // Writes directly into the caller's buffer[0] from offset 0, with bufferLength
                // carrying the capacity in and the written or needed size out. The wrappers below
                // call it first with length 0 to learn the size; the last argument is false.
                res = pkcs8.saveToBuffer(buffer[0], 0, refArr6, password, false);
                bufferLength[0] = refArr6[0];
            }

            // The raw key copy is released before the serializer's code is returned.
            byte[][] refArr7 = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr7, 0);
            refArr7[0] = mat;
            SBUtils.releaseArray(refArr7);
            mat = refArr7[0];
            return res;
        }
        finally
        {
            {
                // Frees the PKCS#8 object on every exit.
                TElPKCS8PrivateKey[] refArr = new TElPKCS8PrivateKey[1];
                refArr[0] = pkcs8;
                SBUtils.freeAndNil(refArr);
                pkcs8 = refArr[0];
            }
        }
    }
	
	/**
     * Stores the private key in a PKCS8-encoded binary buffer.
     * 
     * @param buffer Receives the buffer that contains the key's binary representation.
     * @param password The password to encrypt the PKCS8 file with.
     *
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int saveKeyToBufferPKCS8(byte[][] buffer, String password)
    {
        // Two-pass sizing: the first call, with a null array and length 0, learns the size, the
        // second fills a fresh array of that size, and the result is trimmed to the final length.
        // Only the second result is returned.
        buffer[0] = null;
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer[0];
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveKeyToBufferPKCS8(refArr, refArr2, password);
        buffer[0] = refArr[0];
        int bufferSize = refArr2[0];
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[bufferSize], false, true);
        int res2 = 0;
        byte[][] refArr3 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr3, 0);
        refArr3[0] = buffer[0];
        int[] refArr4 = new int[1];
        refArr4[0] = bufferSize;
        res2 = saveKeyToBufferPKCS8(refArr3, refArr4, password);
        buffer[0] = refArr3[0];
        bufferSize = refArr4[0];
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[bufferSize], false, true);
        return res2;
    }
	
	/**
     * Stores the private key in a PKCS8 stream.
     * 
     * @param stream The stream to store the key in.
     * @param password The password to encrypt the PKCS8 file with.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int saveKeyToStreamPKCS8(
    		TElStream stream, 
                                String password)
    {
        // Encodes through the two-pass buffer method and writes to the stream only on success.
        byte[] buffer = SBUtils.emptyArray();
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer;
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveKeyToBufferPKCS8(refArr, refArr2, password);
        buffer = refArr[0];
        int bufferSize = refArr2[0];
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bufferSize], false, true);
        int resCode = 0;
        {
            byte[][] refArr3 = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr3, 0);
            refArr3[0] = buffer;
            int[] refArr4 = new int[1];
            refArr4[0] = bufferSize;
            resCode = saveKeyToBufferPKCS8(refArr3, refArr4, password);
            buffer = refArr3[0];
            bufferSize = refArr4[0];
        }
        if (resCode == 0)
            stream.write(buffer, 0, bufferSize);
        byte[][] refArr5 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr5, 0);
        refArr5[0] = buffer;
        // Releases the encoded key buffer whether or not it was written.
        SBUtils.releaseArray(refArr5);
        buffer = refArr5[0];
        return resCode;
    }
	
	/**
     * Stores the private key in a PKCS8 stream.
     * 
     * @param stream The stream to store the key in.
     * @param password The password to encrypt the PKCS8 file with.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int saveKeyToStreamPKCS8(
    		java.io.OutputStream stream, 
                                String password)  throws java.io.IOException
    {
        // Same as the TElStream variant, except the bytes pass through byteArrayToJByteArray and
        // stream failures surface as IOException.
        byte[] buffer = new byte[0];
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer;
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveKeyToBufferPKCS8(refArr, refArr2, password);
        buffer = refArr[0];
        int bufferSize = refArr2[0];
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bufferSize], false, true);
        int resCode = 0;
        {
            byte[][] refArr3 = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr3, 0);
            refArr3[0] = buffer;
            int[] refArr4 = new int[1];
            refArr4[0] = bufferSize;
            resCode = saveKeyToBufferPKCS8(refArr3, refArr4, password);
            buffer = refArr3[0];
            bufferSize = refArr4[0];
        }
        if (resCode == 0)
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, bufferSize);
        return resCode;
    }
	
	/**
	 *  Returns whether the private key exists and its key material is valid.
	 */
	public final boolean isKeyValid()
	{
		// FKeyMaterial is read only after getPrivateKeyExists returns true; without a private key
		// the answer is false, whatever the key material would report.
		if (!getPrivateKeyExists())
			return false;
		else
			return FKeyMaterial.getValid();
	}	

	/*
	 * Exposes the fields of an X.509 certificate held in a TElTBSCertificate record, along with the
	 * public key material and the raw encoded bytes in FPData. The getters and setters read and write
	 * that record directly. The hash methods derive SHA-1 and SHA-256 key identifiers: when the key
	 * algorithm code is 0 they hash the modulus returned by getRSAParams, and otherwise they hash the
	 * raw SubjectPublicKeyInfo. getCertificateHash hashes FPData, and getZIPCertIdentifier hashes
	 * getFullPublicKeyInfo.
	 */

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

	/**
	   * Determines whether certificate contains a public key corresponding to the private key passed in the argument.
	   *
	   * @param privKey        Private key buffer
	   * @return <B>True</B> if the certificate contains corresponding public key
	   */
	  public final boolean keyCorresponds(byte[] privKey)
	  {
	   try
	   {
	    boolean result;

	    byte[] m1;
	    byte[] e1;
	    byte[] m2;
	    byte[] e2;
	    byte[] x1;
	    byte[] p1;
	    byte[] q1;
	    byte[] g1;
	    byte[] y1;
	    m1 = new byte[0];
	    e1 = new byte[0];
	    m2 = new byte[0];
	    e2 = new byte[0];
	    x1 = new byte[0];
	    p1 = new byte[0];
	    q1 = new byte[0];
	    g1 = new byte[0];
	    y1 = new byte[0];
	    result = false;
	    byte[][] refs1, refs2, refs3, refs4, refs5, refs6, refs7, refs8, refs9;
	    try
	    {
	      switch (getPublicKeyAlgorithm())
	      {
	        case 0 /* caRSA */:
	        case  11 /* caRSAPSS */:
	        case  12 /* caRSAOAEP */:
	          m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[0], false, true);
	          e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[0], false, true);
	          {
	            final int[] len1 = new int[1];
	            refs1 = new byte[1][];
	            system.fpc_initialize_array_dynarr(refs1, 0);
	            refs1[0] = m1;
	            len1[0] = 0;
	            refs2 = new byte[1][];
	            system.fpc_initialize_array_dynarr(refs2, 0);
	            refs2[0] = e1;
	            final int[] len2 = new int[1];
	            len2[0] = 0;
	            getRSAParams(refs1, len1, refs2, len2);
	            m1 = refs1[0];
	            
	            final int val1 = len1[0];

	            e1 = refs2[0];
	            
	            final int val2 = len2[0];
	            
	            
	            m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[val1], false, true);
	            e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[val2], false, true);
	            
	            final int[] len11 = new int[1];
	            refs1 = new byte[1][];
	            system.fpc_initialize_array_dynarr(refs1, 0);
	            refs1[0] = m1;
	            len11[0] = val1;
	            refs2 = new byte[1][];
	            system.fpc_initialize_array_dynarr(refs2, 0);
	            refs2[0] = e1;
	            final int[] len22 = new int[1];
	            len22[0] = val2;
	            getRSAParams(refs1, len11, refs2, len22);
	            m1 = refs1[0];

	            final int val11 = len11[0];
	            
	            
	            e1 = refs2[0];
	            final int val22 = len22[0];
	            
	            m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[val11], false, true);
	            e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[val22], false, true);
	          }

	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[0], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[0], false, true);
	          x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[0], false, true);
	        
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = m2;
	          final int[] val111 = new int[1]; 
	          val111[0] = 0;
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = e2;
	          final int[] val112 = new int[1];
	          val112[0] = 0;
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = x1;
	          final int[] val113 = new int[1];
	          val113[0] = 0;
	          SBRSA.decodePrivateKey(privKey, refs1, val111,  refs2, val112, refs3, val113);
	          final int val7 = val111[0];
	          m2 = refs1[0];
	          
	          final int val8 = val112[0];
	          
	          final int val9 = val113[0];
	          e2 = refs2[0];
	          x1 = refs3[0];
	          
	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[val7], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[val8], false, true);
	          x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[val9], false, true);
	        
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = m2;
	          final int[] val10 = new int[1]; 
	          val10[0] = val7;
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = e2;
	          final int[] val12 = new int[1];
	          val12[0] = val8;
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = x1;
	          final int[] val13 = new int[1];
	          val13[0] = val9;
	          final boolean decoded = SBRSA.decodePrivateKey(privKey, refs1, val10,  refs2, val12, refs3, val13);
	          
	          m2 = refs1[0];
	          
	          final int val88 = val10[0];
	          
	          final int val99 = val12[0];
	          e2 = refs2[0];
	          x1 = refs3[0];
	          
	          final int val100 = val13[0];
	          
	          if (decoded)
	          {
	          
	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[val88], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[val99], false, true);
	            result = (SBX509.compareInt32Mem(m2, m1) && SBX509.compareInt32Mem(e1, e2));
	          }
	          else
	            result = false;
	          break;
	        case  4 /* caDSA */:
	          // The buffers are reused: m1, e1, m2, e2 receive the certificate's P, Q, G, Y,
	          // and x1, p1, q1, g1, y1 receive the private key's P, Q, G, Y, X.
	          m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[0], false, true);
	          e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[0], false, true);
	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[0], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[0], false, true);

	          
	          final int[] val41 = new int[1];
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = m1;
	          val41[0] = 0;
	          final int[] val42 = new int[1];
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = e1;
	          val42[0] = 0;
	          final int[] val43 = new int[1];
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = m2;
	          val43[0] = 0;
	          final int[] val44 = new int[1];
	          refs4 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs4, 0);
	          refs4[0] = e2;
	          val44[0] = 0;
	          getDSSParams(refs1, val41,  refs2, val42, refs3, val43, refs4, val44);
	          final int val15 = val41[0];
	          m1 = refs1[0];
	          
	          final int val16 = val42[0];
	          e1 = refs2[0];
	          
	          final int val17 = val43[0];
	          m2 = refs3[0];
	          
	          final int val18 = val44[0];
	          e2 = refs4[0];
	          
	          m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[val15], false, true);
	          e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[val16], false, true);
	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[val17], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[val18], false, true);
	          
	          final int[] val21 = new int[1];
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = m1;
	          val21[0] = val15;
	          final int[] val22 = new int[1];
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = e1;
	          val22[0] = val16;
	          final int[] val23 = new int[1];
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = m2;
	          val23[0] = val17;
	          final int[] val24 = new int[1];
	          refs4 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs4, 0);
	          refs4[0] = e2;
	          val24[0] = val18;
	          getDSSParams(refs1, val21,  refs2, val22, refs3, val23, refs4, val24);
	          m1 = refs1[0];
	          
	          final int val21r = val21[0];
	          e1 = refs2[0];
	          
	          final int val22r = val22[0];
	          m2 = refs3[0];
	          
	          final int val23r = val23[0];
	          e2 = refs4[0];
	          
	          final int val24r = val24[0];
	          m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[val21r], false, true);
	          e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[val22r], false, true);
	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[val23r], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[val24r], false, true);
	          
	          x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[0], false, true);
	          p1 = (byte[]) system.fpc_setlength_dynarr_generic(p1, new byte[0], false, true);
	          q1 = (byte[]) system.fpc_setlength_dynarr_generic(q1, new byte[0], false, true);
	          g1 = (byte[]) system.fpc_setlength_dynarr_generic(g1, new byte[0], false, true);
	          y1 = (byte[]) system.fpc_setlength_dynarr_generic(y1, new byte[0], false, true);
	          
	          final int[] val25 = new int[1];
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = x1;
	          val25[0] = 0;
	          final int[] val26 = new int[1];
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = p1;
	          val26[0] = 0;
	          final int[] val27 = new int[1];
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = q1;
	          val27[0] = 0;
	          final int[] val28 = new int[1];
	          refs4 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs4, 0);
	          refs4[0] = g1;
	          val28[0] = 0;
	          final int[] val27w = new int[1];
	          refs5 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs5, 0);
	          refs5[0] = y1;
	          val27w[0] = 0;
	          SBDSA.decodePrivateKey(privKey, refs1, val25,  refs2, val26, refs3, val27, refs4, val28, refs5, val27w);
	          final int val29 = val25[0];
	          x1 = refs1[0];
	          
	          final int val30 = val26[0];
	          p1 = refs2[0];
	          
	          final int val31 = val27[0];
	          q1 = refs3[0];
	          
	          final int val32 = val28[0];
	          g1 = refs4[0];
	          
	          final int val33 = val27w[0];
	          y1 = refs5[0];
	          
	          x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[val29], false, true);
	          p1 = (byte[]) system.fpc_setlength_dynarr_generic(p1, new byte[val30], false, true);
	          q1 = (byte[]) system.fpc_setlength_dynarr_generic(q1, new byte[val31], false, true);
	          g1 = (byte[]) system.fpc_setlength_dynarr_generic(g1, new byte[val32], false, true);
	          y1 = (byte[]) system.fpc_setlength_dynarr_generic(y1, new byte[val33], false, true);
	          
	          
	          
	          final int[] val65 = new int[1];
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = x1;
	          val65[0] = val29;
	          final int[] val66 = new int[1];
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = p1;
	          val66[0] = val30;
	          final int[] val67 = new int[1];
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = q1;
	          val67[0] = val31;
	          final int[] val68 = new int[1];
	          refs4 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs4, 0);
	          refs4[0] = g1;
	          val68[0] = val32;
	          final int[] val69 = new int[1];
	          refs5 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs5, 0);
	          refs5[0] = y1;
	          val69[0] = val33;
	          final boolean decoded2 = SBDSA.decodePrivateKey(privKey, refs1, val65,  refs2, val66, refs3, val67, refs4, val68, refs5, val69);
	          x1 = refs1[0];
	          
	          final int val70 = val65[0];
	          p1 = refs2[0];
	          
	          final int val71 = val66[0];
	          q1 = refs3[0];
	          
	          final int val72 = val67[0];
	          g1 = refs4[0];
	          
	          final int val73 = val68[0];
	          y1 = refs5[0];
	          if (decoded2)
	          {
	          

	          x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[val70], false, true);
	          p1 = (byte[]) system.fpc_setlength_dynarr_generic(p1, new byte[val71], false, true);
	          q1 = (byte[]) system.fpc_setlength_dynarr_generic(q1, new byte[val72], false, true);
	          g1 = (byte[]) system.fpc_setlength_dynarr_generic(g1, new byte[val73], false, true);
	          result = (SBX509.compareInt32Mem(m1, x1) && SBX509.compareInt32Mem(e1, p1) && 
	            SBX509.compareInt32Mem(m2, q1) && SBX509.compareInt32Mem(e2, g1));
	          }
	          else
	            result = false;
	          break;
	        case  21 /* caEC */:
	          try
	          {
	            final TElECKeyMaterial key = new TElECKeyMaterial();
	            try
	            {
	              key.assign(getKeyMaterial());
	              key.loadSecret(privKey, 0, (privKey != null) ? privKey.length : 0);
	              result = key.equals(getKeyMaterial(), true);
	            }
	            finally
	            {
	              Object[] keyRef = {key};
	              SBUtils.freeAndNil(keyRef);
	            }
	          }
	          catch (final Exception ex)
	          {
	            if (SBUtils.defaultExceptionHandler(ex))
	            	throw ex;
	          }
	          break;
	        
	        // accepted without comparing the keys
	        case  23:
	          {
	          result = true;
	          break;
	          }
	        
	          case  24:
	          {
	          result = true;
	          break;
	          }
	        default:
	          result = false;
	          break;
	      }
	    }
	    finally
	    {
	      refs1 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs1, 0);
          refs1[0] = m1;
          refs2 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs2, 0);
          refs2[0] = e1;
          refs3 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs3, 0);
          refs3[0] = m2;
          refs4 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs4, 0);
          refs4[0] = e2;
          refs5 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs5, 0);
          refs5[0] = x1;
          refs6 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs6, 0);
          refs6[0] = p1;
          refs7 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs7, 0);
          refs7[0] = q1;
          refs8 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs8, 0);
          refs8[0] = g1;
          refs9 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs9, 0);
          refs9[0] = y1;
          SBUtils.releaseArrays(refs1, refs2, refs3, refs4, refs5, refs6, refs7, refs8, refs9);
          m1 = refs1[0];
          e1 = refs2[0];
          m2 = refs3[0];
          e2 = refs4[0];
          x1 = refs5[0];
          p1 = refs6[0];
          q1 = refs7[0];
          g1 = refs8[0];
          y1 = refs9[0];
	    }
	    return result;
	   }
	   catch (Throwable undeclared$)
	   {
	     throw rethrow$(undeclared$);
	   }
	  }

    protected final void setupKeyMaterial() 
    {
        byte[] v = new byte[0];
        String input = "";

        if ((FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0) > 0) 
        {
            // key data without the first byte of the raw public key
            v = (byte[])system.fpc_setlength_dynarr_generic(v, new byte[(FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0) - 1], false, true);
            SBUtils.sbMove(FtbsCertificate.FSubjectPublicKeyInfo.FRawData, 1, v, 0, v != null ? v.length : 0);

            if (FKeyMaterial != null) 
            {
                Object[] os = {FKeyMaterial};
                SBUtils.freeAndNil(os);
                FKeyMaterial = (TElPublicKeyMaterial)os[0];
            }

            try 
            {
                input = FSubjectRDN.saveToDNString();

                if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier || 
                    FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier || 
                    FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier) 
                {
                    FKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);                        
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    ((TElRSAKeyMaterial)FKeyMaterial).loadPublic(v, 0, v != null ? v.length : 0);
                } else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) 
                {
                    FKeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());

                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try 
                    {
                        tag.loadFromBuffer(v, 0, v != null ? v.length : 0);

                        if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)2, false)))
                            if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)48, true)))
                                throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input);
                            else 
                            {
                                // a sequence of P, Q, G and Y
                                TElASN1ConstrainedTag ctag = (TElASN1ConstrainedTag)(tag.getField(0));

                                if ((ctag.getCount() != 4) || 
                                    (!ctag.getField(0).checkType((byte)2, false)) || (!ctag.getField(1).checkType((byte)2, false)) || 
                                    (!ctag.getField(2).checkType((byte)2, false)) || (!ctag.getField(3).checkType((byte)2, false)))
                                    throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input);

                                ((TElDSAKeyMaterial)FKeyMaterial).setP(((TElASN1SimpleTag)(ctag.getField(0))).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)(ctag.getField(1))).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setG(((TElASN1SimpleTag)(ctag.getField(2))).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)(ctag.getField(3))).getContent());
                            } else
                            ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)(tag.getField(0))).getContent());
                    } finally 
                    {
                        Object[] os = {tag};
                        SBUtils.freeAndNil(os);
                    }
                } else if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElECAlgorithmIdentifier)) 
                {
                    if (FtbsCertificate.FSubjectPublicKeyInfo.FRawData[0] != 0)
                        v = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
                    FKeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElECKeyMaterial)(FKeyMaterial)).loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    ((TElECKeyMaterial)(FKeyMaterial)).loadPublic(v, 0, v != null ? v.length : 0);
                } else if (getPublicKeyAlgorithm() == 23) 
                {
                    FKeyMaterial = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());

                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try 
                    {
                        tag.loadFromBuffer(v, 0, v != null ? v.length : 0);

                        if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)4, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input);

                        ((TElGOST94KeyMaterial)FKeyMaterial).setY(SBUtils.changeByteOrder(((TElASN1SimpleTag)(tag.getField(0))).getContent()));
                    } finally 
                    {
                        Object[] os = {tag};
                        SBUtils.freeAndNil(os);
                    }
                } else if (getPublicKeyAlgorithm() == 24) 
                {
                    FKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());

                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try 
                    {
                        tag.loadFromBuffer(v, 0, v != null ? v.length : 0);

                        if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)4, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input);

                        ((TElGOST2001KeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)(tag.getField(0))).getContent());
                    } finally 
                    {
                        Object[] os = {tag};
                        SBUtils.freeAndNil(os);
                    }
                } else if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDHAlgorithmIdentifier))
                {
                    FKeyMaterial = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());

                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try 
                    {
                        tag.loadFromBuffer(v, 0, v != null ? v.length : 0);

                        if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)2, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input);

                        ((TElDHKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)(tag.getField(0))).getContent());
                    } finally 
                    {
                        Object[] os = {tag};
                        SBUtils.freeAndNil(os);
                    }
                }
            } catch (Exception exception) 
            {
                try 
                {
                    if (!SBUtils.defaultExceptionHandler(exception))
                        throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input, exception.getMessage());
                    throw exception;
                } catch (Exception exception1) 
                {
                    if (SBUtils.defaultExceptionHandler(exception1))
                        throw exception1;
                    if (FKeyMaterial != null) 
                    {
                        Object[] os = {FKeyMaterial};
                        SBUtils.freeAndNil(os);
                        FKeyMaterial = (TElPublicKeyMaterial)os[0];
                    }
                }
            }
        }
    }
    
    public final boolean getPrivateKeyExists() 
    {
        return (FKeyMaterial != null) ? FKeyMaterial.getSecretKey() : false;
    }
    
    public final void setPKCS11ObjectID(byte[] Value) 
    {
        FPKCS11ObjectID = SBUtils.cloneArray(Value);
    }
        
    public final JNI.Pointer getCertHandle()  throws IllegalAccessException, NoSuchFieldException
    {
        return (FKeyMaterial != null) ? FKeyMaterial.getCertHandle() : null;
    } 
    
    public final void setCertHandle(JNI.Pointer Value) 
    {
        if (FKeyMaterial != null) 
            FKeyMaterial.setCertHandle(Value);
    }
    
    public final String getFriendlyName()  throws IllegalAccessException, NoSuchFieldException
    {
        String result = "";
        JNI.Pointer ctx = getCertHandle();
        if (ctx != null) 
        {
            JNI.Pointer nullVal = JNI.Pointer.getNull();
            int[] sz = new int[1];
            sz[0] = 0;
            // the first call only queries the size of the property
            JNI.certGetCertificateContextProperty(ctx, 11, nullVal, sz);
            int sz1 = sz[0];
            JNI.Pointer friendlyName = JNI.Pointer.getInstance(sz1);
            try {
                sz[0] = sz1;
                if (JNI.certGetCertificateContextProperty(ctx, 11, friendlyName, sz))
                    result = friendlyName.getContentAsString(true);
            } finally {
                friendlyName.free();
            }
            
        }
        
        return result;
    }

    public final void setFriendlyName(String Value) throws Exception
    {
        JNI.Pointer ctx = getCertHandle();
        if (ctx != null) {
            JNI.CRYPTOAPI_BLOB blobFriendlyName = new JNI.CRYPTOAPI_BLOB();
            String[] strArr = new String[1];
            system.fpc_initialize_array_unicodestring(strArr, 0);
            strArr[0] = "";
            system.fpc_unicodestr_concat(strArr, Value, "\0");
            blobFriendlyName.pbData = SBUtils.byteArrayToJByteArray(SBUtils.bytesOfString(strArr[0]));
            blobFriendlyName.cbData = (((Value == null) ? 0 : Value.length()) + 1) << 1;
            JNI.Pointer nativeData = JNI.Pointer.getInstance(blobFriendlyName.serialize());
            try {
                if (!JNI.certSetCertificateContextProperty(ctx, 11, 0, nativeData))
                    throw new EElX509Error(20497, "Failed to set certificate friendly name");
            } finally { nativeData.free(); }
        }
    }
    
    
    public final byte[] writeSerialNumber() 
    {
        byte[] serNum = FtbsCertificate.getSerialNumber();
        if ((serNum != null ? serNum.length : 0) <= 0)
            return SBASN1.writeInteger(0, (byte)2);
        else 
            return SBASN1.writeInteger(FtbsCertificate.getSerialNumber(), (byte)2);
    }
    
    public final byte[] writeExtensionSubjectKeyIdentifier() 
    {
        byte[] result = null;
        TElExtensionWriter writer = new TElExtensionWriter(FCertificateExtensions, true);
        try 
        {
            result = writer.writeExtensionSubjectKeyIdentifier();
        } finally 
        {
            Object[] os = {writer};
            SBUtils.freeAndNil(os);
        }
        return result;
    }
    
    public byte[] writeIssuer() 
    {    
        byte[][] ipair = new byte[0][];
        system.fpc_initialize_array_dynarr(ipair, 0);
        byte[][] sets = new byte[0][];
        system.fpc_initialize_array_dynarr(sets, 0);

        byte[][] arr1 = new byte[2][];
        system.fpc_initialize_array_dynarr(arr1, 0);
        ipair = (byte[][])system.fpc_setlength_dynarr_generic(ipair, arr1, false, true);

        byte[][] arr2 = new byte[1][];
        system.fpc_initialize_array_dynarr(arr2, 0);
        sets = (byte[][])system.fpc_setlength_dynarr_generic(sets, arr2, false, true);

        byte[][] ipairs = new byte[0][];
        system.fpc_initialize_array_dynarr(ipairs, 0);

        if (FIssuerRDN.getCount() != 0) 
        {
            byte[][] arr3 = new byte[FIssuerRDN.getCount()][];
            system.fpc_initialize_array_dynarr(arr3, 0);
            ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr3, false, true);
            int last = FIssuerRDN.getCount() - 1;
            for (int i = 0; i <= last; i++) 
            {
                ipair[0] = SBASN1.writeOID(FIssuerRDN.getOID(i));
                if ((FIssuerRDN.getTag(i) & 0xff) != 0)
                    ipair[1] = SBASN1.writePrimitive((byte)(FIssuerRDN.getTag(i) & 0xff), FIssuerRDN.getValue(i));
                else if (!SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), FIssuerRDN.getOID(i))) 
                {
                    if (!getUseUTF8())
                        ipair[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(i));
                    else
                        ipair[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(i));
                } else
                    ipair[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(i));
                sets[0] = SBASN1.writeArraySequence(ipair);
                ipairs[i] = SBASN1.writeSet(sets);
            }
        } else 
        {
            // country
            String country = FNewIssuer.Country;
            if ((country == null ? 0 : country.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.Country);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
                sets[0] = SBASN1.writeArraySequence(ipair);
                byte[][] arr4 = new byte[1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[0] = SBASN1.writeSet(sets);
            }

            // state or province
            String state = FNewIssuer.StateOrProvince;
            if ((state == null ? 0 : state.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            // locality
            String locality = FNewIssuer.Locality;
            if ((locality == null ? 0 : locality.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            // organization
            String organization = FNewIssuer.Organization;
            if ((organization == null ? 0 : organization.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            // organization unit
            String organizationUnit = FNewIssuer.OrganizationUnit;
            if ((organizationUnit == null ? 0 : organizationUnit.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            // common name
            String commonName = FNewIssuer.CommonName;
            if ((commonName == null ? 0 : commonName.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            // e-mail address
            String email = FNewIssuer.EMailAddress;
            if ((email == null ? 0 : email.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
                ipair[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            if ((ipairs != null ? ipairs.length : 0) == 0)
                throw new EElCertificateError(20490, "Issuer fields are empty");
        }
        return SBASN1.writeArraySequence(ipairs);
    }

  public byte[] writeSubject() {
    byte[][] subjValsArr = new byte[0][];
    subjValsArr = (byte[][]) system.fpc_setlength_dynarr_generic(subjValsArr, new byte[2][], false, true);
    byte[][] subjAttrArr = new byte[0][];
    subjAttrArr = (byte[][]) system.fpc_setlength_dynarr_generic(subjAttrArr, new byte[1][], false, true);
    byte[][] Result = new byte[0][];
    // every RDN entry is written as SET { SEQUENCE { OID, value } }
    if (FSubjectRDN.getCount() != 0) {
      Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, new byte[FSubjectRDN.getCount()][], false, true);
      int i = FSubjectRDN.getCount() - 1;
      if (i >= 0) {
        int i2 = -1;
        do {
          i2++;
          subjValsArr[0] = SBASN1.writeOID(FSubjectRDN.getOID(i2));
          if ((FSubjectRDN.getTag(i2) & 0xff) != 0) {
            subjValsArr[1] = SBASN1.writePrimitive((byte) (FSubjectRDN.getTag(i2) & 0xff), FSubjectRDN.getValue(i2));
          }
          else {
            if (SBUtils.compareContent(FSubjectRDN.getOID(i2), TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL))) {
              subjValsArr[1] = SBASN1.writeIA5String(FSubjectRDN.getValue(i2));
            }
            else {
              if (!getUseUTF8()) {
                subjValsArr[1] = SBASN1.writePrintableString(FSubjectRDN.getValue(i2));
              }
              else {
                subjValsArr[1] = SBASN1.writeUTF8String(FSubjectRDN.getValue(i2));
              }
            }
          }
          subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
          Result[i2] = SBASN1.writeSet(subjAttrArr);
        } while (i > i2);
      }
    }
    else {
      if ((FNewSubject.Country != null ? FNewSubject.Country.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.Country);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.Country);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        byte[][] arr = new byte[1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[0] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.StateOrProvince != null ? FNewSubject.StateOrProvince.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.StateOrProvince);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.StateOrProvince);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.Locality != null ? FNewSubject.Locality.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.Locality);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.Locality);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.Organization != null ? FNewSubject.Organization.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.Organization);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.Organization);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.OrganizationUnit != null ? FNewSubject.OrganizationUnit.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.OrganizationUnit);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.OrganizationUnit);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.CommonName != null ? FNewSubject.CommonName.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.CommonName);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.CommonName);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.EMailAddress != null ? FNewSubject.EMailAddress.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
        subjValsArr[1] = SBASN1.writeIA5String(FNewSubject.EMailAddress);
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((Result != null ? Result.length : 0) == 0 || (Result[0] != null ? Result[0].length : 0) == 0) {
        throw new EElCertificateError(20491, "Subject fields are empty");
      }
    }
    return SBASN1.writeArraySequence(Result);
  }

  public final void setKeyMaterial(TElPublicKeyMaterial Value) {
    if (FKeyMaterial != null) {
      Object[] tmp0 = new Object[]{FKeyMaterial};
      SBUtils.freeAndNil(tmp0);
      FKeyMaterial = (TElPublicKeyMaterial) tmp0[0];
    }

    FKeyMaterial = (TElPublicKeyMaterial) Value.clone();
    if (FKeyMaterial instanceof TElRSAKeyMaterial) {
      ((TElRSAKeyMaterial) (FKeyMaterial)).setRawPublicKey(true);
    }

    FtbsCertificate.getSubjectPublicKeyInfo().FRawData = SBUtils.emptyArray();
    FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, FKeyMaterial.getAlgorithm());
    if ((FKeyMaterial instanceof TElECKeyMaterial)) {
      TElECAlgorithmIdentifier algid = new TElECAlgorithmIdentifier();
      try {
        ((TElECKeyMaterial) (FKeyMaterial)).saveParameters(algid);
        FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm.assign((TElAlgorithmIdentifier) algid);
      }
      finally {
        Object[] tmp0 = new Object[]{algid};
        SBUtils.freeAndNil(tmp0);
        algid = (TElECAlgorithmIdentifier) tmp0[0];
      }


    }

  }

  public final void fromX509Certificate(java.security.cert.X509Certificate Value) throws java.security.cert.CertificateEncodingException {
    byte[] Buf;
    Buf = SBUtils.jByteArrayToByteArray(Value.getEncoded());
    loadFromBuffer(Buf);
  }

  public final int fromX509Certificate(java.security.cert.X509Certificate Value, java.security.PrivateKey Key) throws java.security.cert.CertificateEncodingException {
    int Result = 0;
    Object[] paramsArr = new Object[0];
    byte[] Buf;
    Buf = SBUtils.jByteArrayToByteArray(Value.getEncoded());
    loadFromBuffer(Buf);
    int err = -1;
    boolean data_method_called = false;
    if (Key != null) {
      try {
        byte[] locTemp = Key.getEncoded();
        data_method_called = !((locTemp != null ? locTemp.length : 0) == 0 || (locTemp != null ? locTemp.length : 0) <= 0);
        if (data_method_called) {
          err = loadKeyFromBufferPKCS8(SBUtils.jByteArrayToByteArray(Key.getEncoded()), "");
          if (err == 0) {
            data_method_called = true;
          }
          else {
            data_method_called = false;
          }
        }

      }
      catch (Exception tmp) {
        if (SBUtils.defaultExceptionHandler(tmp)) {
          throw tmp;
        }
        else {
          data_method_called = false;
        }
      }

      if (!data_method_called) {
        TElJCECryptoProvider JCEProvider = (TElJCECryptoProvider) (SBCryptoProvJCE.jceCryptoProvider());
        String alg_name = Value.getPublicKey().getAlgorithm();
        TElPublicKeyMaterial km;
        if (system.Pos("RSA", alg_name) >= 1) {
          km = new TElRSAKeyMaterial(JCEProvider);
        }
        else {
          if (system.Pos("DSA", alg_name) >= 1) {
            km = new TElDSAKeyMaterial(JCEProvider);
          }
          else {
            paramsArr = (Object[]) system.fpc_setlength_dynarr_generic(paramsArr, new Object[1], false, true);
            paramsArr[0] = Key.getClass().getName();
            throw new EElCertStorageError(20498, String.format("Key type is not supported [%s]", paramsArr));
          }
        }

        km.setKeyPair(new java.security.KeyPair(Value.getPublicKey(), Key));
        setKeyMaterial(km);
      }
      else {
        Result = err;
      }
    }
    else {
      Result = -1;
    }

    return Result;
  }

  public final java.security.cert.X509Certificate toX509Certificate() throws java.io.IOException, java.security.cert.CertificateException {
    java.io.ByteArrayOutputStream s = new java.io.ByteArrayOutputStream();
    saveToStream(s);
    java.io.ByteArrayInputStream input = new java.io.ByteArrayInputStream(s.toByteArray());
    return (java.security.cert.X509Certificate) ((java.security.cert.CertificateFactory.getInstance("X.509")).generateCertificate(input));
  }

  public final java.security.PrivateKey getPrivateKey() throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException {
    java.security.PrivateKey result = null;
    byte[] buf;
    if (FKeyMaterial != null) {
      String alg;
      if (FKeyMaterial instanceof TElDSAKeyMaterial) {
        alg = "DSA";
      }
      else if (FKeyMaterial instanceof TElRSAKeyMaterial) {
        alg = "RSA";
      }
      else {
        return result;
      }
      java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
      int err = saveKeyToStreamPKCS8(stream, "");
      buf = stream.toByteArray();
      if (err != 0 || (buf != null ? buf.length : 0) == 0) {
      }
      else {
        try {
          java.security.spec.PKCS8EncodedKeySpec spec = new java.security.spec.PKCS8EncodedKeySpec(buf);
          result = (java.security.KeyFactory.getInstance(alg)).generatePrivate(spec);
        }
        catch (Exception tmp) {
          if (SBUtils.defaultExceptionHandler(tmp)) {
            throw tmp;
          }
          else {
            java.security.KeyPair kp = FKeyMaterial.getKeyPair();
            if (kp != null) {
              result = kp.getPrivate();
            }
          }
        }

      }

    }

    return result;
  }

  public final boolean view(long owner_wnd) throws Exception {
    boolean result = false;
    TElWinCertStorage wstorage;
    TElX509Certificate wcert;
    if ((getCertHandle() == null) || (getCertHandle().isNull())) {
      try {
        wstorage = new TElWinCertStorage();
        wstorage.setStorageType(TSBStorageType.stMemory);
        wstorage.add(this, true);
        wcert = wstorage.getCertificate(0);
      }
      catch (Exception tmp) {
        if (SBUtils.defaultExceptionHandler(tmp)) {
          throw tmp;
        }
        else {
          return result;
        }
      }

    }
    else {
      wstorage = null;
      wcert = this;
    }

      try {
        JNI.CRYPTUI_VIEWCERTIFICATE_STRUCT certinfo = new JNI.CRYPTUI_VIEWCERTIFICATE_STRUCT();
        try {
          certinfo.dwSize = certinfo.getSize();
          certinfo.hwndParent = owner_wnd;
          certinfo.dwFlags = 0;
          certinfo.szTitle = null;
          certinfo.pCertContext = wcert.getCertHandle().getValue();
          certinfo.cPurposes = 0;
          certinfo.Union = 0L;
          certinfo.rgszPurposes = new long[0];
          certinfo.fpCryptProviderDataTrustedUsage = false;
          certinfo.idxSigner = 0;
          certinfo.idxCert = 0;
          certinfo.fCounterSigner = false;
          certinfo.idxCounterSigner = 0;
          certinfo.cStores = 0;
          certinfo.rghStores = new long[0];
          certinfo.cPropSheetPages = 0;
          certinfo.rgPropSheetPages = new long[0];
          certinfo.nStartPage = 0;
          {
            JNI.Pointer pptr = certinfo.getPointer();
            try {
              boolean Cancelled = false;
              boolean[] value = new boolean[]{Cancelled};
              result = SBWinCrypt.cryptUIDlgViewCertificate(pptr, value);
              Cancelled = value[0];
            }
            finally {
              pptr.free();
            }
          }
        }
        finally {
          Object[] tmp0 = new Object[]{certinfo};
          SBUtils.freeAndNil(tmp0);
          certinfo = (JNI.CRYPTUI_VIEWCERTIFICATE_STRUCT) tmp0[0];
        }
      }
      finally {
        if (wstorage != null) {
          Object[] tmp0 = new Object[]{wstorage};
          SBUtils.freeAndNil(tmp0);
          wstorage = (TElWinCertStorage) tmp0[0];
        }

      }

    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public int getBelongsTo() {
    int result;
    result = FBelongsTo;
    return result;
  }

  public boolean getCAAvailable() {
    boolean result;
    result = FCAAvailable;
    return result;
  }

  public TElBaseCertStorage getCertStorage() {
    TElBaseCertStorage result;
    result = FCertStorage;
    return result;
  }

  public byte[] getCertificateBinary() {
    byte[] result = null;
    result = FPData;
    return result;
  }

  public int getCertificateSize() {
    int result;
    result = FAllSize;
    return result;
  }

  public TElX509CertificateChain getChain() {
    TElX509CertificateChain result;
    result = FChain;
    return result;
  }

  public TElCustomCryptoProvider getCryptoProvider() {
    TElCustomCryptoProvider result;
    result = FCryptoProvider;
    return result;
  }

  public TElCustomCryptoProviderManager getCryptoProviderManager() {
    TElCustomCryptoProviderManager result;
    result = FCryptoProviderManager;
    return result;
  }

  public TElCertificateExtensions getExtensions() {
    TElCertificateExtensions result;
    result = FCertificateExtensions;
    return result;
  }

  public boolean getIgnoreVersion() {
    boolean result;
    result = FIgnoreVersion;
    return result;
  }

  public TName getIssuerName() {
    TName result = new TName();
    FIssuerName.fpcDeepCopy(result);
    return result;
  }

  public TElRelativeDistinguishedName getIssuerRDN() {
    TElRelativeDistinguishedName result;
    result = FIssuerRDN;
    return result;
  }

  public TElPublicKeyMaterial getKeyMaterial() {
    TElPublicKeyMaterial result;
    result = FKeyMaterial;
    return result;
  }

  public boolean getNegativeSerial() {
    boolean result;
    result = FNegativeSerial;
    return result;
  }

  public long getPKCS11Handle() {
    long result;
    result = FPKCS11Handle;
    return result;
  }

  public String getPKCS11Label() {
    String result = "";
    result = FPKCS11Label;
    return result;
  }

  public byte[] getPKCS11ObjectID() {
    byte[] result = null;
    result = FPKCS11ObjectID;
    return result;
  }

  public boolean getReportErrorOnPartialLoad() {
    boolean result;
    result = FReportErrorOnPartialLoad;
    return result;
  }

  public final boolean getSelfSigned() {
    boolean result;
    result = getCertificateSelfSigned();
    return result;
  }

  public byte[] getSignature() {
    byte[] result = null;
    result = FSignatureValue;
    return result;
  }

  public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier() {
    TElAlgorithmIdentifier result;
    result = FSignatureAlgorithm;
    return result;
  }

  public String getStorageName() {
    String result = "";
    result = FStorageName;
    return result;
  }

  public boolean getStrictMode() {
    boolean result;
    result = FStrictMode;
    return result;
  }

  public TName getSubjectName() {
    TName result = new TName();
    FSubjectName.fpcDeepCopy(result);
    return result;
  }

  public TElRelativeDistinguishedName getSubjectRDN() {
    TElRelativeDistinguishedName result;
    result = FSubjectRDN;
    return result;
  }

  public boolean getUseUTF8() {
    boolean result;
    result = FUseUTF8;
    return result;
  }

  public final int loadKeyFromBufferNET(byte[] Buffer, int offset, int count, String Password) {
    return -1;
  }

  public final int loadKeyFromStreamNET(TElStream Stream, String Password, int count) {
    return -1;
  }

  public final int loadKeyFromStreamNET(java.io.InputStream Stream, String Password, int count) {
    return -1;
  }

  public final int saveKeyToBufferNET(byte[][] Buffer, int[] count) {
    return -1;
  }

  public final int saveKeyToStreamNET(TElStream Stream, String Password) {
    return -1;
  }

  public final int saveKeyToStreamNET(java.io.OutputStream Stream, String Password) {
    return -1;
  }

    /*
     * Holds an X.509 certificate's settings: its storage and name, chain, crypto provider and manager,
     * PKCS#11 label and handle, and parsing flags. Each setter assigns its field with no checks.
     * Fields are protected, so subclasses read them directly. A private generic helper throws a caught
     * throwable on without wrapping it.
     */

    public void setBelongsTo(int belongsTo) {
        FBelongsTo = belongsTo;
    }

    public void setCAAvailable(boolean available) {
        FCAAvailable = available;
    }

    /**
     * Keeps the caller's reference as is, so later changes made through that storage object are
     * seen through this field too.
     */
    public void setCertStorage(TElBaseCertStorage storage) {
        FCertStorage = storage;
    }

    /**
     * Keeps the caller's chain reference; passing null clears it.
     */
    public void setChain(TElX509CertificateChain chain) {
        FChain = chain;
    }

    public void setCryptoProvider(TElCustomCryptoProvider provider) {
        FCryptoProvider = provider;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager manager) {
        FCryptoProviderManager = manager;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        FIgnoreVersion = ignoreVersion;
    }

    public void setPKCS11Handle(long handle) {
        FPKCS11Handle = handle;
    }

    public void setPKCS11Label(String label) {
        FPKCS11Label = label;
    }

    public void setReportErrorOnPartialLoad(boolean reportError) {
        FReportErrorOnPartialLoad = reportError;
    }

    public void setStorageName(String storageName) {
        FStorageName = storageName;
    }

    public void setStrictMode(boolean strictMode) {
        FStrictMode = strictMode;
    }

    public void setUseUTF8(boolean useUtf8) {
        FUseUTF8 = useUtf8;
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked at runtime, so the same throwable object
        // is thrown unchanged. The RuntimeException return type lets a caller write throw
        // rethrow$(e), so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
