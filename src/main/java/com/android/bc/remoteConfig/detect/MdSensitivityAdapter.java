/*
 * Binds a list of sensitivity periods to rows. Each row shows the period's span and its value
 * text. Taps are not handled here: they pass the row's current position to the delegate, which
 * opens the value dialog or the end-time picker. The constructor builds the hour and minute lists
 * once, and the delegate reads them through the getters. The last row's time cannot be tapped.
 */
package com.android.bc.remoteConfig.detect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the old-version sensitivity page: one per period, with its time span and its value.
 * Tapping the value opens the value dialog; tapping the time opens the end-time picker, which is
 * offered for every period but the last (it always ends the day). The hour and minute lists feed
 * that picker, indexed so that an index is the value itself.
 */
public class MdSensitivityAdapter extends RecyclerView.Adapter<MdSensitivityAdapter.SensitivityHolder> {
    private static final String TAG = "MdSensitivityAdapter";

    /**
     * The caller's list, held as given; later changes to it show only after the rows are bound
     * again.
     */
    private final List<Sensitivity> mSensitivities;
    private final ArrayList<Integer> mHours = new ArrayList<>();
    private final ArrayList<ArrayList<Integer>> mMinutes = new ArrayList<>();
    private MdSensitivityAdapterDelegate mDelegate;

    public interface MdSensitivityAdapterDelegate {
        void onItemClicked(int position);

        void onTimeClicked(int position);
    }

    public MdSensitivityAdapter(List<Sensitivity> sensitivities) {
        mSensitivities = sensitivities;
        // Builds 24 hours and, for each hour, a list of 60 minutes, so the minutes list holds 24
        // identical lists.
        for (int h = 0; h < 24; h++) {
            mHours.add(h);
            ArrayList<Integer> minutes = new ArrayList<>();
            for (int m = 0; m < 60; m++) {
                minutes.add(m);
            }
            mMinutes.add(minutes);
        }
    }

    public void setMdSensitivityAdapterDelegate(MdSensitivityAdapterDelegate delegate) {
        mDelegate = delegate;
    }

    public ArrayList<Integer> getHours() {
        return mHours;
    }

    public ArrayList<ArrayList<Integer>> getMinutes() {
        return mMinutes;
    }

    @NonNull
    @Override
    public SensitivityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.md_sensitivity_item, parent, false);
        return new SensitivityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SensitivityHolder holder, int position) {
        Sensitivity sensitivity = mSensitivities.get(position);
        // E.g. start 8:00 and end 18:00 are shown as "08:00 - 18:00".
        holder.mTimeTv.setText(String.format(Locale.US, "%02d:%02d - %02d:%02d", sensitivity.getStartHour(),
                sensitivity.getStartMin(), sensitivity.getEndHour(), sensitivity.getEndMin()));
        holder.mValueTv.setText(SelectSensitivityValueView.getStringByValue(sensitivity.getSensitivity(), true));
        // Computed at bind time, so after rows are added or removed the row that was last must be
        // bound again to change its state.
        boolean isLast = position == mSensitivities.size() - 1;
        holder.mTimeTv.setEnabled(!isLast);
        // Setting null is needed because holders are reused: a holder first bound to an earlier
        // row would otherwise keep its listener on the last row.
        holder.mTimeTv.setOnClickListener(isLast ? null : v -> {
            // The position is read when the row is tapped, not taken from bind time, so it stays
            // correct after rows shift; it is -1 (NO_POSITION) for a row being removed, and the
            // check skips that case.
            int pos = holder.getAdapterPosition();
            if (mDelegate != null && pos >= 0) {
                mDelegate.onTimeClicked(pos);
            }
        });
        holder.mValueTv.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mDelegate != null && pos >= 0) {
                mDelegate.onItemClicked(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mSensitivities == null ? 0 : mSensitivities.size();
    }

    /**
     * Looks up the two text views once, when the row is created, so binding does not search the
     * layout again.
     */
    static class SensitivityHolder extends RecyclerView.ViewHolder {
        private final TextView mTimeTv;
        private final TextView mValueTv;

        SensitivityHolder(View itemView) {
            super(itemView);
            mTimeTv = itemView.findViewById(R.id.md_sensitivity_item_time);
            mValueTv = itemView.findViewById(R.id.md_sensitivity_item_value);
        }
    }
}
