package ObnoRix.Base;

/**
 * A literal: a Boolean, String, Double or null.
 */
public class TElConstantExpNode extends TElCustomExpNode
{
	protected Object FValue;

	public TElConstantExpNode(TElCustomExpressionEvaluator evaluator, int begPos, int endPos, Object value)
	{
		super(evaluator, begPos, endPos);
		FValue = value;
	}

	@Override
	public Object getValue()
	{
		return FValue;
	}
}
