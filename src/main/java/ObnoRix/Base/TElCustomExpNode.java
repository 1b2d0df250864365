package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A node of a parsed expression: it knows where in the expression it stands (1-based) and
 * computes its value on demand.
 */
public abstract class TElCustomExpNode extends TObject
{
	protected TElCustomExpressionEvaluator FEvaluator;
	protected int FBegPos;
	protected int FEndPos;

	public TElCustomExpNode(TElCustomExpressionEvaluator evaluator, int begPos, int endPos)
	{
		super();
		FEvaluator = evaluator;
		FBegPos = begPos;
		FEndPos = endPos;
	}

	public int getBegPos()
	{
		return FBegPos;
	}

	public void setEndPos(int value)
	{
		FEndPos = value;
	}

	public abstract Object getValue();
}
