package ObnoRix.Base;

import java.util.Date;

/**
 * An operator applied to one operand (not, negation) or two. Numbers of any kind compute as
 * double; + joins strings when either side is one; a Date plus or minus a number moves it by
 * that many days, and Date minus Date gives the days between. Comparisons order numbers,
 * dates, or else the values' text. With TreatEmptyAsFalse a null operand of and/or/xor/not
 * counts as false.
 */
public class TElOperationExpNode extends TElCustomExpNode
{
	protected static final double MS_PER_DAY = 86400000.0;

	protected TElExprOperation FOperation;
	protected TElCustomExpNode FLeft;
	protected TElCustomExpNode FRight;

	public TElOperationExpNode(TElCustomExpressionEvaluator evaluator, int begPos, int endPos, TElExprOperation operation,
		TElCustomExpNode left, TElCustomExpNode right)
	{
		super(evaluator, begPos, endPos);
		FOperation = operation;
		FLeft = left;
		FRight = right;
	}

	@Override
	public Object getValue()
	{
		Object a = FLeft.getValue();
		switch (FOperation)
		{
			case opNot:
				return !bool(a);
			case opNeg:
				return -number(a);
			case opAnd:
				return bool(a) && bool(FRight.getValue());
			case opOr:
				return bool(a) || bool(FRight.getValue());
			default:
				break;
		}
		Object b = FRight.getValue();
		switch (FOperation)
		{
			case opXor:
				return bool(a) ^ bool(b);
			case opEQ:
				return compare(a, b) == 0;
			case opNE:
				return compare(a, b) != 0;
			case opLT:
				return compare(a, b) < 0;
			case opGT:
				return compare(a, b) > 0;
			case opLE:
				return compare(a, b) <= 0;
			case opGE:
				return compare(a, b) >= 0;
			case opAdd:
				if (a instanceof String || b instanceof String)
					return String.valueOf(a) + b;
				if (a instanceof Date)
					return new Date(((Date)a).getTime() + (long)(number(b) * MS_PER_DAY));
				return number(a) + number(b);
			case opSub:
				if (a instanceof Date && b instanceof Date)
					return (((Date)a).getTime() - ((Date)b).getTime()) / MS_PER_DAY;
				if (a instanceof Date)
					return new Date(((Date)a).getTime() - (long)(number(b) * MS_PER_DAY));
				return number(a) - number(b);
			case opMul:
				return number(a) * number(b);
			case opDiv:
				return number(a) / number(b);
			default:
				return number(a) % number(b);
		}
	}

	protected boolean bool(Object value)
	{
		if (value == null && FEvaluator.getTreatEmptyAsFalse())
			return false;
		if (value instanceof Boolean)
			return (Boolean)value;
		throw new EElExprParsingError(FEvaluator, "%s expected but \"%s\" found", "Boolean", String.valueOf(value), FBegPos);
	}

	protected double number(Object value)
	{
		if (value instanceof Number)
			return ((Number)value).doubleValue();
		throw new EElExprParsingError(FEvaluator, "%s expected but \"%s\" found", "Number", String.valueOf(value), FBegPos);
	}

	protected static int compare(Object a, Object b)
	{
		if (a == null || b == null)
			return a == b ? 0 : a == null ? -1 : 1;
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
		if (a instanceof Date && b instanceof Date)
			return ((Date)a).compareTo((Date)b);
		return a.toString().compareTo(b.toString());
	}
}
