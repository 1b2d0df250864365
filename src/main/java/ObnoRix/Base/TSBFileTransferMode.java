package ObnoRix.Base;

/**
 * What a transfer does when the target file already exists.
 */
public enum TSBFileTransferMode
{
	ftmOverwrite,
	ftmSkip,	// the existing target is left alone
	ftmAppendToEnd,
	ftmResume,
	ftmOverwriteIfDiffSize,	// skipped when both sizes are equal
	ftmSaveWithNewName,	// OnFileNameChangeNeeded names the new target
	ftmRenameExistingTarget;	// the existing target is moved to the name OnFileNameChangeNeeded gives

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
