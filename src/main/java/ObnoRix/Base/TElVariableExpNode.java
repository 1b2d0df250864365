package ObnoRix.Base;

/**
 * A variable, whose value the evaluator supplies.
 */
public class TElVariableExpNode extends TElParametrizedExpNode
{
	public TElVariableExpNode(TElCustomExpressionEvaluator evaluator, int begPos, int endPos, String name)
	{
		super(evaluator, begPos, endPos, name);
	}

	@Override
	public Object getValue()
	{
		return FEvaluator.getVariableValue(FName, "", parameterValues());
	}
}
