package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBBaseObject;

import org.freepascal.rtl.TMethod;

// Describes terminal information.
public class TElTerminalInfo extends TSBBaseObject
{
	/**
	 * Opcodes 1 to 159 live here at index n - 1, so the length must stay equal to the 159 used by
	 * setDefaultOpcodes and clearOpcodes.
	 */
	short[] FOpcodes = new short[159];
	/**
	 * The default size is 80 columns by 24 rows, with the pixel width and height left at 0.
	 */
	int FCols = 80;
	int FRows = 24;
	int FWidth = 0;
	int FHeight = 0;
	boolean FParentIsClient;
	byte[] FTerminalType;
	ArrayList FChangeNotifications;
	boolean FUpdating;
	
	
	public final String getTerminalType()
	{
		return SBUtils.stringOfBytes(FTerminalType);
	}
	
	/**
	 * This setter notifies even between beginUpdate and endUpdate, unlike the size setters.
	 */
	public final void setTerminalType(String value)
	{
		FTerminalType = SBUtils.bytesOfString(value);
		notifyChange();
	}
	
	public int getRows() { return FRows; } 
	/**
	 * <p>Returns number of columns of remote node`s virtual terminal window.</p>
	*/
	public int getCols() { return FCols; }
	/**
	 * <p>Returns width in pixels of remote node`s virtual terminal window.</p>
	*/
	public int getWidth()
	{
		return FWidth; } 
	// Height in pixels of remote node`s virtual terminal window.
	public int getHeight() { return FHeight; }
	
	public TElTerminalInfo()
	{
		super();
		setDefaultOpcodes();
		FParentIsClient = false;
		// The terminal type is kept as bytes and defaults to "vt100"; getTerminalType converts it
		// back to a string.
		FTerminalType = SBUtils.bytesOfString("vt100");
		FChangeNotifications = new ArrayList();
	}
	
	/**
	 * Notifications are freed before the base object is destroyed, since this object owns them.
	 */
	public void Destroy()
	{
		clearNotifications();
		super.Destroy();
	}
	
	protected final void raiseInvalidOpcodeException() throws EElTerminalException
	{
		throw new EElTerminalException("Invalid OPCODE index");
	}
	
	/**
	 * <p> Property array of terminal OPCODES.</p>
	 * <p>In order to disable specific OPCODE, it can be set to -32768 (0x8000).</p>
	*/
	public final short getOpcode(byte index)
	{
		// The index is read as unsigned, so bytes 1..159 map to slots 0..158. Index 0 gives -1
		// and, for example, (byte)200 gives 199; both fall outside the array and throw
		// ArrayIndexOutOfBoundsException.
		return FOpcodes[(index & 0xFF) - 1];
	}
	
	public final void setOpcode(byte index, short value)
	{
		FOpcodes[(index & 0xFF) - 1] = value;
	}
	
	/**
	 * <p> Specifies number of columns in remote node`s virtual terminal window.</p>
	*/
	public final void setCols(int value)
	{
		FCols = value;
		// A size change is reported only when no beginUpdate is pending; endUpdate sends one
		// notification for the whole batch.
		if (!FUpdating)
			notifyChange();
	}
	
	/**
	 * <p> Specifies width in pixels of remote node`s virtual terminal window.</p>
	*/
	public final void setWidth(int value)
	{
		FWidth = value;
		if (!FUpdating)
			notifyChange();
	}
	
	/**
	 * <p> Specifies number of rows in remote node`s virtual terminal window.</p>
	*/
	public final void setRows(int value)
	{
		FRows = value;
		if (!FUpdating)
			notifyChange();
	}
	
	/**
	 * <p> Specifies height in pixels of remote node`s virtual terminal window.</p>
	*/
	public final void setHeight(int value)
	{
		FHeight = value;
		if (!FUpdating)
			notifyChange();
	}
	
