/*
 * Wraps a handler that receives a sender and an array of file entries, dispatched through the
 * reflective base type.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class TSBSftpDirectoryListingEvent extends FpcBaseProcVarType
{

	public interface Callback {
		void tsbSftpDirectoryListingEventCallback(TObject sender, TElSftpFileInfo[] aFiles);
	}

	public TSBSftpDirectoryListingEvent()
	{
		super();
	}


	public TSBSftpDirectoryListingEvent(TSBSftpDirectoryListingEvent.Callback pIn) throws ClassNotFoundException
	{
		// The string is the JVM name of TElSftpFileInfo[], so renaming or moving that class makes
		// the lookup raise ClassNotFoundException.
		super(pIn, "tsbSftpDirectoryListingEventCallback", new Class[] { TObject.class, Class.forName("[LObnoRix.SFTPCommon.TElSftpFileInfo;") });
	}


	public TSBSftpDirectoryListingEvent(final java.lang.Object aTarget, final String aMethodName, final java.lang.Class<?>[] aParamTypes)
	{
		super(aTarget, aMethodName, aParamTypes);
	}


	public TSBSftpDirectoryListingEvent(final TMethod pIn)
	{
		super(pIn);
	}


	public final void invoke(TObject sender, TElSftpFileInfo[] aFiles)
	{
		// The handler gets a new array sized to the input, or zero-length when the input is null,
		// so replacing slots in it leaves the caller's array as it was.
		TElSftpFileInfo[] filesCopy = new TElSftpFileInfo[aFiles != null ? aFiles.length : 0];
		system.fpc_copy_shallow_array(aFiles, filesCopy, -1, -1);
		invokeObjectFunc(new Object[] {  sender, filesCopy  });
	}
}
