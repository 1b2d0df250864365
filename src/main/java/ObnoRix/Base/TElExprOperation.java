package ObnoRix.Base;

/**
 * The operators of TElCustomExpressionEvaluator's expressions; SBExprEval holds their spellings,
 * arity and precedence by ordinal. opNone (ordinal 16) is what getOperator ends on when nothing
 * matches. An operator whose spelling starts another's comes after it.
 */
public enum TElExprOperation
{
	opEQ,
	opNE,
	opLE,
	opGE,
	opLT,
	opGT,
	opAdd,
	opSub,
	opMul,
	opDiv,
	opMod,
	opAnd,
	opOr,
	opXor,
	opNot,
	opNeg,
	opNone;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TElExprOperation fpcValueOf(int value)
	{
		return values()[value];
	}
}
