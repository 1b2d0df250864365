package ObnoRix.Base;

/**
 * X.509 extension unit: the PEM boundary lines of certificates and private keys, and the octets of
 * an IP address as an iPAddress general name holds them.
 */
public final class SBX509Ext
{
	public static final TByteArrayConst PEM_CERTIFICATE_BEGIN_LINE = line("-----BEGIN CERTIFICATE-----");
	public static final TByteArrayConst PEM_CERTIFICATE_END_LINE = line("-----END CERTIFICATE-----");
	public static final TByteArrayConst PEM_CERTIFICATEX509_BEGIN_LINE = line("-----BEGIN X509 CERTIFICATE-----");
	public static final TByteArrayConst PEM_CERTIFICATEX509_END_LINE = line("-----END X509 CERTIFICATE-----");
	public static final TByteArrayConst PEM_RSA_PRIVATE_KEY_BEGIN_LINE = line("-----BEGIN RSA PRIVATE KEY-----");
	public static final TByteArrayConst PEM_RSA_PRIVATE_KEY_END_LINE = line("-----END RSA PRIVATE KEY-----");
	public static final TByteArrayConst PEM_DSA_PRIVATE_KEY_BEGIN_LINE = line("-----BEGIN DSA PRIVATE KEY-----");
	public static final TByteArrayConst PEM_DSA_PRIVATE_KEY_END_LINE = line("-----END DSA PRIVATE KEY-----");
	public static final TByteArrayConst PEM_DH_PRIVATE_KEY_BEGIN_LINE = line("-----BEGIN DH PRIVATE KEY-----");
	public static final TByteArrayConst PEM_DH_PRIVATE_KEY_END_LINE = line("-----END DH PRIVATE KEY-----");
	public static final TByteArrayConst PEM_EC_PRIVATE_KEY_BEGIN_LINE = line("-----BEGIN EC PRIVATE KEY-----");
	public static final TByteArrayConst PEM_EC_PRIVATE_KEY_END_LINE = line("-----END EC PRIVATE KEY-----");
	public static final TByteArrayConst PEM_PRIVATE_KEY_BEGIN_LINE = line("-----BEGIN PRIVATE KEY-----");
	public static final TByteArrayConst PEM_PRIVATE_KEY_END_LINE = line("-----END PRIVATE KEY-----");

	static {fpc_init_typed_consts_helper();};

	static TByteArrayConst line(String s)
	{
		return TByteArrayConst.assign(SBUtils.bytesOfString(s));
	}

	/**
	 * The 4 (dotted IPv4) or 16 (IPv6, "::" shortening and a dotted IPv4 tail allowed) octets of
	 * the address; an empty array when it is not an address.
	 */
	public static byte[] ipAddressToOctets(String s)
	{
		s = s == null ? "" : s.trim();
		if (s.indexOf(':') < 0)
			return ipv4(s);
		String[] halves = s.split("::", -1);
		if (halves.length > 2)
			return SBUtils.emptyArray();
		java.util.ArrayList<Integer> head = ipv6Groups(halves[0]);
		java.util.ArrayList<Integer> tail = halves.length == 2 ? ipv6Groups(halves[1]) : new java.util.ArrayList<Integer>();
		if (head == null || tail == null)
			return SBUtils.emptyArray();
		int missing = 8 - head.size() - tail.size();
		if (missing < 0 || (halves.length == 1 && missing != 0) || (halves.length == 2 && missing < 1))
			return SBUtils.emptyArray();
		byte[] r = new byte[16];
		int pos = 0;
		for (int g : head)
		{
			r[pos++] = (byte) (g >> 8);
			r[pos++] = (byte) g;
		}
		pos += 2 * missing;
		for (int g : tail)
		{
			r[pos++] = (byte) (g >> 8);
			r[pos++] = (byte) g;
		}
		return r;
	}

	static byte[] ipv4(String s)
	{
		String[] parts = s.split("\\.", -1);
		if (parts.length != 4)
			return SBUtils.emptyArray();
		byte[] r = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			if (!parts[i].matches("[0-9]{1,3}") || Integer.parseInt(parts[i]) > 255)
				return SBUtils.emptyArray();
			r[i] = (byte) Integer.parseInt(parts[i]);
		}
		return r;
	}

	// The 16-bit groups of one side of "::"; a last part with dots counts as two groups. null if malformed.
	static java.util.ArrayList<Integer> ipv6Groups(String s)
	{
		java.util.ArrayList<Integer> r = new java.util.ArrayList<Integer>();
		if (s.isEmpty())
			return r;
		String[] parts = s.split(":", -1);
		for (int i = 0; i < parts.length; i++)
		{
			if (i == parts.length - 1 && parts[i].indexOf('.') >= 0)
			{
				byte[] v4 = ipv4(parts[i]);
				if (v4.length != 4)
					return null;
				r.add((v4[0] & 0xFF) << 8 | v4[1] & 0xFF);
				r.add((v4[2] & 0xFF) << 8 | v4[3] & 0xFF);
			}
			else if (parts[i].matches("[0-9A-Fa-f]{1,4}"))
				r.add(Integer.parseInt(parts[i], 16));
			else
				return null;
		}
		return r;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
