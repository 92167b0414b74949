/*
 * Drives a paged OpenGL player surface: a layouter chosen from the screen mode decides how many
 * cells fit on one page and where each cell sits, and cells and per-page exception overlays come
 * from recycle bins keyed by their index as a string. Only the current page and its direct
 * neighbours hold cells; page-change callbacks fill pages entering that window and empty pages
 * leaving it, with mFilledPages recording which pages are populated. Content comes from
 * BCPlayerDataSource through the update methods, while taps and gestures go out to
 * IBCPlayerDelegate and exception-page taps to IBCPlayerPageExceptionDelegate. Edits to the
 * surface are bracketed by lockContent and unlockContent, followed by requestRender.
 */
package com.android.bc.bcplayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.bcplayer.PLAYER_DEF.CELL_STATUS;
import com.android.bc.bcplayer.PLAYER_DEF.SCREEN_MODE;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.BCGLPlayerCell.STATUS_IMAGE_POS;
import com.android.bc.bcsurface.BCGLPlayerExceptionPage;
import com.android.bc.bcsurface.Frame;
import com.android.bc.global.GlobalApplication;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.util.RecycleBin;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Controller for {@link BCGLPlayer} to manipulate {@link com.android.bc.bcsurface.BCGLPlayerCell}
 * and player layout.
 */
public class BCPlayerController {
    private static final String TAG = "BCPlayer";

    /**
     * Bound to the main looper, so the delayed relayout and each animation height step run on the
     * UI thread whatever thread raised them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ViewGroup mContentView = null;
    private BCPlayerDataSource mPlayerDataSource = null;
    private IBCPlayerDelegate mPlayerDelegate = null;

    /**
     * Page indices that currently hold cells. fillPage and emptyPage check it so a page is never
     * filled twice or emptied when it is not populated, and updateCells clears it after recycling
     * every bin.
     */
    private final ArrayList<Integer> mFilledPages = new ArrayList<>();
    private BCGLPlayer mGLPlayer = null;

    /**
     * -1 means nothing selected; selectCellAtIndex only stores values in [0, cellsCount).
     */
    private int mSelectionIndex = -1;
    private BCPlayerCell.TouchDelegate mCellTouchDelegate = null;

    private SCREEN_MODE mScreenMode;
    /**
     * The initializer sets mScreenMode to DEFAULT at the same time as it builds the layouter, so
     * the two stay in step from construction on.
     */
    private IBCPlayerLayouter mLayouter = generateLayouter(mScreenMode = SCREEN_MODE.DEFAULT);

    /**
     * Any value of 0 or below means no cap; getPlayerHeight applies it only when positive.
     */
    private int mMaxPlayerHeight = -1;

    /**
     * Created lazily by showPTZAnimation and set back to null after a STOP action, so the next
     * action builds a new one.
     */
    private PTZAnimationControl mPTZAnimationControl = null;

    /**
     * Recycle bin for player cells. Only the cells of filled pages are kept to save memory.
     */
    private final RecycleBin<BCPlayerCell> mCellRecycleBin =
            new RecycleBin<>(BCPlayerCell::new);

    /**
     * Exception pages are keyed by page index as a string, and that identifier is parsed back with
     * Integer.parseInt elsewhere, so it must stay numeric.
     */
    private final RecycleBin<BCPlayerExceptionPage> mExceptionPageRecycleBin =
            new RecycleBin<>(BCPlayerExceptionPage::new);

    private IBCPlayerPageExceptionDelegate mPageExceptionDelegate = null;

    /**
     * Called when an exception page is tapped: it recovers the page index from the page identifier
     * and forwards to the matching delegate method for NOT_INIT, PASSWORD_ERROR or DATA_TRAFFIC.
     * Any other exception kind calls Utility.showErrorTag, and with no delegate set the three
     * known kinds do nothing.
     */
    private final BCGLPlayerExceptionPage.IExceptionHandler mExceptionHandler = (page, exception) -> {

        // The identifier was set to the page index by makeExceptionPage; a non-numeric identifier
        // would throw NumberFormatException here.
        Integer pageIndex = Integer.parseInt(page.getIdentifier());

        switch (exception) {
            case NOT_INIT:
                if (mPageExceptionDelegate != null) {
                    mPageExceptionDelegate.pageNotInitClick(pageIndex);
                }
                break;
            case PASSWORD_ERROR:
                if (mPageExceptionDelegate != null) {
                    mPageExceptionDelegate.pagePasswordErrorClick(pageIndex);
                }
                break;
            case DATA_TRAFFIC:
                if (mPageExceptionDelegate != null) {
                    mPageExceptionDelegate.pageDataTrafficClick(pageIndex);
                }
                break;
            default:
                Utility.showErrorTag();
                break;
        }
    };

    /**
     * contentView must contain player_cells_container, which must in turn contain
     * opengl_player_root; findViews has to run before setListener because the listeners are
     * attached to mGLPlayer.
     */
    public BCPlayerController(View contentView, BCPlayerDataSource dataSource, IBCPlayerDelegate delegate) {
        mContentView = contentView.findViewById(R.id.player_cells_container);
        mPlayerDataSource = dataSource;
        mPlayerDelegate = delegate;
        findViews();
        setListener();
    }

    /**
     * Mode TWO gets the two-cell BinocularLayouter; every other mode gets a grid layout sized from
     * the mode's row and count.
     */
    private static IBCPlayerLayouter generateLayouter(SCREEN_MODE mode) {
        return mode == SCREEN_MODE.TWO ?
                new BinocularLayouter()
                : new CommonLayouter(mode);
    }

    private void findViews() {
        mGLPlayer = mContentView.findViewById(R.id.opengl_player_root);
        mCellTouchDelegate = new BCPlayerCellTouchDelegate();
        mLayouter = generateLayouter(mScreenMode = SCREEN_MODE.DEFAULT);

        // Places the GL surface above the window content so the video layer draws on top.
        mGLPlayer.setZOrderOnTop(true);
        mGLPlayer.setZOrderMediaOverlay(true);
    }

