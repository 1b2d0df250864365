package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The NSEC3 hash parameters of a zone (RFC 5155 5): the salt and the number of extra
 * iterations, and the zone the hashed owner names are in.
 */
public class TElNSEC3Hash extends TObject
{
	protected String FZoneName;
	protected byte[] FSalt;
	protected int FIterations;

	/**
	 * name is the name the parameters were taken for; the resolver passes the zone itself, and
	 * only zoneName is kept.
	 */
	public TElNSEC3Hash(String name, String zoneName, byte[] salt, short iterations)
	{
		super();
		FZoneName = zoneName;
		FSalt = salt;
		FIterations = iterations & 0xFFFF;
	}

	public int getIterations()
	{
		return FIterations;
	}

	public byte[] getSalt()
	{
		return FSalt;
	}
}
