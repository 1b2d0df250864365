package ObnoRix.Base;

/**
 * An expression evaluator whose variables are the named values put into getVariables(); a
 * name not there has no value (null).
 */
public class TElBuiltinExpressionEvaluator extends TElCustomExpressionEvaluator
{
	protected TElDictionary FVariables = new TElDictionary();

	public TElBuiltinExpressionEvaluator()
	{
		super();
	}

	public TElDictionary getVariables()
	{
		return FVariables;
	}

	@Override
	protected Object getVariableValue(String name, String namespace, Object[] index)
	{
		return FVariables.getValue(name);
	}
}
