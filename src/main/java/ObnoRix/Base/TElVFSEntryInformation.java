package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * One file system entry as an adapter reports it: its name (relative to the directory that was
 * enumerated, or as asked for), its size in bytes and its kind.
 */
public class TElVFSEntryInformation extends TObject
{
	protected String FFullName = "";
	protected long FSize;
	protected TSBVFSEntryType FFileType = TSBVFSEntryType.etUnknown;

	public TElVFSEntryInformation()
	{
		super();
	}

	public String getFullName()
	{
		return FFullName;
	}

	public long getSize()
	{
		return FSize;
	}

	public TSBVFSEntryType getFileType()
	{
		return FFileType;
	}
}