    /**
     * Set listener for {@link BCGLPlayer}
     */
    private void setListener() {

        /* Page change listener */
        mGLPlayer.setOnPageChangeListener(new BCGLPlayer.OnPageChangeListener() {
            // Remembers the page shown before this callback, starting at 0, so the loop below can
            // diff the old three-page window against the new one.
            int mLastPageIndex = 0;

            @Override public void onPageSelected(int nowIndex) {
                Log.d(TAG, "(onPageSelected) --- onPageChanged  " + nowIndex);
                int pagesCount = getPagesCount();
                // Empties pages inside the old window [last-1, last+1] but outside the new one,
                // and fills pages inside the new window but outside the old one. Example: last 2,
                // now 3 empties page 1 and fills page 4, leaving pages 2 and 3 as they are. The
                // mFilledPages guards inside fillPage and emptyPage absorb any overlap.
                for (int i = 0; i < pagesCount; i++) {
                    if (i >= mLastPageIndex - 1 && i <= mLastPageIndex + 1 &&
                            (i < nowIndex - 1 || i > nowIndex + 1)) {
                        emptyPage(i);
                    }
                    if (i >= nowIndex - 1 && i <= nowIndex + 1 &&
                            (i < mLastPageIndex - 1 || i > mLastPageIndex + 1)) {
                        fillPage(i);
                    }
                }

                if (mPlayerDelegate != null) {
                    // The delegate sees the old and new index before mLastPageIndex is overwritten
                    // on the next line.
                    mPlayerDelegate.onPageChanged(mLastPageIndex, nowIndex);
                }

                mLastPageIndex = nowIndex;
            }

            @Override public void onPageScroll() {
                if (mPlayerDelegate != null) {
                    mPlayerDelegate.onPageScroll();
                }
            }

            @Override public void onPageScrollDown() {
                if (mPlayerDelegate != null) {
                    mPlayerDelegate.onPlayerScrollDown();
                }
            }
        });

        // Rather than relaying out inside the callback, the relayout is posted to the main handler
        // 200 ms later; each size change posts its own run.
        mGLPlayer.setOnSizeChangeListener((newWidth, newHeight, oldWidth, oldHeight) -> {
            BCPlayerController self = BCPlayerController.this;
            mHandler.postDelayed(self::relayoutPlayerViews, 200);
        });
    }

    public void setPageExceptionDelegate(IBCPlayerPageExceptionDelegate delegate) {
        mPageExceptionDelegate = delegate;
    }

    public void hidePlayer() {
        if (mContentView != null) {
            mContentView.setVisibility(View.INVISIBLE);
        }
    }

