/*
 * List entry for a single button. It keeps the label text plus gravity, color, bold and fill
 * settings, and inflates red_button into a RedButtonHolder. The label and the not-fill flag are
 * fixed at construction, while gravity, color and boldness can change through setters.
 */
package com.android.bc.deviceList.bean;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RedButtonHolder;

public class RemoteButtonItem implements Viewable {
  /**
   * Of the field defaults, only the centered gravity and a false notFill can survive construction.
   * Both constructors always replace the rgb color and turn the true bold default off.
   */
  private int gravity = Gravity.CENTER;
  private int color = Color.rgb(0xff, 0x5e, 0x62);
  private final String mText;
  private boolean isBold = true;
  private boolean notFill;
  /**
   * Leaves notFill false. The button text is not bold until setTextIsBold(true) is called.
   */
  public RemoteButtonItem(String text, int color) {
    this.isBold = false;
    this.mText = text;
    this.color = color;
  }

  /**
   * Works the same as the constructor above, except that notFill comes from the argument.
   */
  public RemoteButtonItem(String text, int color, boolean notFill) {
    this.notFill = notFill;
    this.isBold = false;
    this.mText = text;
    this.color = color;
  }

  @Override
  public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
    if (itemView == null)
      return null;
    else
      return new RedButtonHolder(itemView);
  }
  @Override
  public int layoutID() {
    return R.layout.red_button;
  }

  public String getText() {
    return mText;
  }

  public void setGravity(int gravity) {
    this.gravity = gravity;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public int getGravity() {
    return gravity;
  }

  public int getColor() {
    return color;
  }

  public void setTextIsBold(boolean isBold) {
    this.isBold = isBold;
  }

  public boolean isBold() {
    return isBold;
  }

  public boolean isNotFill() {
    return notFill;
  }
}
