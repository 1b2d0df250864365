/*
 * Groups client-side SFTP settings (filename charset, desired access, requested attributes, rename
 * flags and two auto-adjust switches) with four server-announced extension objects and their
 * availability flags. getRequestAttributesUInt32 translates the FRequestAttributes bit set into a
 * wire attribute mask. requestAttributesByVersion either trims that mask to a protocol version or,
 * when auto-adjust is on, returns a fixed mask per version. assign copies every setting and hands
 * each extension to that extension's own assign.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElSftpExtendedProperties extends TObject
{
  String FFilenameCharset;
  int FDesiredAccess;
  boolean FAutoAdjustDesiredAccess;
  int FRequestAttributes;
  boolean FAutoAdjustRequestAttributes;
  int FRenameFlags;
  boolean FSupportedAvailable;
  TElSftpSupportedExtension FSupportedExtension;
  boolean FNewlineAvailable;
  TElSftpNewlineExtension FNewlineExtension;
  boolean FVersionsAvailable;
  TElSftpVersionsExtension FVersionsExtension;
  boolean FVendorIDAvailable;
  TElSftpVendorIDExtension FVendorIDExtension;
  /**
   * A null source fails the instanceof test and throws EElSFTPError. The four extension fields on
   * this instance must already be non-null, because their assign is called on them.
   */
  public final void assign(TElSftpExtendedProperties anAttribute)
{
  if (!(anAttribute instanceof TElSftpExtendedProperties))
    throw new EElSFTPError("Invalid parameter");
  TElSftpExtendedProperties srcObj = (TElSftpExtendedProperties)(anAttribute);
  FFilenameCharset = srcObj.FFilenameCharset;
  FDesiredAccess = srcObj.FDesiredAccess;
  FAutoAdjustDesiredAccess = srcObj.FAutoAdjustDesiredAccess;
  FRenameFlags = srcObj.FRenameFlags;
  FRequestAttributes = srcObj.FRequestAttributes;
  FAutoAdjustRequestAttributes = srcObj.FAutoAdjustRequestAttributes;
  FSupportedAvailable = srcObj.FSupportedAvailable;
  // Copies content into this object's existing extension instead of sharing the source's
  // reference.
  FSupportedExtension.assign(srcObj.FSupportedExtension);
  FNewlineAvailable = srcObj.FNewlineAvailable;
  FNewlineExtension.assign(srcObj.FNewlineExtension);
  FVersionsAvailable = srcObj.FVersionsAvailable;
  FVersionsExtension.assign(srcObj.FVersionsExtension);
  FVendorIDAvailable = srcObj.FVendorIDAvailable;
  FVendorIDExtension.assign(srcObj.FVendorIDExtension);
}


/**
 * Reverses the direction of assign: the target receives this object's values, and a null target
 * throws EElSFTPError.
 */
public final void assignTo(TElSftpExtendedProperties anAttribute)
{
  if (!(anAttribute instanceof TElSftpExtendedProperties))
    throw new EElSFTPError("Invalid parameter");
  anAttribute.assign(this);
}


/**
 * The conversion itself is done by SBSftpCommon.renameFlagsToUInt32.
 */
public final int getRenameFlagsUInt32()
{
  int intResult = 0;
  intResult = SBSftpCommon.renameFlagsToUInt32(FRenameFlags);
  return intResult;
}


/**
 * Each input bit adds one output bit, and some pairs share an output: 0x2 and 0x4 both give 0x80,
 * while 0x8 and 0x10 both give 0x2. For example, FRequestAttributes = 0x21 gives 0x1 | 0x4 = 0x5.
 */
public final int getRequestAttributesUInt32()
{
  int intResult = 0;
  // map the requested attribute flags onto the SFTP file attribute bits
  if ((FRequestAttributes & 0x1) != 0)
    intResult = intResult | 0x1;
  if ((FRequestAttributes & 0x2) != 0)
    intResult = intResult | 0x80;
  if ((FRequestAttributes & 0x4) != 0)
    intResult = intResult | 0x80;
  if ((FRequestAttributes & 0x8) != 0)
    intResult = intResult | 0x2;
  if ((FRequestAttributes & 0x10) != 0)
    intResult = intResult | 0x2;
  if ((FRequestAttributes & 0x20) != 0)
    intResult = intResult | 0x4;
  if ((FRequestAttributes & 0x40) != 0)
    intResult = intResult | 0x8;
  if ((FRequestAttributes & 0x80) != 0)
    intResult = intResult | 0x20;
  if ((FRequestAttributes & 0x100) != 0)
    intResult = intResult | 0x10;
  if ((FRequestAttributes & 0x2000) != 0)
    intResult = intResult | 0x8000;
  if ((FRequestAttributes & 0x200) != 0)
    intResult = intResult | 0x100;
  if ((FRequestAttributes & 0x400) != 0)
    intResult = intResult | 0x200;
  if ((FRequestAttributes & 0x800) != 0)
    intResult = intResult | 0x40;
  // 0x80000000 is the int sign bit, so the result can be negative.
  if ((FRequestAttributes & 0x1000) != 0)
    intResult = intResult | 0x80000000;
  if ((FRequestAttributes & 0x4000) != 0)
    intResult = intResult | 0x400;
  // Any input bit at 0x8000 or above sets 0x800, including the three bits tested below; for
  // example, 0x10000 yields 0x800 | 0x1000 = 0x1800.
  if ((FRequestAttributes & ~0x7FFF) != 0)
    intResult = intResult | 0x800;
  if ((FRequestAttributes & 0x10000) != 0)
    intResult = intResult | 0x1000;
  if ((FRequestAttributes & 0x20000) != 0)
    intResult = intResult | 0x2000;
  if ((FRequestAttributes & 0x40000) != 0)
    intResult = intResult | 0x4000;
  return intResult;
}


