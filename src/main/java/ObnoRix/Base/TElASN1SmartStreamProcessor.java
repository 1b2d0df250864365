/*
 * Filters the tag events of an ASN.1 parse against a registered list of tag paths and lets
 * handlers decide, tag by tag, whether to read, skip or stop. Each processBuffer or processStream
 * call creates a fresh TElASN1StreamProcessor, wires its begin, end and data events to this
 * object, runs it and frees it, so no parse state survives between calls. On each tag begin, the
 * first path in FPaths whose tagMatches accepts the tag is selected. The common known-path handler
 * runs first, then that path's own handler, or the unknown-path handler runs when nothing matches.
 * The final action becomes the parser's skip flag or an abort.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElASN1SmartStreamProcessor extends TSBBaseObject 
{
    /**
     * Ordered list of TElASN1TagPath; order matters because the first matching path wins. Entries
     * whose FOwned is true are freed by removeKnownPath, clearKnownPaths and reset.
     */
    protected ArrayList FPaths;
    /**
     * When false, a tag that matches no path raises EElASN1PathError after the unknown-path
     * handler has run.
     */
    protected boolean FTolerateUnknownPaths;
    protected Object FUserData;
    /**
     * Both handlers are stored and returned by fpcDeepCopy, and a handler counts as assigned only
     * when its method.code is non-null.
     */
    protected TSBASN1TagPathHandler FOnKnownPath;
    protected TSBASN1TagPathHandler FOnUnknownPath;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElASN1SmartStreamProcessor() {
        FOnKnownPath = new TSBASN1TagPathHandler();
        FOnUnknownPath = new TSBASN1TagPathHandler();
        FPaths = new ArrayList();
        FTolerateUnknownPaths = false;
    }

    @Override
    public void Destroy() {
        // Frees the owned paths before the list itself is released.
        reset();
        Object[] os = {FPaths};
        SBUtils.freeAndNil(os);
        FPaths = (ArrayList) os[0];
        super.Destroy();
    }

    /**
     * Frees owned paths, empties the list and returns to strict mode; the handlers and user data
     * are kept.
     */
    public final void reset() {
        clearKnownPaths();
        FTolerateUnknownPaths = false;
    }

    protected final void handleASN1SPTagBegin(TObject sender, TElASN1TagInfo tagInfo, TSBBoolean skipContent) {
        TElASN1TagPath tmpPath;
        TSBASN1TagPathAction commonResult;
        TSBASN1TagPathAction pathResult;

        tmpPath = null;
        commonResult = TSBASN1TagPathAction.tpaContinue;
        // One-based scan that stops at the first match or after the last index; with three paths
        // where only the second matches, i reaches 2 and index 1 is chosen.
        if (FPaths.getCount() > 0) {
            int i = 0;
            while (true) {
                i = i + 1;
                if (((TElASN1TagPath)FPaths.getItem((i) - 1)).tagMatches(tagInfo)) {
                    tmpPath = (TElASN1TagPath)FPaths.getItem((i) - 1);
                    break;
                }
                if ((FPaths.getCount() - 1) <= ((i) - 1))
                    break;
            }
        }

        pathResult = TSBASN1TagPathAction.tpaContinue;

        if (tmpPath != null) {
            // known path
            if (((TSBASN1TagPathHandler)FOnKnownPath).method.code != null) {
                // Each handler gets the current action in a one-element array and may overwrite
                // it, and its answer becomes the input to the next handler.
                pathResult = commonResult;
                TSBASN1TagPathAction[] actions = new TSBASN1TagPathAction[1];
                system.fpc_initialize_array_object(actions, 0, TSBASN1TagPathAction.tpaContinue);
                actions[0] = pathResult;
                ((TSBASN1TagPathHandler)FOnKnownPath).invoke(this, tmpPath, tagInfo, actions);
                pathResult = actions[0];
                commonResult = pathResult;
            }

            // Runs after the common handler, so its answer wins: if the common handler asks to
            // skip and this one writes continue, the tag is read.
            if (((TSBASN1TagPathHandler)tmpPath.FHandler).method.code != null) {
                // path handler has higher priority than common one
                pathResult = commonResult;
                TSBASN1TagPathAction[] actions = new TSBASN1TagPathAction[1];
                system.fpc_initialize_array_object(actions, 0, TSBASN1TagPathAction.tpaContinue);
                actions[0] = pathResult;
                ((TSBASN1TagPathHandler)tmpPath.FHandler).invoke(this, tmpPath, tagInfo, actions);
                pathResult = actions[0];
                commonResult = pathResult;
            }
        } else {
            if (((TSBASN1TagPathHandler)FOnUnknownPath).method.code != null) {
                pathResult = commonResult;
                TSBASN1TagPathAction[] actions = new TSBASN1TagPathAction[1];
                system.fpc_initialize_array_object(actions, 0, TSBASN1TagPathAction.tpaContinue);
                actions[0] = pathResult;
                ((TSBASN1TagPathHandler)FOnUnknownPath).invoke(this, null, tagInfo, actions);
                pathResult = actions[0];
                commonResult = pathResult;
            }
            // The exception is raised even after the handler has chosen an action, so in strict
            // mode that choice never takes effect.
            if (!FTolerateUnknownPaths) { //this pathError event goes even with handler assigned
                throw new EElASN1PathError(522, "Unknown/disallowed ASN.1 path");
            }
        }

        // Ordinal 1 sets the caller's skip flag, ordinal 2 aborts the whole parse with
        // EElASN1Error, and any other ordinal clears the flag.
        switch (commonResult.fpcOrdinal()) {
            case 1:
                // Writes into the caller's skipContent object, which is how the stream processor
                // learns the decision.
                TSBBoolean.assign(true).fpcDeepCopy(skipContent);
                break;
            case 2:
                throw new EElASN1Error(523, "Processing terminated");
            case 0:
            default:
                TSBBoolean.assign(false).fpcDeepCopy(skipContent);
                break;
        }
    }

    /**
     * Has no body; it only gives the stream processor's end event a target.
     */
    protected final void handleASN1SPTagEnd(TObject sender, TElASN1TagInfo tagInfo) {
    }

    /**
     * Has no body; it only gives the stream processor's data event a target.
     */
    protected final void handleASN1SPTagData(TObject sender, TElASN1TagInfo tagInfo, byte[] content, int offset, int size, TSBBoolean skipContent) {
    }

    /**
     * Binds the three events by method name and parameter types to this instance. "[B" is the JVM
     * name for byte[], and the checked ClassNotFoundException that Class.forName can throw leaves
     * unchanged through rethrow$.
     */
    protected final TElASN1StreamProcessor createAndSetupStreamProcessor() {
        TElASN1StreamProcessor result;

        try {
            result = new TElASN1StreamProcessor();
            result.setOnTagBegin((TSBASN1StreamProcessorTagBeginEvent)new TSBASN1StreamProcessorTagBeginEvent(this, "handleASN1SPTagBegin", new Class[]{TObject.class, TElASN1TagInfo.class, TSBBoolean.class}));
            result.setOnTagEnd((TSBASN1StreamProcessorTagEndEvent)new TSBASN1StreamProcessorTagEndEvent(this, "handleASN1SPTagEnd", new Class[]{TObject.class, TElASN1TagInfo.class}));
            result.setOnTagData((TSBASN1StreamProcessorTagDataEvent)new TSBASN1StreamProcessorTagDataEvent(this, "handleASN1SPTagData", new Class[]{TObject.class, TElASN1TagInfo.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE, TSBBoolean.class}));
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Uses single-load mode. The inner processor is freed in finally even when parsing throws.
     */
    public final int processBuffer(byte[] fBuffer, int fInputOffset, int fBufferLength) {
        int result;

        TElASN1StreamProcessor asn1sp = createAndSetupStreamProcessor();
        try {
            result = asn1sp.processBuffer(fBuffer, fInputOffset, fBufferLength, true);
        } finally {
            asn1sp.Free();
        }

        return result;
    }

    public final int processBuffer(byte[] fBuffer, int fInputOffset, int fBufferLength, boolean singleLoad) {
        int result;

        TElASN1StreamProcessor asn1sp = createAndSetupStreamProcessor();
        try {
            result = asn1sp.processBuffer(fBuffer, fInputOffset, fBufferLength, singleLoad);
        } finally {
            asn1sp.Free();
        }

        return result;
    }

    /**
     * Delegates with onePass set to false and returns the inner result widened to long.
     */
    public final long processStream(TElStream fInputStream, long fInputOffset) {
        long result;

        result = (long)processStream(fInputStream, fInputOffset, false);

        return result;
    }

    public final long processStream(TElStream fInputStream, long fInputOffset, boolean onePass) {
        long result;

        TElASN1StreamProcessor asn1sp = createAndSetupStreamProcessor();
        try {
            result = asn1sp.processStream(fInputStream, fInputOffset, true, onePass);
        } finally {
            asn1sp.Free();
        }

        return result;
    }

    /**
     * With doCopy set, a new TElASN1TagPath assigned from rule is stored and owned here, and the
     * caller's object is not stored. Without it, the caller's own object is stored with FOwned set
     * to isOwned. The result is 0 in every case, while the string overloads return add_2's result.
     */
    public final int addKnownPath(TElASN1TagPath rule, TSBASN1TagPathHandler handler, boolean isOwned, boolean doCopy) {
        int result;
        TSBASN1TagPathHandler tmpHandler;

        tmpHandler = new TSBASN1TagPathHandler();
        handler.fpcDeepCopy(tmpHandler);
        result = 0;
        if (!doCopy) {
            rule.FOwned = isOwned;
        } else {
            TElASN1TagPath tmpRule = new TElASN1TagPath();
            tmpRule.assign(rule);
            tmpRule.FOwned = true;
            rule = tmpRule;
        }

        // The handler lands in whichever object is stored, so with doCopy the caller's rule keeps
        // its old handler.
        tmpHandler.fpcDeepCopy(rule.FHandler);
        FPaths.add_2(rule);

        return result;
    }

    /**
     * Builds the path from its text with initFromString, and the list always owns the result.
     */
    public final int addKnownPath(String path, TSBASN1TagPathHandler handler) {
        int result;
        TSBASN1TagPathHandler tmpHandler;
        TElASN1TagPath rule;

        tmpHandler = new TSBASN1TagPathHandler();
        handler.fpcDeepCopy(tmpHandler);

        rule = new TElASN1TagPath();
        rule.initFromString(path);
        tmpHandler.fpcDeepCopy(rule.FHandler);
        rule.FOwned = true;
        result = FPaths.add_2(rule);

        return result;
    }

    public final int addKnownPath(String path) {
        int result;
        TSBASN1TagPathHandler tmpDummyHandler;
        TElASN1TagPath rule;

        rule = new TElASN1TagPath();
        rule.initFromString(path);
        tmpDummyHandler = new TSBASN1TagPathHandler();
        ((TSBASN1TagPathHandler)tmpDummyHandler).fpcDeepCopy(rule.FHandler);
        rule.FOwned = true;
        result = FPaths.add_2(rule);

        return result;
    }

    /**
     * The entry is removed before it is freed. A path that is not owned stays alive and remains
     * the responsibility of whoever owns it.
     */
    public final void removeKnownPath(int idx) {
        TElASN1TagPath tmpPath;

        tmpPath = (TElASN1TagPath)FPaths.getItem(idx);

        FPaths.removeAt(idx);
        if (tmpPath.FOwned) {
            Object[] os = {tmpPath};
            SBUtils.freeAndNil(os);
            tmpPath = (TElASN1TagPath) os[0];
        }
    }

    /**
     * Frees only the owned entries, then empties the list whether or not anything was freed.
     */
    public final void clearKnownPaths() {
        if (FPaths.getCount() > 0) {
            int i = 0;
            while (true) {
                i = i + 1;
                TElASN1TagPath tmpPath = (TElASN1TagPath)FPaths.getItem((i) - 1);
                if (tmpPath.FOwned) {
                    Object[] os = {tmpPath};
                    SBUtils.freeAndNil(os);
                    tmpPath = (TElASN1TagPath) os[0];
                }
                if ((FPaths.getCount() - 1) <= ((i) - 1))
                    break;
            }
        }
            FPaths.clear();
    }

    protected final TElASN1TagPath getPath(int idx) {
        TElASN1TagPath result;

        // Has no range check of its own, so an out-of-range idx fails however ArrayList.getItem
        // fails.
        result = (TElASN1TagPath)FPaths.getItem(idx);

        return result;
    }

    public final int getPathCount() {
        int result;

        result = FPaths.getCount();

        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns a copy, so changing the returned handler does not change the one stored here.
     */
    public TSBASN1TagPathHandler getOnKnownPath() {
        TSBASN1TagPathHandler result = new TSBASN1TagPathHandler();
        ((TSBASN1TagPathHandler)FOnKnownPath).fpcDeepCopy(result);
        return result;
    }

    public TSBASN1TagPathHandler getOnUnknownPath() {
        TSBASN1TagPathHandler result = new TSBASN1TagPathHandler();
        ((TSBASN1TagPathHandler)FOnUnknownPath).fpcDeepCopy(result);
        return result;
    }

    public final TElASN1TagPath getPaths(int idx) {
        return getPath(idx);
    }

    public boolean getTolerateUnknownPaths() {
        return FTolerateUnknownPaths;
    }

    public Object getUserData() {
        return FUserData;
    }

    /**
     * Copies into the existing field rather than keeping the caller's object.
     */
    public void setOnKnownPath(TSBASN1TagPathHandler handler) {
        handler.fpcDeepCopy((TSBASN1TagPathHandler)FOnKnownPath);
    }

    public void setOnUnknownPath(TSBASN1TagPathHandler handler) {
        handler.fpcDeepCopy((TSBASN1TagPathHandler)FOnUnknownPath);
    }

    public void setTolerateUnknownPaths(boolean value) {
        FTolerateUnknownPaths = value;
    }

    public void setUserData(Object value) {
        FUserData = value;
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without being declared. The
     * RuntimeException return type lets callers write throw rethrow$(...) so the compiler sees the
     * branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
