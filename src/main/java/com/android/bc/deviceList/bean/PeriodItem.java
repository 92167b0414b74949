/*
 * List entry that holds one TimeLapse.Duration and, when asked for a holder, inflates period_item
 * into a PeriodHolder. The duration is fixed at construction, has no setter, and is read back
 * through getDuration.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.PeriodHolder;
import com.android.bc.devicemanager.TimeLapse;

public class PeriodItem implements Viewable {
  private TimeLapse.Duration duration;

  /**
   * The duration is stored exactly as passed, null included.
   */
  public PeriodItem(TimeLapse.Duration duration) {
    this.duration = duration;
  }

  @Override
  public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
    if (itemView == null)
      return null;
    else
      return new PeriodHolder(itemView);
  }

  @Override
  public int layoutID() {
    return R.layout.period_item;
  }

  public TimeLapse.Duration getDuration() {
    return duration;
  }
}
