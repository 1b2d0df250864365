package ObnoRix.Base;

/**
 * A function call, whose result the evaluator supplies.
 */
public class TElFunctionExpNode extends TElParametrizedExpNode
{
	public TElFunctionExpNode(TElCustomExpressionEvaluator evaluator, int begPos, int endPos, String name)
	{
		super(evaluator, begPos, endPos, name);
	}

	@Override
	public Object getValue()
	{
		return FEvaluator.getFunctionResult(FName, "", parameterValues());
	}
}
