/*
 * List built on ArrayList that adds extract, which removes an item and returns it, or returns null
 * when it is not found.
 */
package ObnoRix.Base;

import java.util.Collection;

import org.freepascal.rtl.TObject;

public class TSBObjectList extends ArrayList
{
	static {fpc_init_typed_consts_helper();};
	public  TSBObjectList()
	{
		super();
	}

	public  TSBObjectList(int capacity)
	{
		super(capacity);
	}

	public  TSBObjectList(Collection col)
	{
		super(col);
	}

	public final TObject extract(TObject item)
	{
		TObject result = null ;
		int index  = this.indexOf(item);
		if ((index < 0)) 
		{
			result =  null ;
		}
		else 
		{
			// Returns the argument reference rather than reading the element back from the list.
			result =  item ;
			this.remove(index) ;
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
