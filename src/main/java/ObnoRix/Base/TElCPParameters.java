/*
 * Holds a crypto provider operation's parameters as three parallel lists of OIDs, values and
 * flags, filled through add and read back by index, with getCount giving the number of entries.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Parameters passed to a crypto provider operation: a list of (OID, value, flags) entries.
 */
public class TElCPParameters extends TObject
{
	protected ArrayList FOIDs = new ArrayList();
	protected ArrayList FValues = new ArrayList();
	protected ArrayList FFlags = new ArrayList();

	static {fpc_init_typed_consts_helper();};

	public TElCPParameters()
	{
		super();
	}

	/**
	 * Entry i sits at index i of all three lists.
	 */
	public void add(byte[] oid, byte[] value, byte flags)
	{
		FOIDs.add(SBUtils.cloneArray(oid));
		FValues.add(SBUtils.cloneArray(value));
		FFlags.add(flags);
	}

	public int getCount()
	{
		return FOIDs.size();
	}

	public byte[] getOID(int index)
	{
		return (byte[]) FOIDs.get(index);
	}

	public byte[] getValue(int index)
	{
		return (byte[]) FValues.get(index);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
