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

	/** Gives the variable a value through the evaluator. */
	public void setValue(Object value)
	{
		FEvaluator.setVariableValue(FName, "", parameterValues(), value);
	}
}
