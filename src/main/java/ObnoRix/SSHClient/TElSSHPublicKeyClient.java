/*
 * Implements the client side of an SSH public-key management subsystem that runs over a subsystem
 * tunnel. setTunnel hooks the tunnel's events, and when the tunnel opens, the channel's data
 * events are wired and a version message is sent. Incoming bytes pile up in FInBuffer, where
 * analyzeBuffer cuts them into length-prefixed packets. parseOnTransportLayer then sends each
 * packet, by its leading name string, to a parser that raises the matching user event. The add,
 * remove, list and listAttributes requests share the FProcessingRequest flag, which only the
 * version and status parsers clear, and the negotiated version decides the wire layout of keys and
 * attributes.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;
import ObnoRix.SSHCommon.EElSSHPublicKeyError;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHPublicKeyAttributes;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TSBSSHPublicKeyAttributeEvent;
import ObnoRix.SSHCommon.TSBSSHPublicKeyErrorEvent;
import ObnoRix.SSHCommon.TSBSSHPublicKeyPublicKeyEvent;
import ObnoRix.SSHCommon.TSBSSHPublicKeyStatusEvent;
import ObnoRix.SSHCommon.TSSHChannelCloseEvent;
import ObnoRix.SSHCommon.TSSHCloseType;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

/**
 * Holds the receive buffer, the negotiated version and the single-request guard, which are shared
 * by the tunnel callbacks, the parsers and the public request methods.
 */
