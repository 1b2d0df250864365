package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElByteArrayList;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.system;

/**
 * Converts the check-file reply between its raw bytes and an algorithm code plus a list of
 * fixed-size hash values. loadFromBuffer reads a length-prefixed algorithm name, maps it to a
 * numeric code and cuts the rest into pieces of getHashSize bytes. saveToBuffer reverses this.
 * assign copies another reply by serialising it and parsing the bytes back in.
 */
public class TElSftpCheckFileReply extends TElSftpExtendedReply
{

public void Destroy()
{
  // The one-element array lets freeAndNil replace the list reference, and FHashes then takes the
  // value it left in slot 0.
  Object[] _hashes = new Object[]{FHashes};
  SBUtils.freeAndNil(_hashes);
  FHashes = (TElByteArrayList)_hashes[0];
  super.Destroy();
}

public void assign(TElSftpExtendedReply _output)
{
  if (!(_output instanceof TElSftpCheckFileReply))
    throw new EElSFTPError("Invalid parameter");

  TElSftpCheckFileReply output = (TElSftpCheckFileReply) _output;

  // The copy goes through the wire format: the source's FReplyData is rebuilt first, so a source
  // with an unknown algorithm gives an empty buffer, and loadFromBuffer then leaves this object's
  // hashes unchanged.
  output.saveToBuffer();
  FReplyData = SBUtils.cloneArray(output.getReplyData());
  loadFromBuffer();
}

public void assignTo(TElSftpExtendedReply _output)
{
  if (!(_output instanceof TElSftpCheckFileReply))
    throw new EElSFTPError("Invalid parameter");
  ((TElSftpCheckFileReply) _output).assign( this);
}

public final int getHashSize()
{
  int hsize = SBUtils.getDigestSizeBits( FHashAlgorithm);
  // The size is converted from bits to bytes with a shift by 3, so a 256-bit result gives 32,
  // while -1 stays -1.
  hsize = ((hsize != -1) ? (int)(hsize) >>> 3 : hsize);
  return hsize;
}

public boolean loadFromBuffer()
{
  boolean Success = false;
  int FDataLength = (FReplyData != null) ? (int)(FReplyData.length) : 0;
  // Fewer than 4 bytes cannot hold even the name's length prefix, so the method returns false
  // without clearing the current hashes.
  if (((FReplyData != null) ? (int)(FReplyData.length) : 0) >= 4)
  {
    getHashes().clear();
    try
    {
      String algName = SBSSHUtils.readString( FReplyData, 0, FDataLength);
      // offs moves past the name. For example, "sha1" takes 4 + 4 bytes, so the hashes start at
      // offset 8.
      int offs = 0 + (SBSSHUtils.readLength( FReplyData, 0, FDataLength) + 4);
      // Each of the seven names maps to its own code, and any other name gets 0x7fff, which the
      // check below treats as unknown.
      if (system.fpc_unicodestr_compare_equal(algName, "md5") == 0)
        FHashAlgorithm = 0x7102;
      else if (system.fpc_unicodestr_compare_equal(algName, "sha1") == 0)
        FHashAlgorithm = 0x7101;
      else if (system.fpc_unicodestr_compare_equal(algName, "sha224") == 0)
        FHashAlgorithm = 0x7107;
      else if (system.fpc_unicodestr_compare_equal(algName, "sha256") == 0)
        FHashAlgorithm = 0x7104;
      else if (system.fpc_unicodestr_compare_equal(algName, "sha384") == 0)
        FHashAlgorithm = 0x7105;
      else if (system.fpc_unicodestr_compare_equal(algName, "sha512") == 0)
        FHashAlgorithm = 0x7106;
      else if (system.fpc_unicodestr_compare_equal(algName, "crc32") == 0)
        FHashAlgorithm = 0x710A;
      else
        FHashAlgorithm = 0x7fff;
      // FRawHashes keeps every byte after the name, including any trailing bytes too few to form a
      // full hash.
      FRawHashes = SBUtils.cloneArray(FReplyData, offs, ((FReplyData != null) ? (int)(FReplyData.length) : 0) - offs);
      if ((int)(FHashAlgorithm) != 0x7fff)
      {
        // unsigned comparison, as the lengths are treated as cardinals
        while (Integer.compareUnsigned(offs + getHashSize(), FDataLength) <= 0)
        {
          // Hashes are cut whole, and a leftover shorter than getHashSize is not added. With
          // 32-byte hashes and 70 bytes after the name, two hashes are added and 6 bytes are left
          // over.
          getHashes().add(SBStrUtils.copy(FReplyData, offs, getHashSize()));
          offs = offs + getHashSize();
        }
      }
      Success = true;
    }
    catch (Exception E)
    {
      // If the handler does not rethrow, Success stays false.
      if (SBUtils.defaultExceptionHandler(E)) throw E;
    }
  }
  return Success;
}

public void saveToBuffer()
{
  // The buffer is cleared first, so an unrecognised code, including the default 0, leaves
  // FReplyData empty.
  FReplyData = new byte[0];
  String AlName = "";
  switch ((int)FHashAlgorithm)
  {
    case 0x7102:
      AlName = "md5";
    break;
    case 0x7101:
      AlName = "sha1";
    break;
    case 0x7107:
      AlName = "sha224";
    break;
    case 0x7104:
      AlName = "sha256";
    break;
    case 0x7105:
      AlName = "sha384";
    break;
    case 0x7106:
      AlName = "sha512";
    break;
    case 0x710A:
      AlName = "crc32";
    break;
    default:
      return;
  }
  
  byte[] alData = SBUtils.bytesOfString(AlName);
  FReplyData = SBSSHUtils.writeString(alData, false);
  byte[][] _aldata = new byte[][]{alData};
  SBUtils.releaseArray(_aldata);
  alData = _aldata[0];
  int FReplyDataLen = (FReplyData != null) ? (int)(FReplyData.length) : 0,
                HashSize = getHashSize();
  
  // The buffer is resized to hold the encoded name followed by count times HashSize bytes. With
  // name "sha256" (4 + 6 bytes), two hashes and a 32-byte size, that is 10 + 64 = 74 bytes.
  FReplyData = (byte[]) system.fpc_setlength_dynarr_generic(FReplyData, new byte[FReplyDataLen + (FHashes.getCount() * HashSize)], false, true);
  for (int i = 0; i <= getHashes().getCount() - 1; i++)
  {
    // Each item must hold at least HashSize bytes, because exactly that many are copied into slot
    // i after the name.
    SBUtils.sbMove(getHashes().getItem(i), 0, FReplyData, FReplyDataLen + (i * HashSize), HashSize);        
  }
}

public static void fpc_init_typed_consts_helper()
{
}

public int getHashAlgorithm()
{
  return FHashAlgorithm;
}

public TElByteArrayList getHashes()
{
  return FHashes;
}

public byte[] getRawHashes()
{
  return FRawHashes;
}

public void setHashAlgorithm(int value)
{
  FHashAlgorithm = value;
}

TElByteArrayList FHashes = new TElByteArrayList();
/**
 * Starts as an empty array and is refilled by each loadFromBuffer call that gets past the 4-byte
 * length check.
 */
byte[] FRawHashes = SBUtils.emptyArray();
int FHashAlgorithm;

static
{
  fpc_init_typed_consts_helper();
}
}
