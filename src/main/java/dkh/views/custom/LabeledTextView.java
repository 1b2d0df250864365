/*
 * Shows a label and a text value in an inflated two-TextView layout. The XML constructors read
 * both strings from the LabeledTextView styleable before building the view. initView then fills in
 * defaults and pushes the strings through the same setters callers use later, so the constructor
 * order of initAttributes before initView matters.
 */
package dkh.views.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dkh.idex.R;

public class LabeledTextView extends FrameLayout {

    private String _labelText;
    private String _text;
    TextView _labelTextView;
    TextView _textView;

    public LabeledTextView(@NonNull Context context) {
        super(context);

        initView();
    }

    public LabeledTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
        initView();
    }

    public LabeledTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
        initView();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Indexes 0 and 1 are positions within the LabeledTextView styleable, so they follow the
        // order its attributes are declared in; getString returns null when the XML omits one.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabeledTextView, 0,0);

        try{
            _labelText = typedArray.getString(0);
            _text = typedArray.getString(1);
        } finally {
            // Recycling in finally returns the TypedArray even if reading throws.
            typedArray.recycle();
        }
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.labeled_text_view_layout, null);
        addView(view);

        _labelTextView = view.findViewById(R.id.labeledTextView_labelTextView);
        _textView = view.findViewById(R.id.labeledTextView_textView);

        // Defaults cover a missing XML attribute and the one-argument constructor, which never
        // calls initAttributes.
        if(_text == null)
            _text = "Text";

        if(_labelText == null)
            _labelText = "Label";

        setLabelText(_labelText);
        setText(_text);
    }

    public void setLabelText(String labelText) {
        _labelText = labelText;
        _labelTextView.setText(labelText);
        invalidate();
        requestLayout();
    }
    public void setLabelText(int stringRessourceID) {
        _labelTextView.setText(stringRessourceID);
        invalidate();
        requestLayout();
    }
    public void setText(String text) {
        _text = text;
        _textView.setText(text);
        invalidate();
        requestLayout();
    }
    public void setText(int stringRessourceID) {
        _textView.setText(stringRessourceID);
        invalidate();
        requestLayout();
    }
}
