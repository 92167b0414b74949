/*
 * Drives a vertical A–Z index with one row per letter. Each row's height is a fixed share of the
 * screen height, and the selected letter is drawn blue while the others are black. A click marks
 * that letter selected, rebinds every row so the highlight moves, and then passes the letter text
 * to the listener. The selection starts at -1, so no letter is highlighted until a click or a
 * setSelectItem call.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class AlphaAdapter extends RecyclerView.Adapter<AlphaAdapter.ViewHolder> {
    /**
     * Filled once by the constructor with 26 entries. The row height formula in onCreateViewHolder
     * divides by 26 and so assumes this count.
     */
    public List<String> mAlphaList;
    private LayoutInflater inf;
    private Context mContext;
    /**
     * -1 means nothing is selected. A row is highlighted only when its bound position equals this
     * value.
     */
    private int mSelectedIndex = -1;

    public AlphaAdapter(Context context) {
        mContext = context;
        inf = LayoutInflater.from(context);
        initData();
    }

    /**
     * Letters are added in alphabet order, so index 0 is "A" and index 25 is "Z".
     */
    private void initData() {
        mAlphaList = new ArrayList<>();
        mAlphaList.add("A");
        mAlphaList.add("B");
        mAlphaList.add("C");
        mAlphaList.add("D");
        mAlphaList.add("E");
        mAlphaList.add("F");
        mAlphaList.add("G");
        mAlphaList.add("H");
        mAlphaList.add("I");
        mAlphaList.add("J");
        mAlphaList.add("K");
        mAlphaList.add("L");
        mAlphaList.add("M");
        mAlphaList.add("N");
        mAlphaList.add("O");
        mAlphaList.add("P");
        mAlphaList.add("Q");
        mAlphaList.add("R");
        mAlphaList.add("S");
        mAlphaList.add("T");
        mAlphaList.add("U");
        mAlphaList.add("V");
        mAlphaList.add("W");
        mAlphaList.add("X");
        mAlphaList.add("Y");
        mAlphaList.add("Z");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.country_alpha_item, parent, false);
        int screenHeight = GlobalApplication.getInstance().getScreenHeight();

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Multiplying before dividing keeps precision. For example, a screen height of 1920 gives
        // 3840, then 1280, then 49 after integer truncation. The 26 rows then fill about two
        // thirds of the screen.
        layoutParams.height = screenHeight * 2 / 3 / 26;
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        if (mAlphaList == null) {
            Log.e(getClass().getName(), "(onBindViewHolder) --- mCountryByAlphaList is null");
            return;
        }
        // An out-of-range position leaves the row untouched instead of throwing from get().
        if(position < 0 || position >= mAlphaList.size()){
            return;
        }

        // The click handler is attached only when a listener is already set at bind time.
        if (mOnItemClickListener != null) {
            itemOnClick(holder);
        }

        if (0 <= position && position < mAlphaList.size()) {
            holder.alpha.setText(mAlphaList.get(position));
            // Every bound row gets an explicit colour, so a recycled view never keeps the blue of
            // a previous selection.
            if (position == mSelectedIndex) {
                holder.alpha.setTextColor(Utility.getResColor(R.color.common_blue));
            } else {
                holder.alpha.setTextColor(Utility.getResColor(R.color.black));
            }
        }
    }


    @Override
    public int getItemCount() {
        if (mAlphaList == null) {
            Log.e(getClass().getName(), "(getItemCount) --- mCountryByAlphaList is null");
            return 0;
        }
        return mAlphaList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView alpha;

        public ViewHolder(View view) {
            super(view);
            alpha = view.findViewById(R.id.alpha);
        }
    }

    private void itemOnClick(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            // A holder with no current position reports -1, and the range check turns such a click
            // into a no-op.
            int position = holder.getLayoutPosition();
            if (0 <= position && position < mAlphaList.size()) {
                // The selection is updated and rows are rebound before the listener runs.
                setSelectItem(position);
                mOnItemClickListener.onItemClickListener(holder.itemView, mAlphaList.get(position));
            }
        });
    }

    private AlphaAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(AlphaAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * The second argument carries the letter text, such as "C", not an index.
         */
        void onItemClickListener(View view, String position);
    }

    /**
     * Rows are rebound only when the index actually changes, so tapping the selected letter again
     * does nothing. An index with no matching row just removes the highlight.
     */
    public void setSelectItem(int index) {
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            notifyDataSetChanged();
        }
    }
}
