/*
 * Feeds assignment text to an assigners list and to a single assigner, each subclassed so that
 * setVariableValue records the values in a map. Together the two cases check that statements are
 * split and evaluated and that a later expression replaces an earlier one.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Assignment statements parsed and executed, the values going to the assigners' variable hook. */
public class ExpressionAssignersTest {

    @Test
    public void executesAssignmentsThroughTheParent() {
        Map<String, Object> vars = new HashMap<>();
        TElCustomExpressionAssigners a = new TElCustomExpressionAssigners() {
            @Override
            protected void setVariableValue(String name, String namespace, Object[] index, Object value) {
                vars.put(name, value);
            }
        };
        a.setText("x = 2 * 3; y = 'ok';");
        // Parsing splits the text at the semicolons into two assigners before anything runs.
        assertEquals(2, a.getCount());
        a.execute();
        assertEquals("ok", vars.get("y"));
        // The numeric type of 2 * 3 is not pinned down, so it is read through Number.
        assertEquals(6, ((Number) vars.get("x")).intValue());
    }

    @Test
    public void executesTheExpressionSetAfterAnEarlierRun() {
        Map<String, Object> vars = new HashMap<>();
        TElCustomExpressionAssigner a = new TElCustomExpressionAssigner() {
            @Override
            protected void setVariableValue(String name, String namespace, Object[] index, Object value) {
                vars.put(name, value);
            }
        };
        a.setExpression("x = 1;");
        a.execute();
        // If the first expression stayed in effect, the second run would set only x and the check
        // on y would fail.
        a.setExpression("y = 2;");
        a.execute();
        assertEquals(2, ((Number) vars.get("y")).intValue());
    }
}
