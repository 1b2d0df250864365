/*
 * Draws a horizontal row of steps with one marked active, using a RecyclerView whose adapter reads
 * a Boolean array. initializeStepper must be called before setActiveStep, because it creates the
 * array and the adapter. setActiveStep then rewrites the array and refreshes the adapter. Taps on
 * steps pass through the ClickState rule and, when accepted, reach the OnStepClickedListener
 * before the step becomes active.
 */
package dkh.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dkh.idex.R;
import dkh.views.adapters.StepperAdapter;

public class StepperView extends FrameLayout {

    private RecyclerView _stepperRecyclerView;
    private StepperAdapter _stepperAdapter;
    private Boolean[] _stepStates;
    private int _current;
    private int _max;
    private ClickState _clickState;
    private OnStepClickedListener _onStepClickedListener;

    /**
     * NoClick ignores taps, Linear accepts only steps before the current one, and All accepts any
     * step.
     */
    public enum ClickState {
        NoClick, Linear, All
    }

    public interface OnStepClickedListener {
        void onStepClicked(int newStep);
    }

    public StepperView(Context context) {
        super(context);

        initView();
    }
    public StepperView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }
    public StepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        View v = inflate(getContext(), R.layout.custom_stepper_view, null);
        addView(v);

        _stepperRecyclerView = (RecyclerView) v.findViewById(R.id.stepper_recyclerView);
    }

    public void initializeStepper(int stepCount, ClickState clickState) {
        _clickState = clickState;
        _max = stepCount;
        _stepStates = new Boolean[stepCount];
        _stepperAdapter = new StepperAdapter(_stepStates);
        _stepperRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        _stepperRecyclerView.setAdapter(_stepperAdapter);

        // With NoClick no adapter listener is registered at all. In Linear mode with _current 3,
        // tapping step 1 notifies the listener and activates that step, while tapping step 4 is
        // ignored.
        if(clickState != ClickState.NoClick) {
            _stepperAdapter.setOnStepClickedListener(stepIndex -> {
                // Linear only allows going back to earlier steps
                if(_clickState == ClickState.All || (_clickState == ClickState.Linear && stepIndex < _current)) {
                    onStepClicked(stepIndex);
                    setActiveStep(stepIndex);
                }
            });
        }

        setActiveStep(0);
    }

    private void onStepClicked(int newStep) {
        if(_onStepClickedListener != null)
            _onStepClickedListener.onStepClicked(newStep);
    }

    public void setOnStepClickedListener(OnStepClickedListener onStepClickedListener) {
        _onStepClickedListener = onStepClickedListener;
    }

    public void setActiveStep(int step) {
        _current = step;
        // Marks only index step true; for example step 2 of 4 gives false, false, true, false, and
        // a step outside 0 to _max-1 leaves every entry false. Calling this directly does not
        // notify the OnStepClickedListener.
        for(int i = 0; i < _max; ++i)
            _stepStates[i] = (step == i);
        _stepperAdapter.notifyDataSetChanged();
    }
}
