package ObnoRix.Base;

import java.util.Collection;

/**
 * ObnoRix's list of object references: a java.util.ArrayList (so it has size(), iteration and
 * the Java methods) with the Pascal-style accessors the library uses: getCount, getItem/setItem,
 * add_2 (which returns the new item's index) and removeAt. Items are never freed by the list.
 */
public class ArrayList extends java.util.ArrayList<Object>
{
	static {fpc_init_typed_consts_helper();};

	public  ArrayList()
	{
		super();
	}

	public  ArrayList(int capacity)
	{
		super(capacity);
	}

	public  ArrayList(Collection col)
	{
		super(col);
	}

	public final int getCount()
	{
		return size();
	}

	public final Object getItem(int index)
	{
		return get(index);
	}

	public final void setItem(int index, Object value)
	{
		set(index, value);
	}

	// Appends the item and returns its index.
	public final int add_2(Object item)
	{
		add(item);
		return size() - 1;
	}

	public final void removeAt(int index)
	{
		remove(index);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
