package ObnoRix.SSHCommon;

/**
 * Terminal mode opcodes. The defined values fall in ranges: 1-18 are special characters, 30-41 are
 * input flags, 50-62 are local flags, 70-75 are output flags and 90-93 are control flags. The gaps
 * between ranges are unassigned. OPCODE_LAST_DEFINED equals the highest assigned opcode, PARODD
 * (93), so it must be moved when an opcode is added above it. OPCODE_LAST (159) is the
 * end-of-options marker. OPCODE_NOT_SPECIFIED is Short.MIN_VALUE, so it lies below every opcode in
 * 1..159 and cannot collide with a real one.
 */
public final class SBSSHTerm
{

	// opcode not specified. Must be > 160
	public static final short OPCODE_NOT_SPECIFIED = -32768;
	// first defined opcode.
	public static final short OPCODE_FIRST = 1;
	/* Interrupt character;
	 * default CTRL-C. */
	public static final short OPCODE_VINTR = OPCODE_FIRST;
	/*
	 * The quit character (sends SIGQUIT signal on POSIX systems);
	 * default CTRL-\.
	 */
	public static final short OPCODE_VQUIT = 2;
	/*
	 * Erase the character left of the cursor; default DELETE.
	 */
	public static final short OPCODE_VERASE = 3;
	/*
	 * Kill the current input line; default CTRL-U.
	 */
	public static final short OPCODE_VKILL = 4;
	/*
	 * End-of-file character (sends EOF from the terminal); default CTRL-D.
	 */
	public static final short OPCODE_VEOF = 5;
	/*
	 * End-of-line character in addition to carriage return and/or
	 * linefeed.
	 */
	public static final short OPCODE_VEOL = 6;
	/*
	 * Additional end-of-line character.
	 */
	public static final short OPCODE_VEOL2 = 7;
	/*
	 * Continue paused output (normally CTRL-Q).
	 */
	public static final short OPCODE_VSTART = 8;
	/*
	 * Pause output (normally CTRL-S).
	 */
	public static final short OPCODE_VSTOP = 9;
	/*
	 * Suspend program (normally CTRL-Z).
	 */
	public static final short OPCODE_VSUSP = 10;
	/*
	 * Another suspend character.
	 */
	public static final short OPCODE_VDSUSP = 11;
	/*
	 * Reprint the input line.
	 */
	public static final short OPCODE_VREPRINT = 12;
	/*
	 * Erase word left of cursor.
	 */
	public static final short OPCODE_VWERASE = 13;
	/*
	 * Enter the next character typed literally, even if it is a special
	 * character.
	 */
	public static final short OPCODE_VLNEXT = 14;
	/*
	 * Character to flush output (normally CTRL-O).
	 */
	public static final short OPCODE_VFLUSH = 15;
	/*
	 * Switch to a different shell layer.
	 */
	public static final short OPCODE_VSWTCH = 16;
	/*
	 * Prints system status line.
	 */
	public static final short OPCODE_VSTATUS = 17;
	/*
	 * Toggles the flushing of terminal output.
	 */
	public static final short OPCODE_VDISCARD = 18;
	/*
	 * Ignore parity errors.
	 */
	public static final short OPCODE_IGNPAR = 30;
	/*
	 * Mark parity and framing errors.
	 */
	public static final short OPCODE_PARMRK = 31;
	/*
	 * Enable checking of parity errors.
	 */
	public static final short OPCODE_INPCK = 32;
	/*
	 * Strip 8th bit off characters.
	 */
	public static final short OPCODE_ISTRIP = 33;
	/*
	 * Map LF to CR on input.
	 */
	public static final short OPCODE_INLCR = 34;
	/*
	 * Ignore CR on input.
	 */
	public static final short OPCODE_IGNCR = 35;
	/*
	 * Map CR to LF on input.
	 */
	public static final short OPCODE_CRNL = 36;
	/*
	 * Translate uppercase characters to lowercase.
	 */
	public static final short OPCODE_IUCLC = 37;
	/*
	 * Enable output flow control.
	 */
	public static final short OPCODE_IXON = 38;
	/*
	 * Any char will restart after stop.
	 */
	public static final short OPCODE_IXANY = 39;
	/*
	 * Enable input flow control.
	 */
	public static final short OPCODE_IXOFF = 40;
	/*
	 * Ring bell on input queue full (not used on most systems).
	 */
	public static final short OPCODE_IMAXBEL = 41;
	/*
	 * Enable signals INTR, QUIT, [D]SUSP.
	 */
	public static final short OPCODE_ISIG = 50;
	/*
	 * Canonicalize input lines.
	 */
	public static final short OPCODE_ICANON = 51;
	/*
	 * Enable input and output of uppercase characters by preceding
	 * their lowercase equivalents with a backslash.
	 */
	public static final short OPCODE_XCASE = 52;
	/*
	 * Enable echoing.
	 */
	public static final short OPCODE_ECHO = 53;
	/*
	 * Visually erase chars.
	 */
	public static final short OPCODE_ECHOE = 54;
	/*
	 * Kill character discards current line.
	 */
	public static final short OPCODE_ECHOK = 55;
	/*
	 * Echo NL even if ECHO is off.
	 */
	public static final short OPCODE_ECHONL = 56;
	/*
	 * Don't flush after interrupt.
	 */
	public static final short OPCODE_NOFLSH = 57;
	/*
	 * Stop background jobs from output.
	 */
	public static final short OPCODE_TOSTOP = 58;
	/*
	 * Enable extensions.
	 */
	public static final short OPCODE_IEXTEN = 59;
	/*
	 * Echo control characters as ^(Char).
	 */
	public static final short OPCODE_ECHOCTL = 60;
	/*
	 * Visual erase for line kill.
	 */
	public static final short OPCODE_ECHOKE = 61;
	/*
	 * Retype pending input.
	 */
	public static final short OPCODE_PENDIN = 62;
	/*
	 * Enable output processing.
	 */
	public static final short OPCODE_OPOST = 70;
	/*
	 * Convert lowercase to uppercase.
	 */
	public static final short OPCODE_OLCUC = 71;
	/*
	 * Map NL to CR-NL.
	 */
	public static final short OPCODE_ONLCR = 72;
	/*
	 * Translate carriage return to newline (output).
	 */
	public static final short OPCODE_OCRNL = 73;
	/*
	 * Translate newline to carriage return-newline (output).
	 */
	public static final short OPCODE_ONOCR = 74;
	/*
	 * Newline performs a carriage return (output).
	 */
	public static final short OPCODE_ONLRET = 75;
	/*
	 * 7 bit mode.
	 */
	public static final short OPCODE_CS7 = 90;
	/*
	 * 8 bit mode.
	 */
	public static final short OPCODE_CS8 = 91;
	/*
	 * Parity enable.
	 */
	public static final short OPCODE_PARENB = 92;
	/*
	 * Odd parity, else even.
	 */
	public static final short OPCODE_PARODD = 93;
	/*
	 * Last defined opcode.
	 */
	public static final short OPCODE_LAST_DEFINED = 93;
	// indicates end of options.
	public static final short OPCODE_LAST = 159;
	/**
	 * Message used when an opcode index is rejected.
	 */
	static final String SInvalidOpcode = "Invalid OPCODE index";

}
