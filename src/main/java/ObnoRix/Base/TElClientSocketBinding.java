package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The local interface address and port an outgoing socket binds to before it connects; an empty
 * address and port 0 leave the choice to the system.
 */
public class TElClientSocketBinding extends TObject
{
	protected String FLocalIntfAddress = "";
	protected int FPort;

	public TElClientSocketBinding()
	{
		super();
	}

	public void assign(TElClientSocketBinding source)
	{
		FLocalIntfAddress = source.FLocalIntfAddress;
		FPort = source.FPort;
	}

	public String getLocalIntfAddress()
	{
		return FLocalIntfAddress;
	}

	public void setLocalIntfAddress(String value)
	{
		FLocalIntfAddress = value;
	}

	public int getPort()
	{
		return FPort;
	}

	public void setPort(int value)
	{
		FPort = value;
	}
}
