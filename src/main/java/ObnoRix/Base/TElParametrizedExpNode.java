package ObnoRix.Base;

import java.util.ArrayList;

/**
 * A named node with parameters: a variable (with an optional [index]) or a function call.
 */
public abstract class TElParametrizedExpNode extends TElCustomExpNode
{
	protected String FName;
	protected ArrayList<TElCustomExpNode> FParameters = new ArrayList<>();

	public TElParametrizedExpNode(TElCustomExpressionEvaluator evaluator, int begPos, int endPos, String name)
	{
		super(evaluator, begPos, endPos);
		FName = name;
	}

	public void addParameter(TElCustomExpNode node)
	{
		FParameters.add(node);
	}

	/**
	 * The parameters' values.
	 */
	protected Object[] parameterValues()
	{
		Object[] Result = new Object[FParameters.size()];
		for (int i = 0; i < Result.length; i++)
			Result[i] = FParameters.get(i).getValue();
		return Result;
	}
}
