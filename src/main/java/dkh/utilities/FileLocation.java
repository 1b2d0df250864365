/*
 * Builds absolute path strings for the app's storage layout, all rooted in the app-specific
 * external files directory of the given Context. Each getter composes its result from other
 * getters, so every call re-reads the root and nothing is cached. The FTP, SFTP, Demo, Local and
 * Server folders sit under InspectionFiles, the other folders sit directly under the root, and the
 * two account list files sit in the FTP and SFTP folders.
 */
package dkh.utilities;

import android.content.Context;

public class FileLocation implements IFileLocation
{
	private Context _context;
	
	public FileLocation(Context context)
	{
		_context = context;
	}
	
	@Override
	public String getRootFolder()
	{
		// getExternalFilesDir returns null when shared storage is unavailable, and toString then
		// throws a NullPointerException.
		return _context.getExternalFilesDir(null).toString();
	}

	@Override
	public String getInspectionFilesFolder()
	{
		return getRootFolder() + "/InspectionFiles";
	}
	
	@Override
	public String getFTPFolder() {
		return getInspectionFilesFolder() + "/FTP";
	}

	@Override
	public String getSFTPFolder() {return getInspectionFilesFolder() + "/SFTP";}

	@Override
	public String getDemoFolder() {
		return getInspectionFilesFolder() + "/Demo";
	}

	@Override
	public String getLocalFolder() {
		return getInspectionFilesFolder() + "/Local";
	}

	@Override
	public String getServerFolder() {
		return getInspectionFilesFolder() + "/Server";
	}

	@Override
	public String getCustomerFilesFolder() {
		return getRootFolder() + "/CustomerFiles";
	}

	@Override
	public String getSystemFilesFolder() {
		return getRootFolder() + "/SystemFiles";
	}

	@Override
	public String getPhotosFolder() {
		return getRootFolder() + "/Photos";
	}

	@Override
	public String getFTPAccountListFile() {
		// With root R this resolves to R/InspectionFiles/FTP/account_list.txt.
		return getFTPFolder() + "/account_list.txt";
	}

	@Override
	public String getSFTPAccountListFile() { return getSFTPFolder() + "/sftp_account_list.txt"; }
}
