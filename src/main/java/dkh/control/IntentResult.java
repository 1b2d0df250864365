package dkh.control;

/**
 * The result of a barcode scan started by XZingIntegrator.
 */
public class IntentResult {

    private final String _contents;

    IntentResult(String contents) {
        _contents = contents;
    }

    /**
     * The scanned barcode text, or null when the scan was cancelled.
     */
    public String getContents() {
        return _contents;
    }
}