public class TElSSHPublicKeyClient extends TSBBaseObject
{
	/**
	 * Negotiated version, the smaller of FLocalVersion and FRemoteVersion. It stays 0 until a
	 * version message is parsed, so add then sends no attribute section and listAttributes refuses
	 * to run.
	 */
	int FActualVersion;
	/**
	 * Number of received bytes at the start of FInBuffer that are not yet consumed as packets;
	 * analyzeBuffer always keeps the next packet header at offset 0.
	 */
	int FInBufferIndex;
	TElSubsystemSSHTunnel FTunnel;
	TElSSHTunnelConnection FTunnelConnection;
	TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	TNotifyEvent FOnCloseConnection = new TNotifyEvent();
	TSBSSHPublicKeyErrorEvent FOnError = new TSBSSHPublicKeyErrorEvent();
	TSBSSHPublicKeyStatusEvent FOnStatus = new TSBSSHPublicKeyStatusEvent();
	TSBSSHPublicKeyPublicKeyEvent FOnPublicKey = new TSBSSHPublicKeyPublicKeyEvent();
	TSBSSHPublicKeyAttributeEvent FOnAttribute = new TSBSSHPublicKeyAttributeEvent();
	/**
	 * Largest packet body accepted. FInBuffer is sized to this plus the 4-byte length prefix, so
	 * one packet of the largest size always fits whole.
	 */
	int FPubKeyBufferSize = 16384;
	/**
	 * Only the first four bytes are used, by sendOnTransportLayer for the length header; doSend
	 * copies out just those four.
	 */
	byte[] FOutBuffer;
	byte[] FInBuffer;
	/**
	 * Stays -1 until the server's version message is parsed.
	 */
	int FRemoteVersion;
	/**
	 * Highest version this client speaks; it is sent in the version message and caps
	 * FActualVersion.
	 */
	int FLocalVersion;
	boolean FActive;
	/**
	 * True while a request is in flight. Every request method throws "Component is busy" while it
	 * is set.
	 */
	boolean FProcessingRequest;
	String FSubsystem;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHPublicKeyClient()
	{
		super();
		FOutBuffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[16384], false, true);
		// 16384 + 4 = 16388 bytes, which is room for a maximum-size body and its header.
		FInBuffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FPubKeyBufferSize + 4], false, true);
		FRemoteVersion = -1;
		FLocalVersion = 2;
		FActive = false;
		FProcessingRequest = false;
		FSubsystem = "publickey";
	}

	/**
	 * Releases both buffers and the subsystem string through the SBUtils helpers before the
	 * base-class teardown.
	 */
	public void Destroy()
	{
		byte[][] OutBufferRef = new byte[][] {FOutBuffer};
		SBUtils.releaseArray(OutBufferRef);
		FOutBuffer = OutBufferRef[0];
		byte[][] InBufferRef = new byte[][] {FInBuffer};
		SBUtils.releaseArray(InBufferRef);
		FInBuffer = InBufferRef[0];
		String[] SubsystemRef = new String[] {FSubsystem};
		SBUtils.releaseString(SubsystemRef);
		FSubsystem = SubsystemRef[0];
		super.Destroy();
	}

	/**
	 * Consumes as many complete packets as FInBuffer holds and leaves any partial packet at the
	 * front for the next call.
	 */
	protected final void analyzeBuffer()
	{
		byte[] Buffer = new byte[0];
		int dataSize = 0;

		for (; ;)
		{
			if (!(FInBufferIndex >= 4))
				break;

			// Builds the big-endian 32-bit length from the first four bytes. For example, 00 00 00
			// 0C gives 12, so the packet needs FInBufferIndex of at least 16.
			dataSize = (FInBuffer[0] >> 0) & 0xff;
			dataSize = dataSize << 8;
			dataSize = dataSize | (((FInBuffer[1] >> 0) & 0xff));
			dataSize = dataSize << 8;
			dataSize = dataSize | (((FInBuffer[2] >> 0) & 0xff));
			dataSize = dataSize << 8;
			dataSize = dataSize | (((FInBuffer[3] >> 0) & 0xff));
			// the packet length is unsigned
			if (Integer.compareUnsigned(dataSize, FPubKeyBufferSize) > 0)
			{
				// A body larger than 16384 could never fit in FInBuffer, so the error is reported
				// and the channel closed instead of waiting forever.
				doError(6, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				break;
			}

			if (FInBufferIndex - 4 >= dataSize)
			{
				Buffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Buffer, new byte[dataSize], false, true);
				SBUtils.sbMove(FInBuffer, 4, Buffer, 0, dataSize);
				parseOnTransportLayer(Buffer, dataSize);
				// Shifts the unread tail to offset 0. For example, with 20 buffered bytes and a
				// 12-byte body, 4 bytes move forward and FInBufferIndex becomes 4.
				SBUtils.sbMove(FInBuffer, 4 + dataSize, FInBuffer, 0, FInBufferIndex - 4 - dataSize);
				byte[][] BufferRef = new byte[][] {Buffer};
				SBUtils.releaseArray(BufferRef);
				Buffer = BufferRef[0];
				FInBufferIndex = FInBufferIndex - 4 - dataSize;
			}
			else
			{
				break;
			}
		}
	}

	/**
	 * The body starts with a length-prefixed message name; the bytes after it go to the parser for
	 * that name.
	 */
	protected final void parseOnTransportLayer(byte[] AData, int ADataSize)
	{
		String MessageType = "";
		byte[] MessageData = new byte[0];
		int MessageDataSize = 0;
		int MessageTypeLen = 0;

		try
		{
			MessageType = SBSSHUtils.readString(AData, 0, ADataSize);

			if (MessageType == null)
				MessageTypeLen = 0;
			else
				MessageTypeLen = MessageType.length();

			// Adds 4 for the name's own length field, so "status" skips 10 bytes before the
			// message data.
			MessageTypeLen = MessageTypeLen + 4;
			MessageDataSize = ADataSize - MessageTypeLen;
			MessageData = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(MessageData, new byte[MessageDataSize], false, true);
			SBUtils.sbMove(AData, MessageTypeLen, MessageData, 0, MessageDataSize);
			if (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(MessageType,"version") == 0)
				parseVersion(MessageData, MessageDataSize);
			else if (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(MessageType,"status") == 0)
				parseStatus(MessageData, MessageDataSize);
			else if (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(MessageType,"publickey") == 0)
				parsePublicKey(MessageData, MessageDataSize);
			else if (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(MessageType,"attribute") == 0)
				parseAttribute(MessageData, MessageDataSize);
			else
				sendStatus(8, "", "");
		}
		finally
		{
			byte[][] MessageDataRef = new byte[][] {MessageData};
			SBUtils.releaseArray(MessageDataRef);
			MessageData = MessageDataRef[0];
		}
	}

	/**
	 * Clears the busy flag that sendVersion set, then reads the server's 32-bit version.
	 */
	protected final void parseVersion(byte[] AData, int ADataSize)
	{
		int RemoteVersion = 0;

		FProcessingRequest = false;
		try
		{
			RemoteVersion = SBSSHUtils.readLength(AData, 0, ADataSize);
		}
		catch (Exception e)
		{
			// When SBUtils.defaultExceptionHandler returns true the exception is rethrown;
			// otherwise the message is answered with status 7 and nothing else changes.
			if (SBUtils.defaultExceptionHandler(e))
				throw e;

			sendStatus(7, "", "");
			return;
		}

		FRemoteVersion = RemoteVersion;
		// With local 2 and remote 3 the result is 2; with remote 1 it is 1.
		FActualVersion = (int)SBUtils.min(((long)(FLocalVersion)), ((long)(FRemoteVersion)));
		// only versions 1 and 2 are accepted; the unsigned compare also rejects zero and negatives
		if (Integer.compareUnsigned(FActualVersion - 1, 2) >= 0)
		{
			// With remote version 0, FActualVersion is 0 and 0 - 1 compares as the largest
			// unsigned value, so the status 3 reply, the error event and the close all happen.
			sendStatus(3, "Implementation supports only versions 1 and 2", "");
			doError(108, "Unsupported Protocol Version");
			doCloseConnection();
			FTunnelConnection.close(false);
			return;
		}

		// The client only becomes active, and OnOpenConnection only fires, after a usable version
		// has been agreed.
		FActive = true;
		if (FOnOpenConnection.method.code != null)
			FOnOpenConnection.invoke(this);
	}

	/**
	 * Layout is a 32-bit code at offset 0, a description string at offset 4, then a language
	 * string. Receiving it ends the request in flight.
	 */
	protected final void parseStatus(byte[] AData, int ADataSize)
	{
		int Code = 0;
		String Description = "";
		String Language = "";
		int TempIdx = 0;

		try
		{
			FProcessingRequest = false;
			Code = SBSSHUtils.readLength(AData, 0, ADataSize);
			Description = SBSSHUtils.readString(AData, 4, ADataSize);

			if (Description == null)
				TempIdx = 0;
			else
				TempIdx = Description.length();

			// Adds 8 to skip the code and the description's length field. For example, description
			// "OK" puts the language string at offset 10.
			TempIdx = TempIdx + 8;
			Language = SBSSHUtils.readString(AData, TempIdx, ADataSize);
		}
		catch (Exception e)
		{
			if (SBUtils.defaultExceptionHandler(e))
				throw e;

			sendStatus(7, "", "");
			return;
		}

		if (FOnStatus.method.code != null)
			FOnStatus.invoke(this, Code, Description, Language);
	}

	/**
	 * Version 1 puts a comment string first. Both versions then carry an algorithm and a key blob,
	 * and version 2 adds a 32-bit attribute count followed by name/value string pairs. This
	 * message does not clear the busy flag.
	 */
	protected final void parsePublicKey(byte[] AData, int ADataSize)
	{
		try
		{
			String Comment = "";
			String Algorithm = "";
			String Blob = "";
			String Name = "", Value = "";
			// Both the key and the attributes are freed in the finally block, so an OnPublicKey
			// handler must not keep references to them after it returns.
			TElSSHPublicKeyAttributes Attributes = new TElSSHPublicKeyAttributes();
			TElSSHKey Key = new TElSSHKey();
			try
			{
				int Idx = 0;
				if (FActualVersion == 1)
				{
					Comment = SBSSHUtils.readString(AData, Idx, ADataSize);

					Idx = Idx + 0;
					if (Comment == null)
						Idx = Idx + 4;
					else
						Idx = Idx + 4 + Comment.length();
				}

				Algorithm = SBSSHUtils.readString(AData, Idx, ADataSize);
				if (Algorithm == null)
					Idx = Idx + 4;
				else
					Idx = Idx + 4 + Algorithm.length();

				Blob = SBSSHUtils.readString(AData, Idx, ADataSize);
				if (Blob == null)
					Idx = Idx + 4;
				else
					Idx = Idx + 4 + Blob.length();

				if (FActualVersion >= 2)
				{
					int AttrCount = SBSSHUtils.readLength(AData, Idx, ADataSize);
					Idx = Idx + 4;
					// With a count of 0, stop_1 is -1 and no pairs are read.
					for (int i = 0, stop_1 = AttrCount - 1; i <= stop_1; i++)
					{
						Name = SBSSHUtils.readString(AData, Idx, ADataSize);

						if (Name == null)
							Idx = Idx + 4;
						else
							Idx = Idx + 4 + Name.length();

						Value = SBSSHUtils.readString(AData, Idx, ADataSize);
						if (Value == null)
							Idx = Idx + 4;
						else
							Idx = Idx + 4 + Value.length();

						Attributes.add(Name, Value, false);
					}
				}

				// The blob string is turned back into bytes; a null blob passes length 0.
				int res = Key.loadPublicKeyFromBlob(Algorithm, SBUtils.bytesOfString(Blob), 0, Blob == null ? 0 : Blob.length());
				// A nonzero load result is passed to OnError as the error code and no key event is
				// raised. The comment is set only here and stays empty under version 2.
				if (res == 0)
				{
					Key.setComment(Comment);
					if (FOnPublicKey.method.code != null)
						FOnPublicKey.invoke(this, Key, Attributes);
				}
				else
					doError(res, "Invalid public key");
			}
			finally
			{
				Object[] AttributesRef = new Object[] {Attributes};
				SBUtils.freeAndNil(AttributesRef);
				Attributes = (TElSSHPublicKeyAttributes)AttributesRef[0];
				Object[] KeyRef = new Object[] {Key};
				SBUtils.freeAndNil(KeyRef);
				Key = (TElSSHKey)KeyRef[0];
				String[] AlgorithmRef = new String[] {Algorithm};
				SBUtils.releaseString(AlgorithmRef);
				Algorithm = AlgorithmRef[0];
				String[] BlobRef = new String[] {Blob};
				SBUtils.releaseString(BlobRef);
				Blob = BlobRef[0];
				String[] NameRef = new String[] {Name};
				SBUtils.releaseString(NameRef);
				Name = NameRef[0];
				String[] ValueRef = new String[] {Value};
				SBUtils.releaseString(ValueRef);
				Value = ValueRef[0];
				String[] CommentRef = new String[] {Comment};
				SBUtils.releaseString(CommentRef);
				Comment = CommentRef[0];
			}
		}
		catch (Exception e)
		{
			if (SBUtils.defaultExceptionHandler(e))
				throw e;

			sendStatus(7, "", "");
		}
	}

	/**
	 * Layout is the attribute name string followed by a boolean mandatory flag at 4 plus the name
	 * length.
	 */
	protected final void parseAttribute(byte[] AData, int ADataSize)
	{
		String Name = "";
		boolean Mandatory = false;
		int BufOffset = 0;

		try
		{
			Name = SBSSHUtils.readString(AData, 0, ADataSize);

			if (Name == null)
				BufOffset = 0;
			else
				BufOffset = Name.length();

			BufOffset = BufOffset + 4;
			Mandatory = SBSSHUtils.readBoolean(AData, BufOffset, ADataSize);
		}
		catch (Exception e)
		{
			if (SBUtils.defaultExceptionHandler(e))
				throw e;

			sendStatus(7, "", "");
			return;
		}

		if (FOnAttribute.method.code != null)
			FOnAttribute.invoke(this, Name, Mandatory);
	}

	/**
	 * Frames a message as a 4-byte big-endian length followed by the body, sent in two doSend
	 * calls. A 10-byte body gets the header 00 00 00 0A, and a null message sends a zero header
	 * and an empty body.
	 */
	protected final void sendOnTransportLayer(byte[] AMessage)
	{
		int EntireMessageSize = 0;

		if (AMessage != null)
			EntireMessageSize = AMessage.length;
		else
			EntireMessageSize = 0;

		FOutBuffer[0] = (byte)((EntireMessageSize >> 24) & 0xff);
		FOutBuffer[1] = (byte)((EntireMessageSize >> 16) & 0xff);
		FOutBuffer[2] = (byte)((EntireMessageSize >> 8) & 0xff);
		FOutBuffer[3] = (byte)((EntireMessageSize >> 0) & 0xff);
		doSend(FOutBuffer, 4);
		doSend(AMessage, AMessage != null ? AMessage.length : 0);
	}

	/**
	 * Sets the busy flag, so no request can be sent until the server's version reply clears it in
	 * parseVersion.
	 */
	protected final void sendVersion()
	{
		FProcessingRequest = true;
		sendOnTransportLayer(SBUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("version"), false), SBUtils.getBytes32(FLocalVersion)));
	}

	/**
	 * Body is the name "status", a 32-bit code, then description and language strings. It does not
	 * touch the busy flag.
	 */
	protected final void sendStatus(int ACode, String ADescription, String ALanguage)
	{
		sendOnTransportLayer(SBUtils.sbConcatMultipleArrays(new byte[][] {SBSSHUtils.writeString(SBUtils.bytesOfString("status"), false), SBUtils.getBytes32(ACode), SBSSHUtils.writeString(SBUtils.bytesOfString(ADescription), false), SBSSHUtils.writeString(SBUtils.bytesOfString(ALanguage), false)}));
	}

	/**
	 * Sends "add", then under version 1 an empty comment string, then the key type and the key
	 * blob. Under version 2 it also sends AOnTop, the attribute count and one name, value and
	 * mandatory triple per attribute.
	 */
	public final void add(TElSSHKey AKey, TElSSHPublicKeyAttributes AComment, boolean AOnTop)
	{
		TSBString KeyType = new TSBString();
		TSBInteger Size = new TSBInteger();
		byte[] AttrData = new byte[0];
		byte[] Blob = new byte[0];
		byte[] Comment = new byte[0];
		// The busy check comes before the try, so a refused call neither builds nor releases any
		// data.
		if (FProcessingRequest)
			throw new EElSSHPublicKeyError("Component is busy");

		try
		{
			// Versions below 2 carry no attribute section at all.
			if (FActualVersion < 2)
				AttrData = new byte[0];
			else
			{
				if (AComment == null)
					AttrData = SBUtils.sbConcatArrays(SBSSHUtils.writeBoolean(AOnTop), SBUtils.getBytes32(0));
				else
				{
					AttrData = SBUtils.sbConcatArrays(SBSSHUtils.writeBoolean(AOnTop), SBUtils.getBytes32(AComment.getCount()));
					for (int i = 0, stop_1 = AComment.getCount() - 1; i <= stop_1; i++)
						AttrData = SBUtils.sbConcatMultipleArrays(new byte[][] {AttrData, SBSSHUtils.writeString(SBUtils.bytesOfString(AComment.getAttrName(i)), false),
							SBSSHUtils.writeString(SBUtils.bytesOfString(AComment.getAttrValue(i)), false),
							SBSSHUtils.writeBoolean(AComment.getAttrMandatory(i))});

				}
			}

			// Two-pass sizing. The first call, with an empty buffer and Size 0, reports the needed
			// length in Size, and the second call fills a buffer of that length.
			TSBInteger.assign(0).fpcDeepCopy(Size);
			AKey.savePublicKeyToBlob(KeyType, Blob, 0, Size);
			int istemp_1 = TSBInteger.assign(Size);
			Blob = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Blob, new byte[istemp_1], false, true);
			// A failed save throws before the busy flag is set, so the client stays free for
			// another request.
			if (AKey.savePublicKeyToBlob(KeyType, Blob, 0, Size) != 0)
				throw new EElSSHPublicKeyError("Invalid public key");

			int istemp_2 = TSBInteger.assign(Size);
			// Trims Blob to the Size reported by the second save.
			Blob = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Blob, new byte[istemp_2], false, true);
			if (FActualVersion == 1)
				Comment = SBSSHUtils.writeString(SBUtils.emptyArray(), false);
			else
				Comment = SBUtils.emptyArray();

			FProcessingRequest = true;
			sendOnTransportLayer(SBUtils.sbConcatMultipleArrays(new byte[][] {SBSSHUtils.writeString(SBUtils.bytesOfString("add"), false), Comment, SBSSHUtils.writeString(SBUtils.bytesOfString(TSBString.assign(KeyType)), false), SBSSHUtils.writeString(Blob, false), AttrData}));
		}
		finally
		{
			byte[][] AttrDataRef = new byte[][] {AttrData};
			SBUtils.releaseArray(AttrDataRef);
			AttrData = AttrDataRef[0];
			byte[][] BlobRef = new byte[][] {Blob};
			SBUtils.releaseArray(BlobRef);
			Blob = BlobRef[0];
			byte[][] CommentRef = new byte[][] {Comment};
			SBUtils.releaseArray(CommentRef);
			Comment = CommentRef[0];
		}
	}

	/**
	 * Uses the same two-pass blob sizing as add. The body is "remove", the key type and the key
	 * blob, with no comment or attributes in either version.
	 */
	public final void remove(TElSSHKey AKey)
	{
		TSBInteger Size = new TSBInteger();
		TSBString KeyType = new TSBString();
		byte[] Blob = new byte[0];
		if (FProcessingRequest)
			throw new EElSSHPublicKeyError("Component is busy");

		try
		{
			TSBInteger.assign(0).fpcDeepCopy(Size);
			AKey.savePublicKeyToBlob(KeyType, Blob, 0, Size);
			int istemp_1 = TSBInteger.assign(Size);
			Blob = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Blob, new byte[istemp_1], false, true);
			int res = AKey.savePublicKeyToBlob(KeyType, Blob, 0, Size);
			int istemp_2 = TSBInteger.assign(Size);
			Blob = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Blob, new byte[istemp_2], false, true);
			// The result is checked only after trimming, but the throw still comes before the busy
			// flag is set.
			if (res != 0)
				throw new EElSSHPublicKeyError("Invalid public key");

			FProcessingRequest = true;
			sendOnTransportLayer(SBUtils.sbConcatMultipleArrays(new byte[][] {SBSSHUtils.writeString(SBUtils.bytesOfString("remove"), false), SBSSHUtils.writeString(SBUtils.bytesOfString(TSBString.assign(KeyType)), false), SBSSHUtils.writeString(Blob, false)}));
		}
		finally
		{
			byte[][] BlobRef = new byte[][] {Blob};
			SBUtils.releaseArray(BlobRef);
			Blob = BlobRef[0];
		}
	}

	/**
	 * The body is only the name "list". The busy flag set here is cleared only when a status or
	 * version message arrives, not when publickey messages arrive.
	 */
	public final void  list()
	{
		if (FProcessingRequest)
			throw new EElSSHPublicKeyError("Component is busy");

		FProcessingRequest = true;
		sendOnTransportLayer(SBSSHUtils.writeString(SBUtils.bytesOfString("list"), false));
	}

	public final void  listAttributes()
	{
		if (FProcessingRequest)
			throw new EElSSHPublicKeyError("Component is busy");

		// Refused below version 2, including before negotiation when FActualVersion is 0; the busy
		// flag is not set in that case.
		if (FActualVersion < 2)
			throw new EElSSHPublicKeyError("Unsupported by protocol version");

		FProcessingRequest = true;
		sendOnTransportLayer(SBSSHUtils.writeString(SBUtils.bytesOfString("listattributes"), false));
	}

	/**
	 * Binds the channel's data, extended data, error and close callbacks by method name, with "[B"
	 * naming the byte-array parameter type. The version message is sent only after OnData is
	 * bound, so the reply cannot arrive unhandled.
	 */
	protected final void handleTunnelOpen(org.freepascal.rtl.TObject Sender, TElSSHTunnelConnection TunnelConnection) throws ClassNotFoundException
	{
		FTunnelConnection = (TElSSHClientTunnelConnection)TunnelConnection;
		{
			FTunnelConnection.setOnData(new TSSHDataEvent(this, "handleTunnelConnectionData", new java.lang.Class[] {org.freepascal.rtl.TObject.class,
					java.lang.Class.forName("[B")}));
			FTunnelConnection.setOnExtendedData(new TSSHDataEvent(this, "handleTunnelConnectionExtendedData", new java.lang.Class[] {org.freepascal.rtl.TObject.class,
					java.lang.Class.forName("[B")}));
			FTunnelConnection.setOnError(new TSSHErrorEvent(this, "handleTunnelConnectionError", new java.lang.Class[] {org.freepascal.rtl.TObject.class,
					java.lang.Integer.TYPE}));
			FTunnelConnection.setOnClose(new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new java.lang.Class[] {org.freepascal.rtl.TObject.class,
					TSSHCloseType.class}));
		}
		sendVersion();
	}

	/**
	 * Only reports the close; unlike a channel close, it raises no error event.
	 */
	protected final void handleTunnelClose(org.freepascal.rtl.TObject Sender, TElSSHTunnelConnection TunnelConnection)
	{
		doCloseConnection();
	}

	protected final void handleTunnelError(org.freepascal.rtl.TObject Sender, int Error, org.freepascal.rtl.TObject Info)
	{
		final String[] message = new String[] {""};
		{
			// Builds a message such as "Tunnel Error [5]", which is reported with code 2.
			final String[] tmp1 = new String[] {"Tunnel Error [", SBStrUtils.intToStr(Error), "]"};
			org.freepascal.rtl.system.fpc_unicodestr_concat_multi(message, tmp1);
		}

		doError(2, message[0]);
		doCloseConnection();
	}

	/**
	 * Copies the data in pieces no larger than the free space left in FInBuffer and parses after
	 * each piece to make room. For example, 20000 bytes into an empty buffer go in as 16388 bytes
	 * and then the rest.
	 */
	protected final void handleTunnelConnectionData(org.freepascal.rtl.TObject Sender, byte[] Data)
	{
		int dataSize = 0;

		if (Data != null)
			dataSize = Data.length;
		else
			dataSize = 0;

		int offset = 0;
		while (offset < dataSize)
		{
			int chunk = (int)SBUtils.min(((long)(dataSize - offset)), ((long)(FInBuffer.length - FInBufferIndex)));
			// Ends the loop when parsing left no free space in FInBuffer.
			if (chunk <= 0)
				break;

			SBUtils.sbMove(Data, offset, FInBuffer, FInBufferIndex, chunk);
			FInBufferIndex = FInBufferIndex + chunk;
			offset = offset + chunk;
			analyzeBuffer();
		}
	}

	/**
	 * The extended bytes are not stored; only what is already buffered is parsed again.
	 */
	protected final void handleTunnelConnectionExtendedData(org.freepascal.rtl.TObject Sender, byte[] Data)
	{
		analyzeBuffer();
	}

	/**
	 * A close from the channel reports error 110 before notifying the close.
	 */
	protected final void handleTunnelConnectionClose(org.freepascal.rtl.TObject Sender, TSSHCloseType CloseType)
	{
		doError(110, "Connection closed by lower level protocol");
		doCloseConnection();
	}

	protected final void handleTunnelConnectionError(org.freepascal.rtl.TObject Sender, int Error)
	{
		doError(2, "Tunnel Error");
		doCloseConnection();
	}

	/**
	 * Value must not be null, because its event setters are called directly. The current subsystem
	 * name is pushed so that an earlier setSubsystem call also takes effect.
	 */
	public final void setTunnel(TElSubsystemSSHTunnel Value)
	{
		FTunnel = Value;
		{
			FTunnel.setOnOpen(new TTunnelEvent(this, "handleTunnelOpen", new java.lang.Class[] {org.freepascal.rtl.TObject.class,
					TElSSHTunnelConnection.class}));
			FTunnel.setOnClose(new TTunnelEvent(this, "handleTunnelClose", new java.lang.Class[] {org.freepascal.rtl.TObject.class,
					TElSSHTunnelConnection.class}));
			FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new java.lang.Class[] {org.freepascal.rtl.TObject.class,
					java.lang.Integer.TYPE,
					org.freepascal.rtl.TObject.class}));
		}
		FTunnel.setSubsystem(FSubsystem);
	}

	public final TElSubsystemSSHTunnel getTunnel()
	{
		return FTunnel;
	}

	/**
	 * Copies only the first Size bytes into a new array, which matters for FOutBuffer because only
	 * its 4 header bytes are meant to go out.
	 */
	protected final void doSend(byte[] Buffer, int Size)
	{
		byte[] tempBuffer = new byte[0];
		tempBuffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(tempBuffer, new byte[Size], false, true);
		SBUtils.sbMove(Buffer, 0, tempBuffer, 0, Size);
		try
		{
			FTunnelConnection.sendData(tempBuffer);
		}
		finally
		{
			byte[][] tempBufferRef = new byte[][] {tempBuffer};
			SBUtils.releaseArray(tempBufferRef);
			tempBuffer = tempBufferRef[0];
		}
	}

	protected final void doOpenConnection()
	{
		FActive = true;
		if (FOnOpenConnection.method.code != null)
			FOnOpenConnection.invoke(this);

	}

	protected final void doError(int ACode, String ADesc)
	{
		if (FOnError.method.code != null)
			FOnError.invoke(this, ACode, ADesc);

	}

	protected final void doCloseConnection()
	{
		FActive = false;
		if (FOnCloseConnection.method.code != null)
			FOnCloseConnection.invoke(this);

	}

	/**
	 * True only once a version is agreed and a channel connection exists; doCloseConnection clears
	 * the first condition.
	 */
	public final boolean getActive()
	{
		return (FActive) && (FTunnelConnection != null);
	}

	/**
	 * With no tunnel yet, the name is stored and applied later in setTunnel.
	 */
	public final void setSubsystem(String Value)
	{
		FSubsystem = Value;
		if (FTunnel != null)
			FTunnel.setSubsystem(Value);

	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * The getters fill a new event object from the stored one through fpcDeepCopy rather than
	 * returning the field itself.
	 */
	public TSBSSHPublicKeyAttributeEvent getOnAttribute()
	{
		TSBSSHPublicKeyAttributeEvent tmp = new TSBSSHPublicKeyAttributeEvent();
		FOnAttribute.fpcDeepCopy(tmp);
		return tmp;
	}

	public TNotifyEvent getOnCloseConnection()
	{
		TNotifyEvent tmp = new TNotifyEvent();
		FOnCloseConnection.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBSSHPublicKeyErrorEvent getOnError()
	{
		TSBSSHPublicKeyErrorEvent tmp = new TSBSSHPublicKeyErrorEvent();
		FOnError.fpcDeepCopy(tmp);
		return tmp;
	}

	public TNotifyEvent getOnOpenConnection()
	{
		TNotifyEvent tmp = new TNotifyEvent();
		FOnOpenConnection.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBSSHPublicKeyPublicKeyEvent getOnPublicKey()
	{
		TSBSSHPublicKeyPublicKeyEvent tmp = new TSBSSHPublicKeyPublicKeyEvent();
		FOnPublicKey.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBSSHPublicKeyStatusEvent getOnStatus()
	{
		TSBSSHPublicKeyStatusEvent tmp = new TSBSSHPublicKeyStatusEvent();
		FOnStatus.fpcDeepCopy(tmp);
		return tmp;
	}

	/**
	 * Returns -1 until the server's version message has been parsed.
	 */
	public int getRemoteVersion()
	{
		return FRemoteVersion;
	}

	public String getSubsystem()
	{
		return FSubsystem;
	}

	/**
	 * Returns 0 before negotiation, otherwise 1 or 2.
	 */
	public int getVersion()
	{
		return FActualVersion;
	}

	/**
	 * The setters write into the existing field objects, whose method.code the parsers test before
	 * invoking.
	 */
	public void setOnAttribute(TSBSSHPublicKeyAttributeEvent Value)
	{
		Value.fpcDeepCopy(FOnAttribute);
	}

	public void setOnCloseConnection(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnError(TSBSSHPublicKeyErrorEvent Value)
	{
		Value.fpcDeepCopy(FOnError);
	}

	public void setOnOpenConnection(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnOpenConnection);
	}

	public void setOnPublicKey(TSBSSHPublicKeyPublicKeyEvent Value)
	{
		Value.fpcDeepCopy(FOnPublicKey);
	}

	public void setOnStatus(TSBSSHPublicKeyStatusEvent Value)
	{
		Value.fpcDeepCopy(FOnStatus);
	}
}
