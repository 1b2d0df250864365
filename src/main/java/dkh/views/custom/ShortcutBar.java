/*
 * Provides a row of six shortcut buttons that forward taps to a single callback. init inflates the
 * layout, collects the buttons and wires their listeners once. initializeWithHeader must then be
 * called to hide buttons according to Settings flags, disable the one for the screen already shown
 * and install the callback. Until that call the callback is null and taps do nothing.
 */
package dkh.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dkh.classes.Settings;
import dkh.idex.R;

import java.util.ArrayList;
import java.util.List;

public class ShortcutBar extends FrameLayout {

    private Button _instaButton;
    private Button _hygieneButton;
    private Button _addReqButton;
    private Button _photoButton;
    private Button _nirButton;
    private Button _remarksButton;
    private List<Button> _buttons;

    private ShortcutCallback _callback;

    /**
     * Identifies the screen hosting the bar, so initializeWithHeader knows which button to
     * disable.
     */
    public enum ScreenType {
        Insta, Hygiene, AddReq, Nir, Remarks, Photos
    }

    public interface ResultCodes {
        int Insta = 1313;
        int Hygiene = 1414;
        int AddReq = 1515;
        int Nir = 1616;
        int Remarks = 1717;
        int Photos = 1818;
    }

    /**
     * Receives one method call per button, forwarded from the click listeners set up in init.
     */
    public interface ShortcutCallback {
        void onInstaClicked();
        void onHygieneClicked();
        void onAddReqClicked();
        void onNirClicked();
        void onRemarksClicked();
        void onPhotosClicked();
    }

    public ShortcutBar(Context context) {
        super(context);

        init();
    }
    public ShortcutBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }
    public ShortcutBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        addView(inflate(getContext(), R.layout.custom_shortcut_bar, null));

        _buttons = new ArrayList<>();

        // Each listener reads _callback at tap time rather than capturing it, so the callback
        // supplied later in initializeWithHeader is the one used.
        _instaButton = (Button) findViewById(R.id.selector_insta_button);
        _buttons.add(_instaButton);
        _instaButton.setOnClickListener(v -> { if(_callback != null) _callback.onInstaClicked(); });

        _hygieneButton = (Button) findViewById(R.id.selector_hygiene_button);
        _buttons.add(_hygieneButton);
        _hygieneButton.setOnClickListener(v -> { if(_callback != null) _callback.onHygieneClicked(); });

        _addReqButton = (Button) findViewById(R.id.selector_addreq_button);
        _buttons.add(_addReqButton);
        _addReqButton.setOnClickListener(v -> { if(_callback != null) _callback.onAddReqClicked(); });

        _nirButton = (Button) findViewById(R.id.selector_nir_button);
        _buttons.add(_nirButton);
        _nirButton.setOnClickListener(v -> { if(_callback != null) _callback.onNirClicked(); });

        _remarksButton = (Button) findViewById(R.id.selector_remarks_button);
        _buttons.add(_remarksButton);
        _remarksButton.setOnClickListener(v -> { if(_callback != null) _callback.onRemarksClicked(); });

        _photoButton = (Button) findViewById(R.id.selector_photo_button);
        _buttons.add(_photoButton);
        _photoButton.setOnClickListener(v -> { if(_callback != null) _callback.onPhotosClicked(); });

        for (Button button : _buttons) {

        }
    }

    public void initializeWithHeader(Settings settings, ScreenType currentScreen, ShortcutCallback callback) {
        // The insta button stays visible if either of the two INSTA800 flags is set; the remarks
        // button has no flag here and keeps its layout visibility.
        _instaButton.setVisibility(settings.InspectionINSTA800 || settings.InspectionINSTA800Level1To5 ? VISIBLE : GONE);
        _hygieneButton.setVisibility(settings.InspectionDSF2451 ? VISIBLE : GONE);
        _addReqButton.setVisibility(settings.InspectionAdditionalRequirements ? VISIBLE : GONE);
        _photoButton.setVisibility(settings.PhotoFunctionsEnabled ? VISIBLE : GONE);
        _nirButton.setVisibility(settings.InspectionNIR ? VISIBLE : GONE);

        // The current screen's button is disabled rather than hidden, so it stays in place but
        // cannot be tapped; for example currentScreen Nir disables only the NIR button. This
        // method never re-enables a button.
        switch (currentScreen) {
            case Insta:
                _instaButton.setEnabled(false);
                break;
            case Hygiene:
                _hygieneButton.setEnabled(false);
                break;
            case AddReq:
                _addReqButton.setEnabled(false);
                break;
            case Nir:
                _nirButton.setEnabled(false);
                break;
            case Remarks:
                _remarksButton.setEnabled(false);
                break;
            case Photos:
                _photoButton.setEnabled(false);
                break;
        }

        // Replaces any earlier callback; passing null silences every button.
        _callback = callback;
    }
}
