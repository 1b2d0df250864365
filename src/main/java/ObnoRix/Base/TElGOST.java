/*
 * A cipher engine with 8-byte blocks and a 32-byte key, which runs ECB, OFB, CFB and CBC chaining
 * and a MAC on top of the base class's int_Encrypt and int_Decrypt block primitives. reset must
 * run first: it sizes the buffers, loads the IV into the working register fWork_IV and, in OFB,
 * seeds the counters fN3 and fN4. get_Block_Convertor picks a per-block method by the name held in
 * fMode, and the base's convert_Data calls it for each block. The MAC path sends blocks through
 * process_Data into mac_Block_proc, which folds them into fWork_IV, and mac_Finalize pads the tail
 * and truncates the result.
 */
package ObnoRix.Base;

public class TElGOST extends TElGOSTBase
{
/**
 * Eight-byte scratch block, sized in reset: the keystream in CFB and OFB, the decrypted block in
 * CBC decryption, and the XOR-ed plaintext in CBC encryption.
 */
protected byte[] fGamma;

/**
 * IV set through setIV; reset copies 8 bytes of it into fWork_IV, so it must be set before reset
 * runs.
 */
protected byte[] fIV;

/**
 * With fN4, the two 32-bit counter halves of OFB; reset seeds them, and ofb_Block steps them once
 * per block.
 */
protected int fN3;

protected int fN4;

/**
 * Chaining register carried from block to block: the last ciphertext in CFB and CBC, the counter
 * block in OFB, and the running MAC value.
 */
protected byte[] fWork_IV;

/**
 * Mode selector matching the case labels in get_Block_Convertor: 0 ECB, 1 OFB, 2 CFB, 3 CBC.
 */
protected int fMode;

protected byte[] fMAC;

static
{
	fpc_init_typed_consts_helper();
}

public int getMode()
{
	 return fMode;
}

public void setMode(int value)
{
	fMode=value;
}

public TElGOST()
{
	super();
}

/**
 * Starts in mode 0, which is ECB, and sizes fMAC to 8 bytes.
 */
public TElGOST(byte[][] iv)
{
	super(iv);
	fMode = 0;
	final byte[][] _fMAC1 = new byte[1][];
	_fMAC1[0] = fMAC;
	// Arrays go through a one-element holder so the helper can replace the reference; the new
	// reference is then stored back into the field, and the same pattern recurs through the class.
	TElGOSTBase.setLength_BA(getClass(), _fMAC1, 8);
	fMAC = _fMAC1[0];
}

public static void fpc_init_typed_consts_helper()
{
}

/**
 * Both block-size methods return 8, which matches the fixed 0..7 loops in the mode methods.
 */
protected static int getBlockSize__fpcvirtualclassmethod__(Class<? extends TElGOST> _class)
{
	return  8;
}

protected static int getBlockSize(Class<? extends TElGOST> _class)
{
	return TElGOSTBase.getBlockSize(_class);
}

public static int blockSize(Class<? extends TElGOST> _class)
{
	return  8;
}

public static int keySize(Class<? extends TElGOST> _class)
{
	return  32;
}

@Override
public byte[] getKey()
{
	return  super.getKey();
}

@Override
public void setKey(byte[] value)
{
	super.setKey(value);
}

/**
 * <summary>Destroys the cryptographic engine.</summary>
 */
@Override
public void Destroy()
{
	// The four buffers are handed to releaseArrays, and the possibly replaced references are
	// written back before the base class tears down its own state.
	byte[][] _u1 = new byte[1][], _u2 = new byte[1][], _u3 = new byte[1][], _u4 = new byte[1][];
	_u1[0] = fIV;
	_u2[0] = fWork_IV;
	_u3[0] = fGamma;
	_u4[0] = fMAC;
	SBUtils.releaseArrays(_u1, _u2, _u3, _u4);
	fIV = _u1[0];
	fWork_IV = _u2[0];
	fGamma = _u3[0];
	fMAC = _u4[0];
	super.Destroy();
}

/**
 * <summary>Copies the cipher state of the given instance into this one.</summary>
 */
@Override
public void clone(TElGOSTBase source)
{
	super.clone(source);
	// When source is only a TElGOSTBase, the mode, IV, counters and buffers of this instance keep
	// their current values.
	if (source instanceof TElGOST) {
		fMode = ((TElGOST)source).fMode;
		fIV = SBUtils.cloneArray(((TElGOST)source).fIV);
		fWork_IV = SBUtils.cloneArray(((TElGOST)source).fWork_IV);
		fGamma = SBUtils.cloneArray(((TElGOST)source).fGamma);
		fMAC = SBUtils.cloneArray(((TElGOST)source).fMAC);
		fN3 = ((TElGOST)source).fN3;
		fN4 = ((TElGOST)source).fN4;
	}

}

/**
 * <summary>Resets the engine to its initial state, as after initialization.</summary>
 */
@Override
public void reset()
{
	byte[] _u1;
	// The base reset runs first, because the OFB branch below encrypts with the key state the base
	// holds.
	super.reset();
	final byte[][] _fGamma1 = new byte[1][];
	_fGamma1[0] = fGamma;
	TElGOSTBase.setLength_BA(getClass(), _fGamma1, 8);
	fGamma = _fGamma1[0];
	final byte[][] _fWork_IV2 = new byte[1][];
	_fWork_IV2[0] = fWork_IV;
	// fWork_IV restarts from the IV on every reset, so each one-shot call below chains from the
	// same starting point.
	TElGOSTBase.copy_BA(getClass(), getIV(), _fWork_IV2, 8);
	fWork_IV = _fWork_IV2[0];
	switch (getMode()) {
		// OFB seeds its counter from E(IV): bytes 0..3 of the encrypted block become fN3 and bytes
		// 4..7 become fN4.
		case (byte)1 /* OFB */ : 
			_u1 = fIV;
			final byte[][] _fWork_IV3 = new byte[1][];
			_fWork_IV3[0] = fWork_IV;
			int_Encrypt(_u1, (int) 0, _fWork_IV3, (int) 0);
			fWork_IV = _fWork_IV3[0];
			fN3 = TElGOSTBase.buf_to_UInt(getClass(), fWork_IV, (int) 0);
			fN4 = TElGOSTBase.buf_to_UInt(getClass(), fWork_IV, (int) 4);
			break;
	}

}

/**
 * copy_BA is given a length of 8, so the IV is taken as one block.
 */
public final void setIV(byte[] aValue)
{
	final byte[][] _fIV1 = new byte[1][];
	_fIV1[0] = fIV;
	TElGOSTBase.copy_BA(getClass(), aValue, _fIV1, 8);
	fIV = _fIV1[0];
}

public final byte[] getIV()
{
	return  fIV;
}

/**
 * <summary>Returns the block conversion routine for the given mode.</summary>
 */
protected final TElBlockConvert_proc get_Block_Convertor(int aMode) {
	TElBlockConvert_proc _result = new TElBlockConvert_proc();
	// The convertor binds a method by its name and this parameter list, so renaming ecb_Block,
	// ofb_Block, cfb_Block or cbc_Block, or changing their signatures, breaks the lookup.
	Class[] params = new Class[]{byte[].class, int.class, byte[][].class, int.class, boolean.class};
	// A mode outside 0..3 returns the proc created by the no-argument constructor.
	switch (aMode) {
		case (byte)0 /* ECB */ : 
			_result = new TElBlockConvert_proc(this, "ecb_Block", params);
			break;
		case (byte)1 /* OFB */ : 
			_result = new TElBlockConvert_proc(this, "ofb_Block", params);
			break;
		case (byte)2 /* CFB */ : 
			_result = new TElBlockConvert_proc(this, "cfb_Block", params);
			break;
		case (byte)3 /* CBC */ : 
			_result = new TElBlockConvert_proc(this, "cbc_Block", params);
			break;
	}
	return _result;
}

/**
 * <summary>Performs the finalization operations; no output remains pending.</summary>
 */
public final void encrypt_Finalize(byte[][] outbuf, int[] toread, int offset)
{

	// No mode here holds back output, so finishing reports zero pending bytes.
	toread[0] = 0;
	toread[0] = 0;
}

/**
 * <summary>Performs the finalization operations; no output remains pending.</summary>
 */
public final void decrypt_Finalize(byte[][] outbuf, int[] toread, int offset)
{

	toread[0] = 0;
	toread[0] = 0;
}

/**
 * <summary>Encrypts the specified input buffer.</summary>
 */
public final void encrypt_Block(byte[] inbuf, int offset, int len, byte[][] outbuf, int[] toread, int offout)
{
	final byte[][] _outbuf1 = new byte[1][];
	final int[] _toread2 = new int[1];
	toread[0] = 0;
	_outbuf1[0] = outbuf[0];
	_toread2[0] = toread[0];
	// The convertor is rebuilt from the current mode on each call, with true selecting encryption,
	// while the chaining state set by reset carries over between calls.
	convert_Data(inbuf, offset, len, _outbuf1, _toread2, offout, true, get_Block_Convertor(getMode()));
	outbuf[0] = _outbuf1[0];
	toread[0] = _toread2[0];
}

/**
 * <summary>Decrypts the specified input buffer.</summary>
 */
public final void decrypt_Block(byte[] inbuf, int offset, int len, byte[][] outbuf, int[] toread, int offout)
{
	final byte[][] _outbuf1 = new byte[1][];
	final int[] _toread2 = new int[1];
	toread[0] = 0;
	_outbuf1[0] = outbuf[0];
	_toread2[0] = toread[0];
	convert_Data(inbuf, offset, len, _outbuf1, _toread2, offout, false, get_Block_Convertor(getMode()));
	outbuf[0] = _outbuf1[0];
	toread[0] = _toread2[0];
}

/**
 * <summary>Encrypts the specified buffer.</summary>
 */
public final void encryptBuf(byte[] buffer, int offset, int len, byte[][] outbuffer, int[] outread, int offsetout)
{
	final byte[][] _outbuffer1 = new byte[1][];
	final int[] _outread2 = new int[1];
	final byte[][] _outbuffer3 = new byte[1][];
	final int[] _outread4 = new int[1];
	outread[0] = 0;
	// One-shot call: reset, then the whole input as blocks, then finalize, so every call starts
	// again from the IV.
	reset();
	_outbuffer1[0] = outbuffer[0];
	_outread2[0] = outread[0];
	encrypt_Block(buffer, offset, len, _outbuffer1, _outread2, offsetout);
	outbuffer[0] = _outbuffer1[0];
	outread[0] = _outread2[0];
	_outbuffer3[0] = outbuffer[0];
	_outread4[0] = outread[0];
	encrypt_Finalize(_outbuffer3, _outread4, offsetout);
	outbuffer[0] = _outbuffer3[0];
	outread[0] = _outread4[0];
}

/**
 * <summary>Encrypts the specified buffer.</summary>
 */
public final void encryptBuf(byte[] buffer, byte[][] outBuffer)
{
	// A null buffer counts as length 0; only the output array is passed back, and the byte count
	// stays local.
	int len = buffer != null ? buffer.length : 0;
	int outRead = 0;
	final byte[][] _outBuffer1 = new byte[1][];
	final int[] _outRead2 = new int[1];
	_outBuffer1[0] = outBuffer[0];
	_outRead2[0] = outRead;
	encryptBuf(buffer, 0, len, _outBuffer1, _outRead2, 0);
	outBuffer[0] = _outBuffer1[0];
	outRead = _outRead2[0];
}

/**
 * <summary>Decrypts the specified buffer.</summary>
 */
public final void decryptBuf(byte[] buffer, int offset, int len, byte[][] outBuffer, int[] outRead, int offsetout)
{
	final byte[][] _outBuffer1 = new byte[1][];
	final int[] _outRead2 = new int[1];
	final byte[][] _outBuffer3 = new byte[1][];
	final int[] _outRead4 = new int[1];
	outRead[0] = 0;
	reset();
	_outBuffer1[0] = outBuffer[0];
	_outRead2[0] = outRead[0];
	decrypt_Block(buffer, offset, len, _outBuffer1, _outRead2, offsetout);
	outBuffer[0] = _outBuffer1[0];
	outRead[0] = _outRead2[0];
	_outBuffer3[0] = outBuffer[0];
	_outRead4[0] = outRead[0];
	decrypt_Finalize(_outBuffer3, _outRead4, offsetout);
	outBuffer[0] = _outBuffer3[0];
	outRead[0] = _outRead4[0];
}

/**
 * <summary>Decrypts the specified buffer.</summary>
 */
public final void decryptBuf(byte[] buffer, byte[][] outBuffer)
{
	int len = buffer != null ? buffer.length : 0;
	int outRead = 0;
	final byte[][] _outBuffer1 = new byte[1][];
	final int[] _outRead2 = new int[1];
	_outBuffer1[0] = outBuffer[0];
	_outRead2[0] = outRead;
	decryptBuf(buffer, 0, len, _outBuffer1, _outRead2, 0);
	outBuffer[0] = _outBuffer1[0];
	outRead = _outRead2[0];
}

/**
 * Stateless: each block goes straight through the primitive, and enc chooses the direction.
 */
protected final void ecb_Block(byte[] input, int offset, byte[][] output, int offsetout, boolean enc)
{
	final byte[][] _output1 = new byte[1][];
	final byte[][] _output2 = new byte[1][];
	if (!enc)
	{
		_output1[0] = output[0];
		int_Decrypt(input, offset, _output1, offsetout);
		output[0] = _output1[0];
	}
	else
	{
		_output2[0] = output[0];
		int_Encrypt(input, offset, _output2, offsetout);
		output[0] = _output2[0];
	}
}

protected final void cfb_Block(byte[] input, int offset, byte[][] output, int offsetout, boolean enc)
{
	int i;
	final byte[][] _output1 = new byte[1][];
	_output1[0] = fGamma;
	// The keystream is the encryption of the previous ciphertext block, which is held in fWork_IV.
	int_Encrypt(fWork_IV, (int) 0, _output1, (int) 0);
	fGamma = _output1[0];
	for (i = 0; i <= 7; i++) {
		if (!enc)
		{
			// On decryption the ciphertext is saved as the next feedback before the output is
			// written; on encryption the output itself becomes the feedback.
			fWork_IV[i] = (byte)(input[offset + i] & 0xFF);
			output[0][offsetout + i] = (byte)((input[offset + i] & 0xFF)^(fGamma[i] & 0xFF));
		}
		else
		{
			fWork_IV[i] = (byte)((input[offset + i] & 0xFF)^(fGamma[i] & 0xFF));
			output[0][offsetout + i] = fWork_IV[i];
		}
	}
}

/**
 * Keystream comes from encrypting a stepped counter, so encryption and decryption are the same
 * operation and enc is not read.
 */
protected final void ofb_Block(byte[] input, int offset, byte[][] output, int offsetout, boolean enc)
{

	int i;
	// fN3 advances by its step modulo 2^32 through plain int overflow.
	fN3 += 0x01010101;
	fN4 += 0x01010104;
	// fN4 on unsigned overflow adds the carry back (addition modulo 2^32-1); fN3 wraps mod 2^32.
	// Worked example of the carry: if fN4 is 0xFF000000, adding 0x01010104 wraps to 0x00010104,
	// which is below the step, so one is added to give 0x00010105.
	if (Integer.compareUnsigned(fN4, 0x01010104) < 0)
		fN4++;
	//Regenerate IV
	Class<? extends TElGOST> _class = this.getClass();
	// fN3 is written to bytes 0..3 and fN4 to bytes 4..7, and that block is encrypted into fGamma.
	final byte[][] _work1 = new byte[1][];
	_work1[0] = fWork_IV;
	uInt_To_Buf(_class, fN3, _work1, (int) 0);
	fWork_IV = _work1[0];
	final byte[][] _work2 = new byte[1][];
	_work2[0] = fWork_IV;
	uInt_To_Buf(_class, fN4, _work2, (int) 4);
	fWork_IV = _work2[0];
	final byte[][] _output1 = new byte[1][];
	_output1[0] = fGamma;
	int_Encrypt(fWork_IV, (int) 0, _output1, (int) 0);
	fGamma = _output1[0];
	for (i = 0; i <= 7; i++) 
		output[0][offsetout + i] = (byte)((input[offset + i] & 0xFF)^(fGamma[i] & 0xFF));
}

protected final void cbc_Block(byte[] input, int offset, byte[][] output, int offsetout, boolean enc)
{
	final byte[][] _output1 = new byte[1][];
	final byte[][] _output2 = new byte[1][];
	int i;
	// Decryption computes P = D(C) XOR the previous C; C is read into c before the output byte is
	// written, so output may share the input array.
	if (!enc)
	{
		_output1[0] = fGamma;
		int_Decrypt(input, offset, _output1, (int) 0);
		fGamma = _output1[0];
		for (i = 0; i <= 7; i++) {
			int c = input[offset + i] & 0xFF;
			output[0][offsetout + i] = (byte)((fWork_IV[i] & 0xFF)^(fGamma[i] & 0xFF));
			fWork_IV[i] = (byte)c;
		}
	}
	else
	{
		// Encryption computes C = E(P XOR the previous C); the result stays in fWork_IV as the
		// next chaining value and is copied to the output.
		for (i = 0; i <= 7; i++) 
			fGamma[i] = (byte)((input[offset + i] & 0xFF)^(fWork_IV[i] & 0xFF));
		_output2[0] = fWork_IV;
		int_Encrypt(fGamma, (int) 0, _output2, (int) 0);
		fWork_IV = _output2[0];
		for (i = 0; i <= 7; i++) 
			output[0][offsetout + i] = (byte)(fWork_IV[i] & 0xFF);
	}
}

/**
 * One MAC step: XOR the block into fWork_IV, split it into the halves N1 (bytes 0..3) and N2
 * (bytes 4..7), run 16 half-rounds, and write the halves back.
 */
protected final void mac_Block_proc(byte[] inbuf, int offset) {
	class NestedVars {
		public TElGOST self;
		int N1;
		int N2;
	};
	NestedVars vars = new NestedVars();
	 { vars.self = this; };
	int i;
	for (i = 0; i <= 7; i++) 
		fWork_IV[i] = (byte)((inbuf[offset + i] & 0xFF)^(fWork_IV[i] & 0xFF));
	vars.N1 = TElGOSTBase.buf_to_UInt(vars.self.getClass(), fWork_IV, (int) 0);
	vars.N2 = TElGOSTBase.buf_to_UInt(vars.self.getClass(), fWork_IV, (int) 4);
	// one half-round of the cipher using the given key element
	class MacRound {
		protected void macBlockSetN1(NestedVars vars, int i) {
			// The local classes share N1 and N2 through vars, so each half-round updates the
			// running state; the key-word addition wraps modulo 2^32.
			vars.N1 ^= vars.self.f((int)(vars.N2 + vars.self.fKey[i]));
		};
		protected void macBlockSetN2(NestedVars vars, int i) {
			vars.N2 ^= vars.self.f((int)(vars.N1 + vars.self.fKey[i]));
		};
	}
	MacRound round = new MacRound();
	// Key words 0..7 are used twice in order, alternating the half that changes, which gives 16
	// half-rounds.
	round.macBlockSetN2(vars,  0);
	round.macBlockSetN1(vars,  1);
	round.macBlockSetN2(vars,  2);
	round.macBlockSetN1(vars,  3);
	round.macBlockSetN2(vars,  4);
	round.macBlockSetN1(vars,  5);
	round.macBlockSetN2(vars,  6);
	round.macBlockSetN1(vars,  7);
	round.macBlockSetN2(vars,  0);
	round.macBlockSetN1(vars,  1);
	round.macBlockSetN2(vars,  2);
	round.macBlockSetN1(vars,  3);
	round.macBlockSetN2(vars,  4);
	round.macBlockSetN1(vars,  5);
	round.macBlockSetN2(vars,  6);
	round.macBlockSetN1(vars,  7);
	final byte[][] _work1 = new byte[1][];
	_work1[0] = vars.self.fWork_IV;
	uInt_To_Buf(vars.self.getClass(), vars.N1, _work1, (int) 0);
	vars.self.fWork_IV = _work1[0];
	final byte[][] _work2 = new byte[1][];
	_work2[0] = vars.self.fWork_IV;
	uInt_To_Buf(vars.self.getClass(), vars.N2, _work2, (int) 4);
	vars.self.fWork_IV = _work2[0];
}

public final void mac_Block(byte[] inbuf, int offset, int len)
{
	// process_Data from the base passes the data to mac_Block_proc, which needs 8 bytes from its
	// offset.
	TElBlockProcess_proc mac_Block_proc = new TElBlockProcess_proc(this, "mac_Block_proc",
			new Class[]{byte[].class, int.class});
	process_Data(inbuf, offset, len, mac_Block_proc);
}

/**
 * <summary>Gets the computed MAC</summary>
 */
public final void mac_Finalize(int aMACsize, byte[][] mAC)
{
	int bytesN, bitsN;
	mAC[0] = null;
	// A pending tail has bytes fTailLen..7 zeroed before it is fed in.
	if (this.fTailLen > 0) {
		if (this.fTailLen <= 7) {
			for (bytesN = this.fTailLen; bytesN <= 7; bytesN++) 
				fTail[bytesN] = 0;
		}
		mac_Block(this.fTail, this.fTailLen, (int)(8 - this.fTailLen));
	}
	// aMACsize is in bits. For 20: bytesN = 2 and bitsN = 4, so bytesN becomes 3. Any size of 64
	// or more, or a negative size (which >>> makes huge), gives 8 bytes.
	bytesN = aMACsize>>>3;
	if (bytesN < 8) {
		bitsN = (int)(aMACsize&7);
		if (bitsN > 0)
			bytesN++;
	}
	else {
		bitsN = 0;
		bytesN = (int) 8;
	}
	final byte[][] _mAC1 = new byte[1][];
	_mAC1[0] = mAC[0];
	TElGOSTBase.setLength_BA(getClass(), _mAC1, bytesN);
	mAC[0] = _mAC1[0];
	int count = bytesN-1;
	if (count >= 0) {	
		for (bytesN = 0; bytesN <= count; bytesN++) 
			mAC[0][bytesN] = (byte)(fWork_IV[bytesN] & 0xFF); 
	}
	// Clears the unused low bits of the last byte. For 20 bits the shift is 4, so 0xAB becomes
	// 0xA0.
	if (bitsN > 0) 
		{
		bitsN = 8 - bitsN;
		mAC[0][count] = (byte)((mAC[0][count] & 0xFF)>>>bitsN<<bitsN);
		}
	
}

}