/**
 * Versions below 4 always yield 0, whatever the auto-adjust setting is.
 */
public final int requestAttributesByVersion(int version)
{
  int intResult = 0;
  if (version < 4)
  {
    intResult = 0;
    return intResult;
  }
  if (!FAutoAdjustRequestAttributes)
  {
    intResult = getRequestAttributesUInt32();
    // keep only the attribute bits known to the given protocol version
    switch (version)
    {
      case 4:
        // Every per-version mask ends in 0xFD, so output bit 0x2 (from input 0x8 or 0x10) never
        // survives for versions 4 to 6; for example, 0x7 & 0x800001FD = 0x5. Versions above 6 fall
        // to default and are returned unmasked.
        intResult = intResult & 0x800001FD;
        break;
      case 5:
        intResult = intResult & 0x800003FD;
        break;
      case 6:
        intResult = intResult & 0x8000FFFD;
        break;
      default:
        break;
    }
  }
  else
  {
      // With auto-adjust on, FRequestAttributes is ignored; version 6 and any higher version get
      // 0x83FD.
      switch (version)
      {
        case 4:
          intResult = 0x1FD;
          break;
        case 5:
          intResult = 0x3FD;
          break;
        default:
          intResult = 0x83FD;
          break;
      }
  }
  return intResult;
}
/**
 * Releases the charset string before the base Destroy; the extension objects are not freed here.
 */
public void Destroy()
{
  String[] charsetRef = new String[] {FFilenameCharset};
  SBUtils.releaseString(charsetRef);
  FFilenameCharset = charsetRef[0];
  super.Destroy();
}
public boolean getAutoAdjustDesiredAccess(){ return FAutoAdjustDesiredAccess;}
public boolean getAutoAdjustRequestAttributes(){ return FAutoAdjustRequestAttributes;}
public int getDesiredAccess(){ return FDesiredAccess;}
public String getFilenameCharset(){ return FFilenameCharset;}
public boolean getNewlineAvailable(){ return FNewlineAvailable;}
public TElSftpNewlineExtension getNewlineExtension(){ return FNewlineExtension;}
public int getRenameFlags(){ return FRenameFlags;}
public int getRequestAttributes(){ return FRequestAttributes;}
public boolean getSupportedAvailable(){ return FSupportedAvailable;}
public TElSftpSupportedExtension getSupportedExtension(){ return FSupportedExtension;}
public boolean getVendorIDAvailable(){ return FVendorIDAvailable;}
public TElSftpVendorIDExtension getVendorIDExtension(){ return FVendorIDExtension;}
public boolean getVersionsAvailable(){ return FVersionsAvailable;}
public TElSftpVersionsExtension getVersionsExtension(){ return FVersionsExtension;}
public void setAutoAdjustDesiredAccess(boolean newValue){ FAutoAdjustDesiredAccess = newValue;}
public void setAutoAdjustRequestAttributes(boolean newValue){ FAutoAdjustRequestAttributes = newValue;}
public void setDesiredAccess(int newValue){ FDesiredAccess = newValue;}
public void setFilenameCharset(String newValue){ FFilenameCharset = newValue;}
public void setNewlineAvailable(boolean newValue){ FNewlineAvailable = newValue;}
public void setNewlineExtension(TElSftpNewlineExtension newValue){ FNewlineExtension = newValue;}
public void setRenameFlags(int newValue){ FRenameFlags = newValue;}
public void setRequestAttributes(int newValue){ FRequestAttributes = newValue;}
public void setSupportedAvailable(boolean newValue){ FSupportedAvailable = newValue;}
public void setSupportedExtension(TElSftpSupportedExtension newValue){ FSupportedExtension = newValue;}
public void setVendorIDAvailable(boolean newValue){ FVendorIDAvailable = newValue;}
public void setVendorIDExtension(TElSftpVendorIDExtension newValue){ FVendorIDExtension = newValue;}
public void setVersionsAvailable(boolean newValue){ FVersionsAvailable = newValue;}
public void setVersionsExtension(TElSftpVersionsExtension newValue){ FVersionsExtension = newValue;}
  static
  {
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
  /**
   * Both auto-adjust switches start on, so requestAttributesByVersion returns the fixed masks
   * until one is turned off. All extensions start null and unavailable.
   */
  public TElSftpExtendedProperties()
  {
  super();
  FFilenameCharset = "";
  FDesiredAccess = 0;
  FAutoAdjustDesiredAccess = true;
  FRequestAttributes = 0;
  FRenameFlags = 0;
  FAutoAdjustRequestAttributes = true;
  FSupportedAvailable = false;
  FSupportedExtension = null;
  FNewlineAvailable = false;
  FNewlineExtension = null;
  FVersionsAvailable = false;
  FVersionsExtension = null;
  FVendorIDAvailable = false;
  FVendorIDExtension = null;
 }

}
