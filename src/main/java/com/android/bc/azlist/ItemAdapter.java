/*
 * Binds country entries to rows that show the name and a selection mark, and tracks the selected
 * row in a static index. The constructor finds the row whose code equals the given country code. A
 * tap reports that row's name and code to the callback, moves the index to it and rebinds every
 * row so the mark moves.
 */
package com.android.bc.azlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;

import java.util.List;

public class ItemAdapter extends AZBaseAdapter<String, ItemAdapter.ItemHolder> {
    private Callback callback;
    /**
     * This is static, so every adapter shares it, and it outlives the fragment. -1 means nothing
     * is selected. The constructor resets it, then sets it when a code matches.
     */
    public static int sSelPos = -1;

    /**
     * Scans in list order and stops at the first match, so if two entries share a code the earlier
     * one is marked. A null countryCode never equals a code, so no row is marked.
     */
    ItemAdapter(List<AZItemEntity<String>> datas, Callback cb, String countryCode) {
        super(datas);
        this.callback = cb;
        sSelPos = -1;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getCode().equals(countryCode)) {
                sSelPos = i;
                break;
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        holder.mTextName.setText(mDataList.get(position).getValue());
        // The mark is set to GONE on every other row because a recycled holder keeps the
        // visibility from the row it showed before.
        holder.mImSel.setVisibility(sSelPos == position ? View.VISIBLE : View.GONE);
        // The selection only moves when a callback is set. notifyDataSetChanged rebinds all rows,
        // which clears the old mark and shows the new one.
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCountrySelect(mDataList.get(position).getValue(), mDataList.get(position).getCode());
                sSelPos = position;
                notifyDataSetChanged();
            }
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView mTextName;
        View mImSel;

        ItemHolder(View itemView) {
            super(itemView);
            mTextName = itemView.findViewById(R.id.text_item_name);
            mImSel = itemView.findViewById(R.id.im_sel);
        }
    }

    interface Callback {
        void onCountrySelect(String countryName, String countryCode);
    }
}