	public final void setDefaultOpcodes()
	{
		// Every slot starts disabled, so any opcode not listed below stays off.
		for (int i = 0; i < 159; i++)
		{
			FOpcodes[i] = -32768;
		}
		// opcode n is stored at index n - 1; -32768 disables it
		FOpcodes[0] = 3;
		FOpcodes[1] = 28;
		FOpcodes[2] = 8;
		FOpcodes[3] = 21;
		FOpcodes[4] = 4;
		FOpcodes[5] = 0;
		FOpcodes[6] = 0;
		FOpcodes[7] = 17;
		FOpcodes[8] = 19;
		FOpcodes[9] = 26;
		FOpcodes[10] = -32768;
		FOpcodes[11] = 18;
		FOpcodes[12] = 23;
		FOpcodes[13] = 22;
		FOpcodes[14] = -32768;
		FOpcodes[15] = -32768;
		FOpcodes[16] = -32768;
		FOpcodes[17] = 15;
		
		FOpcodes[29] = 0;
		FOpcodes[30] = 0;
		FOpcodes[31] = 0;
		FOpcodes[32] = 0;
		FOpcodes[33] = 0;
		FOpcodes[34] = 0;
		FOpcodes[35] = 1;
		FOpcodes[36] = 0;
		FOpcodes[37] = 1;
		FOpcodes[38] = 0;
		FOpcodes[39] = 0;
		FOpcodes[40] = 0;
		
		FOpcodes[49] = 1;
		FOpcodes[50] = 1;
		FOpcodes[51] = -32768;
		FOpcodes[52] = 1;
		FOpcodes[53] = 0;
		FOpcodes[54] = 0;
		FOpcodes[55] = 0;
		FOpcodes[56] = 0;
		FOpcodes[57] = 0;
		FOpcodes[58] = 1;
		FOpcodes[59] = 0;
		FOpcodes[60] = 0;
		FOpcodes[61] = -32768;
		
		FOpcodes[69] = 1;
		FOpcodes[70] = 0;
		FOpcodes[71] = 1;
		FOpcodes[72] = 0;
		FOpcodes[73] = 0;
		FOpcodes[74] = 0;
		FOpcodes[89] = 1;
		FOpcodes[90] = 1;
		FOpcodes[91] = 0;
		FOpcodes[92] = 0;
	}
	
	/**
	 * Two handlers are equal only when both code and data match, meaning the same method on the
	 * same object.
	 */
	public static final boolean compareMethods($SBSSHTerm$$_fpc_nestedvars$34 FParent, TMethod m1, TMethod m2)
	{
		return ((m2.code == m1.code) && (m2.data == m1.data));
	}
	
	public final void removeChangeNotification(TSBTerminalChangeNotificationEvent e)
	{
		new $SBSSHTerm$$_fpc_nestedvars$34();
		e.fpcDeepCopy(new TSBTerminalChangeNotificationEvent());
	}
	
	protected final void clearNotifications()
	{
		// Each entry is freed before the list is cleared, because the list owns its items; with an
		// empty list, stop is -1 and the loop does not run.
		for (int i = 0, stop = FChangeNotifications.getCount() - 1; i <= stop; i++)
		{
			((TSBChangeNotification) FChangeNotifications.getItem(i)).Free();
		}
		FChangeNotifications.clear();
	}
	
	public final void addChangeNotification(TSBTerminalChangeNotificationEvent cn)
	{
	}
	
	protected final void notifyChange()
	{
	}
	
	/**
	 * <p> Starts a multiple property update.</p>
	 * <p> While updating, changing the terminal size does not send change notifications.</p>
	 * <p> Call EndUpdate to finish the update.</p>
	*/
	public final void beginUpdate()
	{
		FUpdating = true;
	}
	
	/**
	 * <p> Ends a multiple property update and sends a change notification.</p>
	*/
	public final void endUpdate()
	{
		// endUpdate always sends a notification, even if no property changed during the update.
		FUpdating = false;
		notifyChange();
	}
	
	/**
	 * <p> Disables all the opcodes by setting them to -32768.</p>
	*/
	public final void clearOpcodes()
	{
		// The loop runs 1..159 rather than 0..158 because setOpcode subtracts one. (short)0x8000
		// is -32768, the disabled marker.
		for (int i = 1; i <= 159; i++)
		{
			setOpcode((byte)(i & 0xFF), (short)0x8000);
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
