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
    system.fpc_tcon_byte_array_from_string("",
        RC2Box = new byte[256], 0, 256);
  }

}
