package ObnoRix.Base;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.freepascal.rtl.TObject;

/**
 * A list of strings, each with an optional associated object, indexed from 0. It is also a
 * java.util.List of its strings (so Collections.sort can order it); items added, removed or sorted
 * through that view keep their objects in step.
 */
public class TElStringList extends TObject implements List<String>
{
	static {fpc_init_typed_consts_helper();};
	protected java.util.ArrayList<String> FStrings = new java.util.ArrayList<String>();
	protected java.util.ArrayList<Object> FObjects = new java.util.ArrayList<Object>();

	// The strings as a list whose changes move the objects along with them.
	private final List<String> FView = new AbstractList<String>()
	{
		@Override
		public String get(int index)
		{
			return FStrings.get(index);
		}

		@Override
		public int size()
		{
			return FStrings.size();
		}

		@Override
		public String set(int index, String value)
		{
			String r = FStrings.set(index, value);
			changed();
			return r;
		}

		@Override
		public void add(int index, String value)
		{
			FStrings.add(index, value);
			FObjects.add(index, null);
			changed();
		}

		@Override
		public String remove(int index)
		{
			FObjects.remove(index);
			String r = FStrings.remove(index);
			changed();
			return r;
		}
	};

	public  TElStringList()
	{
		super();
	}

	public final int getCount()
	{
		return FStrings.size();
	}

	public final String getString(int index)
	{
		return FStrings.get(index);
	}

	public final void setString(int index, String value)
	{
		FStrings.set(index, value);
		changed();
	}

	public final Object getObject(int index)
	{
		return FObjects.get(index);
	}

	// Appends a string together with an integer object.
	public final void addObject(String s, int obj)
	{
		FStrings.add(s);
		FObjects.add(obj);
		changed();
	}

	public final void removeAt(int index)
	{
		FView.remove(index);
	}

	// Replaces the content with the strings of source; the objects are not copied.
	public final void assign(TElStringList source)
	{
		beginUpdate();
		try
		{
			clear();
			FView.addAll(source.FStrings);
		}
		finally
		{
			endUpdate();
		}
	}

	// Replaces the content with the strings of source and their objects.
	public final void assignDeep(TElStringList source)
	{
		clear();
		FStrings.addAll(source.FStrings);
		FObjects.addAll(source.FObjects);
		changed();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// java.util.List of the strings

	public final int size()
	{
		return FView.size();
	}

	public final boolean isEmpty()
	{
		return FView.isEmpty();
	}

	public final boolean contains(Object o)
	{
		return FView.contains(o);
	}

	public final Iterator<String> iterator()
	{
		return FView.iterator();
	}

	public final Object[] toArray()
	{
		return FView.toArray();
	}

	public final <T> T[] toArray(T[] a)
	{
		return FView.toArray(a);
	}

	public final boolean add(String s)
	{
		return FView.add(s);
	}

	public final boolean remove(Object o)
	{
		return FView.remove(o);
	}

	public final boolean containsAll(Collection<?> c)
	{
		return FView.containsAll(c);
	}

	public final boolean addAll(Collection<? extends String> c)
	{
		return FView.addAll(c);
	}

	public final boolean addAll(int index, Collection<? extends String> c)
	{
		return FView.addAll(index, c);
	}

	public final boolean removeAll(Collection<?> c)
	{
		return FView.removeAll(c);
	}

	public final boolean retainAll(Collection<?> c)
	{
		return FView.retainAll(c);
	}

	public final void clear()
	{
		FStrings.clear();
		FObjects.clear();
		changed();
	}

	public final String get(int index)
	{
		return FView.get(index);
	}

	public final String set(int index, String element)
	{
		return FView.set(index, element);
	}

	public final void add(int index, String element)
	{
		FView.add(index, element);
	}

	public final String remove(int index)
	{
		return FView.remove(index);
	}

	// Index of the first equal string, or -1.
	public final int indexOf(Object o)
	{
		return FView.indexOf(o);
	}

	public final int lastIndexOf(Object o)
	{
		return FView.lastIndexOf(o);
	}

	public final ListIterator<String> listIterator()
	{
		return FView.listIterator();
	}

	public final ListIterator<String> listIterator(int index)
	{
		return FView.listIterator(index);
	}

	public final List<String> subList(int fromIndex, int toIndex)
	{
		return FView.subList(fromIndex, toIndex);
	}

	// Sorts the strings (stable, natural order when c is null), each taking its object along.
	@Override
	public final void sort(java.util.Comparator<? super String> c)
	{
		java.util.ArrayList<String> strings = new java.util.ArrayList<String>(FStrings);
		java.util.ArrayList<Object> objects = new java.util.ArrayList<Object>(FObjects);
		java.util.ArrayList<Integer> order = new java.util.ArrayList<Integer>();
		for (int i = 0; i < strings.size(); i++)
			order.add(i);
		order.sort((a, b) -> c != null ? c.compare(strings.get(a), strings.get(b)) : strings.get(a).compareTo(strings.get(b)));
		for (int i = 0; i < order.size(); i++)
		{
			FStrings.set(i, strings.get(order.get(i)));
			FObjects.set(i, objects.get(order.get(i)));
		}
		changed();
	}

	protected TJNotifyEvent FOnChange = new TJNotifyEvent();
	protected int FUpdateCount;
	protected boolean FChangedInUpdate;

	/** Called after every change: OnChange fires at once, or once at the end of an update. */
	protected final void changed()
	{
		if (FUpdateCount > 0)
			FChangedInUpdate = true;
		else if (FOnChange.method.code != null)
			FOnChange.invoke(this);
	}

	public final void beginUpdate()
	{
		FUpdateCount++;
	}

	public final void endUpdate()
	{
		if (FUpdateCount > 0 && --FUpdateCount == 0 && FChangedInUpdate)
		{
			FChangedInUpdate = false;
			changed();
		}
	}

	public final void setOnChange(TJNotifyEvent value)
	{
		value.fpcDeepCopy(FOnChange);
	}
}
