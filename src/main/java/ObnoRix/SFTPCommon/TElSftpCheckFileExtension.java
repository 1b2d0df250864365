/*
 * Converts the check-file extension request between its fields and the raw extension type and data
 * bytes of the base attribute. The request names its target either by path or by an open handle.
 * loadFromBuffer picks which form from FExtType and then reads the target, algorithm list, start
 * offset, length and block size in order. saveToBuffer writes them back in the same layout,
 * choosing the handle form whenever FHandle is non-empty. create goes through a method-name lookup
 * on the given class, and the default implementation returns a plain instance.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHCommon;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElSftpCheckFileExtension extends TSBSftpExtendedAttribute
{

public void assign(TSBSftpExtendedAttribute _attribute)
{
  // The base fields are copied before the type check below, so they are already updated when a
  // non-matching argument throws.
  super.assign(_attribute);

  if (!(_attribute instanceof TElSftpCheckFileExtension))
    throw new EElSFTPError("Invalid parameter");

  TElSftpCheckFileExtension attribute = (TElSftpCheckFileExtension) _attribute;
  
  FName = attribute.FName;
  // The handle is cloned so the two objects do not share one byte array. The strings are shared
  // because Java strings cannot change.
  FHandle = SBUtils.cloneArray(attribute.FHandle);
  FHashAlgorithms = attribute.FHashAlgorithms;
  FStartOffset = attribute.FStartOffset;
  FLength = attribute.FLength;
  FBlockSize = attribute.FBlockSize;
}

public void Destroy()
{
  // Each one-element array lets the release helper replace the reference, and the field then takes
  // back whatever the helper left in slot 0.
  String[] Sftpname = new String[]{FName};
  SBUtils.releaseString(Sftpname);
  FName = Sftpname[0];
  byte[][] _handle = new byte[][]{FHandle};
  SBUtils.releaseArray(_handle);
  FHandle = _handle[0];
  String[] _hashalgorithms = new String[]{FHashAlgorithms};
  SBUtils.releaseString(_hashalgorithms);
  FHashAlgorithms = _hashalgorithms[0];
  super.Destroy();
}

public boolean loadFromBuffer()
{
  boolean Success = false;
  boolean HandleType = false;
  // Only the two check-file extension types are accepted, and any other FExtType returns false
  // without touching the fields.
  if (SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE)))
    HandleType = true;
  else if (SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME)))
    HandleType = false;
  else
    return false;
  int FDataLength = (FExtData != null) ? (int)(FExtData.length) : 0;
  // 28 is the smallest possible payload, with both the name or handle and the algorithm list
  // empty: 4 + 4 + 8 + 8 + 4.
  if (FDataLength >= 28)              //two length headers + two 64-bit values + block size
    try
    {
      int offs = 0;
      if ( !HandleType )
      {
        // The target sits first, at offset 0, as a length-prefixed value. The name form decodes it
        // with the object's UTF-8 and remote-encoding settings and clears FHandle, so only one of
        // the two targets is set afterwards.
        byte[] sftpname = SBSSHUtils.readBuffer( FExtData,0, FDataLength);
        
        FName = SBSSHCommon.sshDecodeString( sftpname, FUseUTF8, FRemoteEncodingToLocal);
        byte[][] _sftpname = new byte[][]{sftpname};
        SBUtils.releaseArray(_sftpname);
        sftpname = _sftpname[0];
        
        FHandle = SBUtils.emptyArray(); 
      }
      else
      {
        FHandle = SBSSHUtils.readBuffer( FExtData, 0, FDataLength);
        FName = "";
      }
      // offs skips the whole first field. For example, a 5-byte name makes offs 4 + 5 = 9, where
      // the algorithm list's length prefix begins.
      offs = offs + (int)((int)(SBSSHUtils.readLength( FExtData, offs, FDataLength) + 4)); // +4 for length itself

      FHashAlgorithms = SBSSHUtils.readString( FExtData, offs, FDataLength);
      offs = offs + (SBSSHUtils.readLength( FExtData, offs, FDataLength) + 4); // +4 for length itself
              
      // After the algorithm list come two 8-byte values, start offset and then length, followed by
      // a 4-byte block size.
      FStartOffset = SBSSHUtils.readUINT64( FExtData, offs, FDataLength);
      offs = offs + 8;
      FLength = SBSSHUtils.readUINT64( FExtData, offs, FDataLength);
      offs = offs + 8;
              
      FBlockSize = SBSSHUtils.readLength( FExtData, offs, FDataLength);
      return true;
    }
    catch (Exception E)
    {
      // defaultExceptionHandler decides whether the error is rethrown. If it is not, the method
      // falls through and returns false.
      if (SBUtils.defaultExceptionHandler(E)) throw E;
    }
  return Success;
}

/**
 * The layout is a length-prefixed target (name or handle), a length-prefixed algorithm list, a
 * 64-bit start offset, a 64-bit length and a 32-bit block size. A null or empty FHandle selects
 * the name form.
 */
