package ObnoRix.SFTPCommon;

/**
 * File operation reported to OnFileOperation / OnFileOperationResult.
 */
public enum TSBSftpFileOperation
{
	sfoDownloadFile,
	sfoUploadFile,
	sfoDeleteFile,
	sfoMakeDir;
}
