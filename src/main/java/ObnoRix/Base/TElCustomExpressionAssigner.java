/*
 * Parses and runs one statement, either `name = expression` or a bare function call, which must
 * end at a semicolon or the end of the text. execute parses lazily when no tree is held, evaluates
 * the tree and, for an assignment, stores the value through the variable node. Variable reads,
 * variable writes and function calls are forwarded to the owning collection when one is set, and
 * otherwise go to the base evaluator. setText parses from a shared position inside a larger text,
 * advances that position, and then keeps only the consumed slice as its own expression.
 */
package ObnoRix.Base;

public class TElCustomExpressionAssigner extends TElCustomExpressionEvaluator 
{
	TElCustomExpressionAssigners FParent;
	TElVariableExpNode FVariable;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public final void execute()
	{
		Object vv = null;

		// A null tree means the expression has not been parsed yet, or it was reset by
		// setExpression.
		if (FRoot == null)
		{
			prepare();
		}

		if (FRoot != null)
		{
			vv = FRoot.getValue();

			// For a function-call statement there is no target, so the computed value is
			// discarded.
			if (FVariable != null)
			{
				FVariable.setValue(vv);
			}
		}
	}
	
	protected Object getFunctionResult(String name, String namespace, Object[] args) 
	{
		Object Result;
		
		if (FParent == null)
		{
			Result = super.getFunctionResult(name, namespace, args);
		}
		else
		{
			Result = FParent.getFunctionResult(name, namespace, args);
		}

		return Result;
	}
	
	protected Object getVariableValue(String name, String namespace, Object[] args) 
	{
		Object Result;
		
		if (FParent == null)
		{
			Result = super.getVariableValue(name, namespace, args);
		}
		else
		{
			Result = FParent.getVariableValue(name, namespace, args);
		}

		return Result;
	}
	
	protected final void internalPrepare(int[] pos)
	{
		int b = 0;
		TElCustomExpNode p = null;
		String lit = SBStrUtils.EmptyString;
		skipSpace(FExpression, pos);
		b = pos[0];
		p = extractNamedNode(FExpression, pos);
		// The error quotes the text at the statement start b rather than at the advanced position.
		if (p == null)
		{
			int[] t = {b};
			lit = extractLiteralOrOperation(FExpression, t);
			throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Variable or function", lit, t[0]);}
		if (p instanceof TElVariableExpNode)
		{
			FVariable = (TElVariableExpNode) p;
			skipSpace(FExpression, pos);
			// Positions are 1-based, so charAt(pos - 1) is the current character, and it must be
			// '='.
			if (FExpression.charAt(pos[0] - 1) != '=')
			{
				lit = extractLiteralOrOperation(FExpression, pos);
				throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Assignment", lit, pos[0]);}
			pos[0]++;
			skipSpace(FExpression, pos);
			b = pos[0];
			// The leading space in " ;" makes the end of the text a valid terminator, and
			// precedence 100 lets every binary operator bind.
			p = parse(FExpression, pos, " ;", (byte) 100);
			FRoot = p;
			if (FRoot == null)
			{
				int[] t = {b};
				lit = extractLiteralOrOperation(FExpression, t);
				throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Expression", lit, t[0]);}
		}
		else
		if (p instanceof TElFunctionExpNode)
		{
			FVariable = null;
			FRoot = p;
		}
		else
			{
				int[] t = {b};
				lit = extractLiteralOrOperation(FExpression, t);
				throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Variable or function", lit, t[0]);}
		skipSpace(FExpression, pos);
		// This is true at a ';' or at the end of the text, and the increment steps past the
		// terminator.
		if (eol(FExpression, pos[0], " ;"))
		{
			pos[0]++;
		}
		else
		{
			lit = extractLiteralOrOperation(FExpression, pos);
			throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Semicolon", lit, pos[0]);}
	}
	
	protected void prepare() 
	{
		int[] pos = new int[1];
		// Parsing starts at 1 because every position here is 1-based.
		pos[0] = 1;
		internalPrepare(pos);
	}

	public void setExpression(String value)
	{
		FExpression = value;
		// execute parses the new text on its next run
		FRoot = null;
	}
	
	protected void setText(TElCustomExpressionAssigners parent, String src, int[] pos) 
	{
		FParent = parent;
		int beg = pos[0];
		FExpression = src;
		internalPrepare(pos);
		// Only the pos[0] - beg characters this statement consumed are kept, not the whole source.
		FExpression = SBStrUtils.stringSubstring(src, beg, pos[0] - beg);
	}
	
	protected void setVariableValue(String  name, String namespace, Object[] index, Object value) 
	{
		if(FParent == null)
		{
			super.setVariableValue(name, namespace, index, value);  
		}
		else
		{
			FParent.setVariableValue(name, namespace, index,value);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
