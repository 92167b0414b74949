/*
 * Lists country names supplied through setCountryByAlphaList and shows nothing until a list is
 * set. Each row shows the name and a top divider that is visible only when the previous name
 * starts with the same character. For example, ["Albania", "Algeria", "Belgium"] gives no divider
 * at row 0, a divider at row 1 and none at row 2. Clicks report the row position to an optional
 * listener.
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

import java.util.List;

public class CountrySelectAdapter extends RecyclerView.Adapter<CountrySelectAdapter.ViewHolder> {
    private LayoutInflater inf;
    private Context mContext;
    /**
     * Null until setCountryByAlphaList is called. While it is null, getItemCount returns 0 and
     * binding does nothing.
     */
    private List<String> mCountryByAlphaList;
    /**
     * -1 means nothing is selected, which is what isAnySelected tests.
     */
    private int mSelectedIndex = -1;

    public CountrySelectAdapter(Context context) {
        mContext = context;
        inf = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.country_select_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        if (mCountryByAlphaList == null) {
            Log.e(getClass().getName(), "(onBindViewHolder) --- mCountryByAlphaList is null");
            return;
        }

        // An out-of-range position leaves the row untouched instead of throwing from get().
        if (position < 0 || position >= mCountryByAlphaList.size()) {
            return;
        }

        // The click handler is attached only when a listener is already set at bind time.
        if (mOnItemClickListener != null) {
            itemOnClick(holder);
        }

        String cName = mCountryByAlphaList.get(position);
        // The first row has no previous name, so its divider is always hidden.
        if(position <= 0){
            holder.divider.setVisibility(View.GONE);
        } else {
            String pName = mCountryByAlphaList.get(position - 1);
            // An empty name on either side hides the divider, and that check also keeps charAt(0)
            // from being called on an empty string.
            if(pName.length() <= 0 || cName.length() <= 0 || pName.charAt(0) != cName.charAt(0)){
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        holder.countryName.setText(cName);
    }

    @Override
    public int getItemCount() {
        if (mCountryByAlphaList == null) {
            Log.e(getClass().getName(), "(getItemCount) --- mCountryByAlphaList is null");
            return 0;
        }
        return mCountryByAlphaList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView countryName;
        View divider;

        public ViewHolder(View view) {
            super(view);
            countryName = view.findViewById(R.id.country_name);
            divider = view.findViewById(R.id.top_divider);

        }
    }

    private void itemOnClick(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            // The listener gets the row index, not the name, so it must look the name up in the
            // list it supplied.
            int position = holder.getLayoutPosition();
            mOnItemClickListener.onItemClickListener(holder.itemView, position);
        });
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Stores the reference without notifying the adapter. The caller has to trigger a notify call
     * for RecyclerView to show the new list.
     */
    public void setCountryByAlphaList(List<String> countryByAlphaList) {
        mCountryByAlphaList = countryByAlphaList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * True for any index other than -1.
     */
    public boolean isAnySelected() {
        return mSelectedIndex != -1;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }
}