    public void showPlayer() {
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before the container is measured its width is 0, so the screen width is used instead.
     */
    private int getPlayerWidth() {
        int result = mContentView.getWidth();
        return result == 0 ? GlobalApplication.getInstance().getScreenWidth() : result;
    }

    /**
     * Height is 16:9 of the screen width, doubled in mode TWO, capped by mMaxPlayerHeight when
     * positive, and in landscape replaced by the full screen height, so the cap has no effect
     * there. Example: width 1080 gives 1080*9/16 = 607, mode TWO gives 1214, and a cap of 900 then
     * yields 900.
     */
    public int getPlayerHeight() {
        GlobalApplication app = GlobalApplication.getInstance();
        int screenHeight = app.getScreenHeight();
        int result = app.getScreenWidth() * 9 / 16;
        if (SCREEN_MODE.TWO == mScreenMode) {
            result *= 2;
        }

        // 如果超过最大高度则用最大高度代替
        if (mMaxPlayerHeight > 0) {
            result = Math.min(result, mMaxPlayerHeight);
        }

        if (Utility.getIsLandscape()) {
            result = screenHeight;
        }

        return result;
    }

    public void setMaxPlayerHeight(int maxHeight) {
        setMaxPlayerHeight(maxHeight, false, null);
    }

    /**
     * Measures the height with the old cap and then with the new one, and changes the layout only
     * when the two differ. The animated path steps the container height linearly over 125 ms; the
     * runnable is called on every step and only in the animated path, never in the immediate one.
     */
    public void setMaxPlayerHeight(int maxHeight, boolean animation, Runnable runnable) {
        int oldPlayerHeight = getPlayerHeight();
        mMaxPlayerHeight = maxHeight;
        int newPlayerHeight = getPlayerHeight();
        if (newPlayerHeight != oldPlayerHeight) {
            if (animation) {
                final int fOldPlayerHeight = oldPlayerHeight;
                final int fNewPlayerHeight = newPlayerHeight;
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                valueAnimator.setDuration(125L);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(animator -> {
                    float animatedValue = (float) animator.getAnimatedValue();
                    // Each animation step is posted to the main handler rather than applied
                    // directly inside the update listener.
                    mHandler.post(() -> {
                        if (runnable != null) {
                            runnable.run();
                        }
                        // Interpolates between the captured heights, with the int cast truncating
                        // toward zero. Example: old 607, new 400, value 0.5 gives 607 +
                        // (int)(-103.5) = 504.
                        mContentView.getLayoutParams().height = fOldPlayerHeight + (int) ((fNewPlayerHeight - fOldPlayerHeight) * animatedValue);
                        mContentView.getParent().requestLayout();
                        // Resizes the surface buffer to follow the new layout size after the
                        // parent relayout is requested.
                        mGLPlayer.getHolder().setSizeFromLayout();
                    });
                });
                valueAnimator.start();
            } else {
                mContentView.getLayoutParams().height = newPlayerHeight;
                mContentView.getParent().requestLayout();
                mGLPlayer.getHolder().setSizeFromLayout();
            }
        }
    }

    /**
     * Full rebuild: resets the container height for the current mode, recreates every cell through
     * updateCells and asks for a redraw.
     */
    public void reloadPlayerViews() {
        mContentView.getLayoutParams().height = getPlayerHeight();
        updateCells();
        mGLPlayer.requestRender();
    }

    /**
     * Only the layout height changes here; cell frames are recomputed by relayoutPlayerViews,
     * which the size-change listener schedules.
     */
    public void onOrientationChanged() {
        mContentView.getLayoutParams().height = getPlayerHeight();
    }

    /**
     * Repositions cells and exception pages that already exist for the current player size,
     * without creating or recycling any of them. This is the cheaper path used after a size
     * change, whereas updateCells rebuilds everything.
     */
    private void relayoutPlayerViews() {
        final float playerWidth = getPlayerWidth();
        final float playerHeight = getPlayerHeight();
        mGLPlayer.lockContent();

        Collection<BCPlayerCell> cells = mCellRecycleBin.getAvailableBins();
        for (BCPlayerCell cell : cells) {
            int index = cell.getIndex();
            mGLPlayer.setCellFrame(cell, mLayouter.cellFrameAtIndex(playerWidth, playerHeight, index));
            cell.setStatusImagePos(mLayouter.cellStatusImagePosition(index));
        }

        if (mPlayerDataSource.needExceptionPage()) {
            Collection<BCPlayerExceptionPage> exceptionPages =
                    mExceptionPageRecycleBin.getAvailableBins();
            for (BCPlayerExceptionPage exceptionPage : exceptionPages) {
                int pageIndex = Integer.parseInt(exceptionPage.getIdentifier());
                // An exception page spans one whole page, offset horizontally by the page index.
                // Example: width 1080 and page 2 give x = 2160.
                mGLPlayer.setMetaFrame(exceptionPage,
                        new Frame(playerWidth * pageIndex,
                                0,
                                playerWidth,
                                playerHeight));

                exceptionPage.setException(mPlayerDataSource.getPageException(pageIndex));
            }
        }

        mGLPlayer.unlockContent();
        mGLPlayer.requestRender();
    }

    /**
     * Recycles every cell and exception page, fills the selected page and its neighbours, restores
     * the selection and then notifies the delegate of the new layout.
     */
    private void updateCells() {
        int cellsCount = getCellsCount();
        int cellsCountPerPage = getCellsCountPerPage();
        int pagesCount = getPagesCount();

        // Calculate selected cell index and selected page index first
        int selectionIndex = getSelectedCellIndex();
        // An out-of-range selection, including -1, falls back to cell 0; with no cells at all this
        // still gives 0 and page 0.
        selectionIndex = selectionIndex < 0 || selectionIndex >= cellsCount ?
                0 : selectionIndex;
        int pageIndex = selectionIndex / cellsCountPerPage;  // Integer division can get page index

        // Fill cells
        mGLPlayer.lockContent();
        // Sets the page count before any cells are added so the surface can scroll across all
        // pages.
        mGLPlayer.setScrollPageCount(pagesCount);

        // Cells are detached from the surface before being recycled, so no recycled cell stays
        // drawn.
        Collection<BCPlayerCell> cells = mCellRecycleBin.getAvailableBins();
        for (BCPlayerCell cell : cells) {
            cell.removeFromSuper();
        }
        mCellRecycleBin.recycleAllAvailableBins();

        if (mPlayerDataSource.needExceptionPage()) {
            Collection<BCPlayerExceptionPage> exceptionPages =
                    mExceptionPageRecycleBin.getAvailableBins();
            for (BCPlayerExceptionPage exceptionPage : exceptionPages) {
                exceptionPage.removeFromSuper();
            }
            mExceptionPageRecycleBin.recycleAllAvailableBins();
        }

        // Must be cleared after recycling, otherwise fillPage would skip pages it thinks are still
        // populated.
        mFilledPages.clear();

        // Fill the selection page and its neighbours
        for (int i = 0; i < pagesCount; i++) {
            if (i >= pageIndex - 1 && i <= pageIndex + 1) {
                fillPage(i);
            }
        }
        mGLPlayer.setCurrentPage(pageIndex);

        mGLPlayer.unlockContent();
        // Reapplies the selection to the freshly made cells. With zero cells this returns early
        // and mSelectionIndex keeps its old value; -1 / cellsPerPage truncates to page 0 in the
        // next line.
        selectCellAtIndex(selectionIndex);
        mGLPlayer.setCurrentPage(getSelectedPageIndex());

        // Called after unlockContent, so the delegate sees the finished layout.
        if (mPlayerDelegate != null) {
            mPlayerDelegate.playerLayoutDidChange();
        }
    }

    /**
     * Fill page according to the page index provided. Note that the page will not be fill if its
     * already filled.
     *
     * @param pageIndex index of the page
     */
    private void fillPage(int pageIndex) {
        // Repeated calls for the same page are ignored, so neighbouring page changes can call this
        // freely.
        if (mFilledPages.contains(pageIndex)) return;
        mFilledPages.add(pageIndex);

        float playerWidth = getPlayerWidth();
        float playerHeight = getPlayerHeight();
        int cellsCount = getCellsCount();
        int cellsCountPerPage = getCellsCountPerPage();

        // Creates every slot on the page even past the data source's count. Example: 6 cells at 4
        // per page fills page 1 with indices 4 to 7, and 6 and 7 become placeholder cells.
        for (int i = pageIndex * cellsCountPerPage;
             i < (pageIndex + 1) * cellsCountPerPage;
             i++) {
            BCPlayerCell cell = makeCell(i);
            cell.setFrame(mLayouter.cellFrameAtIndex(playerWidth, playerHeight, i));
            cell.setStatusImagePos(mLayouter.cellStatusImagePosition(i));
            mGLPlayer.addCell(cell);

            // Slots with no data behind them are forced to status NONE.
            if (i >= cellsCount) {
                cell.updateShowViewByStatus(CELL_STATUS.NONE, false,
                        !(SCREEN_MODE.TWO == getScreenMode()));
            }
            // Restores the cell to its unscaled view, since cells handed out by the recycle bin
            // may have been used before.
            cell.recoverViewScale();
        }

        // One exception overlay per page, covering the full page area.
        if (mPlayerDataSource.needExceptionPage()) {
            BCPlayerExceptionPage exceptionPage = makeExceptionPage(pageIndex);
            exceptionPage.setFrame(pageIndex * playerWidth, 0, playerWidth, playerHeight);
            mGLPlayer.addMeta(exceptionPage);
        }
    }

    /**
     * Takes a cell from the recycle bin under the identifier of its index, so getCellAtIndex finds
     * it later. The selection border is only drawn in grid modes, never in ONE or TWO. The update
     * calls that follow look the cell up again by that same identifier.
     */
    private BCPlayerCell makeCell(int cellIndex) {
        BCPlayerCell result = mCellRecycleBin.makeBin(cellIndex + "");
        result.setIndex(cellIndex);
        result.setSelected(
                !(SCREEN_MODE.ONE == getScreenMode() || SCREEN_MODE.TWO == getScreenMode()) &&
                        cellIndex == mSelectionIndex);
        result.setTouchDelegate(mCellTouchDelegate);
        result.setForceOriginalRatioDisplay(SCREEN_MODE.TWO == getScreenMode());

        // Then update to real indicator state
        updateCellImageData(cellIndex);
        updateCellStatus(cellIndex);
        updateCellRecordStatus(cellIndex);
        updateCellSoundStatus(cellIndex);
        updateCellAlarmStatus(cellIndex);
        updateCellBolderStatus(cellIndex);
        updateCellLowBatteryStatus(cellIndex);

        return result;
    }

    /**
     * Keyed by the page index string, which the exception handler and the relayout later parse
     * back into a number.
     */
    private BCPlayerExceptionPage makeExceptionPage(int pageIndex) {
        BCPlayerExceptionPage result = mExceptionPageRecycleBin.makeBin(pageIndex + "");
        result.setException(mPlayerDataSource.getPageException(pageIndex));
        result.setExceptionHandler(mExceptionHandler);
        return result;
    }

    /**
     * Empty a page by specified {@code pageIndex}. Note that this function does nothing if the
     * specified page is not already in use.
     *
     * @param pageIndex index of the page
     */
    private void emptyPage(int pageIndex) {
        // Does nothing when the page is not populated, which makes repeated calls harmless.
        if (!mFilledPages.contains(pageIndex)) return;

        // The Integer cast selects remove(Object); a plain int would remove by list position
        // instead.
        mFilledPages.remove((Integer) pageIndex);
        Log.d(TAG, "(emptyPage) --- " + pageIndex);

        int cellsCountPerPage = getCellsCountPerPage();
        for (int i = pageIndex * cellsCountPerPage;
             i < (pageIndex + 1) * cellsCountPerPage;
             i++) {
            // Slots whose cell is not found are skipped.
            BCPlayerCell cell = mCellRecycleBin.getAvailableBinWithIdentifier(i + "");
            if (cell != null) {
                cell.removeFromSuper();
                // Clears the border before the cell goes back to the bin, so a reused cell does
                // not show a stale selection.
                cell.setSelected(false);
                mCellRecycleBin.recycleBin(cell);
            }
        }

        if (mPlayerDataSource.needExceptionPage()) {
            BCPlayerExceptionPage exceptionPage =
                    mExceptionPageRecycleBin.getAvailableBinWithIdentifier(pageIndex + "");

            if (exceptionPage != null) {
                exceptionPage.removeFromSuper();
                mExceptionPageRecycleBin.recycleBin(exceptionPage);
            }
        }
    }

    /**
     * Fetch the count of total pages.
     *
     * @return count of total pages.
     */
    public int getPagesCount() {
        int cellsCount = getCellsCount();
        int cellsCountPerPage = getCellsCountPerPage();

        if (cellsCount == 0) {
            return 1;
        }

        int modulus = cellsCount % cellsCountPerPage;
        int quotient = cellsCount / cellsCountPerPage;

        return modulus != 0 ? quotient + 1 : quotient;
    }

    /**
     * With no selection (-1) the integer division truncates to page 0.
     */
    public int getSelectedPageIndex() {
        int cellsCountPerPage = getCellsCountPerPage();
        return getSelectedCellIndex() / cellsCountPerPage;
    }

    /**
     * Returns null when the cell's page is not currently filled.
     */
    private BCPlayerCell getCellAtIndex(int index) {
        return mCellRecycleBin.getAvailableBinWithIdentifier(index + "");
    }

    private BCPlayerCell getSelectedCell() {
        return getCellAtIndex(mSelectionIndex);
    }

    public int getCellsCountPerPage() {
        return mLayouter.cellsCountPerPage();
    }

    /**
     * @return count of the player cells' data source.
     */
    private int getCellsCount() {
        // Returns 0 when no data source is set.
        return mPlayerDataSource == null ? 0 : mPlayerDataSource.getCellsCount();
    }

    /**
     * Refreshes only cells currently held by the bin, that is cells on filled pages; cells on
     * other pages get their data when their page is next filled through makeCell.
     */
    public void updateAllCells() {
        Collection<BCPlayerCell> cells = mCellRecycleBin.getAvailableBins();
        for (BCPlayerCell cell : cells) {
            int index = cell.getIndex();
            updateCellImageData(index);
            updateCellStatus(index);
            updateCellRecordStatus(index);
            updateCellSoundStatus(index);
            updateCellAlarmStatus(index);
            updateCellBolderStatus(index);
            updateCellLowBatteryStatus(index);
        }

        // Reset exception for every page
        if (mPlayerDataSource.needExceptionPage()) {
            Collection<BCPlayerExceptionPage> exceptionPages =
                    mExceptionPageRecycleBin.getAvailableBins();
            for (BCPlayerExceptionPage exceptionPage : exceptionPages) {
                Integer pageIndex = Integer.parseInt(exceptionPage.getIdentifier());
                exceptionPage.setException(mPlayerDataSource.getPageException(pageIndex));
            }
        }

    }

    /**
     * Sets both the snapshot path and the raw YUV data from the data source; a cell that is not
     * filled is ignored.
     */
    public void updateCellImageData(int index) {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell == null) return;

        cell.setBackgroundImagePath(mPlayerDataSource.getSnapPathAtIndex(index));
        cell.setImageData(mPlayerDataSource.getYUVDataAtIndex(index));
    }

