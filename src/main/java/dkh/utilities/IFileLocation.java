/*
 * Contract for looking up storage locations as path strings: root-level folders, the inspection
 * folders for each connection mode, and the FTP and SFTP account list files.
 */
package dkh.utilities;

public interface IFileLocation
{
	public String getRootFolder();
	public String getSystemFilesFolder();
	public String getPhotosFolder();
	public String getCustomerFilesFolder();
	
	public String getInspectionFilesFolder();
	public String getFTPFolder();
	public String getDemoFolder();
	public String getLocalFolder();
	public String getServerFolder();
	public String getSFTPFolder();

	// file
	public String getFTPAccountListFile();
	public String getSFTPAccountListFile();
}
