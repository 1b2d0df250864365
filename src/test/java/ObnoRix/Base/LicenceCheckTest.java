/*
 * Shows that setting a licence key is accepted quietly, but every package check named here still
 * throws EElLicenseError and these package flags read false. It then checks that the default
 * handler reports the licence error as passed on and reports an ordinary error as handled.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LicenceCheckTest {

    @Test
    public void aKeyIsKeptButEveryCheckRefusesIt() {
        SBUtils.setLicenseKey("YOUR_OBNORIX_LICENSE_KEY"); // as MyApp.onCreate does: no exception
        // Each number is a package ID checked on its own; a pass for any of them fails the test.
        for (int pkg : new int[]{3, 4, 7, 9}) {
            try {
                SBUtils.checkLicenseKey(pkg);
                fail("package " + pkg + " passed the licence check");
            } catch (EElLicenseError expected) {
            }
        }
        try {
            SBUtils.checkLicenseKey();
            fail("the licence check passed");
        } catch (EElLicenseError expected) {
        }
        for (int pkg : new int[]{13, 14, 15})
            assertFalse(SBUtils.swSPackageIncluded(pkg));
    }

    @Test
    public void catchAllHandlersPassTheRefusalOnButHandleOtherErrors() {
        // true for the licence error and false for the file error: the handler treats the two
        // kinds differently.
        assertTrue(SBUtils.defaultExceptionHandler(new EElLicenseError("refused")));
        assertFalse(SBUtils.defaultExceptionHandler(new EObnoRixError(2, "no such file")));
    }
}
