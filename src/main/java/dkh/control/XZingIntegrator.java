package dkh.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts a barcode scan in a ZXing barcode scanner app and reads its result. The scan result comes
 * back to the activity's onActivityResult with request code IntentIntegrator.REQUEST_CODE (49374).
 */
public class XZingIntegrator {

    private final IntentIntegrator _integrator;

    public XZingIntegrator(Activity activity) {
        _integrator = new IntentIntegrator(activity);
    }

    /**
     * Opens the scanner, or, when no scanner app is installed, a dialog offering to install one
     * (the dialog is returned then, else null).
     */
    public AlertDialog initiateScan() {
        return _integrator.initiateScan();
    }

    /**
     * Null when the result is not a scan result; otherwise a result whose contents are null when
     * the scan was cancelled.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        com.google.zxing.integration.android.IntentResult result =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        return result == null ? null : new IntentResult(result.getContents());
    }
}
