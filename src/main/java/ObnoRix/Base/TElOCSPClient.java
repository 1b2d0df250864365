/*
 * Builds OCSP requests for the certificates in a caller-supplied storage, and parses and checks
 * the replies a responder sends back. On the request side, createRequest puts together the
 * optional version, the requestor name (writeRequestorName), the request list (writeRequestList)
 * and the extensions (writeExtensions) into a tbsRequest, and can sign it through doSignRequest,
 * adjustSignatureAlgorithm and calculateSignature. On the reply side, processReply decodes base64
 * when needed, unwraps the response envelope and re-encodes tbsResponseData; parseResponseData
 * then fills the per-certificate arrays and validateResponseSignature checks the signature. The
 * cert and issuer storages must be set before either side runs, and the per-certificate arrays are
 * indexed like the cert storage. Many calls pass one-element arrays as out parameters that the
 * callee writes back.
 */
package ObnoRix.Base;

import java.util.Arrays;
import java.util.Date;

import org.freepascal.rtl.system;

public class TElOCSPClient extends TElOCSPClass  {

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() {
		Object[] tempObj = new Object[1];
		tempObj[0] = FReplyCertificates;
		SBUtils.freeAndNil(tempObj);
		FReplyCertificates = (TElCustomCertStorage) tempObj[0];
		tempObj[0] = FServerName;
		SBUtils.freeAndNil(tempObj);
		FServerName = (TElRelativeDistinguishedName) tempObj[0];
		tempObj[0] = FResponse;
		SBUtils.freeAndNil(tempObj);
		FResponse = (TElOCSPResponse) tempObj[0];
		FCertStorage = null;
		FIssuerCertStorage = null;		
		// The nonce, the reply nonce and the server key hash are passed together to releaseArrays
		// through holders, and whatever the holders contain afterwards is stored back into the
		// fields.
		byte[][] ba = new byte[1][];
		system.fpc_initialize_array_dynarr(ba, 0);		
		ba[0] = FNonce;
		byte[][] ba2 = new byte[1][];
		system.fpc_initialize_array_dynarr(ba2, 0);
		ba2[0] = FReplyNonce;
		byte[][] ba3 = new byte[1][];
		system.fpc_initialize_array_dynarr(ba3, 0);
		ba3[0] = FServerCertKeyHash;
		SBUtils.releaseArrays(ba, ba2, ba3);
		FNonce = ba[0];
		FReplyNonce = ba2[0];
		FServerCertKeyHash = ba3[0];
		super.Destroy();
	}
	/**
	 * Encodes an OCSP request for every certificate in the cert storage, stores the DER bytes in
	 * request.Value and returns 0 or an error code. If either storage is empty or null, or a
	 * signature is wanted but the signing storage is empty, Value becomes empty and 79873 is
	 * returned. A failure from writeRequestList, such as 79874 for a missing issuer, is returned
	 * as is and leaves request.Value untouched.
	 */
	public final int createRequest(TElOCSPClientRequest request) {
		int creatorResult;
		byte[][] parts;
		byte[] requestListArr;
		int arrCount;
		byte[][] result;
		parts = new byte[0][];
		system.fpc_initialize_array_dynarr(parts, 0);
		requestListArr = new byte[0];
		creatorResult = 0;
		if ((getCertStorage() != null) && (getCertStorage().getCount() != 0) && (getIssuerCertStorage() != null) && (getIssuerCertStorage().getCount() != 0)
				&& ((!getIncludeSignature()) || ((getSigningCertStorage() != null) && (getSigningCertStorage().getCount() != 0)))) {
			// Seeds the random generator with an empty array before any encoding or signing is
			// done.
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			if (FNonce != null)
				arrCount = FNonce.length;
			else 
				arrCount = 0;		
			
			byte[][] newArr;				
			if (arrCount > 0)
				newArr = new byte[3][];
			else 
				newArr = new byte[2][];
			system.fpc_initialize_array_dynarr(newArr, 0);				
			result = (byte[][]) system.fpc_setlength_dynarr_generic(parts, newArr, false, true);
			
			// Masking FOptions with the flag and comparing the result with the flag tests that
			// every bit of ocoIncludeVersion is set.
			if (SBOCSPClient.ocoIncludeVersion == (FOptions & SBOCSPClient.ocoIncludeVersion)) {
				// INTEGER 0 is wrapped by writeExplicit to form the version element at the start
				// of slot 0.
				result[0] = SBASN1.writeExplicit(SBASN1.writeInteger(0, (byte) 2));
			}
			
			if (!FRequestorName.getIsEmpty()) {
				byte[] requestorName = writeRequestorName();
				if (result[0] != null) {
					// the version field, when present, precedes the requestor name
					byte[] combined = Arrays.copyOf(result[0], result[0].length + requestorName.length);
					System.arraycopy(requestorName, 0, combined, result[0].length, requestorName.length);
					result[0] = combined;
				}
				else
					result[0] = requestorName;
			}

			// writeRequestList returns its encoded list through this holder. The holder starts as
			// an empty array, and a non-zero result means slot 1 is never filled.
			byte[][] requestList = new byte[1][];
			system.fpc_initialize_array_dynarr(requestList, 0);
			requestList[0] = requestListArr;
			creatorResult = writeRequestList(requestList);
			
			if (creatorResult == 0) {
				result[1] = requestList[0];					
				byte[] extensions = writeExtensions();
				
				if (extensions != null)
					arrCount = extensions.length;
				else
					arrCount = 0;

				if (arrCount > 0) {
					// extensions may be present even when no nonce is set
					if (result.length < 3)
						result = Arrays.copyOf(result, 3);
					// 0xA0 + 2 gives tag 0xA2, the context-specific constructed tag that wraps the
					// extension sequence inside tbsRequest.
					result[2] = SBASN1.writePrimitive((byte)(0xA0 + 2), extensions);
				}
				// This exact byte string is what doSignRequest signs, so nothing may be added to
				// tbsRequest after this point.
				byte[] tbsRequest = SBASN1.writeArraySequence(result);				
				
				// The same array is resized to one slot (tbsRequest only) or two (tbsRequest plus
				// signature block), and slot 0 is then overwritten with the encoded tbsRequest.
				if (!getIncludeSignature() || (getSigningCertStorage() == null))
					newArr = new byte[1][];
				else
					newArr = new byte[2][];
				system.fpc_initialize_array_dynarr(newArr, 0);
				result = (byte[][]) system.fpc_setlength_dynarr_generic(result, newArr, false, true);				
				result[0] = tbsRequest;				
				
				// doSignRequest returns an empty array when no signing certificate has a private
				// key; in that case slot 1 is never assigned.
				if (getIncludeSignature() && (getSigningCertStorage() != null)) {
					byte[] signature = doSignRequest(tbsRequest);
					if (signature != null)
						arrCount = signature.length;
					else
						arrCount = 0;

					if (arrCount > 0)
						result[1] = signature;
				}												

				// The finished OCSPRequest is the SEQUENCE of tbsRequest followed by the optional
				// signature block.
				request.Value = SBASN1.writeArraySequence(result);
			}
		}
		else {
			request.Value = new byte[0];
			creatorResult = 79873;
		}		
		return creatorResult;		
	}
	/**
	 * Parses a responder's reply into the per-certificate arrays, the reply certificates,
	 * FResponse and FRespStatus. It returns 0 when the response data parses and the signature
	 * verifies, and 79879 when verification fails. It returns 79881 when the basic response is
	 * missing parts or its response data is rejected. It returns 79875, or 79873 when the cert
	 * storage is empty, if parsing stops earlier. errorParam receives the responder status on
	 * success, and also when an error status arrives without a response body.
	 */
	public final int processReply(byte[] data, TElOCSPServerErrorParam errorParam) throws ClassNotFoundException {
		byte[] reply = data;
		byte[] basicResponse = new byte[0];
		byte[] sigAlgorithm = new byte[0];
		byte[] signature = new byte[0];
		byte[] sigParams = new byte[0];
		byte[] certBuf = new byte[0];
		byte[] decoded = new byte[0];
		int size;
		if (data != null)
			size = data.length;
		else
			size = 0;
		// The Unicode base64 check runs first, and raw DER passes through unchanged. The decode
		// buffer is sized to the input length, which is at least the decoded length, and is then
		// cut to the size the decoder reports. For example, 8 base64 characters decode to at most
		// 6 bytes, so an 8-byte buffer ends up as 6 bytes.
		if (!SBPEM.isBase64UnicodeSequence(data, 0, (data != null) ? data.length : 0)) {
			if (SBPEM.isBase64Sequence(data, 0, (data != null) ? data.length : 0)) {
				byte[][] decodedBuf = new byte[1][];
				system.fpc_initialize_array_dynarr(decodedBuf, 0);
				decodedBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(decoded, new byte[(data != null) ? data.length : 0], false, true);
				int[] decodedSize = {size};
				SBEncoding.base64Decode(data, decodedBuf, decodedSize);
				reply = (byte[]) system.fpc_setlength_dynarr_generic(decodedBuf[0], new byte[decodedSize[0]], false, true);
			}
		}
		else {
			byte[][] decodedBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(decodedBuf, 0);
			decodedBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(decoded, new byte[(data != null) ? data.length : 0], false, true);
			int[] decodedSize = {size};
			SBEncoding.base64UnicodeDecode(data, decodedBuf, decodedSize);
			reply = (byte[]) system.fpc_setlength_dynarr_generic(decodedBuf[0], new byte[decodedSize[0]], false, true);
		}
		// An empty reply, whether null or zero-length after decoding, returns this initial code
		// without touching any state.
		int result = 79875;
		if (((reply != null) ? reply.length : 0) != 0) {
			int count;
			// An empty or absent cert storage does not stop parsing here: the status arrays get
			// length 0, and only the fallback error code changes to 79873.
			if ((getCertStorage() != null) && (getCertStorage().getCount() != 0)) {
				count = getCertStorage().getCount();
				result = 79875;
			}
			else {
				count = 0;
				result = 79873;
			}
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			// Results from an earlier reply are discarded, and every per-certificate array is
			// resized to the cert storage count. Index j of each array therefore refers to
			// certificate j of FCertStorage, and parseResponseData relies on this sizing.
			FReplyCertificates.clear();
			FThisUpdate = (Date[]) system.fpc_setlength_dynarr_generic(FThisUpdate, new Date[count], false, true);
			FNextUpdate = (Date[]) system.fpc_setlength_dynarr_generic(FNextUpdate, new Date[count], false, true);
			FRevocationTime = (Date[]) system.fpc_setlength_dynarr_generic(FRevocationTime, new Date[count], false, true);
			FRevocationReason = (int[]) system.fpc_setlength_dynarr_generic(FRevocationReason, new int[count], false, true);
			FCertStatus = (short[]) system.fpc_setlength_dynarr_generic(FCertStatus, new short[count], false, true);
			// FRespStatus stays at 2 when the reply's status byte cannot be read.
			FRespStatus = 2;
			TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
			int parseStatus;
			// The labelled blocks act as structured exits. Leaving 'invalid' falls through to
			// parseStatus = 2, and 'break parse' skips that with parseStatus = 0. In both cases
			// the finally block frees the parsed tree.
			parse: {
				try {
					invalid: {
						int loadResult;
						try {
							// Exceptions from the loader go to defaultExceptionHandler. If it
							// returns true the exception is rethrown; otherwise the reply is
							// treated as malformed.
							loadResult = root.loadFromBufferSingle(reply);
						} catch (Exception e) {
							if (SBUtils.defaultExceptionHandler(e)) {
								throw e;
							}
							break invalid;
						}
						if ((loadResult != -1) && (root.getCount() != 0)) {
							// Walks by position from OCSPResponse to responseStatus, then to [0]
							// responseBytes, then to its SEQUENCE of responseType OID and response
							// OCTET STRING.
							TElASN1ConstrainedTag ocspResponse = (TElASN1ConstrainedTag) root.getField(0);
							if ((ocspResponse != null) && (ocspResponse.getCount() >= 1)) {
								TElASN1SimpleTag statusTag = (TElASN1SimpleTag) ocspResponse.getField(0);
								if (statusTag != null) {
									byte[] statusContent = statusTag.getContent();
									if (((statusContent != null) ? statusContent.length : 0) != 0) {
										// Only the first content byte of the status is kept,
										// masked to the range 0 to 255.
										FRespStatus = (short) (statusTag.getContent()[0] & 0xff);
										TElASN1ConstrainedTag responseBytes = (TElASN1ConstrainedTag) ocspResponse.getField(1);
										if ((responseBytes != null) && (responseBytes.getCount() >= 1)) {
											TElASN1ConstrainedTag responseSeq = (TElASN1ConstrainedTag) responseBytes.getField(0);
											if ((responseSeq != null) && (responseSeq.getCount() >= 1)) {
												TElASN1SimpleTag responseType = (TElASN1SimpleTag) responseSeq.getField(0);
												if (responseType != null) {
													byte[] typeContent = responseType.getContent();
													// Only the basic response OID is accepted; any other
													// response type ends parsing with parseStatus 2.
													if ((((typeContent != null) ? typeContent.length : 0) != 0)
															&& SBUtils.compareMem(responseType.getContent(), SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE.value)) {
														TElASN1SimpleTag responseData = (TElASN1SimpleTag) responseSeq.getField(1);
														if (responseData != null) {
															byte[] responseContent = responseData.getContent();
															if (((responseContent != null) ? responseContent.length : 0) != 0) {
																byte[] content = responseData.getContent();
																// The OCTET STRING content, the encoded
																// BasicOCSPResponse, is copied out because the tree
																// is freed when this block is left.
																basicResponse = (byte[]) system.fpc_setlength_dynarr_generic(basicResponse, new byte[(content != null) ? content.length : 0], false, true);
																content = responseData.getContent();
																SBUtils.sbMove(content, 0, basicResponse, 0, (content != null) ? content.length : 0);
																parseStatus = 0;
																break parse;
															}
														}
													}
												}
											}
										}
										else if (FRespStatus != 0) {
											// the responder reported an error status and sent no response body
											errorParam.Value = FRespStatus;
											// An error status without a body counts as handled:
											// the call returns 0, and the caller reads the
											// responder status from errorParam.
											result = 0;
										}
									}
								}
							}
						}
					}
					parseStatus = 2;
				} finally {
					Object[] tempObj = new Object[1];
					tempObj[0] = root;
					SBUtils.freeAndNil(tempObj);
					root = (TElASN1ConstrainedTag) tempObj[0];
				}
			}
			if (parseStatus == 0) {
				// Certificates embedded in the reply are collected here first. They are exported
				// to FReplyCertificates only after the response data parses, so a rejected reply
				// leaves FReplyCertificates empty after the clear above.
				TElMemoryCertStorage replyCerts = new TElMemoryCertStorage(null);
				try {
					TElASN1ConstrainedTag basicTag = TElASN1ConstrainedTag.createInstance();
					int basicStatus;
					basic: {
						try {
							invalidBasic: {
								try {
									if (!basicTag.loadFromBuffer(basicResponse)) {
										break invalidBasic;
									}
								} catch (Exception e) {
									if (SBUtils.defaultExceptionHandler(e)) {
										throw e;
									}
									break invalidBasic;
								}
								// FResponse is loaded from the whole reply as soon as the basic
								// response decodes, before any of its fields are checked.
								FResponse.load(reply, 0, (reply != null) ? reply.length : 0);
								if (basicTag.getCount() != 0) {
									TElASN1ConstrainedTag basicSeq = (TElASN1ConstrainedTag) basicTag.getField(0);
									// basicSeq is read by position as tbsResponseData,
									// signatureAlgorithm, the signature BIT STRING and optional
									// [0] certs. Each must be a SEQUENCE or BIT STRING as checked.
									if ((basicSeq != null) && (basicSeq.getCount() >= 1) && basicSeq.getField(0).checkType((byte) 0x30, true)) {
										TElASN1CustomTag tbsResponse = (TElASN1ConstrainedTag) basicSeq.getField(0);
										if (tbsResponse != null) {
											byte[][] tbsBuf = new byte[1][];
											system.fpc_initialize_array_dynarr(tbsBuf, 0);
											// tbsResponseData is re-encoded into basicResponse.
											// The first saveToBuffer with size 0 yields the needed
											// size, and the second fills the resized buffer. These
											// are the bytes the signature covers and the bytes
											// parseResponseData reads.
											tbsBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(basicResponse, new byte[0], false, true);
											int[] tbsSize = {0};
											tbsResponse.saveToBuffer(tbsBuf, tbsSize);
											tbsBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(tbsBuf[0], new byte[tbsSize[0]], false, true);
											tbsResponse.saveToBuffer(tbsBuf, tbsSize);
											basicResponse = (byte[]) system.fpc_setlength_dynarr_generic(tbsBuf[0], new byte[tbsSize[0]], false, true);
											if (basicSeq.getField(1).checkType((byte) 0x30, true)) {
												TElASN1ConstrainedTag algTag = (TElASN1ConstrainedTag) basicSeq.getField(1);
												if ((algTag != null) && (algTag.getCount() >= 1) && !algTag.getField(0).getIsConstrained()) {
													TElASN1SimpleTag oidTag = (TElASN1SimpleTag) algTag.getField(0);
													if (oidTag != null) {
														byte[] oid = oidTag.getContent();
														if (((oid != null) ? oid.length : 0) != 0) {
															oid = oidTag.getContent();
															// The algorithm OID content is copied into
															// sigAlgorithm. Parameters are optional and stay an
															// empty array when absent.
															sigAlgorithm = (byte[]) system.fpc_setlength_dynarr_generic(sigAlgorithm, new byte[(oid != null) ? oid.length : 0], false, true);
															oid = oidTag.getContent();
															SBUtils.sbMove(oid, 0, sigAlgorithm, 0, (oid != null) ? oid.length : 0);
															sigParams = new byte[0];
															if (algTag.getCount() > 1) {
																// Primitive parameters are copied as raw content.
																// Constructed parameters, such as a DSA parameter
																// SEQUENCE, are re-encoded whole in two passes, so
																// validateResponseSignature receives complete DER
																// for them.
																if (!algTag.getField(1).getIsConstrained()) {
																	TElASN1SimpleTag paramsTag = (TElASN1SimpleTag) algTag.getField(1);
																	if (paramsTag != null) {
																		byte[] params = paramsTag.getContent();
																		if (((params != null) ? params.length : 0) != 0) {
																			params = paramsTag.getContent();
																			sigParams = (byte[]) system.fpc_setlength_dynarr_generic(sigParams, new byte[(params != null) ? params.length : 0], false, true);
																			params = paramsTag.getContent();
																			SBUtils.sbMove(params, 0, sigParams, 0, (params != null) ? params.length : 0);
																		}
																	}
																}
																else {
																	TElASN1ConstrainedTag paramsTag = (TElASN1ConstrainedTag) algTag.getField(1);
																	if ((paramsTag != null) && (paramsTag.getCount() != 0)) {
																		byte[][] paramsBuf = new byte[1][];
																		system.fpc_initialize_array_dynarr(paramsBuf, 0);
																		paramsBuf[0] = sigParams;
																		int[] paramsSize = {0};
																		paramsTag.saveToBuffer(paramsBuf, paramsSize);
																		paramsBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(paramsBuf[0], new byte[paramsSize[0]], false, true);
																		paramsTag.saveToBuffer(paramsBuf, paramsSize);
																		sigParams = paramsBuf[0];
																	}
																}
															}
															if (basicSeq.getField(2).checkType((byte) 0x03, false)) {
																TElASN1SimpleTag sigTag = (TElASN1SimpleTag) basicSeq.getField(2);
																if (sigTag != null) {
																	byte[] sigContent = sigTag.getContent();
																	if (((sigContent != null) ? sigContent.length : 0) != 0) {
																		// the first BIT STRING byte holds the unused bits count
																		sigContent = sigTag.getContent();
																		// For example, content 00 AB CD gives the 2-byte
																		// signature AB CD, and content of a single byte
																		// gives an empty signature.
																		signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[((sigContent != null) ? sigContent.length : 0) - 1], false, true);
																		sigContent = sigTag.getContent();
																		SBUtils.sbMove(sigContent, 1, signature, 0, ((sigContent != null) ? sigContent.length : 0) - 1);
																		// With no certs field, the signer certificate must
																		// come from the issuer storage or the
																		// certificate-needed event. The result is preset to
																		// 79881 so that a later parse failure reports this
																		// code.
																		if (basicSeq.getCount() <= 3) {
																			basicStatus = 0;
																			result = 79881;
																			break basic;
																		}
																		if (basicSeq.getField(3).getIsConstrained()) {
																			TElASN1ConstrainedTag certsTag = (TElASN1ConstrainedTag) basicSeq.getField(3);
																			if ((certsTag != null) && (certsTag.getCount() >= 1)
																					&& ((TElASN1ConstrainedTag) certsTag.getField(0)).checkType((byte) 0x30, true)) {
																				TElASN1ConstrainedTag certList = (TElASN1ConstrainedTag) certsTag.getField(0);
																				if ((certList != null) && (certList.getCount() >= 1)) {
																					// A single certificate object is reloaded from each
																					// encoded entry and added to replyCerts, and it is
																					// freed once after the loop.
																					TElX509Certificate certificate = new TElX509Certificate(null);
																					try {
																						for (int i = 0, stop = (certList.getCount() - 1); i <= stop; i++) {
																							TElASN1CustomTag certTag = certList.getField(i);
																							byte[][] certHolder = new byte[1][];
																							system.fpc_initialize_array_dynarr(certHolder, 0);
																							certHolder[0] = (byte[]) system.fpc_setlength_dynarr_generic(certBuf, new byte[0], false, true);
																							int[] certSize = {0};
																							// Each certificate tag is encoded in two passes,
																							// first for its size and then into a buffer of that
																							// size, before being loaded from the buffer.
																							certTag.saveToBuffer(certHolder, certSize);
																							certHolder[0] = (byte[]) system.fpc_setlength_dynarr_generic(certHolder[0], new byte[certSize[0]], false, true);
																							certTag.saveToBuffer(certHolder, certSize);
																							certBuf = certHolder[0];
																							certificate.loadFromBuffer(certBuf, 0, certSize[0]);
																							replyCerts.add(certificate, true);
																						}
																					} finally {
																						Object[] tempObj = new Object[1];
																						tempObj[0] = certificate;
																						SBUtils.freeAndNil(tempObj);
																						certificate = (TElX509Certificate) tempObj[0];
																					}
																					basicStatus = 0;
																					result = 79881;
																					break basic;
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
									// Reached when the basic response decodes but a required part
									// is missing or has the wrong type; the response data is then
									// not parsed at all.
									result = 79881;
								}
							}
							basicStatus = 2;
						} finally {
							Object[] tempObj = new Object[1];
							tempObj[0] = basicTag;
							SBUtils.freeAndNil(tempObj);
							basicTag = (TElASN1ConstrainedTag) tempObj[0];
						}
					}
					if (basicStatus == 0) {
						TElX509Certificate[] signerCert = {null};
						// parseResponseData reads the re-encoded tbsResponseData, fills the status
						// arrays and returns the responder's certificate through signerCert. It
						// looks for that certificate in replyCerts first and then in the issuer
						// storage.
						boolean parsed = parseResponseData(basicResponse, replyCerts, signerCert);
						if (parsed) {
							replyCerts.exportTo(FReplyCertificates);
							errorParam.Value = FRespStatus;
							// The signature is checked over the same re-encoded bytes. With a null
							// signerCert, validateResponseSignature falls back to the
							// certificate-needed event and returns false if that yields no
							// certificate.
							result = !validateResponseSignature(basicResponse, sigAlgorithm, sigParams, signature, signerCert[0]) ? 79879 : 0;
						}
					}
				} finally {
					Object[] tempObj = new Object[1];
					tempObj[0] = replyCerts;
					SBUtils.freeAndNil(tempObj);
					replyCerts = (TElMemoryCertStorage) tempObj[0];
				}
			}
		}
		return result;
	}
	/**
	 * Builds the request's signature block and returns its DER bytes. The block is a [0] explicit
	 * SEQUENCE holding the algorithm identifier, the BIT STRING signature and, when certificates
	 * are included, a [0] SEQUENCE of the signing storage's certificates. If no certificate in the
	 * signing storage has a private key, an empty array comes back.
	 */
	protected final byte[] doSignRequest(byte[] tbsRequest) {
		int sigAlg;
		byte[] sig;		
		TElASN1ConstrainedTag requestNode;
		TElASN1ConstrainedTag signatureNode;
		TElASN1SimpleTag signatureDataNode;
		TElASN1ConstrainedTag signatureSequence;
		byte[] buffer = new byte[0];
		byte[] cert = new byte[0];		
		byte[] result;		
		SigningContext signingContext = new TElOCSPClient.SigningContext();		
		byte[][] sigAlgParamsArr = new byte[0][];
		system.fpc_initialize_array_dynarr(sigAlgParamsArr, 0);			
				
		signingContext.client = this;
		
		signingContext.Cert = null;
		// Stops at the first certificate with a private key, so the order of the storage decides
		// which key signs.
		for (int i = 0, stop = (signingContext.client.getSigningCertStorage().getCount() - 1); i <= stop; i++) {
			if (signingContext.client.getSigningCertStorage().getCertificate(i).getPrivateKeyExists()) {
				signingContext.Cert = signingContext.client.getSigningCertStorage().getCertificate(i);
				break;
			}
		}

		if (signingContext.Cert != null){	
			requestNode = TElASN1ConstrainedTag.createInstance();
			try {
				requestNode.setTagId((byte) 0xA0);
				signatureNode = (TElASN1ConstrainedTag) requestNode.getField( requestNode.addField(true) );
				signatureNode.setTagId((byte) (0x30));
				signatureSequence = (TElASN1ConstrainedTag) signatureNode.getField( signatureNode.addField(true) );
				
				// The algorithm code is resolved before the parameters are chosen, because code 11
				// is the case for which PSS parameters are written from the RSA key settings.
				sigAlg = adjustSignatureAlgorithm(signingContext);
				byte[] sigAlgParams;			
				// DSA keys carry p, q and g as the algorithm parameters; other keys get empty
				// parameters unless the code is 11.
				if (!(signingContext.Cert.getKeyMaterial() instanceof TElDSAKeyMaterial))
				{
					if (sigAlg != 11)
					{
						sigAlgParams = SBUtils.emptyArray();
					}
					else
					{
						sigAlgParams = TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class,
								((TElRSAKeyMaterial) signingContext.Cert.getKeyMaterial()).getHashAlgorithm(),
								((TElRSAKeyMaterial) signingContext.Cert.getKeyMaterial()).getSaltSize(),
								((TElRSAKeyMaterial) signingContext.Cert.getKeyMaterial()).getMGFAlgorithm(),
								((TElRSAKeyMaterial) signingContext.Cert.getKeyMaterial()).getTrailerField());
					}
				}
				else
				{
					// p, q and g are each encoded as an INTEGER and wrapped together in one
					// SEQUENCE.
					byte[][] newArr = new byte[3][];
					system.fpc_initialize_array_dynarr(newArr, 0);
					sigAlgParamsArr = (byte[][]) system.fpc_setlength_dynarr_generic(sigAlgParamsArr, newArr, false, true);
					sigAlgParamsArr[0] = SBASN1.writeInteger(((TElDSAKeyMaterial)signingContext.Cert.getKeyMaterial()).getP(), (byte) 2);
					sigAlgParamsArr[1] = SBASN1.writeInteger(((TElDSAKeyMaterial)signingContext.Cert.getKeyMaterial()).getQ(), (byte) 2);
					sigAlgParamsArr[2] = SBASN1.writeInteger(((TElDSAKeyMaterial)signingContext.Cert.getKeyMaterial()).getG(), (byte) 2);	
					sigAlgParams = SBASN1.writeArraySequence(sigAlgParamsArr);					
					
					// The three encoded integers are released through holders only after
					// writeArraySequence has produced sigAlgParams from them.
					byte[][] sigAlgParamsArr1 = new byte[1][];
					system.fpc_initialize_array_dynarr(sigAlgParamsArr1, 0);
					sigAlgParamsArr1[0] = sigAlgParamsArr[0];
					byte[][] sigAlgParamsArr2 = new byte[1][];
					system.fpc_initialize_array_dynarr(sigAlgParamsArr2, 0);
					sigAlgParamsArr2[0] = sigAlgParamsArr[1];					
					byte[][] sigAlgParamsArr3 = new byte[1][];
					system.fpc_initialize_array_dynarr(sigAlgParamsArr3, 0);
					sigAlgParamsArr3[0] = sigAlgParamsArr[2];
					SBUtils.releaseArrays(sigAlgParamsArr1, sigAlgParamsArr2, sigAlgParamsArr3);
					sigAlgParamsArr[0] = sigAlgParamsArr1[0];
					sigAlgParamsArr[1] = sigAlgParamsArr2[0];
					sigAlgParamsArr[2] = sigAlgParamsArr3[0];
					
				}

				SBPKCS7Utils.saveAlgorithmIdentifier(signatureSequence, SBConstants.getOIDByAlgorithm(sigAlg), sigAlgParams, (byte) 0, true);				
				// A leading 0x00 byte is the BIT STRING unused-bits count. The signature itself is
				// computed over the raw tbsRequest bytes.
				sig = SBUtils.sbConcatArrays((byte) 0x00, signingContext.client.calculateSignature(tbsRequest, sigAlg, signingContext.Cert));
				signatureDataNode = (TElASN1SimpleTag) signatureNode.getField( signatureNode.addField(false) );
				signatureDataNode.setTagId((byte) 0x03);				
				signatureDataNode.setContent(sig);
				
				if (signingContext.client.getIncludeCertificates())
				{
					// Every certificate in the signing storage is added, not only the one that
					// signed. Cert is reassigned in this loop, but only after the signature has
					// been computed.
					TElASN1ConstrainedTag certsTag = (TElASN1ConstrainedTag) signatureNode.getField( signatureNode.addField(true) );
					certsTag.setTagId((byte) (0xA0));	

					certsTag = (TElASN1ConstrainedTag) certsTag.getField( certsTag.addField(true) );
					certsTag.setTagId((byte) (0x30));
					for (int i = 0, stop = (signingContext.client.getSigningCertStorage().getCount() - 1); i <= stop; i++) {
						signingContext.Cert = signingContext.client.getSigningCertStorage().getCertificate(i);						
						TElASN1SimpleTag certsSequence = (TElASN1SimpleTag) certsTag.getField( certsTag.addField(false) );
						// With the header turned off, the tag emits its content unchanged, so each
						// certificate's own DER encoding sits directly inside the SEQUENCE.
						certsSequence.setWriteHeader(false);	
						
						byte[][] certBuf = new byte[1][];
						system.fpc_initialize_array_dynarr(certBuf, 0);
						certBuf[0] = cert;
						int[] certSize = {0};
						signingContext.Cert.saveToBuffer(certBuf, certSize);
						certBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(certBuf[0], new byte[certSize[0]], false, true);
						signingContext.Cert.saveToBuffer(certBuf, certSize);
						cert = (byte[]) system.fpc_setlength_dynarr_generic(certBuf[0], new byte[certSize[0]], false, true);
						certsSequence.setContent( SBUtils.cloneArray(cert) );
					}
				}
				
				byte[][] bb1 = new byte[1][];
				system.fpc_initialize_array_dynarr(bb1, 0);
				bb1[0] = buffer;
				int[] size = {0};
				// The whole [0] block is encoded in two passes: the first gives the size and the
				// second fills a buffer of that size.
				requestNode.saveToBuffer(bb1, size);
				bb1[0] = (byte[]) system.fpc_setlength_dynarr_generic(bb1[0], new byte[size[0]], false, true);
				requestNode.saveToBuffer(bb1, size);
				result = (byte[]) system.fpc_setlength_dynarr_generic(bb1[0], new byte[size[0]], false, true);
				
			} finally {
				Object[] tempObj2 = new Object[1];
				tempObj2[0] = requestNode;
				SBUtils.freeAndNil(tempObj2);
				requestNode = (TElASN1ConstrainedTag) tempObj2[0];
			}
		}
		else {
			result = SBUtils.emptyArray();
		}
		return result;		
	}
	/**
	 * Returns FSignatureAlgorithm when it is not the unset value 32767; otherwise it derives a
	 * code from the type of the certificate's key material. For example, with the default 32767,
	 * an RSA key whose key format ordinal is 2 gives 11 and any other RSA key gives 3. DSA gives
	 * 5, ElGamal 14, EC 15, and any other key type yields 32767 again. Context.Cert must be
	 * non-null when the field is unset.
	 */
	public static final int adjustSignatureAlgorithm(SigningContext Context) {
		int result;
		if (Context.client.FSignatureAlgorithm != 32767) {
			result = Context.client.FSignatureAlgorithm;
		}
		else {
			if ((Context.Cert.getKeyMaterial() instanceof TElRSAKeyMaterial)) {
				result = (((TElRSAKeyMaterial)(Context.Cert.getKeyMaterial())).getKeyFormat().fpcOrdinal() != 2) ? 3 : 11;
			}
			else if ((Context.Cert.getKeyMaterial() instanceof TElDSAKeyMaterial)) {
				result = 5;
			}
			else if ((Context.Cert.getKeyMaterial() instanceof TElElGamalKeyMaterial)) {
				result = 14;
			}
			else if ((Context.Cert.getKeyMaterial() instanceof TElECKeyMaterial)) {
				result = 15;
			}
			else {
				result = 32767;
			}
		}
		return result;		
	}
	/**
	 * Creates a public-key crypto object for the algorithm code, gives it the certificate's key
	 * material cast to the type that matches the crypto class, and signs tbsRequest detached. The
	 * factory is freed right after it creates the instance. If the factory returns null, the
	 * result is an empty array.
	 */
	protected final byte[] calculateSignature(byte[] tbsRequest, int sigAlgorithm, TElX509Certificate cert) {
		byte[] result;
		TElPublicKeyCrypto crypto;
		TElPublicKeyCryptoFactory factory;
		int arrCount;
		byte[] factoryArr;
		byte[] tmpArr;
		factoryArr = new byte[0];
		crypto = null;
		factory = new TElPublicKeyCryptoFactory(null);
		try {
			crypto = factory.createInstance(sigAlgorithm);
		} finally {
			Object[] tempObj2 = new Object[1];
			tempObj2[0] = factory;
			SBUtils.freeAndNil(tempObj2);
			factory = (TElPublicKeyCryptoFactory) tempObj2[0];
		}
		
		if ((crypto != null)) {
			try {
				crypto.setInputIsHash(false);
				if ((crypto instanceof TElRSAPublicKeyCrypto)) {
					((TElRSAPublicKeyCrypto)(crypto)).setKeyMaterial((TElRSAKeyMaterial)(cert.getKeyMaterial()));
					((TElRSAPublicKeyCrypto)(crypto)).setUseAlgorithmPrefix(true);
				}
				else if ((crypto instanceof TElDSAPublicKeyCrypto)) {
					((TElDSAPublicKeyCrypto)(crypto)).setKeyMaterial((TElDSAKeyMaterial)(cert.getKeyMaterial()));
				}
				else if ((crypto instanceof TElDHPublicKeyCrypto)) {
					((TElDHPublicKeyCrypto)(crypto)).setKeyMaterial((TElDHKeyMaterial)(cert.getKeyMaterial()));
				}
				else if ((crypto instanceof TElECDSAPublicKeyCrypto)) {
					((TElECDSAPublicKeyCrypto)(crypto)).setKeyMaterial((TElECKeyMaterial)(cert.getKeyMaterial()));
				}
				else if ((crypto instanceof TElSRPPublicKeyCrypto)) {
					((TElSRPPublicKeyCrypto)(crypto)).setKeyMaterial((TElSRPKeyMaterial)(cert.getKeyMaterial()));
				}
				else if ((crypto instanceof TElElGamalPublicKeyCrypto)) {
					((TElElGamalPublicKeyCrypto)(crypto)).setKeyMaterial((TElElGamalKeyMaterial)(cert.getKeyMaterial()));
				}
				else {
					crypto.setKeyMaterial(cert.getKeyMaterial());
				}		
				// Signing runs twice. With an output size of 0, the first call returns the size to
				// allocate. The second call fills the buffer and returns the actual length, to
				// which the buffer is then cut. For example, 256 needed and 256 written leaves a
				// 256-byte array.
				arrCount = 0;
				arrCount = crypto.signDetached(tbsRequest, 0, (tbsRequest != null) ? tbsRequest.length : 0, factoryArr, 0, arrCount);
				tmpArr = (byte[]) system.fpc_setlength_dynarr_generic(factoryArr, new byte[arrCount], false, true);
				arrCount = crypto.signDetached(tbsRequest, 0, (tbsRequest != null) ? tbsRequest.length : 0, tmpArr, 0, arrCount);
				factoryArr = (byte[]) system.fpc_setlength_dynarr_generic(tmpArr, new byte[arrCount], false, true);
														
			} finally {
				Object[] tempObj = new Object[1];
				tempObj[0] = crypto;
				SBUtils.freeAndNil(tempObj);
				crypto = (TElPublicKeyCrypto) tempObj[0];
			}
		}
		result = factoryArr;
		return result;
	}
	public final void setCertStorage(TElCustomCertStorage value) {
		// The storage is kept by reference and is not freed by Destroy.
		FCertStorage = value;
	}
	public final void setIssuerCertStorage(TElCustomCertStorage value) {
		FIssuerCertStorage = value;
	}
	protected final void setReplyNonce(byte[] value) {
		// Unlike setNonce, which keeps the caller's array reference, this stores the result of
		// cloneArray.
		FReplyNonce = SBUtils.cloneArray(value);
	}

	public final void setServerCertKeyHash(byte[] value) {
		FServerCertKeyHash = SBUtils.cloneArray(value);
	}
	/**
	 * Returns the status parsed for certificate idx of the cert storage, or 2 for any index
	 * outside the array, including when no reply has been processed yet and the array is null. 2
	 * is also what parseResponseData leaves for certificates that no single response matched.
	 */
	public final short getCertStatus(int idx) {
		short result;
		if ((idx >= 0) && (((FCertStatus != null) ? FCertStatus.length : 0) > idx))
			result = FCertStatus[idx];
		else
			result = 2;
		return result;
	}
	/**
	 * An out-of-range index yields Date(0), the epoch, instead of throwing. For example, idx -1
	 * and idx equal to the array length both return Date(0).
	 */
	public final Date getThisUpdate(int idx) {
		Date result;
		if ((idx >= 0) && (((FThisUpdate != null) ? FThisUpdate.length : 0) > idx))
			result = FThisUpdate[idx];
		else 
			result = new Date(0L);
		return result;
	}
	/**
	 * Stays Date(0) for a matched certificate whose single response has no usable nextUpdate
	 * field.
	 */
	public final Date getNextUpdate(int idx) {
		Date result;
		if ((idx >= 0) && (((FNextUpdate != null) ? FNextUpdate.length : 0) > idx))
			result = FNextUpdate[idx];
		else
			result = new Date(0L);
		return result;
	}
	/**
	 * Holds a real time only when the certificate was reported with status 1 and a GeneralizedTime
	 * revocation time; otherwise it is Date(0).
	 */
	public final Date getRevocationTime(int idx) {
		Date result;
		if ((idx >= 0) && (((FRevocationTime != null) ? FRevocationTime.length : 0) > idx))
			result = FRevocationTime[idx];
		else
			result = new Date(0L);
		return result;
	}
	/**
	 * Reads the array only when getCertStatus reports 1, which also proves that idx is in range;
	 * any other status returns 1 without touching the array.
	 */
	public final int getRevocationReason(int idx) {
		int result;
		if (getCertStatus(idx) == 1)
			result = FRevocationReason[idx];
		else 
			result = 1;
		return result;
	}
	/**
	 * Parses the DER of tbsResponseData and records the responder identity, the production time,
	 * the per-certificate statuses and the reply nonce. It returns true only when every required
	 * part is present. cert[0] receives the responder's certificate from replyCerts, or failing
	 * that from the issuer storage, and stays null otherwise. The status arrays must already have
	 * the cert storage's length, and values stored before a failure keep their new contents.
	 */
	protected final boolean parseResponseData(byte[] data, TElCustomCertStorage replyCerts, TElX509Certificate[] cert) {
		try {
			byte[] extnId = new byte[0];
			byte[] extnValue = new byte[0];
			int status;
			TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
			try {
				status = 2;
				invalid: {
					boolean loaded;
					try {
						loaded = root.loadFromBuffer(data);
					} catch (Exception e) {
						if (SBUtils.defaultExceptionHandler(e)) {
							throw e;
						}
						break invalid;
					}
					if (!loaded || root.getCount() == 0)
						break invalid;
					
					TElASN1ConstrainedTag basicResponse = ((TElASN1ConstrainedTag) root.getField(0));
					if (basicResponse.getCount() < 1)
						break invalid;
					int i;
					// The version is an optional [0] element. When present it must hold exactly
					// one INTEGER equal to 0, and i then moves past it so that later fields are
					// read at position i.
					if (!basicResponse.getField(0).checkType((byte) 0xA0, true)) {
						i = 0;
					}
					else {
						TElASN1ConstrainedTag version = ((TElASN1ConstrainedTag) basicResponse.getField(0));
						if ((version.getCount() != 1) || (!version.getField(0).checkType((byte) 0x02, false))
								|| (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) version.getField(0)) != 0))
							break invalid;
						i = 1;
					}
					if (basicResponse.getCount() <= i)
						break invalid;
					TElASN1ConstrainedTag resp = (TElASN1ConstrainedTag) basicResponse.getField(i);
					if (resp.getCount() < 1)
						break invalid;		
					
					// A primitive responder ID is treated as a key hash and a constructed one as a
					// name. Only the matching field, FServerCertKeyHash or FServerName, is filled
					// from it; a name clears FServerCertKeyHash.
					TElASN1CustomTag responderId = resp.getField(0);
					if (!responderId.getIsConstrained()) {
						FServerCertKeyHash = SBUtils.cloneArray(((TElASN1SimpleTag) responderId).getContent());
						// The key hash is searched among the certificates embedded in the reply
						// first, and only then in the issuer storage. The hash algorithm code,
						// criteria and options are passed as they are.
						TElCertificateLookup SearchCriteria = new TElCertificateLookup(null);
						try {
							SearchCriteria.setPublicKeyHash(FServerCertKeyHash);
							SearchCriteria.setPublicKeyHashAlgorithm(28929);
							SearchCriteria.setCriteria(2048);
							SearchCriteria.setOptions((short) 3);
							int i2 = replyCerts.findFirst(SearchCriteria);
							if (i2 == -1) {
								int issuerIdx = getIssuerCertStorage().findFirst(SearchCriteria);
								if (issuerIdx != -1) {
									cert[0] = getIssuerCertStorage().getCertificate(issuerIdx);
								}
							}
							else {
								cert[0] = replyCerts.getCertificate(i2);
							}
						} finally {
							Object[] tempObj2 = new Object[1];
							tempObj2[0] = SearchCriteria;
							SBUtils.freeAndNil(tempObj2);
							SearchCriteria = (TElCertificateLookup) tempObj2[0];					
						}
					}
					else {			
						FServerCertKeyHash = SBUtils.emptyArray();						
						TElASN1ConstrainedTag responderName = (TElASN1ConstrainedTag) responderId;
						if ((responderName == null) || (!responderName.getIsConstrained()))
							break invalid;
						// The name is loaded into FServerName and used as a subject RDN criterion,
						// again trying the reply certificates before the issuer certificates.
						FServerName.loadFromTag(responderName, false);					
						TElCertificateLookup SearchCriteria = new TElCertificateLookup(null);
						try {
							SearchCriteria.getSubjectRDN().assign(FServerName);								
							SearchCriteria.setCriteria(2);
							SearchCriteria.setOptions((short) 3);
							int i2 = replyCerts.findFirst(SearchCriteria);
							if (i2 == -1) {
								int issuerIdx = getIssuerCertStorage().findFirst(SearchCriteria);
								if (issuerIdx != -1) {
									cert[0] = getIssuerCertStorage().getCertificate(issuerIdx);
								}
							}
							else {
								cert[0] = replyCerts.getCertificate(i2);
							}
						} finally {
							Object[] tempObj2 = new Object[1];
							tempObj2[0] = SearchCriteria;
							SBUtils.freeAndNil(tempObj2);
							SearchCriteria = (TElCertificateLookup) tempObj2[0];	
						}
					}
					i++;
					// producedAt must follow as a GeneralizedTime (tag 0x18); its text is
					// converted into FReplyProducedAt.
					if ( (basicResponse.getCount() <= i) || (!(basicResponse.getField(i)).checkType((byte) 0x18, false)) )
						break invalid;
					FReplyProducedAt = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) (basicResponse.getField(i))).getContent()));
					i++;
					if ( (basicResponse.getCount() <= i) || (!(basicResponse.getField(i)).checkType((byte) 0x30, true)) )
						break invalid;
					TElASN1ConstrainedTag singleResponses = (TElASN1ConstrainedTag) basicResponse.getField(i);
					// Every certificate starts at status 2, so a certificate with no matching
					// single response reads as 2 afterwards.
					for (int j = 0, stop = (FCertStorage.getCount() - 1); j <= stop; j++) {
						FCertStatus[j] = 2;
					}
						
					// Each SingleResponse needs at least certID, certStatus and thisUpdate. certID
					// needs four fields, read as hash algorithm, issuer name hash, issuer key hash
					// and serial number.
					for (int j = 0, stop = (singleResponses.getCount() - 1); j <= stop; j++) {
						TElASN1ConstrainedTag singleResponse = (TElASN1ConstrainedTag) singleResponses.getField(j);
						if ( (singleResponse == null) || (!singleResponse.getIsConstrained()) )
							break invalid;
						if (singleResponse.getCount() < 3)
							break invalid;
						TElASN1ConstrainedTag certId = (TElASN1ConstrainedTag) singleResponse.getField(0);
						if ( (certId == null) || (!certId.getIsConstrained()) || (certId.getCount() < 4) )
							break invalid;
						TElASN1ConstrainedTag hashAlgorithm = (TElASN1ConstrainedTag) certId.getField(0);
						if ( (hashAlgorithm == null) || (!hashAlgorithm.getIsConstrained()) || (hashAlgorithm.getCount() < 1) )
							break invalid;
						byte[] hashAlgOid = ((TElASN1SimpleTag) hashAlgorithm.getField(0)).getContent();
						int idx = -1;
						// A response matches a certificate by serial number and by the issuer name
						// hash recomputed with the response's own hash algorithm OID. The first
						// match wins, and a response that matches no certificate is skipped.
						for (int j2 = 0, stop2 = (FCertStorage.getCount() - 1); j2 <= stop2; j2++) {
							TElASN1SimpleTag serialString = (TElASN1SimpleTag) certId.getField(3);		
							if (SBX509.serialNumberCorresponds(FCertStorage.getCertificate(j2), serialString.getContent()) && SBUtils.compareMem(((TElASN1SimpleTag) certId.getField(1)).getContent(), SBOCSPClient.issuerNameHash(FCertStorage.getCertificate(j2), hashAlgOid))) {
								idx = j2;
								break;
							}
						}
						if (idx != -1) {
							// A matched entry is reset before its status is read, so values from
							// an earlier response for the same certificate are overwritten.
							FThisUpdate[idx] = new Date(0L);
							FNextUpdate[idx] = new Date(0L);
							FRevocationTime[idx] = new Date(0L);
							FRevocationReason[idx] = 0;
							FCertStatus[idx] = 0;						
							TElASN1CustomTag certStatus = singleResponse.getField(1);
							// Tag 0x80 sets status 0, 0x81 or 0xA1 set 1, and 0x82 or 0xA2 set 2.
							// Any other tag keeps the 0 set by the reset above.
							switch (certStatus.getTagId() & 0xff) {
								case 0x80:							
									FCertStatus[idx] = 0;								
									break;
								case 0x81:
								case 0xA1:
									FCertStatus[idx] = 1;
									// Revocation details are read only from the constructed form.
									// revocationTime must be a GeneralizedTime, and the reason
									// comes from an optional [0] wrapping a single ENUMERATED,
									// converted by enumToReasonFlag.
									if (certStatus.getIsConstrained()) {
										TElASN1ConstrainedTag revokedInfo = (TElASN1ConstrainedTag) certStatus;
										TElASN1SimpleTag revocationTime = (TElASN1SimpleTag) revokedInfo.getField(0);
										if ((revocationTime != null) && ((revocationTime.getTagId() & 0xff) == 0x18)) {
											FRevocationTime[idx] = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(revocationTime.getContent()));
										}	
										
										if ((revokedInfo.getCount() >= 2) && (revokedInfo.getField(1).checkType((byte) 0xA0, true)) && (((TElASN1ConstrainedTag) revokedInfo.getField(1)).getCount() == 1) && (((TElASN1ConstrainedTag) revokedInfo.getField(1)).getField(0).checkType((byte) 0x0A, false))) {
											TElASN1SimpleTag reason = (TElASN1SimpleTag) ((TElASN1ConstrainedTag) revokedInfo.getField(1)).getField(0);
											if (reason != null) {
												byte[] reasonContent = reason.getContent();
												if (((reasonContent != null) ? reasonContent.length : 0) > 0)
													FRevocationReason[idx] = SBOCSPCommon.enumToReasonFlag(SBASN1Tree.asn1ReadInteger(reason));
											}
										}	
									}
									break;
								case 0x82:
								case 0xA2:
									FCertStatus[idx] = 2;								
									break;							
							}	
							// A missing thisUpdate, or one that is not a GeneralizedTime, rejects
							// the whole response data.
							TElASN1SimpleTag thisUpdate = (TElASN1SimpleTag) singleResponse.getField(2);
							if ( (thisUpdate == null) || ((thisUpdate.getTagId() & 0xff) != 0x18) )
								break invalid;
							FThisUpdate[idx] = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(thisUpdate.getContent()));
							// nextUpdate is optional and is read only when it is a [0] wrapping
							// exactly one GeneralizedTime; otherwise it stays Date(0).
							if ((singleResponse.getCount() > 3)) {
								TElASN1CustomTag nextUpdateTag = singleResponse.getField(3);
								if (nextUpdateTag.checkType((byte) 0xA0, true) && (((TElASN1ConstrainedTag) nextUpdateTag).getCount() == 1))
								{
									TElASN1CustomTag nextUpdate = ((TElASN1ConstrainedTag) nextUpdateTag).getField(0);
									if ((nextUpdate.checkType((byte) (0x18), false)))
									{
										FNextUpdate[idx] = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) nextUpdate).getContent()));
									}
								}
							}
						}
					}				
					i++;
								
					// The optional [1] extensions must hold a single SEQUENCE of Extension
					// SEQUENCEs. Each is read as OID, optional BOOLEAN critical flag and OCTET
					// STRING value. Only the nonce extension is kept, copied into FReplyNonce; the
					// others are ignored.
					if ((basicResponse.getCount() > i) && (basicResponse.getField(i).checkType((byte) 0xA1, true))) {
						resp = ((TElASN1ConstrainedTag)basicResponse.getField(i));
						if ((resp.getCount() != 1) || (!resp.getField(0).checkType((byte) 0x30, true)))
							break invalid;
						resp = ((TElASN1ConstrainedTag)resp.getField(0));
						for (int j = 0, stop = (resp.getCount() - 1); j <= stop; j++) {
							if (resp.getField(j).checkType((byte) 0x30, true)) {
								TElASN1ConstrainedTag extension = (TElASN1ConstrainedTag) resp.getField(j);
								int pos = 0;
								if (extension.getCount() > 0 && extension.getField(0).checkType((byte) 0x06, false)) {
									extnId = ((TElASN1SimpleTag) extension.getField(0)).getContent();
									pos = 1;
								}
								if (extension.getCount() > pos && extension.getField(pos).checkType((byte) 0x01, false)) {
									pos++;
								}
								if ((extension.getCount() > pos) && (extension.getField(pos).checkType((byte) 0x04, false))) {
									extnValue = ((TElASN1SimpleTag) extension.getField(pos)).getContent();
								}								
								if (SBUtils.compareContent(extnId, TByteArrayConst.assign_2(SBOCSPCommon.SB_OCSP_OID_NONCE))) {
									FReplyNonce = SBUtils.cloneArray(extnValue);
								}
							}
						}
					}					
					status = 0;
				}
			} 
			finally {
				Object[] tempObj = new Object[1];
				tempObj[0] = root;
				SBUtils.freeAndNil(tempObj);
				root = (TElASN1ConstrainedTag) tempObj[0];
			}		
			// The tree has been freed by the finally block before the outcome is returned.
			return status == 0;
		} catch (Throwable ex) {
			// Exceptions rethrown from defaultExceptionHandler pass through sneakyThrow, so the
			// method needs no throws clause for them.
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Sends nothing: it sets an empty reply and returns 0.
	 */
	public int performRequest(TElOCSPServerResultWithReply reply) throws ClassNotFoundException {
		reply.Reply = new byte[0];
		return 0;
	}
	
	/**
	 * Verifies signature over data with the public key of knownIssuerCert. When that is null and a
	 * certificate-needed handler is assigned, the handler's certificate is used instead. Returns
	 * false when no signer is found, the factory returns no crypto object for the OID, DSA
	 * parameters cannot be imported, or PSS parameters cannot be read. Otherwise it returns
	 * whether verifyDetached reports ordinal 0.
	 */
	protected final boolean validateResponseSignature(byte[] data, byte[] signatureAlgorithm, byte[] signatureParams, byte[] signature, TElX509Certificate knownIssuerCert) throws ClassNotFoundException {
		try {
			TSBInteger hashAlgorithm = new TSBInteger();
			TSBInteger saltSize = new TSBInteger();
			TSBInteger mgfAlgorithm = new TSBInteger();
			TSBInteger mgfHashAlgorithm = new TSBInteger();
			TSBInteger trailerField = new TSBInteger();
			TSBInteger epl = new TSBInteger();		
			byte[] p = new byte[0];
			byte[] q = new byte[0];
			byte[] g = new byte[0];
			byte[] epk = new byte[0];
			// The PSS outputs start at 0 and are filled only by readPSSParams when the algorithm
			// code is 11.
			TSBInteger.assign(0).fpcDeepCopy(hashAlgorithm);
			TSBInteger.assign(0).fpcDeepCopy(saltSize);
			TSBInteger.assign(0).fpcDeepCopy(mgfAlgorithm);
			TSBInteger.assign(0).fpcDeepCopy(mgfHashAlgorithm);
			TSBInteger.assign(0).fpcDeepCopy(trailerField);
			TElX509Certificate respSignerCert;
			if ((knownIssuerCert != null) || (((TSBOCSPCertificateNeededEvent) FOnCertificateNeeded).method.code == null))
				respSignerCert = knownIssuerCert;
			else
				respSignerCert = ((TSBOCSPCertificateNeededEvent) FOnCertificateNeeded).invoke(this);

			if (respSignerCert != null) {
				TElPublicKeyCrypto crypto;
				TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(null);
				try {
					crypto = factory.createInstance(signatureAlgorithm);
				} finally {
					Object[] tempObj = new Object[1];
					tempObj[0] = factory;
					SBUtils.freeAndNil(tempObj);
					factory = (TElPublicKeyCryptoFactory) tempObj[0];
				}
				if (crypto != null) {
					try {
						crypto.setInputIsHash(false);
						// The hash algorithm comes from the signature OID; when that yields 32767,
						// it is derived from the algorithm code instead.
						crypto.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(signatureAlgorithm));	
						int algorithm = SBConstants.getAlgorithmByOID(signatureAlgorithm, false);
						if (crypto.getHashAlgorithm() == 32767)
							crypto.setHashAlgorithm(SBConstants.getHashAlgorithmBySigAlgorithm(algorithm));
												
						algorithm = SBConstants.getAlgorithmByOID(signatureAlgorithm, false);
						if ((!(crypto instanceof TElRSAPublicKeyCrypto))) {
							if ((!(crypto instanceof TElDSAPublicKeyCrypto))) {
								if ((!(crypto instanceof TElDHPublicKeyCrypto))) {
									if ((!(crypto instanceof TElECDSAPublicKeyCrypto))) {
										if ((!(crypto instanceof TElSRPPublicKeyCrypto))) {
											if ((!(crypto instanceof TElElGamalPublicKeyCrypto))) {
												crypto.setKeyMaterial(respSignerCert.getKeyMaterial());
											}
											else {											
												((TElElGamalPublicKeyCrypto)(crypto)).setKeyMaterial((TElElGamalKeyMaterial) respSignerCert.getKeyMaterial() );
											}											
										}
										else {
											((TElSRPPublicKeyCrypto)(crypto)).setKeyMaterial((TElSRPKeyMaterial) respSignerCert.getKeyMaterial() );
										}			
									}
									else {
										((TElECDSAPublicKeyCrypto)(crypto)).setKeyMaterial((TElECKeyMaterial) respSignerCert.getKeyMaterial());
									}		
								}
								else {
									((TElDHPublicKeyCrypto)(crypto)).setKeyMaterial((TElDHKeyMaterial) respSignerCert.getKeyMaterial());
								}		
							}
							else {
								((TElDSAPublicKeyCrypto)(crypto)).setKeyMaterial((TElDSAKeyMaterial) respSignerCert.getKeyMaterial());
								
								// the DSA domain parameters come with the signature algorithm
								boolean imported = false;
								// The parameters must decode to a SEQUENCE of exactly three
								// INTEGERs, read as p, q and g. The certificate's public key is
								// saved in two passes, first with a zero length to learn its size
								// and then into a buffer of that size. It is parsed as an INTEGER,
								// and all four values are imported into the crypto object's DSA
								// key material.
								TElASN1ConstrainedTag xp = TElASN1ConstrainedTag.createInstance();
								try {
									if (xp.loadFromBuffer(signatureParams) && xp.getField(0).checkType((byte) 0x30, true) && ((TElASN1ConstrainedTag) xp.getField(0)).getCount() == 3 &&
											((TElASN1ConstrainedTag)xp.getField(0)).getField(0).checkType((byte)  0x02, false) &&
											((TElASN1ConstrainedTag)xp.getField(0)).getField(1).checkType((byte)  0x02, false) &&
											((TElASN1ConstrainedTag)xp.getField(0)).getField(2).checkType((byte)  0x02, false)) {
										p = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)xp.getField(0)).getField(0)).getContent());
										q = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)xp.getField(0)).getField(1)).getContent());
										g = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)xp.getField(0)).getField(2)).getContent());										
										TSBInteger.assign(0).fpcDeepCopy(epl);
										respSignerCert.getKeyMaterial().savePublic(epk, 0, epl);
										epk = (byte[]) system.fpc_setlength_dynarr_generic(epk, new byte[TSBInteger.assign(epl)], false, true);
										respSignerCert.getKeyMaterial().savePublic(epk, 0, epl);																				
										xp.clear();										
										if (xp.loadFromBuffer(epk) && xp.getField(0).checkType((byte)  0x02, false)) {
											epk = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)xp.getField(0)).getContent());
					
											try {
												((TElDSAKeyMaterial)(((TElDSAPublicKeyCrypto)(crypto)).getKeyMaterial())).importPublicKey(p, 0, (p != null) ? p.length : 0, q, 0, (q != null) ? q.length : 0, g, 0, (g != null) ? g.length : 0, epk, 0, (epk != null) ? epk.length : 0);
												imported = true;
											} 
											catch (Exception ex)
											{
												if (SBUtils.defaultExceptionHandler(ex)) {
													throw ex;
												}
											}																											
										}		
									}
								}							
								finally {
									// p, q, g and the public value are released, and the parse
									// tree is freed, whether or not the import succeeded.
									byte[][] tempForMethodCall = new byte[1][];
									system.fpc_initialize_array_dynarr(tempForMethodCall, 0);
									tempForMethodCall[0] = p;
									SBUtils.releaseArray(tempForMethodCall);
									p = tempForMethodCall[0];
									tempForMethodCall = new byte[1][];
									system.fpc_initialize_array_dynarr(tempForMethodCall, 0);
									tempForMethodCall[0] = q;
									SBUtils.releaseArray(tempForMethodCall);
									q = tempForMethodCall[0];
									tempForMethodCall = new byte[1][];
									system.fpc_initialize_array_dynarr(tempForMethodCall, 0);
									tempForMethodCall[0] = g;
									SBUtils.releaseArray(tempForMethodCall);
									g = tempForMethodCall[0];
									tempForMethodCall = new byte[1][];
									system.fpc_initialize_array_dynarr(tempForMethodCall, 0);
									tempForMethodCall[0] = epk;
									SBUtils.releaseArray(tempForMethodCall);
									epk = tempForMethodCall[0];								
									Object[] tempObj = new Object[1];
									tempObj[0] = xp;
									SBUtils.freeAndNil(tempObj);
									xp = (TElASN1ConstrainedTag) tempObj[0];								
								}
								// Any failure on the DSA path, including a parameter layout other
								// than three INTEGERs, makes the check return false.
								if (!imported)
									return false;
							}	
						}
						else {
						
							((TElRSAPublicKeyCrypto)(crypto)).setKeyMaterial((TElRSAKeyMaterial) respSignerCert.getKeyMaterial());
							((TElRSAPublicKeyCrypto)(crypto)).setUseAlgorithmPrefix(true);
							// Code 11 requires readable PSS parameters. The salt size, hash,
							// trailer field and MGF read from them are set on the key material
							// before verifying.
							if (algorithm == 11) {
								int paramsLength = (signatureParams != null) ? signatureParams.length : 0;																				
								if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, signatureParams, 0, paramsLength, hashAlgorithm, saltSize, mgfAlgorithm, mgfHashAlgorithm, trailerField)) 
									return false;
																
								((TElRSAKeyMaterial)(((TElRSAPublicKeyCrypto)(crypto)).getKeyMaterial())).setSaltSize(TSBInteger.assign(saltSize));
								((TElRSAKeyMaterial)(((TElRSAPublicKeyCrypto)(crypto)).getKeyMaterial())).setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
								((TElRSAKeyMaterial)(((TElRSAPublicKeyCrypto)(crypto)).getKeyMaterial())).setTrailerField(TSBInteger.assign(trailerField));
								((TElRSAKeyMaterial)(((TElRSAPublicKeyCrypto)(crypto)).getKeyMaterial())).setMGFAlgorithm(TSBInteger.assign(mgfAlgorithm));						
							}
						}			
						
						// Verification runs over data as given, which processReply passes as the
						// re-encoded tbsResponseData.
						return crypto.verifyDetached(data, 0, (data != null) ? data.length : 0, signature, 0, (signature != null) ? signature.length : 0).fpcOrdinal() == 0;
					} finally {
						Object[] tempObj = new Object[1];
						tempObj[0] = crypto;
						SBUtils.freeAndNil(tempObj);
						crypto = (TElPublicKeyCrypto) tempObj[0];
					}
				}		
			}
			return false;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Builds the requestList SEQUENCE with one Request per certificate in the cert storage. The
	 * issuer is found in the issuer storage by matching its subject RDN to the certificate's
	 * issuer RDN. If any certificate has no issuer there, 79874 is returned and requestList[0]
	 * keeps what the caller passed. For example, three certificates with issuers present give a
	 * SEQUENCE of three Requests and a result of 0.
	 */
	protected final int writeRequestList(byte[][] requestList) {
		int result;
		int status;
		TElCertificateLookup dummyCrit;
		byte[][] reqArr1;
		byte[][] reqArr2;
		
		reqArr2 = new byte[0][];
		system.fpc_initialize_array_dynarr(reqArr2, 0);
		system.fpc_initialize_array_dynarr(new byte[0][], 0);
		reqArr1 = new byte[0][];
		system.fpc_initialize_array_dynarr(reqArr1, 0);
		byte[][] newArr = new byte[FCertStorage.getCount()][];
		system.fpc_initialize_array_dynarr(newArr, 0);	
		reqArr2 = (byte[][]) system.fpc_setlength_dynarr_generic(reqArr2, newArr, false, true);
		dummyCrit = new TElCertificateLookup(null);
		done: {
			try {		
				status = 2;
				dummyCrit.setCriteria(2);
				dummyCrit.setOptions((short) 3);
				for (int i = 0, stop = (FCertStorage.getCount() - 1); i <= stop; i++) {
					// Every CertID is built with the SHA-1 OID, which is used both for the
					// algorithm identifier and for the issuer name hash.
					byte[] hashAlg = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
					byte[][] newArr1 = new byte[4][];
					system.fpc_initialize_array_dynarr(newArr1, 0);
					reqArr1 = (byte[][]) system.fpc_setlength_dynarr_generic(reqArr1, newArr1, false, true);				
					reqArr1[0] = SBOCSPClient.writeHashAlgorithm(hashAlg); 			
					reqArr1[1] = SBASN1.writeOctetString(SBOCSPClient.issuerNameHash(FCertStorage.getCertificate(i), hashAlg));
					dummyCrit.getSubjectRDN().assign(FCertStorage.getCertificate(i).getIssuerRDN());	
					int issuerIdx = FIssuerCertStorage.findFirst(dummyCrit);
					if (issuerIdx == -1) {
						result = 79874;
						break done;
					}	
					// The issuer key hash comes from the issuer certificate found above, not from
					// the certificate being checked.
					reqArr1[2] = SBASN1.writeOctetString(SBOCSPClient.publicKeyHash(FIssuerCertStorage.getCertificate(issuerIdx)));
					byte[] serial = FCertStorage.getCertificate(i).getSerialNumber();
					if (((serial != null) ? serial.length : 0) > 0)
						reqArr1[3] = FCertStorage.getCertificate(i).writeSerialNumber();	
					
					byte[] reqArr3 = SBASN1.writeArraySequence(reqArr1);

					// The CertID becomes the only element of a Request SEQUENCE, and reqArr1 is
					// resized again for the next certificate.
					newArr1 = new byte[1][];
					system.fpc_initialize_array_dynarr(newArr1, 0);
					reqArr1 = (byte[][]) system.fpc_setlength_dynarr_generic(reqArr1, newArr1, false, true);
					reqArr1[0] = reqArr3;
					reqArr2[i] = SBASN1.writeArraySequence(reqArr1);				
				}	
				result = 0;
				status = 0;
			} finally {
				Object[] tempObj = new Object[1];
				tempObj[0] = dummyCrit;
				SBUtils.freeAndNil(tempObj);
				dummyCrit = (TElCertificateLookup) tempObj[0];
			}
		}
		if (status == 0)
			requestList[0] = SBASN1.writeArraySequence(reqArr2);		
		
		return result;
	}
	/**
	 * Encodes FRequestorName in two passes and wraps it in tag 0xA0 + 1 = 0xA1, the [1] element
	 * that createRequest places after the optional version.
	 */
	protected final byte[] writeRequestorName() {
		byte[] result;
		int newLength;
		byte[] x;
		TElASN1SimpleTag tag;
		result = new byte[0];
		tag = TElASN1SimpleTag.createInstance();
		try {		
			FRequestorName.saveToTag(tag);
			byte[][] buf = new byte[1][];
			system.fpc_initialize_array_dynarr(buf, 0);
			buf[0] = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[0], false, true);
			int[] size = {0};
			tag.saveToBuffer(buf, size);
			newLength = size[0];
			buf[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[newLength], false, true);
			tag.saveToBuffer(buf, size);	
			x = buf[0];
			newLength = size[0];
			// Cuts the buffer down when its length differs from the size reported by the second
			// pass.
			if (((x != null) ? x.length : 0) != newLength)
				x = (byte[]) system.fpc_setlength_dynarr_generic(x, new byte[newLength], false, true);
			
		} 
		finally 
		{
			Object[] tempObj = new Object[1];
			tempObj[0] = tag;
			SBUtils.freeAndNil(tempObj);
			tag = (TElASN1SimpleTag) tempObj[0];
		}		
		result = SBASN1.writePrimitive((byte)(0xA0 + 1), x);
		return result;
	}
	/**
	 * Collects up to two request extensions: the nonce when FNonce is non-empty, and, when the
	 * ocoIncludeSupportedResponseTypes bits are all set, one listing the basic response OID in a
	 * SEQUENCE. Each extension goes at an index equal to the current length, so with both present
	 * the nonce is entry 0. With neither, an empty array is returned and createRequest writes no
	 * extension slot.
	 */
	protected final byte[] writeExtensions() {
		byte[] certExtns;
		int idx;
		int arrCount;
		byte[][] result2;
		system.fpc_initialize_array_dynarr(new byte[0][], 0);
		result2 = new byte[0][];
		system.fpc_initialize_array_dynarr(result2, 0);		
		try {
			if (((FNonce != null) ? FNonce.length : 0) > 0){
				certExtns = SBOCSPClient.writeExtension(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_NONCE), FNonce, 4);
				byte[][] newArr = new byte[1][];
				system.fpc_initialize_array_dynarr(newArr, 0);
				result2 = (byte[][]) system.fpc_setlength_dynarr_generic(result2, newArr, false, true);
				result2[0] = certExtns;
			}
			
			if (SBOCSPClient.ocoIncludeSupportedResponseTypes == (FOptions & SBOCSPClient.ocoIncludeSupportedResponseTypes)) {
				certExtns = SBASN1.writePrimitive((byte) 0x30, SBASN1.writeOID(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE)));
				certExtns = SBOCSPClient.writeExtension(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_OCSP_RESPONSE), certExtns, 0);
				
				idx = 0;
				if (result2 != null)
					idx = result2.length;
				
				byte[][] newArr = new byte[idx + 1][];
				system.fpc_initialize_array_dynarr(newArr, 0);
				result2 = (byte[][]) system.fpc_setlength_dynarr_generic(result2, newArr, false, true);
				result2[idx] = certExtns;
			}
			
			if (result2 != null)
				arrCount = result2.length;
			else 
				arrCount = 0;
			
			if (arrCount > 0)
				return SBASN1.writeArraySequence(result2);
			else
				return SBUtils.emptyArray();
		} finally {
			system.fpc_initialize_array_dynarr(new byte[0][], 0);
		}
	}
	public static void fpc_init_typed_consts_helper() {
		
	}
	public TElCustomCertStorage getCertStorage() {
		return FCertStorage;
	}
	public boolean getIncludeSignature() {
		return FIncludeSignature;
	}
	public TElCustomCertStorage getIssuerCertStorage() {
		return FIssuerCertStorage;
	}
	public byte[] getNonce() {
		return FNonce;
	}
	@Override
	public TSBOCSPCertificateNeededEvent getOnCertificateNeeded() {
		new TSBOCSPCertificateNeededEvent();
		return super.getOnCertificateNeeded();
	}
	public int getOptions() {
		return FOptions;
	}
	public TElCustomCertStorage getReplyCertificates() {
		return FReplyCertificates;
	}
	public byte[] getReplyNonce() {
		return FReplyNonce;
	}
	public Date getReplyProducedAt() {
		return FReplyProducedAt;
	}
	public TElOCSPResponse getResponse() {
		return FResponse;
	}
	public byte[] getServerCertKeyHash() {
		return FServerCertKeyHash;
	}
	public TElRelativeDistinguishedName getServerName() {
		return FServerName;
	}
	public int getSignatureAlgorithm() {
		return FSignatureAlgorithm;
	}
	public String getURL() {
		return FURL;
	}
	public void setIncludeSignature(boolean Value) {
		FIncludeSignature = Value;
	}
	public void setNonce(byte[] Value) {
		// The array is stored by reference, and the next createRequest sends it as the nonce
		// extension.
		FNonce = Value;
	}
	@Override
	public void setOnCertificateNeeded(TSBOCSPCertificateNeededEvent value) {
		super.setOnCertificateNeeded(value);
	}
	public void setOptions(int value) {
		FOptions = value;
	}
	public void setSignatureAlgorithm(int value) {
		FSignatureAlgorithm = value;
	}
	public void setURL(String value) {
		FURL = value;
	}
	/**
	 * Creates the three objects that Destroy later frees. The signature algorithm starts at 32767
	 * so that adjustSignatureAlgorithm picks one from the signing key. The cert and issuer
	 * storages stay null until they are set.
	 */
	public TElOCSPClient() {
		super();
		FServerName = new TElRelativeDistinguishedName();
		FReplyCertificates = new TElMemoryCertStorage(null);
		FIncludeSignature = false;
		FIncludeCertificates = true;
		FResponse = new TElOCSPResponse();
		FOptions = 0;
		FSignatureAlgorithm = 32767;
	}
	/**
	 * Certificates whose status is requested; their order fixes the indexes of every
	 * per-certificate array.
	 */
	protected TElCustomCertStorage FCertStorage;
	/**
	 * Searched by subject RDN for each certificate's issuer when writing requests, and as the
	 * fallback when looking up the responder's certificate.
	 */
	protected TElCustomCertStorage FIssuerCertStorage;
	/**
	 * Created and freed by this class, cleared at each processReply and filled with the
	 * certificates embedded in an accepted reply.
	 */
	protected TElCustomCertStorage FReplyCertificates;	
	protected TElOCSPResponse FResponse;
	protected String FURL;
	protected boolean FIncludeSignature;
	protected byte[] FNonce;
	protected int FOptions;
	protected TElRelativeDistinguishedName FServerName;
	protected byte[] FServerCertKeyHash;
	protected byte[] FReplyNonce;
	/**
	 * Per-certificate results parallel to FCertStorage, sized by processReply and filled by
	 * parseResponseData.
	 */
	protected short[] FCertStatus;
	protected Date[] FThisUpdate;
	protected Date[] FNextUpdate;
	protected Date[] FRevocationTime;
	protected int[] FRevocationReason;
	/**
	 * 32767 means unset; any other value is used as the signing algorithm code as is.
	 */
	protected int FSignatureAlgorithm;
	/**
	 * Taken from the first byte of the reply's status; processReply sets it to 2 before parsing.
	 */
	protected short FRespStatus;
	protected int FNesting;
	protected int FParseState;
	protected int FParseState2;
	protected int FParseCert;
	protected Date FReplyProducedAt;
	
	public boolean supportsLocation(String location) {		
		return false;	
	}

	/**
	 * Throws any Throwable unchanged, because the cast to the erased type T is not checked.
	 * Declaring a RuntimeException return type lets callers write 'throw sneakyThrow(ex)'.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Carries the client and the chosen signing certificate from doSignRequest into the static
	 * adjustSignatureAlgorithm.
	 */
	protected class SigningContext {
		public TElOCSPClient client;
		public TElX509Certificate Cert;
	}
}
