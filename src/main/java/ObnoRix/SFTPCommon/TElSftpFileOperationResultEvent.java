/*
 * Wraps a handler that reports the result of an SFTP file operation: the operation type, both
 * names, a numeric status, a reason text and a TSBBoolean success object. Binding works through
 * the FpcBaseProcVarType base, and invoke forwards all seven arguments as one Object array to
 * invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSftpFileOperationResultEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public interface Callback
    {
        void tElSftpFileOperationResultEventCallback(TObject sender, TSBSftpFileOperation type, final String filename, final String newName,
                                                     int status, final String reason, TSBBoolean success);
    }

    public final void invoke(TObject sender, TSBSftpFileOperation type, final String filename, final String newName,
                       int status, final String reason, TSBBoolean success)
    {
        // status is boxed as an Integer when the array is built; success is passed as the
        // TSBBoolean object itself, not a copy.
        invokeObjectFunc(new Object[] {sender, type, filename, newName, status, reason, success});
    }

    public TElSftpFileOperationResultEvent()
    {
    }

    public TElSftpFileOperationResultEvent(Callback callback)
    {
        // A temporary wrapper is bound by method name and the seven parameter types, including
        // int.class for status, and its method is copied into this instance.
        new FpcBaseProcVarType(callback, "tElSftpFileOperationResultEventCallback", new Class[] {TObject.class, TSBSftpFileOperation.class, String.class, String.class, int.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);

    }

    public TElSftpFileOperationResultEvent(Object handler, String methodName, Class []argTypes)
    {
        super(handler, methodName, argTypes);

    }

    public TElSftpFileOperationResultEvent(TMethod method)
    {
        super(method);
    }
}
