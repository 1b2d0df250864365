package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElCustomExpressionEvaluator extends TSBBaseObject 
{
	protected TElCustomExpNode FRoot;
	protected String FExpression;
	protected boolean FTreatEmptyAsFalse;

	
	
static 
{
fpc_init_typed_consts_helper();
}

public TElCustomExpressionEvaluator() 
{
super();
	FRoot=null;
	FExpression = "";
	FTreatEmptyAsFalse = true;
}

public void Destroy()
{
	super.Destroy();
}

public void setExpression(String value)
{
	if (system.fpc_unicodestr_compare_equal(FExpression, value) != 0)
	{
		FExpression = value;
		prepare();
	}
}

protected static void skipSpace(String expr, int[] pos)
{
	int len = 0;
	len =expr == null? 0 : expr.length();
	// skip control characters and spaces (codes 1..32)
	while (len >= pos[0] && ((system.fpc_uchar_to_char(expr.charAt(pos[0] - 1)) & 0xff) - 1 ^ 0x80000000) < -2147483616)
	{
		pos[0]++;
	}
}

protected static boolean eol(String expr, int pos, String s)
{
	boolean Result = false;
	int i = 0;
	Result = (expr == null ? 0 : expr.length()) < pos && ((SBStrUtils.stringIsEmpty(s)) || (s.charAt(0) == ' '));
	if ((expr == null ? 0 : expr.length()) >= pos)
	{
		i = 1;
		while (!Result && (s == null ? 0 : s.length()) >= i)
		{
			if (s.charAt(i - 1) != ' ')
			{
				Result = s.charAt(i - 1) == expr.charAt(pos - 1);
			}
			i++;
		}
	}

	if ((!Result) && (expr == null ? 0 : expr.length()) < pos)
	{
		throw new EElExprParsingError(null, "Unexpected end of expression", SBStrUtils.EmptyString, 
					pos);}

	return Result;
}

protected static TElExprOperation getOperator(String expr, int[] pos, int oType)
{
	TElExprOperation I = TElExprOperation.opEQ;
    for (I = TElExprOperation.opEQ; I.fpcOrdinal() < 16; I = (TElExprOperation) TElExprOperation.fpcValueOf( I.fpcOrdinal() + 1))
    {
      if ((SBExprEval.Operands[I.fpcOrdinal()] & 0xff) == oType)
      {
        if (SBStrUtils.stringEquals(expr, pos[0], SBExprEval.Operators1[I.fpcOrdinal()], 1, 
        		(SBExprEval.Operators1[I.fpcOrdinal()] ==null? 0 : SBExprEval.Operators1[I.fpcOrdinal()].length())))
        {
          pos[0] += (SBExprEval.Operators1[I.fpcOrdinal()] ==null? 0 : SBExprEval.Operators1[I.fpcOrdinal()].length());
          break;
        }
        else if ((SBExprEval.Operators2[I.fpcOrdinal()]==null ? 0 : SBExprEval.Operators2[I.fpcOrdinal()].length()) != 0)
        {
        	if (SBStrUtils.stringEquals(expr, pos[0], SBExprEval.Operators2[I.fpcOrdinal()], 1, (SBExprEval.Operators2[I.fpcOrdinal()] ==null ? 0 : SBExprEval.Operators2[I.fpcOrdinal()].length())))
            {
        		pos[0] += (SBExprEval.Operators2[I.fpcOrdinal()] ==null? 0 : SBExprEval.Operators2[I.fpcOrdinal()].length());
        		break;
            }
        }
      } 
    }
    // when nothing matched, I holds the value past the last operator (ordinal 16)
    return I; 

}

protected static String extractNumber(String expr, int[] pos)
{
	String Result = SBStrUtils.EmptyString;
	int i = 0;
	int c = 0;
	i = pos[0];

	while (true)
	{
		if (!((expr == null ? 0 : expr.length()) >= i))
		{
			break;
		}

		c = system.fpc_uchar_to_char(expr.charAt(i - 1)) & 0xff;
		if (c != 46)
		{
			c -= 48;
			if (!((c ^ 0x80000000) < -2147483638 || c == 21 || c == 53))
			{
				break;
			}
		}

		if ((expr == null ? 0 : expr.length()) > i)
		{
			c = system.fpc_uchar_to_char(expr.charAt(i - 1)) & 0xff;
			// exponent may be followed by a sign
			if (c == 69 || c == 101) 
			{
				i++;
				c = system.fpc_uchar_to_char(expr.charAt(i - 1)) & 0xff;
				if ((c == 43 || c == 45) != false)
				{
					;
				}
				else
				{
					i--;
				}
			}
		}

		i++;
	}

	Result = SBStrUtils.stringSubstring(expr, pos[0], i - pos[0]);
	pos[0] = i;
	return Result;
}

protected static String extractLiteral(String expr, int[] pos)
{
	String Result = SBStrUtils.EmptyString;
	int i = 0;
	int c = 0;
	c = system.fpc_uchar_to_char(expr.charAt(pos[0] - 1)) & 0xff;
	if (!(c == 46 || ((c - 48) ^ 0x80000000) < -2147483638))
	{
		i = pos[0];
		// A name ends at a control character, space, ! " % & ' ( ) * + , - / < = > [ ] ^ or |.
		while ((expr == null ? 0 : expr.length()) >= i && !system.fpc_bitset_from_string("\uFFFF\uFFFF\uBFE7\u7000\u0000\u6800\u0000\u1000").contains(system.fpc_uchar_to_char(expr.charAt(i - 1)) & 0xff))
		{
			i++;
		}

		Result = SBStrUtils.stringSubstring(expr, pos[0], i - pos[0]);
		pos[0] = i;
	}

	return Result;
}

protected static String extractLiteralOrOperation(String expr, int[] pos)
{
	String Result = SBStrUtils.EmptyString;
	int i = 0;
	i = pos[0];
	while ((expr == null ? 0 : expr.length()) >= i && (((char)expr.charAt(i - 1)) > ' '))
	{
		i++;
	}

	Result = SBStrUtils.stringSubstring(expr, pos[0], i - pos[0]);
	pos[0] = i;
	return Result;
}

protected static String extractQuotedStr(String expr, int[] pos, char quoteChar)
{
	String Result = SBStrUtils.EmptyString;
	boolean Found = false;
	int i = 0;
	if ( ((char) expr.charAt(pos[0] - 1)) != quoteChar)
	{
		Result = SBStrUtils.EmptyString;
	}
	else
	{
		i = pos[0];
		Found = false;
		do
		{
			i++;
			if ((expr == null ? 0 : expr.length()) >= i && (char)expr.charAt(i - 1) == quoteChar)
			{
				Found = true;
			}
		}
		while ((expr == null ? 0 : expr.length()) >= i && !Found);
		Result = SBStrUtils.stringSubstring(expr, pos[0] + 1, i - pos[0] - 1);
		pos[0] = i + 1; 
	}

	return Result;
}

protected final void extractParameters(String expr, int[] pos, char end, TElParametrizedExpNode parentNode)
{
	boolean Found = false;
	TElCustomExpNode p = null;

	pos[0]++;
	skipSpace(expr, pos);
	Found = (char)expr.charAt(pos[0] - 1) == end;
	if (!Found)
	{
		
		do
		{
			int[] t = {pos[0]};
			p = parse(expr, t, "," + system.fpc_uchar_to_unicodestr(end), (byte) 100);
			pos[0] = t[0];
			parentNode.addParameter(p);
			Found = (char)expr.charAt(pos[0] - 1) == end;
			pos[0]++;
			if (!Found)
			{
				skipSpace(expr, pos);
			}
		}
		while (!Found);
	}
	else
	{
		pos[0]++;
	}

	parentNode.setEndPos(pos[0]);
}

protected final TElCustomExpNode extractNamedNode(String expr, int[] pos)
{
	TElCustomExpNode Result = null;
	int beg = 0;
	String name = SBStrUtils.EmptyString;
	int[] t = { pos[0] };

	beg = pos[0];
	name = extractLiteral(expr, t);
	pos[0] = t[0];
	name = SBStrUtils.stringTrim(name);
	Result = null;
	if (SBStrUtils.stringIsEmpty(name))
	{
		return Result;
	}

	if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToUpper(name), "NULL") != 0)
	{
	}
	else
	{
		Result = new TElConstantExpNode(this, beg, pos[0], null);
		return Result;
	}

	if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToUpper(name), "TRUE") != 0)
	{
	}
	else
	{
		Result = new TElConstantExpNode(this, beg, pos[0], Boolean.valueOf(true));
		return Result;
	}

	if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToUpper(name), "FALSE") != 0)
	{
	}
	else
	{
		Result = new TElConstantExpNode(this, beg, pos[0], Boolean.valueOf(false));
		return Result;
	}

	int[] tt = { pos[0] };
	skipSpace(expr, tt);
	pos[0] = tt[0];
	if ((expr == null ? 0 : expr.length()) < pos[0])
	{
		Result = new TElVariableExpNode(this, beg, pos[0], name);
	}
	else
	{
		TElParametrizedExpNode paramNode = null;
		if (expr.charAt(pos[0] - 1) != '(')
		{
			paramNode = new TElVariableExpNode(this, beg, pos[0], name);
			if ((expr.charAt(pos[0] - 1)) == '[')
			{
				int[] ttt = {pos[0]};
				extractParameters(expr, ttt, ']', paramNode);
				pos[0] = ttt[0];
			}

		}
		else
		{
			paramNode = new TElFunctionExpNode(this, beg, pos[0], name);

			int[] ttt = new int[1];
			ttt[0] = pos[0];
			extractParameters(expr, ttt, ')', paramNode);
			pos[0] = ttt[0];
		}

		Result = paramNode;
	}

	return Result;
}

