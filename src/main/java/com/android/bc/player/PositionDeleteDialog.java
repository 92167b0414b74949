/*
 * Full-screen dialog, not cancellable by back press or outside touch, for removing saved positions
 * from a six-column grid and then showing the progress and result of the deletion. setModel copies
 * the caller's ordered key-to-name map into a working copy and remembers which key is selected,
 * and onCreate builds the grid from that copy. Each grid tap removes the entry at the tapped index
 * and rebuilds the grid, and Done hands the remaining map to the OperationDelegate. The caller
 * then moves the dialog through showLoading, showFailed and showSuccess, which replace the grid
 * and buttons with a status area.
 */
package com.android.bc.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingImage;
import com.android.bc.component.PositionPickAdapter;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PositionDeleteDialog extends Dialog {

    private View mCancelBtn;
    private TextView mDoneBtn;
    private TextView mTitle;
    private RecyclerView mPositionDeleteView;
    private PositionPickAdapter mPositionPickAdapter;
    private OperationDelegate mOperationDelegate;
    private LoadingImage mDeletingImg;
    private ImageView mDeleteResultImg;
    private TextView mDeleteStateTv;
    private View mDeleteStateLayout;
    /**
     * Insertion order must match grid order, because a tap is mapped back to its entry by counting
     * positions through this map.
     */
    private Map<Integer,String> mPositionMap = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Key of the position to highlight; it stays -1 until setModel supplies one.
     */
    private int mSelectedPositionKey = -1;
    /**
     * The caller's original map, used only to count how many entries this session has removed.
     */
    private Map<Integer,String> mPositionMapBeforeEdit;

    public PositionDeleteDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * onCreate builds the grid from this data and setModel does not rebuild it, so it must be
     * called before the dialog is first shown. A null list leaves the previous model untouched.
     */
    public void setModel(LinkedHashMap<Integer,String> positionList,int selectedPositionKey){
        if (positionList==null){
            Log.e(getClass().getName(),"(setModel) --- positionList is null");
            return;
        }
        mPositionMapBeforeEdit = positionList;
        // Clearing first makes the working copy mirror the new list exactly, with no keys left
        // over from an earlier call.
        mPositionMap.clear();
        Iterator<Map.Entry<Integer,String>> iterator = positionList.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer,String> entry = iterator.next();
            mPositionMap.put(entry.getKey(),entry.getValue());
        }
        mSelectedPositionKey = selectedPositionKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window feature requests must come before setContentView, so the no-title request goes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.position_delete_dialog, null));
        // A fully transparent window background lets the layout's own drawing define the visible
        // area.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        refreshPositionItems();

        initEvent();
    }

    /**
     * Flattens the map into display strings and finds the index of the selected key during the
     * same walk. Example: keys 3, 7 and 9 with selected key 7 give index 1. If the selected key
     * has been removed, the index stays -1.
     */
    private void refreshPositionItems() {
        List<String> positionStrs = new ArrayList<>();
        int index = -1;
        int selectedIndex = -1;
        for (Map.Entry<Integer,String> entry:mPositionMap.entrySet()){
            positionStrs.add(entry.getValue());
            index++;
            if (mSelectedPositionKey==entry.getKey()){
                selectedIndex = index;
            }
        }
         mPositionPickAdapter.setModel(positionStrs,selectedIndex,null);
         mPositionPickAdapter.notifyDataSetChanged();
    }

    private void initEvent() {

        mPositionPickAdapter.setOnItemClickListener(new PositionPickAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                if (mPositionMapBeforeEdit!=null) {
                    // Removals in one session are capped at 10. Once the working copy is 10
                    // entries shorter than the caller's map, further taps only show a toast; for
                    // example, 15 original entries with 5 left gives a difference of 10 and blocks
                    // the tap.
                    if (mPositionMapBeforeEdit.size() - mPositionMap.size() >= 10) {
                        BCToast.showToast(getContext(), R.string.live_page_toolbar_delete_10_position_failed);
                        return;
                    }
                }
                // Walks the ordered map to the tapped adapter position and deletes that entry
                // through the iterator, which allows removal during iteration without a
                // ConcurrentModificationException.
                int index = -1;
                Iterator<Map.Entry<Integer,String>> iterator = mPositionMap.entrySet().iterator();
                while (iterator.hasNext()){
                    iterator.next();
                    index++;
                    if (index==position){
                        iterator.remove();
                        break;
                    }
                }
                refreshPositionItems();
            }
        });

        // The delegate receives the entries that remain, not the removed ones. After showFailed
        // this same button reads retry and sends the same map again.
        mDoneBtn.setOnClickListener(v->{
            if (mOperationDelegate!=null){
                mOperationDelegate.onSaveClick(mPositionMap);
            }
        });

        // Cancel is the dialog's own way out, because back presses and outside touches are
        // disabled in onCreate.
        mCancelBtn.setOnClickListener(v->dismiss());
    }

    private void initView() {
        mCancelBtn = findViewById(R.id.cancel_button);
        mDoneBtn = findViewById(R.id.confirm_button);
        mTitle = findViewById(R.id.title);
        mPositionDeleteView = findViewById(R.id.position_delete_view);

        mDeleteStateLayout = findViewById(R.id.delete_state_layout);
        mDeletingImg = findViewById(R.id.deleting_img);
        mDeleteResultImg = findViewById(R.id.delete_result_img);
        mDeleteStateTv = findViewById(R.id.delete_state_tv);

        mPositionPickAdapter = new PositionPickAdapter(getContext());
        mPositionPickAdapter.setItemImgRes(Utility.getIsNightMode()?R.drawable.delete_position_bg_d : R.drawable.delete_position_bg);
        // Six positions per grid row.
        mPositionDeleteView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        mPositionDeleteView.setAdapter(mPositionPickAdapter);
    }

    public void setOperationDelegate(OperationDelegate delegate){
        mOperationDelegate = delegate;
    }

    public interface OperationDelegate{
        void onSaveClick(Map<Integer,String> keyPositionMap);
    }

    /**
     * Hides the grid and both buttons so that no further edits or saves can start while the
     * deletion runs. The status text is set only when at least one position is listed.
     */
    public void showLoading(List<String> deletingPositionList){
        mDeleteStateLayout.setVisibility(View.VISIBLE);
        mDeletingImg.setVisibility(View.VISIBLE);
        mDeletingImg.startAnimation();
        mDeleteResultImg.setVisibility(View.GONE);
        mPositionDeleteView.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mDoneBtn.setVisibility(View.GONE);

        if (deletingPositionList==null||deletingPositionList.size()==0){
            return;
        }

        mDeleteStateTv.setText(R.string.live_page_toolbar_deleting_position);
    }

    /**
     * The failure view keeps Done visible as a retry button and keeps the grid hidden, so the user
     * cannot edit before retrying.
     */
    public void showFailed(List<String> failedPositionList){
        mDeleteStateLayout.setVisibility(View.VISIBLE);
        mDeletingImg.setVisibility(View.GONE);
        mDeleteResultImg.setVisibility(View.VISIBLE);
        mDeleteResultImg.setImageResource(Utility.getIsNightMode() ? R.drawable.position_delete_failed_d :R.drawable.position_delete_failed);
        mDoneBtn.setVisibility(View.VISIBLE);
        mDoneBtn.setText(R.string.common_dialog_retry_button);
        mPositionDeleteView.setVisibility(View.GONE);

        // Without names the status text is left unchanged.
        if (failedPositionList==null||failedPositionList.size()==0){
            return;
        }

        String failedStr;
        // The message depends on the count: one or two names are shown in full, while three or
        // more use the "many" string formatted with only the first two names.
        if (failedPositionList.size()==1){
            failedStr = String.format(Utility.getResString(R.string.live_page_toolbar_delete_one_position_failed),failedPositionList.get(0));
        }else if (failedPositionList.size()==2){
            failedStr = String.format(Utility.getResString(R.string.live_page_toolbar_delete_two_position_failed),failedPositionList.get(0),failedPositionList.get(1));
        }else {
            failedStr = String.format(Utility.getResString(R.string.live_page_toolbar_delete_mul_position_failed),failedPositionList.get(0),failedPositionList.get(1));
        }
        mDeleteStateTv.setText(failedStr);
        mCancelBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Success hides the grid and both buttons and shows the finish image. When names are present,
     * the message picks the one, two or many form, using at most the first two names.
     */
    public void showSuccess(List<String> succeedPositionList){
        mDeleteStateLayout.setVisibility(View.VISIBLE);
        mPositionDeleteView.setVisibility(View.GONE);
        mDeletingImg.setVisibility(View.GONE);
        mDeleteResultImg.setVisibility(View.VISIBLE);
        mDeleteResultImg.setImageResource(Utility.getIsNightMode() ? R.drawable.position_delete_finish_d :R.drawable.position_delete_finish);

        if (succeedPositionList==null||succeedPositionList.size()==0){
            return;
        }

        String failedStr;
        if (succeedPositionList.size()==1){
            failedStr = String.format(Utility.getResString(R.string.live_page_toolbar_delete_one_position_succeed),succeedPositionList.get(0));
        }else if (succeedPositionList.size()==2){
            failedStr = String.format(Utility.getResString(R.string.live_page_toolbar_delete_two_position_succeed),succeedPositionList.get(0),succeedPositionList.get(1));
        }else {
            failedStr = String.format(Utility.getResString(R.string.live_page_toolbar_delete_mul_position_succeed),succeedPositionList.get(0),succeedPositionList.get(1));
        }
        mDeleteStateTv.setText(failedStr);
        mCancelBtn.setVisibility(View.GONE);
        mDoneBtn.setVisibility(View.GONE);
    }
}