public void saveToBuffer()
{
  byte[][] DataChunks = new byte[5][];
  
  int FHandleLen = (FHandle != null) ? (int)(FHandle.length) : 0;
  if (FHandleLen <= 0)
  {
    FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME);
    byte[] NameChunk = SBSSHCommon.sshEncodeString(FName, FUseUTF8, FRemoteEncodingFromLocal);
    // FExtData briefly holds only the first chunk, and it is replaced below by the full
    // concatenation.
    FExtData = SBSSHUtils.writeString(NameChunk, false); // Name Length + data
    byte[][] _namechunk = new byte[][]{NameChunk};
    SBUtils.releaseArray(_namechunk);
    NameChunk = _namechunk[0];
  }
  else
  {
    FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE);
    FExtData = SBSSHUtils.writeString(FHandle, false); // Handle Length + data
  }
  DataChunks[0] = FExtData; //Handle or name chunk
  
  // The algorithm list is converted with bytesOfString rather than the UTF-8 and remote-encoding
  // path used for the name.
  byte[] HashAlgChunk = SBUtils.bytesOfString(FHashAlgorithms);
  DataChunks[1] = SBSSHUtils.writeString(HashAlgChunk, false);
  byte[][] _hashalgchunk = new byte[][]{HashAlgChunk};
  SBUtils.releaseArray(_hashalgchunk);
  HashAlgChunk = _hashalgchunk[0];
  
  DataChunks[2] = SBUtils.getBytes64(FStartOffset);
  DataChunks[3] = SBUtils.getBytes64(FLength);
  DataChunks[4] = SBUtils.getBytes32((int)FBlockSize);
  
  byte[][] DataChunks_t = new byte[][]{DataChunks[0], DataChunks[1], DataChunks[2], DataChunks[3], DataChunks[4]};
  FExtData = SBUtils.sbConcatMultipleArrays(DataChunks_t);
  // The chunks are released only after concatenation. FExtData now refers to the new combined
  // array, not to chunk 0.
  for (int i = 0; i <= 4; i++)
  {
    byte[][] _datachunks_t = new byte[][]{DataChunks[i]};
      SBUtils.releaseArray(_datachunks_t);
      DataChunks[i] = _datachunks_t[0];
  }
}

/**
 * Holds a reference to a class method found by name so that create can call it without naming the
 * class at compile time.
 */
private static final class CreateHolder extends FpcBaseProcVarType
{ 
  public CreateHolder()
  {
  }

  public CreateHolder(Object callback, String methodname, Class<?>[] args)
  {
    super(callback, methodname, args);
  }

  public CreateHolder(TMethod method)
  {
    super(method);
  }

  public final TElSftpCheckFileExtension invoke()
  {
    return ((TElSftpCheckFileExtension) invokeObjectFunc(new Object[] {  }));
  } 
}

/* static */ public static TElSftpCheckFileExtension create(Class<? extends TElSftpCheckFileExtension> cls)
{
  CreateHolder method = new CreateHolder();
  ((CreateHolder) new CreateHolder(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class })).fpcDeepCopy(method);
  return (TElSftpCheckFileExtension) method.invoke();
}

/* static */ public static TElSftpCheckFileExtension create__fpcvirtualclassmethod__(Class<? extends TElSftpCheckFileExtension> cls)
{ 
  // cls is not used here, so this version always builds a plain TElSftpCheckFileExtension.
  return new TElSftpCheckFileExtension();
}

/* static */ public static void fpc_init_typed_consts_helper()
{
}

public int getBlockSize()
{
  return FBlockSize;
}

/**
 * Returns FLength, the value read right after the start offset, not the size of FExtData.
 */
public long getDataLength()
{
  return FLength;
}

public byte[] getHandle()
{
  return FHandle;
}

public String getHashAlgorithms()
{
  return FHashAlgorithms;
}

public String getName()
{
  return FName;
}

public long getStartOffset()
{
  return FStartOffset;
}

public void setBlockSize(int value)
{
  FBlockSize = value;
}

public void setDataLength(long value)
{
  FLength = value;
}

/**
 * The array is stored by reference. A non-empty value makes saveToBuffer emit the handle form
 * instead of the name.
 */
public void setHandle(byte[] value)
{
  FHandle = value;
}

public void setHashAlgorithms(String value)
{
  FHashAlgorithms = value;
}

public void setName(String value)
{
  FName = value;
}

public void setStartOffset(long value)
{
  FStartOffset = value;
}

public TElSftpCheckFileExtension() {}
long FStartOffset;
long FLength;
String FName;
/**
 * Defaults to a comma-separated list of seven algorithm names, which saveToBuffer writes unless it
 * is replaced.
 */
String FHashAlgorithms = "md5,sha1,sha224,sha256,sha384,sha512,crc32";
byte[] FHandle;
int FBlockSize;

static
{
  fpc_init_typed_consts_helper();
}
}
