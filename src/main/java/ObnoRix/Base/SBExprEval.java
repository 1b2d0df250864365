package ObnoRix.Base;

/**
 * Operator tables of the expression evaluator, indexed by TElExprOperation ordinal: arity
 * (1 prefix, 2 infix), main and alternative spelling, and precedence (a lower value binds
 * tighter; a whole expression is parsed at 100).
 */
public final class SBExprEval
{
	public static final int[] Operands = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1 };
	public static final String[] Operators1 = { "==", "<>", "<=", ">=", "<", ">", "+", "-", "*", "/", "%", "and", "or", "xor", "not", "-" };
	public static final String[] Operators2 = { "=", "!=", "", "", "", "", "", "", "", "", "", "&&", "||", "", "!", "" };
	public static final int[] Precedences = { 4, 4, 4, 4, 4, 4, 2, 2, 1, 1, 1, 5, 6, 6, 4, 0 };

	/**
	 * A number literal ("12", "1.5", "2e3") as a Double.
	 */
	public static final Double strToNumber(String s)
	{
		try
		{
			return Double.valueOf(s);
		}
		catch (NumberFormatException e)
		{
			throw new EElExprParsingError(null, "Invalid number: %s", s, 0);
		}
	}
}
