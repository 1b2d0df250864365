/*
 * Checks the string list's pairing of strings with objects through removal, copying and sorting,
 * then the object list, tokenizer and byte array list. The last test binds events both to a lambda
 * and, by method name, to onNotify, and checks that results and exceptions reach the caller.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.freepascal.rtl.TObject;
import org.junit.Test;

public class ListsAndEventsTest {

    @Test
    public void stringListsKeepObjectsWithTheirStrings() {
        TElStringList errors = new TElStringList();
        // Each string carries an Integer object at the same index.
        errors.addObject("denied", 3);
        errors.addObject("missing", 2);
        errors.add("x");
        // Removing "denied" leaves "missing" with 2 at index 0 and "x" with no object.
        errors.removeAt(0);
        TElStringList deep = new TElStringList();
        // The deep copy keeps the objects as well as the strings.
        deep.assignDeep(errors);
        assertEquals(2, deep.getCount());
        assertEquals("missing", deep.getString(0));
        assertEquals(2, (int) (Integer) deep.getObject(0));
        TElStringList names = new TElStringList();
        // assign copies the strings only, so the objects read null.
        names.assign(errors);
        assertNull(names.getObject(0));
        // In reverse order "x" comes before "missing", which moves to index 1.
        Collections.sort(names, Collections.reverseOrder());
        assertEquals("x", names.getString(0));
        assertEquals(1, names.indexOf("missing"));
    }

    @Test
    public void sortingAStringListMovesTheObjectsAlong() {
        TElStringList l = new TElStringList();
        l.addObject("b", 2);
        l.addObject("a", 1);
        // Sorting moves each object with its string: "a" keeps 1.
        Collections.sort(l);
        assertEquals("a", l.getString(0));
        assertEquals(1, (int) (Integer) l.getObject(0));
    }

    @Test
    public void objectListsAndTokenizer() {
        ArrayList list = new ArrayList();
        Object a = new TObject(), b = new TObject();
        // add_2 returns the index the item was stored at.
        assertEquals(0, list.add_2(a));
        assertEquals(1, list.add_2(b));
        list.removeAt(0);
        assertSame(b, list.getItem(0));
        assertEquals(1, list.getCount());

        TElStringTokenizer t = new TElStringTokenizer();
        t.setDelimiters("|");
        // The empty field between the two delimiters is kept, giving three tokens.
        t.setSourceString("*.txt||*.log");
        TElStringList masks = t.getAll();
        assertEquals(3, masks.getCount());
        assertEquals("", masks.getString(1));

        TElByteArrayList hashes = new TElByteArrayList();
        hashes.add(new byte[]{1, 2});
        // The lookup uses a new array, so a match means contents are compared, not identity.
        assertEquals(0, hashes.indexOf(new byte[]{1, 2}));
    }

    private Object notified;

    /**
     * Records the sender; a null sender throws, to test that invoke passes the exception on.
     */
    private void onNotify(TObject sender) {
        notified = sender;
        if (sender == null)
            throw new EElOperationCancelledError("cancelled");
    }

    @Test
    public void eventsCallTheirTargetAndPassResultsBack() {
        // The handler writes done >= total into the caller's cancel holder.
        TSBProgressEvent progress = new TSBProgressEvent((sender, done, total, cancel) ->
                TSBBoolean.assign(done >= total).fpcDeepCopy(cancel));
        TSBBoolean cancel = TSBBoolean.assign(false);
        // 10 >= 10, so cancel becomes true.
        progress.invoke(null, 10L, 10L, cancel);
        assertTrue(TSBBoolean.assign(cancel));

        TNotifyEvent onFinish = new TNotifyEvent();
        // A new event has no target, and its code is null.
        assertNull(onFinish.method.code);
        // Binds onNotify on this by name and parameter types, and copies that binding into
        // onFinish.
        new TNotifyEvent(this, "onNotify", new Class[]{TObject.class}).fpcDeepCopy(onFinish);
        TObject sender = new TObject();
        onFinish.invoke(sender);
        assertSame(sender, notified);
        try {
            // The null sender makes onNotify throw, and the same exception type must reach the
            // caller.
            onFinish.invoke(null);
            fail("the handler's exception was lost");
        } catch (EElOperationCancelledError expected) {
        }
    }
}
