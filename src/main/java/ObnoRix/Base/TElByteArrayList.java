package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A list of byte arrays, indexed from 0. indexOf compares contents.
 */
public class TElByteArrayList extends TObject
{
	static {fpc_init_typed_consts_helper();};
	protected java.util.ArrayList<byte[]> FList = new java.util.ArrayList<byte[]>();

	public  TElByteArrayList()
	{
		super();
	}

	public final void add(byte[] value)
	{
		FList.add(value);
	}

	public final void clear()
	{
		FList.clear();
	}

	public final int getCount()
	{
		return FList.size();
	}

	public final byte[] getItem(int index)
	{
		return FList.get(index);
	}

	// Index of the first array with the same content, or -1.
	public final int indexOf(byte[] value)
	{
		for (int i = 0; i < FList.size(); i++)
			if (SBUtils.compareContent(FList.get(i), value))
				return i;
		return -1;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
