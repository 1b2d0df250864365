package ObnoRix.Base;

import org.xbill.DNS.Name;
import org.xbill.DNS.TextParseException;

/**
 * Domain names as text: "www.example.com", absolute, without the final dot; "" is the root.
 */
public final class SBDNSSECUtils
{
	static {fpc_init_typed_consts_helper();};

	static Name toName(String s)
	{
		if (s == null || s.isEmpty() || s.equals("."))
			return Name.root;
		try
		{
			return Name.fromString(s, Name.root);
		}
		catch (TextParseException e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	static String nameToString(Name n)
	{
		return n.equals(Name.root) ? "" : n.toString(true);
	}

	/**
	 * Compares the names in the canonical DNS order (RFC 4034 6.1): label by label from the
	 * right, ignoring case; a name sorts before the names below it.
	 */
	public static int compareDomainNames(String name1, String name2)
	{
		return toName(name1).compareTo(toName(name2));
	}

	// The last count labels of the name: extractLabels("a.b.c", 2) is "b.c".
	public static String extractLabels(String name, int count)
	{
		Name n = toName(name);
		return nameToString(new Name(n, n.labels() - 1 - count));
	}

	public static int labelCount(String name)
	{
		return toName(name).labels() - 1;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
