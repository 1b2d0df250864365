/*
 * Draws one indicator per entry of a Boolean array, showing the active layout for true entries and
 * the passive layout for false ones. A tapped item's position is passed to an optional
 * OnStepClickedListener.
 */
package dkh.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dkh.idex.R;

public class StepperAdapter extends RecyclerView.Adapter<StepperAdapter.ViewHolder> {
    /**
     * Holds one entry per step, where true marks a passed step. Entries are unboxed when bound, so
     * they must not be null.
     */
    private Boolean[] _steps;
    private OnStepClickedListener _onStepClickedListener;


    public StepperAdapter(Boolean[] steps)
    {
        this._steps = steps;
    }

    /**
     * Does nothing until a listener is set.
     */
    private void onStepClicked(int id)
    {
        if (_onStepClickedListener != null)
            _onStepClickedListener.onStepClicked(id);
    }

    public void setOnStepClickedListener(OnStepClickedListener listener)
    {
        this._onStepClickedListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_stepper_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (_steps[position]) // Passed
        {
            holder.itemActive.setVisibility(View.VISIBLE);
            holder.itemPassive.setVisibility(View.GONE);
        }
        else
        {
            holder.itemActive.setVisibility(View.GONE);
            holder.itemPassive.setVisibility(View.VISIBLE);
        }

        // Set again on every bind because the lambda captures this bind's position.
        holder.container.setOnClickListener((View v) -> onStepClicked(position));
    }

    @Override
    public int getItemCount() {
        // A null array is shown as an empty list.
        return (_steps != null) ? _steps.length : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout itemActive;
        LinearLayout itemPassive;
        LinearLayout container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemActive = (LinearLayout) itemView.findViewById(R.id.item_active);
            this.itemPassive = (LinearLayout) itemView.findViewById(R.id.item_passive);
            this.container = (LinearLayout) itemView.findViewById(R.id.stepper_item_container);
        }
    }


    public interface OnStepClickedListener
    {
        void onStepClicked(int id);
    }
}
