package com.android.bc.azlist;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of an A-Z list; the title decoration and the side bar find groups through it.
 */
public abstract class AZBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<AZItemEntity<T>> mDataList;

    public AZBaseAdapter(List<AZItemEntity<T>> dataList) {
        mDataList = dataList == null ? new ArrayList<>() : dataList;
    }

    public List<AZItemEntity<T>> getDataList() {
        return mDataList;
    }

    public String getSortLetters(int position) {
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position).getSortLetters();
    }

    /**
     * Position of the first entry under this letter, or -1 when there is none.
     */
    public int getSortLettersFirstPosition(String letters) {
        if (letters == null) {
            return -1;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            if (letters.equals(mDataList.get(i).getSortLetters())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
