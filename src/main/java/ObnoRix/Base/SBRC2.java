package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRC2
{
  public static final byte TRC2BufferSize = (byte)8;
  public static final byte TRC2ExpandedKeyLength = (byte)64;
  static byte[] RC2Box;

  public SBRC2() {
  }

  public static final void expandKey(byte[] key, short[] expandedKey)
  {
    byte[] buf;
    int maxKey, i, l, lb;
    int ec;
    byte ePat;

    buf = new byte[128];
    SBUtils.intCheckA();
    l = 0;
    if (key != null) l = key.length;
    if (l <= 0 || l > 128) throw new EElEncryptionError("Invalid key size [%d bits]");

    lb = l;
    for (i = 0; i <= 127; i++) buf[i] = 0;
    for (i = 0; i < lb; i++) buf[i] = (byte)(key[i] & 255);
    if (lb <= 127)
    {
      for (i = lb; i <= 127; i++)
        buf[i] = RC2Box[(buf[i - lb] & 255) + (buf[i - 1] & 255) & 255];
    };
    maxKey = (lb << 3);
    ec = (maxKey + 7) >>> 3;
    ePat = (byte)((255) >>> ((8 - (maxKey & 7)) & 7));
    buf[128 - ec] = RC2Box[ePat & (buf[128 - ec] & 255)];
    for (i = 127 - ec; i >= 0; i--)
      buf[i] = RC2Box[buf[i + ec] & 255 ^ (buf[i + 1] & 255)];
    for (i = 0; i <= 63; i++)
      expandedKey[i] = (short)(((buf[(i << 1) + 1] & 255) << 8 & 65535) + (buf[(i << 1)] & 255) & 65535);
  }

  public static final void encrypt(int[] iv1, int[] iv2, short[] expandedKey)
  {
    int i0, i1, i2, i3, P, offset;

    SBUtils.intCheckB();
    i0 = (iv1[0] & 65535);
    i1 = (iv1[0] >>> 16 & 65535);
    i2 = (iv2[0] & 65535);
    i3 = (iv2[0] >>> 16 & 65535);
    for (P = 0; P <= 15; P++)
    {
      offset = P << 2;
      i0 = (i1 & (~i3) & 65535) + i0 + (i3 & i2) + (expandedKey[offset] & 65535) & 65535;
      i0 = (i0 << 1 | i0 >>> 15) & 65535;
      i1 = (i2 & (~i0) & 65535) + i1 + (i0 & i3) + (expandedKey[offset + 1] & 65535) & 65535;
      i1 = (i1 << 2 | i1 >>> 14) & 65535;
      i2 = (i3 & (~i1) & 65535) + i2 + (i1 & i0) + (expandedKey[offset + 2] & 65535) & 65535;
      i2 = (i2 << 3 | i2 >>> 13) & 65535;
      i3 = (i0 & (~i2) & 65535) + i3 + (i2 & i1) + (expandedKey[offset + 3] & 65535) & 65535;
      i3 = (i3 << 5 | i3 >>> 11) & 65535;
      switch (P)
      {
        case 4:
        /* fall through */
        case 10:
          i0 = i0 + (expandedKey[i3 & 63] & 65535) & 65535;
          i1 = i1 + (expandedKey[i0 & 63] & 65535) & 65535;
          i2 = i2 + (expandedKey[i1 & 63] & 65535) & 65535;
          i3 = i3 + (expandedKey[i2 & 63] & 65535) & 65535;
          break;
        default:
          break;
      }
    }
    iv1[0] = (i1 << 16) | i0;
    iv2[0] = (i3 << 16) | i2;
  }

  public static final void decrypt(int[] iv1, int[] iv2, short[] expandedKey)
  {
    int i0, i1, i2, i3, P, offset;

    SBUtils.intCheckB();
    i0 = (iv1[0] & 65535);
    i1 = (iv1[0] >>> 16 & 65535);
    i2 = (iv2[0] & 65535);
    i3 = (iv2[0] >>> 16 & 65535);
    for (P = 15; P >= 0; P--)
    {
      offset = P << 2;
      i3 = ((i3 >>> 5 | i3 << 11) & 65535) - ((i0 & (~i2) & 65535) + (i2 & i1) + (expandedKey[offset + 3] & 65535)) & 65535;
      i2 = ((i2 >>> 3 | i2 << 13) & 65535) - ((i3 & (~i1) & 65535) + (i1 & i0) + (expandedKey[offset + 2] & 65535)) & 65535;
      i1 = ((i1 >>> 2 | i1 << 14) & 65535) - ((i2 & (~i0) & 65535) + (i0 & i3) + (expandedKey[offset + 1] & 65535)) & 65535;
      i0 = ((i0 >>> 1 | i0 << 15) & 65535) - ((i1 & (~i3) & 65535) + (i3 & i2) + (expandedKey[offset] & 65535)) & 65535;
      switch (P)
      {
        case 5:
        /* fall through */
        case 11:
          i3 = i3 - (expandedKey[i2 & 63] & 65535) & 65535;
          i2 = i2 - (expandedKey[i1 & 63] & 65535) & 65535;
          i1 = i1 - (expandedKey[i0 & 63] & 65535) & 65535;
          i0 = i0 - (expandedKey[i3 & 63] & 65535) & 65535;
          break;
        default:
          break;
      }
    }
    iv1[0] = (i1 << 16) | i0;
    iv2[0] = (i3 << 16) | i2;
  }


  public static final boolean parseASN1Params(byte[] params, byte[][] iv, int[] keyBits)
  {
    boolean b;
    TElASN1ConstrainedTag isp;
    int sbi;

    b = false;
    isp = TElASN1ConstrainedTag.createInstance();
    try
    {
      b = isp.loadFromBuffer(params, 0, (params != null ? params.length : 0)) && isp.getCount() == 1 && isp.getField(0).checkType((byte)48, true);
      if (b)
      {
        b = ((TElASN1ConstrainedTag)isp.getField(0)).getCount() >= 1;
        if (b)
        {
          if (!((TElASN1ConstrainedTag)isp.getField(0)).getField(0).checkType((byte)2, false))
          {
            keyBits[0] = 32;
            sbi = 0;
          }
          else
          {
            // map the encoded parameter version to the effective key bits
            sbi = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)((TElASN1ConstrainedTag)isp.getField(0)).getField(0));
            sbi = sbi == 160 ? 40 : sbi == 120 ? 64 : sbi == 58 ? 128 : sbi >= 256 ? sbi : 0;
            b = !(sbi == 0);
            if (b)
              keyBits[0] = sbi;
            sbi = 1;
          }
          b = b && ((TElASN1ConstrainedTag)isp.getField(0)).getCount() > sbi && ((TElASN1ConstrainedTag)isp.getField(0)).getField(sbi).checkType((byte)4, false);
          if (b)
          {
            iv[0] = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)isp.getField(0)).getField(sbi)).getContent();
          }
        }
      }
    }
    finally
    {
      Object[] os = {isp};
      SBUtils.freeAndNil(os);
    }
    return b;
  }


  public static final void writeASN1Params(byte[] iv, int keyBits, byte[][] output)
  {
    TElASN1ConstrainedTag isp;
    int size;

    isp = TElASN1ConstrainedTag.createInstance();
    try
    {
      isp.setTagId((byte)48);
      if (keyBits != 32)
      {
        if (keyBits == 40) keyBits = 160;
        else if (keyBits == 64) keyBits = 120;
        else if (keyBits == 128) keyBits = 58;
        TElASN1SimpleTag versionTag = (TElASN1SimpleTag)isp.getField(isp.addField(false));
        versionTag.setTagId((byte)2);
        SBASN1Tree.asn1WriteInteger(versionTag, keyBits);
      }
      TElASN1SimpleTag ivTag = (TElASN1SimpleTag)isp.getField(isp.addField(false));
      ivTag.setTagId((byte)4);
      ivTag.setContent(iv);
      byte[][] iv0 = new byte[1][];
      system.fpc_initialize_array_dynarr(iv0, 0);
      iv0[0] = output[0];
      int[] iv1 = {0};
      isp.saveToBuffer(iv0, iv1);
      output[0] = iv0[0];
      size = iv1[0];
      output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[size], false, true);
      byte[][] iv2 = new byte[1][];
      system.fpc_initialize_array_dynarr(iv2, 0);
      iv2[0] = output[0];
      int[] iv3 = {size};
      isp.saveToBuffer(iv2, iv3);
      output[0] = iv2[0];
      size = iv3[0];
      output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[size], false, true);
    }
    finally
    {
      Object[] os = {isp};
      SBUtils.freeAndNil(os);
    }
  }

  static
  {
    system.fpc_tcon_byte_array_from_string("\u00d9\u0078\u00f9\u00c4\u0019\u00dd\u00b5\u00ed\u0028\u00e9\u00fd\u0079\u004a\u00a0\u00d8\u009d\u00c6\u007e\u0037\u0083\u002b\u0076\u0053\u008e\u0062\u004c\u0064\u0088\u0044\u008b\u00fb\u00a2\u0017\u009a\u0059\u00f5\u0087\u00b3\u004f\u0013\u0061\u0045\u006d\u008d\u0009\u0081\u007d\u0032\u00bd\u008f\u0040\u00eb\u0086\u00b7\u007b\u000b\u00f0\u0095\u0021\"\\\u006b\u004e\u0082\u0054\u00d6\u0065\u0093\u00ce\u0060\u00b2\u001c\u0073\u0056\u00c0\u0014\u00a7\u008c\u00f1\u00dc\u0012\u0075\u00ca\u001f\u003b\u00be\u00e4\u00d1\u0042\u003d\u00d4\u0030\u00a3\u003c\u00b6\u0026\u006f\u00bf\u000e\u00da\u0046\u0069\u0007\u0057\u0027\u00f2\u001d\u009b\u00bc\u0094\u0043\u0003\u00f8\u0011\u00c7\u00f6\u0090\u00ef\u003e\u00e7\u0006\u00c3\u00d5\u002f\u00c8\u0066\u001e\u00d7\u0008\u00e8\u00ea\u00de\u0080\u0052\u00ee\u00f7\u0084\u00aa\u0072\u00ac\u0035\u004d\u006a\u002a\u0096\u001a\u00d2\u0071\u005a\u0015\u0049\u0074\u004b\u009f\u00d0\u005e\u0004\u0018\u00a4\u00ec\u00c2\u00e0\u0041\u006e\u000f\u0051\u00cb\u00cc\u0024\u0091\u00af\u0050\u00a1\u00f4\u0070\u0039\u0099\u007c\u003a\u0085\u0023\u00b8\u00b4\u007a\u00fc\u0002\u0036\u005b\u0025\u0055\u0097\u0031\u002d\u005d\u00fa\u0098\u00e3\u008a\u0092\u00ae\u0005\u00df\u0029\u0010\u0067\u006c\u00ba\u00c9\u00d3\u0000\u00e6\u00cf\u00e1\u009e\u00a8\u002c\u0063\u0016\u0001\u003f\u0058\u00e2\u0089\u00a9\r\u0038\u0034\u001b\u00ab\u0033\u00ff\u00b0\u00bb\u0048\u000c\u005f\u00b9\u00b1\u00cd\u002e\u00c5\u00f3\u00db\u0047\u00e5\u00a5\u009c\u0077\n\u00a6\u0020\u0068\u00fe\u007f\u00c1\u00ad",
        RC2Box = new byte[256], 0, 256);
  }

}
