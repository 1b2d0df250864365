package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * One tag open in an ASN.1 stream processor: its identifier, where it lies in the input, how deep
 * it sits (the virtual root has depth 0), its index among its parent's children, and whether its
 * content is skipped.
 */
public class TElASN1TagInfo extends TObject
{
	protected int FTagID;
	protected boolean FConstrained;
	protected long FOffset;
	protected long FSize;
	protected long FContentSize;
	protected int FHeaderSize;
	protected boolean FUndefSize;
	protected int FDepth;
	protected int FIndex;
	protected int FNextChildIndex;
	protected boolean FSkipContent;
	protected boolean FVirtualRoot;
	protected TElASN1TagInfo FParent;
	protected TSBObject FData = new TSBObject();

	static {fpc_init_typed_consts_helper();};

	public TElASN1TagInfo()
	{
		super();
	}

	/** Back to the state of a fresh tag info, so the factory can hand it out again. */
	final void clear()
	{
		FTagID = 0;
		FConstrained = false;
		FOffset = 0;
		FSize = 0;
		FContentSize = 0;
		FHeaderSize = 0;
		FUndefSize = false;
		FDepth = 0;
		FIndex = 0;
		FNextChildIndex = 0;
		FSkipContent = false;
		FVirtualRoot = false;
		FParent = null;
		FData = new TSBObject();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
