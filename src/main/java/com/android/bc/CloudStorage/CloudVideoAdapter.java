/*
 * Shows cloud recordings in a two-column RecyclerView: an optional all-day cell at position 0, a
 * normal cell for each other record, and one footer cell after the last record. The footer's look
 * follows mFooterState. Scrolling near the end or tapping the footer calls LoadMoreListener and
 * moves the footer to LOADING, and the host later calls stopLoading or setFooterLoadState. A long
 * press enters edit mode, after which taps toggle adapter positions in mSelectedList instead of
 * starting playback. setModel does not notify, so callers must refresh the adapter after swapping
 * data.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("unused")
public class CloudVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by every snapshot load: the same placeholder shows for an empty uri, a failure and
     * while loading, and bitmaps are cached in memory and on disk. RGB_565 uses two bytes per
     * pixel instead of the four of ARGB_8888.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION = new DisplayImageOptions.Builder()
            // URI为空时展示的图片
            .showImageForEmptyUri(R.drawable.default_video_bg)
            .showImageOnFail(R.drawable.default_video_bg) // 加载失败
            .showImageOnLoading(R.drawable.default_video_bg)
            // 设置图片渲染方式
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            // 设置下载图片是否缓存在内存中
            .cacheInMemory(true).cacheOnDisk(true)
            // 是否在加载开始之前重置imageView
            .resetViewBeforeLoading(false)
            // 设置图片的解码类型
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public interface LoadMoreListener {
        /**
         * Returning true makes the adapter switch the footer to LOADING; returning false leaves
         * the footer state as it was.
         */
        boolean onLoadMore();
    }

    /**
     * Subtracted from the shorter screen side before halving into the cell width, so it must be
     * set before view holders are created to have any effect.
     */
    public int listHorizonMargin = 0;

    /**
     * Holds the caller's own list as given to setModel, with no copy; list index equals adapter
     * position, and index size() is the footer.
     */
    List<CloudVideoItemData> mModel = new ArrayList<>();

    private Context mContext;

    // 普通item
    public static final int TYPE_NORMAL = 1;
    // 底部刷新item
    public static final int TYPE_FOOT = 0;

    // 一天的模式
    private static final int TYPE_ALL_DAY = 2;

    /**
     * The footer is hidden while the model holds fewer records than this, which treats a short
     * first page as the whole data set.
     */
    private final int mPageSize;

    private LayoutInflater inf;

    public CloudVideoAdapter(Context context, int pageSize) {
        this.mContext = context;
        this.mPageSize = pageSize;
        inf = LayoutInflater.from(context);
    }

    public void setSpaceItemDecoration(SpaceItemDecoration divider) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType  == TYPE_FOOT) {
            View view = inf.inflate(R.layout.cloud_video_footer, parent, false);
            return new CloudVideoAdapter.FooterViewHolder(view);
        } else if (viewType == TYPE_ALL_DAY) {
            View view = inf.inflate(R.layout.cloud_all_day_item, parent, false);
            // Uses the shorter screen side so cells keep the same size in either orientation.
            // Example: 1080x1920 screen, margin 40 gives (1080-40)/2 = 520; with a side margin of
            // 10 the 16:9 image is (520-20)*9/16 = 281.25, truncated to 281. The cell height adds
            // the name height and the bottom margin to that.
            int itemWidth = (Math.min(GlobalApplication.getInstance().getScreenWidth(),
                    GlobalApplication.getInstance().getScreenHeight())
                    - listHorizonMargin) / 2;
            int itemImageHeight = (int) ((itemWidth
                    - Utility.getResDimention(R.dimen.cloud_video_item_left_right_margin) * 2) * 9 / 16f);
            float itemHeight = Utility.getResDimention(R.dimen.cloud_video_name_height) + itemImageHeight
                    + Utility.getResDimention(R.dimen.cloud_video_margin_bottom);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, (int) itemHeight);
            view.setLayoutParams(params);

            return new OneDayViewHolder(view);
        } else {
            // Same sizing as the all-day cell, so both kinds line up in the grid.
            View view = inf.inflate(R.layout.cloud_video_item, parent, false);
            int itemWidth = (Math.min(GlobalApplication.getInstance().getScreenWidth(),
                    GlobalApplication.getInstance().getScreenHeight())
                    - listHorizonMargin) / 2;
            int itemImageHeight = (int) ((itemWidth
                    - Utility.getResDimention(R.dimen.cloud_video_item_left_right_margin) * 2) * 9 / 16f);
            float itemHeight = Utility.getResDimention(R.dimen.cloud_video_name_height) + itemImageHeight
                    + Utility.getResDimention(R.dimen.cloud_video_margin_bottom);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, (int) itemHeight);
            view.setLayoutParams(params);

            return new CloudVideoAdapter.NormalViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        int viewType = getItemViewType(position);

        if (viewType == TYPE_FOOT) { // 底部刷新
            // Example: page size 20 with 12 records hides the footer and returns before any click
            // listener is set, so nothing more can be requested.
            if (mIsHideFooter || mModel.size() < mPageSize) {
                holder.itemView.setVisibility(View.GONE);
                return;
            }
            // Clears the listener so LOADING and NO_MORE are not tappable; only LOAD_FAILED and
            // MORE attach a load-more click below.
            holder.itemView.setOnClickListener(null);
            CloudVideoAdapter.FooterViewHolder viewHolder = (CloudVideoAdapter.FooterViewHolder) holder;
            switch (mFooterState) {
                case LOADING:
                    viewHolder.loadingImg.setVisibility(View.VISIBLE);
                    viewHolder.loadingImg.startAnimation();
                    viewHolder.loadStateTv.setVisibility(View.GONE);
                    break;
                case LOAD_FAILED:
                    viewHolder.loadingImg.setVisibility(View.GONE);
                    viewHolder.loadStateTv.setText(R.string.common_refresh_free_load_failed);
                    viewHolder.loadStateTv.setVisibility(View.VISIBLE);
                    setLoadMoreClick(holder.itemView);
                    break;
                case MORE:
                    viewHolder.loadingImg.setVisibility(View.GONE);
                    viewHolder.loadStateTv.setText(R.string.common_refresh_pull_up_get_more);
                    viewHolder.loadStateTv.setVisibility(View.VISIBLE);
                    setLoadMoreClick(holder.itemView);
                    break;
                case NO_MORE:
                    viewHolder.loadingImg.setVisibility(View.GONE);
                    viewHolder.loadStateTv.setText(R.string.common_refresh_no_more_data);
                    viewHolder.loadStateTv.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            holder.itemView.setVisibility(View.VISIBLE);
        } else if (TYPE_ALL_DAY == viewType) { // 一天的模式
            // getItemViewType gives this type only to position 0, so reading index 0 is the same
            // as reading this position.
            if (mModel == null || position >= mModel.size()) {
                return;
            }
            // Item的点击事件
            itemOnClick(holder);
            CloudVideoAdapter.OneDayViewHolder viewHolder = (CloudVideoAdapter.OneDayViewHolder) holder;
            viewHolder.time.setText(mModel.get(0).getDataText());
        } else {
            CloudVideoAdapter.NormalViewHolder viewHolder = (CloudVideoAdapter.NormalViewHolder) holder;
            itemOnClick(holder);
            // 长按事件事件
            itemLongClick(holder);

            if (mModel != null && position < mModel.size()) {
                CloudVideoItemData data = mModel.get(position);
                viewHolder.fileName.setText(data.fileName);

                // 显示批量选择开关
                viewHolder.selectToggle.setVisibility(mIsInEditMode ? View.VISIBLE : View.GONE);

                // The download button is hidden during edit mode even when downloads are enabled.
                boolean showDownload = !mIsInEditMode && mIsShowDownload;
                viewHolder.downloadBtn.setVisibility(showDownload ? View.VISIBLE : View.GONE);

                // mSelectedList holds boxed adapter positions, so contains compares by Integer
                // value.
                if (mSelectedList != null && mSelectedList.contains(position)) {
                    viewHolder.selectToggle.setSelected(true);
                } else {
                    viewHolder.selectToggle.setSelected(false);
                }

                // Treats size as bytes, with 1048576 = 1024*1024. Example: 1,572,864 gives 1.5MB;
                // 500,000 gives 488.28125, rounded half-up to 488.3KB.
                float fSize = data.size;
                String sSize;
                if (fSize >= 1048576) {
                    sSize = new BigDecimal(fSize / 1048576).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB";
                } else {
                    sSize = new BigDecimal(fSize / 1024).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "KB";
                }

                // Expiry views are hidden when expireTime is not positive.
                if (data.expireTime > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(data.expireTime);
                    // Positive diff means the record has not yet expired; a diff of zero or less
                    // falls to the hidden branch.
                    long diff = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                    String sExpire;
                    // Cases: diff up to one day shows "< 1" plus the one-day text; over one day
                    // and under four days shows whole days; anything else, including already
                    // expired, hides the expiry views. Example: 2.5 days gives iDays = 2.
                    if (diff > 0 && diff <= 24 * 60 * 60 * 1000) {
                        // 不足一天，显示“< 1天”
                        sExpire = "< 1" + Utility.getResString(R.string.common_time_one_day);
                        viewHolder.expireTime.setVisibility(View.VISIBLE);
                        viewHolder.expireTime.setText(sExpire);
                        viewHolder.expireRedDot.setVisibility(View.VISIBLE);
                    } else if (diff > 24 * 60 * 60 * 1000 && diff < 4 * 24 * 60 * 60 * 1000) {
                        // 小于4天，显示“n天”
                        int iDays = (int) (diff / (24 * 60 * 60 * 1000));
                        // iDays is at least 1 here because diff is over one day; 1 uses the
                        // singular text.
                        if (iDays > 1) {
                            sExpire = iDays + Utility.getResString(R.string.common_time_day);
                        } else {
                            // 小于等于1天，显示“1天”
                            sExpire = iDays + Utility.getResString(R.string.common_time_one_day);
                        }
                        viewHolder.expireTime.setVisibility(View.VISIBLE);
                        viewHolder.expireRedDot.setVisibility(View.VISIBLE);
                        viewHolder.expireTime.setText(sExpire);
                    } else {
                        viewHolder.expireTime.setVisibility(View.GONE);
                        viewHolder.expireRedDot.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.expireTime.setVisibility(View.GONE);
                    viewHolder.expireRedDot.setVisibility(View.GONE);
                }

                if (showDownload) {
                    viewHolder.downloadBtn.setOnClickListener(v -> {
                        // Reads the position when tapped rather than the bound position, so the
                        // reported index follows the holder if the layout has shifted.
                        int ipos = viewHolder.getLayoutPosition();
                        if (mOnDownloadClickListener != null) {
                            mOnDownloadClickListener.onDownloadClick(ipos);
                        }
                    });
                }

                viewHolder.videoSizeView.setText(sSize);
                viewHolder.deviceName.setText(data.deviceName);

                // Loads the snapshot asynchronously into the reused ImageView; the shared options
                // supply placeholders while loading.
                ImageLoader.getInstance().displayImage(data.url, viewHolder.snap, DISPLAY_IMAGE_OPTION);
            }
        }
    }


    private void setLoadMoreClick(final View itemView) {
        if (itemView == null) {
            Log.e(this.getClass().getName(), "(setLoadMoreClick) --- itemView is null");
            return;
        }

        itemView.setOnClickListener(v -> notifyLoadMoreListener());
    }

    /**
     * Reached from a footer tap and from the scroll listener. With no listener set, startLoadMore
     * stays true, so the footer still moves to LOADING.
     */
    private void notifyLoadMoreListener() {
        // 是否隐藏底部栏
        if (mIsHideFooter) {
            return;
        }

        boolean startLoadMore = true;
        if (mLoadMoreListener != null) {
            startLoadMore = mLoadMoreListener.onLoadMore();
        }

        // 开始加载更多
        if (startLoadMore) {
            setFooterLoadState(FOOTER_STATE.LOADING);
        }
    }

    /**
     * The long press is consumed only when it switches edit mode on. In that case clickItem runs
     * right after, so the pressed cell becomes the first selection. In edit mode it returns false
     * and the press is not consumed.
     */
    private void itemLongClick(RecyclerView.ViewHolder viewHolder) {
        // 长按事件
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                boolean preEditModel = mIsInEditMode;
                if (!preEditModel) {
                    // 改变编辑模式
                    setIsInEditMode(true);
                    // 手动触发选中事件
                    clickItem(viewHolder);
                }
                return !preEditModel;
            }

        });

    }

    @Override
    public int getItemCount() {
        if (mModel == null) {
            Log.e(this.getClass().getName(), "(getItemCount) --- is null");
            return 0;
        }
        int length = mModel.size();

        // Adds one slot for the footer. Example: 5 records give 6 items, while an empty model
        // gives 0, so no footer appears.
        return length > 0 ? length + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The footer test comes first so that mModel.get is never called with a position past the
        // end.
        if (mModel != null && position > mModel.size() - 1) {
            viewType = TYPE_FOOT;
        } else if (mModel != null && position == 0
                && !TextUtils.isEmpty(mModel.get(position).getDataText())) {
            // Only position 0 can be the all-day cell, and only when its date text is not empty.
            viewType = TYPE_ALL_DAY;
        } else {
            viewType = TYPE_NORMAL;
        }

        return viewType;
    }

    public void setModel(List<CloudVideoItemData> model) {
        // Stores the reference without notifying, so the RecyclerView keeps showing old data until
        // the caller triggers a refresh.
        mModel = model;
    }

    public List<CloudVideoItemData> getModel() {
        return mModel;
    }

    private boolean mIsHideFooter;
    private boolean mIsShowDownload = true;

    private LoadMoreListener mLoadMoreListener;

    public void setIsHideFooter(boolean isHideFotter) {
        this.mIsHideFooter = isHideFotter;
    }

    public void setIsShowDownload(boolean isShowDownload) {
        mIsShowDownload = isShowDownload;
    }

    /**
     * Footer cell: a status text for MORE, LOAD_FAILED and NO_MORE, and a loading animation for
     * LOADING.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        // 数据加载状态提示文字
        TextView loadStateTv;

        // 正在加载动画
        LoadingImage loadingImg;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadStateTv = itemView.findViewById(R.id.state_tv);
            loadingImg = itemView.findViewById(R.id.loading_img);
        }
    }

    /**
     * All-day cell, which shows the date text of the first record.
     */
    class OneDayViewHolder extends RecyclerView.ViewHolder {
        TextView time;

        public OneDayViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Views for one recording: name, size, device, snapshot, selection toggle, download button and
     * expiry badge.
     */
    class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;

        TextView videoSizeView;

        TextView deviceName;

        ImageView snap;

        ImageView selectToggle;

        ImageView downloadBtn;

        ImageView expireRedDot;

        TextView expireTime;

        public NormalViewHolder(View itemView) {
            super(itemView);

            fileName = itemView.findViewById(R.id.file_name);
            snap = itemView.findViewById(R.id.video_snap);
            selectToggle = itemView.findViewById(R.id.toggle);
            videoSizeView = itemView.findViewById(R.id.video_size);
            deviceName = itemView.findViewById(R.id.device_name);
            downloadBtn = itemView.findViewById(R.id.download_btn);
            expireRedDot = itemView.findViewById(R.id.red_dot_image);
            expireTime = itemView.findViewById(R.id.expire_time);
        }
    }

    /**
     * Starts as MORE, so scrolling to the end can trigger the first load-more request.
     */
    private FOOTER_STATE mFooterState = FOOTER_STATE.MORE;

    public enum FOOTER_STATE {
        LOADING, LOAD_FAILED, MORE, NO_MORE
    }

    /**
     * 相关Item点击监听器
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public interface OnEditModeChangeListener {
        void onEditModeChange(boolean isInEditMode);
    }

    public interface OnSelectedItemChangeListener {
        void onSelectedItemChange(List<Integer> selectedList);
    }

    public interface OnItemClickPlayListener {
        void onItemClickPlay(View view, int position);
    }

    public interface OnSelectModeChangeListener {
        void onSelectModeChange(boolean isInEditMode);
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(int position);
    }

    public interface FirstVisibleItemChangedListener {
        void onFirstVisibleItemChanged(int currentFirstVisiblePos);
    }

    /**
     * 点击监听
     */
    private OnItemClickListener mOnItemClickListener;

    private OnEditModeChangeListener mOnEditModeChangeListener;

    private OnSelectedItemChangeListener mOnSelectedItemChangeListener;

    private OnItemClickPlayListener mOnItemClickPlayListener;

    private OnSelectModeChangeListener mOnSelectModeChangeListener;

    private OnDownloadClickListener mOnDownloadClickListener;

    private FirstVisibleItemChangedListener mFirstVisibleItemChangedListener;

    // 编辑模式标志位
    private boolean mIsInEditMode = false;

    // 存放选中的集合
    private List<Integer> mSelectedList = new ArrayList<>();

    private void itemOnClick(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(v -> clickItem(viewHolder));
    }

    /**
     * The item listener runs on every tap, in both modes. In edit mode a tap on the all-day cell
     * changes nothing further; other taps toggle that position. Outside edit mode the play
     * listener receives the tap.
     */
    private void clickItem(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getLayoutPosition();

        // 点击回调
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClickListener(viewHolder.itemView, position);
        }

        if (mIsInEditMode) {
            if (!TextUtils.isEmpty(mModel.get(position).getDataText())) {
                return;
            }
            if (mSelectedList != null) {
                // 如果当前已经选中，则变为未选中状态
                if (mSelectedList.contains(position)) {
                    // Removes by index found through indexOf: calling remove(position) on a
                    // List<Integer> would remove the element at that index rather than the value.
                    int index = mSelectedList.indexOf(position);
                    mSelectedList.remove(index);
                } else {
                    // 加入到集合中
                    mSelectedList.add(position);
                }
                // Rebinds every cell so the toggles match the new selection. The listener then
                // receives the live list itself.
                notifyDataSetChanged();

                if (mOnSelectedItemChangeListener != null) {
                    mOnSelectedItemChangeListener.onSelectedItemChange(mSelectedList);
                }
            }
        } else {
            if (mOnItemClickPlayListener != null) {
                mOnItemClickPlayListener.onItemClickPlay(viewHolder.itemView, position);
            }
        }
    }

    /**
     * 设置点击监听接口
     *
     * @param listener 监听接口
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener onEditModeChangeListener) {
        mOnEditModeChangeListener = onEditModeChangeListener;
    }

    public void setOnSelectedItemChangeListener(OnSelectedItemChangeListener onSelectedItemChangeListener) {
        mOnSelectedItemChangeListener = onSelectedItemChangeListener;
    }

    public void setOnItemClickPlayListener(OnItemClickPlayListener onItemClickPlayListener) {
        mOnItemClickPlayListener = onItemClickPlayListener;
    }

    public void setOnSelectModeChangeListener(OnSelectModeChangeListener onSelectModeChangeListener) {
        mOnSelectModeChangeListener = onSelectModeChangeListener;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener) {
        this.mOnDownloadClickListener = onDownloadClickListener;
    }

    public void setFirstVisibleItemChangedListener(FirstVisibleItemChangedListener firstVisibleItemChangedListener) {
        this.mFirstVisibleItemChangedListener = firstVisibleItemChangedListener;
    }

    /**
     * Returns the live list that the adapter keeps changing, not a snapshot.
     */
    public List<Integer> getSelectedList() {
        return mSelectedList;
    }

    /**
     * Acts only on a real change. The select-mode listener runs before the selection is cleared
     * when leaving edit mode, so it still sees the old selection; the edit-mode listener runs
     * after the clear and sees it empty.
     */
    public void setIsInEditMode(boolean isInEditMode) {
        if (mIsInEditMode != isInEditMode) {
            mIsInEditMode = isInEditMode;
            notifyDataSetChanged();

            if (mOnSelectModeChangeListener != null) {
                mOnSelectModeChangeListener.onSelectModeChange(isInEditMode);
            }

            if (!isInEditMode) {
                mSelectedList.clear();
            }

            if (mOnEditModeChangeListener != null) {
                mOnEditModeChangeListener.onEditModeChange(isInEditMode);
            }
        }
    }

    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // In a staggered grid the footer spans the full width instead of sitting in one column.
        super.onViewAttachedToWindow(holder);
        // 底部视图占满行
        if (getItemViewType(holder.getLayoutPosition()) == TYPE_FOOT) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // In a GridLayoutManager the footer takes the whole row; the all-day and normal cells each
        // take one span.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (viewType == TYPE_FOOT) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
        startListeningLoadMore(recyclerView, lm);
    }

    private void startListeningLoadMore(RecyclerView rv, final RecyclerView.LayoutManager lm) {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Counts attached children, which is roughly the number of cells on screen, and
                // compares it with the total that includes the footer.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = lm.getItemCount();
                int firstVisibleItem = -1;
                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    firstVisibleItem = llm.findFirstCompletelyVisibleItemPosition();
                } else if (lm instanceof GridLayoutManager) {
                    GridLayoutManager glm = (GridLayoutManager) lm;
                    firstVisibleItem = glm.findFirstCompletelyVisibleItemPosition();
                } else {
                    // TODO 处理其他布局下判断方式
                    return;
                }

                // Fires on every scroll event that has a fully visible item, not only when that
                // position changes.
                if (-1 != firstVisibleItem && mFirstVisibleItemChangedListener != null) {
                    mFirstVisibleItemChangedListener.onFirstVisibleItemChanged(firstVisibleItem);
                }

                // 判断各状态下是否拉到底部
                if (CloudVideoAdapter.FOOTER_STATE.LOADING == mFooterState
                        || CloudVideoAdapter.FOOTER_STATE.NO_MORE == mFooterState) {
                    return;
                }

                // 判断状态，加载更多数据
                if (totalItemCount - visibleItemCount <= firstVisibleItem
                        && totalItemCount > visibleItemCount) {
                    recyclerView.getHandler().post(() -> notifyLoadMoreListener());
                }
            }
        });


    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }

    public void stopLoading(boolean isLoadSucc) {
        // Success returns to MORE, and failure shows a tappable LOAD_FAILED retry; NO_MORE can
        // only be set through setFooterLoadState.
        setFooterLoadState(isLoadSucc ? FOOTER_STATE.MORE : FOOTER_STATE.LOAD_FAILED);
    }

    public void setFooterLoadState(FOOTER_STATE state) {
        mFooterState = state;
        notifyDataSetChanged();
    }

    public boolean getIsLoadingMore() {
        return (mFooterState == FOOTER_STATE.LOADING);
    }

    /**
     * 设置是否需要全选和反选
     *
     * @return true-全选 false-反选
     */
    public boolean selectOrCancelAll() {
        // Outside edit mode the selection is left unchanged and false is returned.
        if (!mIsInEditMode)
            return false;

        int offset = 0;
        // Skips the all-day cell at position 0. Example: 11 records with date text on the first
        // give offset 1, so selecting all adds positions 1 to 10.
        if (mModel.size() > 0 && !TextUtils.isEmpty(mModel.get(0).getDataText())) {
            offset = 1;
        }

        // A partial selection, or none, becomes a full selection; a full selection is cleared.
        if (mSelectedList.size() < (mModel.size() - offset)) {
            mSelectedList.clear();
            for (int i = offset; i < mModel.size(); i++) {
                mSelectedList.add(i);
            }
        } else {
            mSelectedList.clear();
        }
        notifyDataSetChanged();

        if (mOnSelectedItemChangeListener != null) {
            mOnSelectedItemChangeListener.onSelectedItemChange(mSelectedList);
        }

        // True when every selectable position is now selected, and false after clearing.
        return mSelectedList.size() == mModel.size() - offset;
    }

    /**
     * Adds top space only to the first mRow adapter positions. Example: space 16, row 2 puts 16
     * above positions 0 and 1; row 0 adds nothing.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace, mRow;

        public SpaceItemDecoration(int space, int row) {
            this.mSpace = space;
            this.mRow = row;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (mRow == 0)
                return;
            if (parent.getChildAdapterPosition(view) < mRow)
                outRect.top = mSpace;

        }
    }

}