protected final TElCustomExpNode parse(String expr, int[] pos, String end, byte pred)
{
	TElCustomExpNode Result = null;
	int beg = 0;
	int t2 = 0;
	TElExprOperation op = TElExprOperation.opEQ;
	int c =0;

	int[] tt =new int[1];
	tt[0]=pos[0];
	skipSpace(expr, tt);
	pos[0]=tt[0];
	
	Result = null;
	if (eol(expr, pos[0], end))
	{
		return Result;
	}
	beg = pos[0];
	
	int[] t =new int[1];
	t[0]=pos[0];
	op = getOperator(expr, t, 1);
	pos[0]=t[0];
	if (op.fpcOrdinal() != 16)
	{
		t2 = pos[0];
		int[] tt2 =new int[1];
		tt2[0]=pos[0];
		Result = parse(expr, tt2, end, (byte)(SBExprEval.Precedences[op.fpcOrdinal()]));
		pos[0]=tt2[0];
		
		if (Result == null)
		{
			throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Expression",
						SBStrUtils.stringSubstring(expr, t2, pos[0] - t2),t2);
		}

		Result = new TElOperationExpNode(this, beg, pos[0], op, Result, null); 
	}
	else
	{
		if (expr.charAt(pos[0] - 1) == '(')
		{
			pos[0]++;
			int[] tt2 =new int[1];
			tt2[0]=pos[0];
			Result = parse(expr, tt2, ")", (byte) 100);
			pos[0]=tt2[0];
			pos[0]++;
		}
		else
		{
			c = system.fpc_uchar_to_char(expr.charAt(pos[0] - 1)) & 0xff;
			if ((c == 34 || c == 39) || ((c - 48) ^ 0x80000000) < -2147483638)
			{
				c = (expr.charAt(pos[0] - 1));
				if (c == 39)
				{
					t2 = pos[0];
					
					int[] tt2 =new int[1];
					tt2[0]=pos[0];
					String tempVal = extractQuotedStr(expr, tt2, '\'');					
					pos[0]=tt2[0];
					
					Result = new TElConstantExpNode(this, beg, t2, tempVal);
				}
				else if (c == 34)
				{
					t2 = pos[0];
					int[] tt2 =new int[1];
					tt2[0]=pos[0];
					String tempVal = extractQuotedStr(expr, tt2, '"');
					pos[0]=tt2[0];
					
					Result = new TElConstantExpNode(this, beg, t2, tempVal);
				}
				else
				{
					t2 = pos[0];
					
					int[] tt2 =new int[1];
					tt2[0]=pos[0];
					String tempVal=extractNumber(expr, tt2);
					pos[0]=tt2[0];
					
					Double tempVal1=SBExprEval.strToNumber(tempVal);
					Result = new TElConstantExpNode(this, beg, t2, tempVal1);
				}

				Result.setEndPos(pos[0]);
			}
			else
			{
				int[] tempVal1 =  new int[1];
				tempVal1[0]=pos[0];
				Result = extractNamedNode(expr, tempVal1);
				pos[0]= tempVal1[0];
			}
			
			
		}

	}

	int[] tempVal1 =  new int[1];
	tempVal1[0]=pos[0];
	skipSpace(expr, tempVal1);
	pos[0]= tempVal1[0];
	
	while (!eol(expr, pos[0], end))
	{
		t2 = pos[0];
		
		int[] tempVal =  new int[1];
		tempVal[0]=pos[0];
		skipSpace(expr, tempVal);
		pos[0]= tempVal[0];
		
		int[] tempVal2 =  new int[1];
		tempVal2[0]=pos[0];
		op = getOperator(expr, tempVal2, 2);		
		pos[0]= tempVal2[0];
		
		if (op.fpcOrdinal() == 16)
		{
			tempVal =  new int[1];
			tempVal[0]=pos[0];
			String tempVal1a = extractLiteralOrOperation(expr, tempVal);			
			pos[0]= tempVal[0];
			
			throw new EElExprParsingError(null, "Invalid operation: %s", tempVal1a, pos[0]);
		}
		
		if (!(SBExprEval.Precedences[op.fpcOrdinal()] <= pred))
		{
			pos[0] = t2;
			break;
		}
		
		int[] tempVal3 =  new int[1];
		tempVal3[0]=pos[0];
		t2 = pos[0];
		TElCustomExpNode  n = parse(expr, tempVal3, end, (byte) (SBExprEval.Precedences[op.fpcOrdinal()]-1));
		pos[0]= tempVal3[0];
		
		if (n == null)
		{
			throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Expression", SBStrUtils.stringSubstring(expr, t2, pos[0] - t2), t2);
		}

        Result = new TElOperationExpNode(this, Result.getBegPos(), pos[0], op, Result, n);
	}

	return Result;
}


protected void prepare()
{
	try {
		int t = 1;		
		FRoot = parse(FExpression, new int[] { t }, "", (byte) 100);
	} finally {
	}
}

protected final Object getResult()
{
	if (FRoot == null)
	{
		prepare();
	}

	return FRoot != null ? FRoot.getValue() : null;
}

public static void fpc_init_typed_consts_helper()
{
	
}


public String getExpression() 
{
return FExpression;
}

protected Object getFunctionResult(String name, String namespace, Object[] index) 
{
	return null;
}

public final Object getResultValue() 
{
return getResult();
}

protected TElCustomExpNode getRoot() 
{
	return FRoot;
}

public boolean getTreatEmptyAsFalse() 
{
return FTreatEmptyAsFalse;
}

protected Object getVariableValue(String name, String namespace, Object[] index) 
{
	return null;
}

public void setTreatEmptyAsFalse(boolean value) 
{
	this.FTreatEmptyAsFalse =value;
}

protected void setVariableValue(String  name, String namespace, Object[] index, Object value) 
{
	
}
}
