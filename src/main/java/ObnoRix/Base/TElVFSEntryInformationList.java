/*
 * Wraps an ArrayList: count, indexed get and remove go straight to it, so a bad index throws
 * IndexOutOfBoundsException.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The entries an adapter enumerated, in enumeration order.
 */
public class TElVFSEntryInformationList extends TObject
{
	protected final java.util.ArrayList<TElVFSEntryInformation> FItems = new java.util.ArrayList<>();

	public TElVFSEntryInformationList()
	{
		super();
	}

	public int getCount()
	{
		return FItems.size();
	}

	public TElVFSEntryInformation getItem(int index)
	{
		return FItems.get(index);
	}

	public void remove(int index)
	{
		FItems.remove(index);
	}

	/**
	 * Protected, so only subclasses and package code can fill the list.
	 */
	protected void add(TElVFSEntryInformation entry)
	{
		FItems.add(entry);
	}
}
