package ObnoRix.Base;

import java.util.LinkedHashMap;

import org.freepascal.rtl.TObject;

/**
 * Named values: add stores a value under a name (a later add of the same name replaces it).
 */
public class TElDictionary extends TObject
{
	static {fpc_init_typed_consts_helper();};
	protected LinkedHashMap<String, TObject> FItems = new LinkedHashMap<String, TObject>();

	public  TElDictionary()
	{
		super();
	}

	public final void add(String name, TObject value)
	{
		FItems.put(name, value);
	}

	public final void clear()
	{
		FItems.clear();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
