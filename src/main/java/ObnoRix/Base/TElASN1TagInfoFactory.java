package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A pool of tag infos: released ones are cleared and handed out again.
 */
public class TElASN1TagInfoFactory extends TObject
{
	protected final java.util.ArrayDeque<TElASN1TagInfo> FPool = new java.util.ArrayDeque<TElASN1TagInfo>();

	static {fpc_init_typed_consts_helper();};

	public TElASN1TagInfoFactory()
	{
		super();
	}

	public synchronized TElASN1TagInfo getTagInfo()
	{
		TElASN1TagInfo result = FPool.poll();
		return result != null ? result : new TElASN1TagInfo();
	}

	/** Takes back the tag info in info[0] and clears the reference. */
	public synchronized void releaseTagInfo(TElASN1TagInfo[] info)
	{
		if (info[0] != null)
		{
			info[0].clear();
			FPool.push(info[0]);
		}
		info[0] = null;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
