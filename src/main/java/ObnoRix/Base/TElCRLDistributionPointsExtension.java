/*
 * Reads a certificate's CRL distribution points extension value into a list of distribution
 * points, which callers then walk by index with getCount and getDistributionPoint.
 */
package ObnoRix.Base;

/**
 * The CRL distribution points extension (SEQUENCE OF DistributionPoint).
 */
public class TElCRLDistributionPointsExtension extends TElCustomExtension
{
	protected java.util.ArrayList<TElDistributionPoint> FPoints = new java.util.ArrayList<TElDistributionPoint>();

	static {fpc_init_typed_consts_helper();};

	public TElCRLDistributionPointsExtension()
	{
		super();
	}

	public int getCount()
	{
		return FPoints.size();
	}

	public TElDistributionPoint getDistributionPoint(int index)
	{
		return FPoints.get(index);
	}

	/**
	 * Each element must be a SEQUENCE that a new point can load. The first bad element returns
	 * false and leaves earlier points in the list. Points are appended to any already held.
	 */
	@Override
	protected boolean readValue(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x30, true))
			return false;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag;
		for (int i = 0; i < seq.getCount(); i++)
		{
			TElDistributionPoint p = new TElDistributionPoint();
			if (!seq.getField(i).checkType((byte) 0x30, true) || !p.loadFromTag((TElASN1ConstrainedTag) seq.getField(i)))
				return false;
			FPoints.add(p);
		}
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