    /**
     * Applies the data source's status and state string unless the cell currently shows
     * LOGIN_FAILED or OPEN_FAILED and the source reports CLOSED; in that case the failure stays on
     * screen. Example: local OPEN_FAILED plus source CLOSED leaves the cell unchanged, while
     * source OPENING would replace it.
     */
    public void updateCellStatus(int index) {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell == null) return;

        CELL_STATUS localCellStatus = cell.getStatus();
        CELL_STATUS dataSourceCellStatus = mPlayerDataSource.getCellStateAtIndex(index);

        if (!((localCellStatus == CELL_STATUS.LOGIN_FAILED ||
                localCellStatus == CELL_STATUS.OPEN_FAILED) &&
                dataSourceCellStatus == CELL_STATUS.CLOSED)) {
            cell.updateShowViewByStatus(dataSourceCellStatus,
                    mPlayerDataSource.getIsShowStateString(),
                    !(SCREEN_MODE.TWO == getScreenMode()));
            cell.setStateString(mPlayerDataSource.getCellStateStringAtIndex(index));
        }

        // Also update exception status
        if (mPlayerDataSource.needExceptionPage()) {
            // Finds the page of this cell to refresh its overlay. Example: index 5 at 4 per page
            // is page 1.
            int pageIndex = index / getCellsCountPerPage();
            BCPlayerExceptionPage exceptionPage =
                    mExceptionPageRecycleBin.getAvailableBinWithIdentifier(pageIndex + "");

            if (exceptionPage != null) {
                exceptionPage.setException(mPlayerDataSource.getPageException(pageIndex));
            }
        }
    }

    /**
     * Update record status of a BCPlayerCell at specific {@code index}.
     *
     * @param index index of the BCPlayerCell.
     */
    public void updateCellRecordStatus(int index) {
        // Record visibility and elapsed milliseconds both come from the data source.
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell == null) return;

        cell.updateRecordSignalByRecordStatus(
                mPlayerDataSource.getIsShowRecordAtIndex(index),
                mPlayerDataSource.getRecordMillisAtIndex(index));
    }

    /**
     * Update sound status of a BCPlayerCell at specific {@code index}.
     *
     * @param index index of the BCPlayerCell.
     */
    public void updateCellSoundStatus(int index) {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell == null) return;

        cell.setSoundImageIsVisible(mPlayerDataSource.getIsShowTalkAtIndex(index));
    }

    /**
     * Update HDD error status of a BCPlayerCell at specific {@code index}.
     *
     * @param index        index of the BCPlayerCell.
     * @param hddErrorStus status of the HDD
     */
    public void updateHddErrorStatus(int index, boolean hddErrorStus, boolean isOffline, String hddError) {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell == null) return;

        cell.setHddErrorIsVisible(hddErrorStus, isOffline, hddError);
    }

    /**
     * A cell that is not filled is skipped.
     */
    public void updateCellLowBatteryStatus(int index) {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell == null) return;

        cell.setLowBatteryIsVisible(mPlayerDataSource.getIsShowLowBatteryAtIndex(index));
    }

    /**
     * Update alarm status of a BCPlayerCell at specific {@code index}.
     *
     * @param index index of the BCPlayerCell.
     */
    public void updateCellAlarmStatus(int index) {
        // The general alarm flag and the people, vehicle and dog-cat flags are set independently
        // of each other.
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell == null) return;

        boolean showAlarm = mPlayerDataSource.getIsShowAlarmAtIndex(index);
        boolean havePeopleAlarm = mPlayerDataSource.getIsHavePeopleAlarm(index);
        boolean haveVehicleAlarm = mPlayerDataSource.getIsHaveVehicleAlarm(index);
        boolean haveDogCatAlarm = mPlayerDataSource.getIsHaveDogCatAlarm(index);

        cell.setAlarmImageIsVisible(showAlarm);
        cell.setPeopleAlarmImageIsVisible(havePeopleAlarm);
        cell.setVehicleAlarmImageIsVisible(haveVehicleAlarm);
        cell.setDogCatAlarmImageIsVisible(haveDogCatAlarm);
    }

    /**
     * Uses the same rule as makeCell: the border shows only in grid modes and only on the selected
     * index.
     */
    private void updateCellBolderStatus(int index) {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell == null) return;

        cell.setSelected(
                !(SCREEN_MODE.ONE == getScreenMode() || SCREEN_MODE.TWO == getScreenMode()) &&
                        index == mSelectionIndex);
    }

    public int getSelectedCellIndex() {
        return mSelectionIndex;
    }

    /**
     * Ignores indices outside [0, cellsCount), moves the surface to the page of the index, then
     * moves the border. The index is stored even when its page is not filled, in which case no
     * cell gets the border until the page is filled.
     */
    public void selectCellAtIndex(int index) {
        int cellsCount = getCellsCount();
        if (index < 0 || index >= cellsCount) {
            return;
        }

        // Must be read before mSelectionIndex is overwritten, or the old border could not be
        // cleared.
        BCPlayerCell oldSelectedCell = getSelectedCell();

        int cellsCountPerPage = getCellsCountPerPage();
        int pageIndex = index / cellsCountPerPage;
        mGLPlayer.setCurrentPage(pageIndex);

        mSelectionIndex = index;
        BCPlayerCell selectedCell = getCellAtIndex(index);

        if (oldSelectedCell != null) {
            oldSelectedCell.setSelected(false);
        }

        if (selectedCell != null) {
            selectedCell.setSelected(
                    SCREEN_MODE.ONE != getScreenMode() && SCREEN_MODE.TWO != getScreenMode());
        }
    }

    public SCREEN_MODE getScreenMode() {
        return mScreenMode;
    }

    /**
     * Set screen mode and reload player layout.
     *
     * @param screenMode new screen mode
     * @see PLAYER_DEF.SCREEN_MODE
     */
    public void setScreenMode(SCREEN_MODE screenMode) {
        if (mScreenMode == screenMode) {
            return;
        }

        mScreenMode = screenMode;
        mLayouter = generateLayouter(screenMode);
        reloadPlayerViews();

        // State strings are only shown in single and binocular mode.
        Collection<BCPlayerCell> bins = mCellRecycleBin.getAvailableBins();
        if (SCREEN_MODE.ONE == mScreenMode || SCREEN_MODE.TWO == mScreenMode) {
            for (BCPlayerCell bin : bins) {
                bin.setStateStringVisible(true);
            }
        } else {
            for (BCPlayerCell bin : bins) {
                bin.setStateStringVisible(false);
            }
        }
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    /**
     * STOP unbinds the overlay, plays the stop case and then drops the controller. Any other
     * action binds the overlay to the selected cell's frame in the container, and does nothing at
     * all when no selected cell is filled. Because bindToViewGroup returns early for the same
     * container, an overlay that is already bound keeps its first frame.
     */
    public void showPTZAnimation(PTZ_ACTION ptz_action) {
        if (mPTZAnimationControl == null) {
            mPTZAnimationControl = new PTZAnimationControl(
                    GlobalApplication.getInstance().getApplicationContext());
        }

        if (PTZ_ACTION.STOP == ptz_action) {
            mPTZAnimationControl.unbind();
        } else {
            BCPlayerCell selectedCell = getSelectedCell();
            if (selectedCell == null) {
                return;
            }

            Frame selectedFrame = selectedCell.getFrameInRoot();
            mPTZAnimationControl.bindToViewGroup(mContentView, selectedFrame);
        }

        mPTZAnimationControl.showAnimation(ptz_action);

        if (PTZ_ACTION.STOP == ptz_action) {
            mPTZAnimationControl = null;
        }
    }

    /**
     * Writes [x, y, width, height] of the selected cell in window coordinates: the GL view's
     * window location plus the cell's origin in root. Example: view at (0, 200) and cell at (540,
     * 0) sized 540x303 gives [540, 200, 540, 303]. The array is left untouched when it is short or
     * no selected cell is filled.
     */
    public void getPlayerSelectedCellRectInWindow(int[] rect) {
        if (rect == null || rect.length < 4) return;

        BCPlayerCell selectedCell = getSelectedCell();
        if (selectedCell == null) return;

        Frame frameInRoot = selectedCell.getFrameInRoot();
        mGLPlayer.getLocationInWindow(rect);
        rect[0] += frameInRoot.origin.x;
        rect[1] += frameInRoot.origin.y;
        rect[2] = (int) frameInRoot.size.width;
        rect[3] = (int) frameInRoot.size.height;
    }

    /**
     * Same as getPlayerSelectedCellRectInWindow but for any filled cell index.
     */
    public void getPlayerCellRectInWindow(int index, int[] rect) {
        if (rect == null || rect.length < 4) return;

        BCPlayerCell cell = getCellAtIndex(index);
        if (cell == null) return;

        Frame frameInRoot = cell.getFrameInRoot();
        mGLPlayer.getLocationInWindow(rect);
        rect[0] += frameInRoot.origin.x;
        rect[1] += frameInRoot.origin.y;
        rect[2] = (int) frameInRoot.size.width;
        rect[3] = (int) frameInRoot.size.height;
    }

    /**
     * Set player delegate to the specific {@code delegate}.
     *
     * @param delegate new player delegate
     */
    public void setPlayerDelegate(IBCPlayerDelegate delegate) {
        mPlayerDelegate = delegate;
    }

    /**
     * Takes a View visibility constant and applies it only to the GL view, whereas hidePlayer and
     * showPlayer act on the whole container.
     */
    public void setPlayerVisible(int visible) {
        mGLPlayer.setVisibility(visible);
    }

    /**
     * Two cells per page: side by side in landscape and stacked in portrait, with each page offset
     * horizontally by one player width.
     */
    private static class BinocularLayouter implements IBCPlayerLayouter {

        @Override public Frame cellFrameAtIndex(float playerWidth, float playerHeight, int index) {
            boolean isLandScape = Utility.getIsLandscape();
            int cellsCountPerPage = cellsCountPerPage();
            int pageIndex = index / cellsCountPerPage;

            // Cells are side by side in landscape and stacked in portrait
            float cellWidth = isLandScape ? playerWidth / 2.0f : playerWidth;
            float cellHeight = isLandScape ? playerHeight : playerHeight / 2.0f;

            // Each pageIndex have up to 2 cells, so reduce index up to 0 and 1, then we can determine
            // its position
            int tempIndex = index - cellsCountPerPage * pageIndex;

            // Example: portrait, 1080x1214, index 3 gives page 1 and slot 1, so a 1080x607 cell at
            // (0*1080 + 1080, 1*607) = (1080, 607).
            int cellOriginX = isLandScape ? tempIndex % 2 : 0;
            int cellOriginY = isLandScape ? 0 : tempIndex % 2;

            return new Frame(cellOriginX * cellWidth + (playerWidth * pageIndex), cellOriginY * cellHeight,
                    cellWidth, cellHeight);
        }

        @Override public int cellsCountPerPage() {
            return 2;
        }

        /**
         * Landscape always uses RIGHT_TOP; in portrait the upper slot 0 uses RIGHT_BOTTOM and the
         * lower slot 1 uses RIGHT_TOP.
         */
        @Override public STATUS_IMAGE_POS cellStatusImagePosition(int index) {
            boolean isLandScape = Utility.getIsLandscape();
            if (isLandScape) {
                return STATUS_IMAGE_POS.RIGHT_TOP;
            } else {
                int cellsCountPerPage = cellsCountPerPage();
                int pageIndex = index / cellsCountPerPage;

                // Each pageIndex have up to 2 cells, so reduce index up to 0 and 1, then we can determine
                // its position
                int tempIndex = index - cellsCountPerPage * pageIndex;
                int result = isLandScape ? 0 : tempIndex % 2;

                return result == 0 ? STATUS_IMAGE_POS.RIGHT_BOTTOM : STATUS_IMAGE_POS.RIGHT_TOP;
            }
        }
    }

    /**
     * PTZ direction and zoom animation shown over the selected cell.
     */
    private class PTZAnimationControl {
        private static final String TAG = "PTZAnimationControl";

        /**
         * Overlay inflated once with eight direction frames, which is added to and removed from
         * the player container as a whole.
         */
        private RelativeLayout mPTZPopFrameLayout;
        private FrameLayout mPTZDirUp, mPTZDirUpLeft, mPTZDirLeft, mPTZDirDownLeft,
                mPTZDirDown, mPTZDirDownRight, mPTZDirRight, mPTZDirUpRight;
        /**
         * Parallel to mDirectionList: entry i is the background for frame i. The zoom-out list
         * gives each frame the opposite-direction drawable of the zoom-in list; for example the Up
         * frame gets arrow_down_list.
         */
        private ArrayList<Integer> mDirectionZoomInBGList;
        private ArrayList<Integer> mDirectionZoomOutBGList;
        private ArrayList<FrameLayout> mDirectionList;
        private ViewGroup mBindedViewGroup;

        public PTZAnimationControl(Context context) {
            findViews(context);
            setListener();
        }

        private void findViews(Context context) {
            // Inflated without a parent; layout parameters are supplied when it is added in
            // bindToViewGroup.
            mPTZPopFrameLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.preview_ptz_direction_pop_frame, null, false);
            mPTZDirUp = mPTZPopFrameLayout.findViewById(R.id.frame_direction_up);
            mPTZDirUpLeft = mPTZPopFrameLayout.findViewById(R.id.frame_direction_upleft);
            mPTZDirLeft = mPTZPopFrameLayout.findViewById(R.id.frame_direction_left);
            mPTZDirDownLeft = mPTZPopFrameLayout.findViewById(R.id.frame_direction_leftdown);
            mPTZDirDown = mPTZPopFrameLayout.findViewById(R.id.frame_direction_down);
            mPTZDirDownRight = mPTZPopFrameLayout.findViewById(R.id.frame_direction_downright);
            mPTZDirRight = mPTZPopFrameLayout.findViewById(R.id.frame_direction_right);
            mPTZDirUpRight = mPTZPopFrameLayout.findViewById(R.id.frame_direction_upright);

            mDirectionZoomInBGList = new ArrayList<>();
            // Up, Down, Left, Right, LeftUp, LeftDown, RightUp, RightDown
            mDirectionZoomInBGList.add(R.drawable.arrow_up_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_down_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_left_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_right_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_left_up_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_left_down_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_right_up_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_right_down_list);

            mDirectionZoomOutBGList = new ArrayList<>();
            // Up, Down, Left, Right, LeftUp, LeftDown, RightUp, RightDown
            mDirectionZoomOutBGList.add(R.drawable.arrow_down_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_up_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_right_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_left_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_right_down_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_right_up_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_left_down_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_left_up_list);

            mDirectionList = new ArrayList<>();
            mDirectionList.add(mPTZDirUp);
            mDirectionList.add(mPTZDirDown);
            mDirectionList.add(mPTZDirLeft);
            mDirectionList.add(mPTZDirRight);
            mDirectionList.add(mPTZDirUpLeft);
            mDirectionList.add(mPTZDirDownLeft);
            mDirectionList.add(mPTZDirUpRight);
            mDirectionList.add(mPTZDirDownRight);
            // The initial backgrounds must be set here because showAnimation casts each frame's
            // background to AnimationDrawable.
            setZoomInBg();// use Zoom In direction by default
        }

        public void setZoomInBg() {
            // Iterates over the drawable list and indexes mDirectionList with the same i, so both
            // lists must hold the same eight entries in the same order.
            for (int i = 0; i < mDirectionZoomInBGList.size(); i++) {
                mDirectionList.get(i).setBackgroundResource(mDirectionZoomInBGList.get(i));
            }
        }

        public void setZoomOutBg() {
            for (int i = 0; i < mDirectionZoomOutBGList.size(); i++) {
                mDirectionList.get(i).setBackgroundResource(mDirectionZoomOutBGList.get(i));
            }
        }

        private void setListener() {
        }

        /**
         * Returns early when the container is already bound or when both the old and new
         * containers are null. Otherwise it detaches the overlay from the old container and, for a
         * non-null container, adds it sized to the frame with left and top margins at the frame
         * origin; the frame is only read in that case, which lets unbind pass null.
         */
        public void bindToViewGroup(ViewGroup viewGroup, Frame frame) {
            // Avoid adding this view multiple times
            if (mBindedViewGroup != null && mBindedViewGroup.equals(viewGroup)) return;

            if (mBindedViewGroup == null && viewGroup == null) return;

            if (mBindedViewGroup != null) {
                mBindedViewGroup.removeView(mPTZPopFrameLayout);
            }

            mBindedViewGroup = viewGroup;
            if (mBindedViewGroup != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        (int) frame.size.width, (int) frame.size.height);
                layoutParams.setMargins((int) frame.origin.x, (int) frame.origin.y, 0, 0);
                mBindedViewGroup.addView(mPTZPopFrameLayout, layoutParams);
            }
        }

        public void unbind() {
            bindToViewGroup(null, null);
        }

        /**
         * Zoom actions animate all eight frames; a direction action shows and animates only its
         * own frame; STOP and unknown actions hide and stop everything. Zoom and stop cases leave
         * animationFrame null and return after the switch.
         */
        public void showAnimation(PTZ_ACTION ptz_action) {
            FrameLayout animationFrame = null;
            switch (ptz_action) {
                case ZOOM_IN:
                    zoomInAnimation();
                    break;
                case ZOOM_OUT:
                    zoomOutAnimation();
                    break;
                case DIR_UP:
                    animationFrame = mPTZDirUp;
                    break;
                case DIR_DOWN:
                    animationFrame = mPTZDirDown;
                    break;
                case DIR_LEFT:
                    animationFrame = mPTZDirLeft;
                    break;
                case DIR_RIGHT:
                    animationFrame = mPTZDirRight;
                    break;
                case DIR_UP_LEFT:
                    animationFrame = mPTZDirUpLeft;
                    break;
                case DIR_UP_RIGHT:
                    animationFrame = mPTZDirUpRight;
                    break;
                case DIR_DOWN_LEFT:
                    animationFrame = mPTZDirDownLeft;
                    break;
                case DIR_DOWN_RIGHT:
                    animationFrame = mPTZDirDownRight;
                    break;
                case STOP:
                    stopAllAnimation();
                    break;
                default:
                    stopAllAnimation();
                    break;
            }

            if (null == animationFrame) {
                return;
            }

            final FrameLayout toShowFrame = animationFrame;
            // Backgrounds are not reset here, so after a zoom-out the direction frames keep the
            // zoom-out drawables until stopAllAnimation or a zoom-in sets the zoom-in set again.
            for (int i = 0; i < mDirectionList.size(); i++) {
                FrameLayout anotherDirFrame = mDirectionList.get(i);
                AnimationDrawable animationDrawable = (AnimationDrawable) anotherDirFrame.getBackground();
                if (anotherDirFrame.equals(toShowFrame)) {
                    anotherDirFrame.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                } else {
                    anotherDirFrame.setVisibility(View.INVISIBLE);
                    animationDrawable.stop();
                }
            }
        }

        /**
         * Also restores the zoom-in backgrounds, so the next action starts from the default set.
         */
        private void stopAllAnimation() {
            for (int i = 0; i < mDirectionList.size(); i++) {
                FrameLayout anotherDirFrame = mDirectionList.get(i);
                anotherDirFrame.setVisibility(View.INVISIBLE);
                AnimationDrawable animationDrawable = (AnimationDrawable) anotherDirFrame.getBackground();
                animationDrawable.stop();
            }
            setZoomInBg();
        }

        /**
         * Sets the backgrounds before starting, since the drawable started is whatever background
         * is current.
         */
        private void zoomInAnimation() {
            setZoomInBg();
            for (int i = 0; i < mDirectionList.size(); i++) {
                FrameLayout anotherDirFrame = mDirectionList.get(i);
                AnimationDrawable animationDrawable = (AnimationDrawable) anotherDirFrame.getBackground();
                anotherDirFrame.setVisibility(View.VISIBLE);
                animationDrawable.start();
            }
        }

        private void zoomOutAnimation() {
            setZoomOutBg();
            for (int i = 0; i < mDirectionList.size(); i++) {
                FrameLayout anotherDirFrame = mDirectionList.get(i);
                AnimationDrawable animationDrawable = (AnimationDrawable) anotherDirFrame.getBackground();
                anotherDirFrame.setVisibility(View.VISIBLE);
                animationDrawable.start();
            }
        }

    }

    /**
     * Square grid of row by row cells per page, separated by a 1 dp centre gap and no edge gap,
     * with each page offset horizontally by one player width.
     */
    private static class CommonLayouter implements IBCPlayerLayouter {
        private final static float CELL_EDGE_GAP = 0.0f;
        private final static float CELL_CENTER_GAP = Utility.dip2px(1.0f);

        private final SCREEN_MODE mScreenMode;

        CommonLayouter(SCREEN_MODE screenMode) {
            mScreenMode = screenMode;
        }

        private int getRowCount() {
            return mScreenMode.row;
        }

        @Override public int cellsCountPerPage() {
            return mScreenMode.count;
        }

        @Override
        public Frame cellFrameAtIndex(float playerWidth, float playerHeight, int index) {

            int cellsCountPerPage = cellsCountPerPage();
            int pageIndex = index / cellsCountPerPage;
            int rowCount = getRowCount();

            // Example: row 2, player 1080x607 and a 3 px gap give cells (1080-3)/2 = 538.5 wide
            // and (607-3)/2 = 302 high.
            float cellWidth = (playerWidth - (rowCount - 1) * CELL_CENTER_GAP - 2.0f * CELL_EDGE_GAP)
                    / (float) rowCount;
            float cellHeight = (playerHeight - (rowCount - 1) * CELL_CENTER_GAP - 2.0f * CELL_EDGE_GAP)
                    / (float) rowCount;

            // Single mode fills the whole page and ignores the gaps.
            if (SCREEN_MODE.ONE == mScreenMode) {
                return new Frame(playerWidth * pageIndex, 0, playerWidth, playerHeight);
            }

            int tempIndex = index - cellsCountPerPage * pageIndex;

            // Slot position is column slot % row and grid row slot / row. Example with the sizes
            // above: index 5 is page 1, slot 1, giving x = 541.5 + 1080 = 1621.5 and y = 0.
            float cellOriginX = (cellWidth + CELL_CENTER_GAP) * (tempIndex % rowCount)
                    + CELL_EDGE_GAP;
            float cellOriginY = (cellHeight + CELL_CENTER_GAP) * (tempIndex / rowCount)
                    + CELL_EDGE_GAP;

            return new Frame(cellOriginX + (playerWidth * pageIndex), cellOriginY, cellWidth,
                    cellHeight);
        }

        @Override public STATUS_IMAGE_POS cellStatusImagePosition(int index) {
            return STATUS_IMAGE_POS.RIGHT_TOP;
        }
    }

    /**
     * Contract shared by both layouters: cell frames are in page-strip coordinates, so x includes
     * pageIndex * playerWidth.
     */
    private interface IBCPlayerLayouter {
        Frame cellFrameAtIndex(float playerWidth, float playerHeight, int index);

        int cellsCountPerPage();

        STATUS_IMAGE_POS cellStatusImagePosition(int index);
    }

    /**
     * Turns cell callbacks into delegate calls carrying the cell index; without a delegate every
     * callback except the double-click scale reset and zoom acceptance does nothing.
     */
    private class BCPlayerCellTouchDelegate implements BCPlayerCell.TouchDelegate {

        @Override public void playerCellDidSingleClick(BCPlayerCell cell) {
            if (mPlayerDelegate != null) {
                int cellIndex = cell.getIndex();
                mPlayerDelegate.playerCellDidSingleClick(cellIndex);
            }
        }

        @Override public void playerCellDidDoubleClick(BCPlayerCell cell) {
            // A double-click on a zoomed cell only resets its zoom and is not forwarded.
            if (cell.isScaled()) {
                cell.recoverViewScale();
                return;
            }
            if (mPlayerDelegate != null) {
                int cellIndex = cell.getIndex();
                mPlayerDelegate.playerCellDidDoubleClick(cellIndex);
            }
        }

        @Override public void playerCellReconnectViewClick(BCPlayerCell cell) {
            if (mPlayerDelegate != null) {
                int cellIndex = cell.getIndex();
                mPlayerDelegate.reconnectViewClick(cellIndex);
            }
        }

        @Override public boolean playerCellAcceptElectronicZoomIn(BCPlayerCell cell) {
            // Without a delegate, electronic zoom is accepted only in single mode.
            return mPlayerDelegate != null ? mPlayerDelegate.acceptElectronicZoomIn() :
                    SCREEN_MODE.ONE == mScreenMode;
        }

        @Override public void playerCellPinchZoomIn() {
            if (mPlayerDelegate != null) {
                mPlayerDelegate.scrollLayoutZoomIn();
            }
        }

        @Override public void playerCellPinchZoomOut() {
            if (mPlayerDelegate != null) {
                mPlayerDelegate.scrollLayoutZoomOut();
            }
        }

        @Override public void playerCellOnStartElectronicZoomIn() {
            if (mPlayerDelegate != null) {
                mPlayerDelegate.playerCellOnStartElectronicZoomIn();
            }
        }

        @Override public void playerCellHddHelpButtonClick() {
            if (mPlayerDelegate != null) {
                mPlayerDelegate.onHddHelpButtonClick();
            }
        }
    }
}
