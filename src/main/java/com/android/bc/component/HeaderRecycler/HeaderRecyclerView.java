package com.android.bc.component.HeaderRecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.List;

/**
 * A list with one row of its own before the rows of its adapter, so list position = adapter
 * position + 1. That row holds a tip bar (setHasTip) and a NormalHeader that the user opens by
 * pulling the list down from its top; let go past a third of its height it opens fully, else it
 * closes.
 */
public class HeaderRecyclerView extends RecyclerView {
    private static final String TAG = "HeaderRecyclerView";
    private static final int HEADER_VIEW_TYPE = Integer.MIN_VALUE + 7;
    private static final float PULL_RATIO = 0.5f;

    public interface HeaderBindDelegate {
        void onHeaderBind();
    }

    public interface OnHeaderOpenListener {
        void onHeaderOpen();
    }

    private final LinearLayout mHeaderRow;
    private final LinearLayout mTipLayout;
    private final TextView mTipText;
    private final ImageView mTipClose;
    private NormalHeader mNormalHeader;
    private HeaderBindDelegate mHeaderBindDelegate;
    private OnHeaderOpenListener mOnHeaderOpenListener;
    private boolean mHaveDeviceWithAbility = true;
    private boolean mIsRefreshing;
    private boolean mIsCanScrollVertically = true;

    private float mLastY;
    private int mPullStartHeight;
    private float mPullStartY;
    private boolean mIsPulling;

    public HeaderRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HeaderRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderRow = new LinearLayout(context);
        mHeaderRow.setOrientation(LinearLayout.VERTICAL);
        mHeaderRow.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTipLayout = new LinearLayout(context);
        mTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTipLayout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) Utility.dip2px(12);
        mTipLayout.setPadding(padding, padding, padding, padding);
        mTipLayout.setBackgroundColor(0xFFFFF3E0);
        mTipText = new TextView(context);
        mTipText.setText(R.string.ui_header_recycler_register_tip);
        mTipText.setTextColor(0xFF333333);
        mTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTipLayout.addView(mTipText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mTipClose = new ImageView(context);
        mTipClose.setImageResource(R.drawable.btn_close_selector);
        int close = (int) Utility.dip2px(24);
        mTipLayout.addView(mTipClose, new LinearLayout.LayoutParams(close, close));
        mTipLayout.setVisibility(GONE);
        mHeaderRow.addView(mTipLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    public void setHeaderView(NormalHeader header) {
        if (mNormalHeader != null) {
            mHeaderRow.removeView(mNormalHeader);
        }
        mNormalHeader = header;
        if (header != null) {
            mHeaderRow.addView(header, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public NormalHeader getNormalHeader() {
        return mNormalHeader;
    }

    public void setHeaderBindDelegate(HeaderBindDelegate delegate) {
        mHeaderBindDelegate = delegate;
    }

    public void setOnHeaderOpenListener(OnHeaderOpenListener listener) {
        mOnHeaderOpenListener = listener;
    }

    /**
     * Without a device the header cannot be pulled open, and an open one closes.
     */
    public void setHaveDeviceWithAbility(boolean haveDevice) {
        mHaveDeviceWithAbility = haveDevice;
        if (!haveDevice && mNormalHeader != null && mNormalHeader.getIsHeaderOpen()) {
            mNormalHeader.setCurrentHeight(0);
        }
    }

    public void closeHeaderWithAnim() {
        if (mNormalHeader != null) {
            mNormalHeader.hideHeaderView();
        }
    }

    /**
     * Marks that the header is showing a running job; the list only keeps the flag for its page.
     */
    public void setRefresh(boolean isRefreshing) {
        mIsRefreshing = isRefreshing;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public void setIsCanScrollVertically(boolean isCan) {
        mIsCanScrollVertically = isCan;
        if (!isCan) {
            stopScroll();
        }
    }

    /**
     * Shows or hides the tip bar at the top of the list.
     *
     * @param onClose runs when the bar's close button is tapped
     * @param onClick runs when the bar itself is tapped
     */
    public void setHasTip(boolean hasTip, View.OnClickListener onClose, View.OnClickListener onClick) {
        mTipLayout.setVisibility(hasTip ? VISIBLE : GONE);
        mTipClose.setOnClickListener(onClose);
        mTipLayout.setOnClickListener(onClick);
        if (hasTip) {
            scrollToPosition(0);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mIsCanScrollVertically && super.canScrollVertically(direction);
    }

    private boolean canPullHeader() {
        return mNormalHeader != null && mHaveDeviceWithAbility && mIsCanScrollVertically
                && !super.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!mIsCanScrollVertically) {
            // The rows keep their touches, but the list does not scroll.
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && canPullHeader()
                && e.getY() - mLastY > Utility.dip2px(8)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mIsCanScrollVertically) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsPulling && canPullHeader() && e.getY() > mLastY) {
                    mIsPulling = true;
                    mPullStartY = e.getY();
                    mPullStartHeight = mNormalHeader.getCurrentHeight();
                }
                if (mIsPulling) {
                    int height = (int) (mPullStartHeight + (e.getY() - mPullStartY) * PULL_RATIO);
                    if (height <= 0 && e.getY() < mPullStartY) {
                        // Pushed back up past closed: the list scrolls normally again.
                        mNormalHeader.setCurrentHeight(0);
                        mIsPulling = false;
                        break;
                    }
                    mNormalHeader.setCurrentHeight(Math.min(height, mNormalHeader.getFullHeight()));
                    mLastY = e.getY();
                    return true;
                }
                mLastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsPulling) {
                    mIsPulling = false;
                    settleHeader();
                    // The list saw the start of this gesture; a cancel ends its drag state.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private void settleHeader() {
        int full = mNormalHeader.getFullHeight();
        boolean wasOpen = mPullStartHeight > 0;
        if (mNormalHeader.getCurrentHeight() > full / 3) {
            mNormalHeader.animateTo(full, null);
            if (!wasOpen && mOnHeaderOpenListener != null) {
                mOnHeaderOpenListener.onHeaderOpen();
            }
        } else {
            mNormalHeader.animateTo(0, null);
        }
    }

    /**
     * Puts the header row before the rows of the page's adapter.
     */
    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> mInner;

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter<?> inner) {
            mInner = (Adapter<ViewHolder>) inner;
            setHasStableIds(false);
            // The page's adapter already counts the header row in the positions it reports (its
            // row i is announced as i + 1), so its changes are passed on as they are.
            mInner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    for (int i = 0; i < itemCount; i++) {
                        notifyItemMoved(fromPosition + i, toPosition + i);
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER_VIEW_TYPE : mInner.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == HEADER_VIEW_TYPE) {
                if (mHeaderRow.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mHeaderRow.getParent()).removeView(mHeaderRow);
                }
                return new ViewHolder(mHeaderRow) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position == 0) {
                if (mHeaderBindDelegate != null) {
                    mHeaderBindDelegate.onHeaderBind();
                }
                return;
            }
            mInner.onBindViewHolder(holder, position - 1);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (position == 0) {
                onBindViewHolder(holder, position);
                return;
            }
            mInner.onBindViewHolder(holder, position - 1, payloads);
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + 1;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (holder.itemView != mHeaderRow) {
                mInner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (holder.itemView != mHeaderRow) {
                mInner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (holder.itemView != mHeaderRow) {
                mInner.onViewRecycled(holder);
            }
        }
    }
}
