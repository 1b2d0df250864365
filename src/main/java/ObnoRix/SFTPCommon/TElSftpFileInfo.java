/*
 * Represents one listing entry: a name, long name and path, plus an attributes object that this
 * entry creates in its constructor and frees in Destroy. copyTo copies the strings into another
 * entry and copies the attribute contents into that entry's own attributes object.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElSftpFileInfo extends TObject
{
  String FName;
  String FLongName;
  String FPath;
  TElSftpFileAttributes FAttributes;
  public void Destroy()
{
  Object[] attributesRef = new Object[] {FAttributes};
  SBUtils.freeAndNil(attributesRef);
  FAttributes = (TElSftpFileAttributes) attributesRef[0];
  String[] nameRef = new String[] {FName};
  SBUtils.releaseString(nameRef);
  FName = nameRef[0];
  String[] longNameRef = new String[] {FLongName};
  SBUtils.releaseString(longNameRef);
  FLongName = longNameRef[0];
  super.Destroy();
}


/**
 * The target must be non-null and keep its attributes object; only the attribute values are
 * copied, not the reference.
 */
public final void copyTo(TElSftpFileInfo inf)
{
  inf.FName = FName;
  inf.FLongName = FLongName;
  inf.FPath = FPath;
  FAttributes.copyTo(inf.getAttributes());
}
public TElSftpFileAttributes getAttributes(){ return FAttributes;}
public String getLongName(){ return FLongName;}
public String getName(){ return FName;}
public String getPath(){ return FPath;}
public void setLongName(String newValue){ FLongName = newValue;}
public void setName(String newValue){ FName = newValue;}
public void setPath(String newValue){ FPath = newValue;}
  static
  {
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
  public TElSftpFileInfo()
  {
  super();
  FName = "";
  FLongName = "";
  FAttributes = new TElSftpFileAttributes();
 }

}
