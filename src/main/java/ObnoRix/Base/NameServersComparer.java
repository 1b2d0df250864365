package ObnoRix.Base;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

/**
 * Orders name server entries ("address" or "hostName=address", or a bare host name where no
 * address is known) so that those with an IP address come before bare host names, which take
 * a lookup of their own; the order is kept otherwise.
 */
public class NameServersComparer extends TObject implements Comparator<String>
{
	public NameServersComparer()
	{
		super();
	}

	private static boolean hasAddress(String entry)
	{
		String address = entry.substring(entry.indexOf('=') + 1);
		return address.indexOf(':') >= 0 || address.matches("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");
	}

	public int compare(String a, String b)
	{
		return Boolean.compare(!hasAddress(a), !hasAddress(b));
	}
}
