/*
 * Checks AddReqChooseForm.assignDefaultValueToNotInspectedAddReqs, which takes requirements and
 * room answers as two lists paired by position. It gives an unanswered answer (Status 0) its
 * requirement's default only when that requirement has a default and asks for automatic
 * assignment, and it returns whether any answer got one.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import dkh.classes.AddReqs;
import dkh.classes.RoomDataAddReqs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddReqChooseFormTest {

    /**
     * Only requirements the room has not answered, that have a default and ask for it to be
     * assigned, get the default as their answer.
     */
    @Test
    public void defaultsGoOnlyToUnansweredRequirementsThatAskForThem() {
        // Its answer a starts at Status 0, so after the call a should be Status 1 with Value 3.5.
        AddReqs auto = req(true, true, 3.5);
        AddReqs notAuto = req(true, false, 2);
        AddReqs noDefault = req(false, true, 0);
        // Its answer d is already answered (Status 1, Value 4), so the default 7 must not replace
        // it.
        AddReqs answeredAuto = req(true, true, 7);
        RoomDataAddReqs a = answer(0, 0), b = answer(0, 0), c = answer(0, 0), d = answer(1, 4);

        assertTrue(AddReqChooseForm.assignDefaultValueToNotInspectedAddReqs(
                Arrays.asList(auto, notAuto, noDefault, answeredAuto), Arrays.asList(a, b, c, d)));

        assertEquals(1, a.Status);
        assertEquals(3.5, a.Value, 0);
        assertEquals(0, b.Status);
        assertEquals(0, c.Status);
        assertEquals(1, d.Status);
        assertEquals(4, d.Value, 0);
        // The first call answered a, and b's requirement doesn't ask for its default, so this
        // second call assigns nothing and returns false.
        assertFalse(AddReqChooseForm.assignDefaultValueToNotInspectedAddReqs(
                Arrays.asList(auto, notAuto), Arrays.asList(a, b)));
    }

    /**
     * A requirement with just the three fields the assignment rule reads.
     */
    private static AddReqs req(boolean hasDefault, boolean autoAssign, double defaultValue) {
        AddReqs req = new AddReqs();
        req.setHasDefaultValue(hasDefault);
        req.AutomaticallyAssignDefaultIfNotOpened = autoAssign;
        req.DefaultValue = defaultValue;
        return req;
    }

    private static RoomDataAddReqs answer(int status, double value) {
        RoomDataAddReqs answer = new RoomDataAddReqs();
        answer.Status = status;
        answer.Value = value;
        return answer;
    }
}
