/*
 * A GL player cell that turns its gestures into calls on an optional TouchDelegate and switches
 * its visible layers by playback status. The constructor wires the single and double tap,
 * reconnect, HDD-tips and pinch listeners. Each listener forwards only when mTouchDelegate is set,
 * so events that arrive before setTouchDelegate are dropped. updateShowViewByStatus records the
 * status in mStatus and sets the center image, backgrounds, progress bar, YUV surface and state
 * string to match it. The pinch delegate reads that recorded status through getStatus before it
 * allows zoom.
 */
package com.android.bc.bcplayer;

import android.util.Log;
import android.view.MotionEvent;

import com.android.bc.bcsurface.BCGLPlayerCell;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.IGLSurfaceMeta;

public class BCPlayerCell extends BCGLPlayerCell {

    private static final String TAG = "BaseFrameLayout";

    /**
     * Starts at NONE and changes only through updateShowViewByStatus, which skips a null status.
     */
    protected PLAYER_DEF.CELL_STATUS mStatus = PLAYER_DEF.CELL_STATUS.NONE;
    /**
     * May be null; every listener checks it before forwarding.
     */
    protected TouchDelegate mTouchDelegate;

    public BCPlayerCell() {
        super();

        // Called from the constructor so the listeners are attached as soon as the cell exists.
        // Because setListener is public and overridable, a subclass override would run here before
        // that subclass's own fields are initialized.
        setListener();
    }

    public void setListener() { // set gl surface view listener

        setOnTapListener(new IGLSurfaceMeta.IOnTapListener() {
            @Override
            public void onSingleTap(MotionEvent e) {
                if (null != mTouchDelegate) {
                    mTouchDelegate.playerCellDidSingleClick(BCPlayerCell.this);
                }
            }

            @Override
            public void onDoubleTap(MotionEvent e) {
                if (null != mTouchDelegate) {
                    mTouchDelegate.playerCellDidDoubleClick(BCPlayerCell.this);
                }
            }

            // Down and up events need no handling for this cell.
            @Override
            public void onDown(MotionEvent e) {

            }

            @Override
            public void onUp(MotionEvent e) {

            }
        });

        // Only a single tap on the reconnect view is forwarded; a double tap there does nothing.
        setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
            @Override
            public void onSingleTap() {
                if (null != mTouchDelegate) {
                    mTouchDelegate.playerCellReconnectViewClick(BCPlayerCell.this);
                }
            }

            @Override
            public void onDoubleTap() {

            }
        });

        // Taps on the HDD error tips button are logged and forwarded without any cell argument.
        setHddErrorTipsButtonClickListener(new IGLSurfaceMeta.IOnTapListener() {
            @Override
            public void onSingleTap(MotionEvent e) {
                Log.d(TAG, "IOnTapListener onSingleTap: hdd click");
                if (null != mTouchDelegate) {
                    mTouchDelegate.playerCellHddHelpButtonClick();
                }
            }

            @Override
            public void onDoubleTap(MotionEvent e) {

            }

            @Override
            public void onDown(MotionEvent e) {

            }

            @Override
            public void onUp(MotionEvent e) {

            }
        });

        setPinchDelegate(new IPlayerCellPinchDelegate() {
            @Override
            public boolean acceptElectronicZoomIn() {
                // Zoom is allowed only while the status is OPEN_SUCCEED and the delegate agrees;
                // with no delegate the answer is false.
                if (PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED != getStatus()) {
                    return false;
                }
                if (mTouchDelegate != null) {
                    return mTouchDelegate.playerCellAcceptElectronicZoomIn(BCPlayerCell.this);
                }
                return false;
            }

            @Override
            public void onStartElectronicZoomIn() {
                if (mTouchDelegate != null) {
                    mTouchDelegate.playerCellOnStartElectronicZoomIn();
                }
            }

            @Override
            public void playerCellPinchZoomIn() {
                if (mTouchDelegate != null) {
                    mTouchDelegate.playerCellPinchZoomIn();
                }
            }

            @Override
            public void playerCellPinchZoomOut() {
                if (mTouchDelegate != null) {
                    mTouchDelegate.playerCellPinchZoomOut();
                }
            }
        });
    }


    /**
     * This method is use to set the view mode by the status.
     *
     * @param cellStatus The cell status.
     */
    public void updateShowViewByStatus(PLAYER_DEF.CELL_STATUS cellStatus) {
        // Defaults to hiding the state string and to showing the play image for statuses that have
        // no case of their own.
        updateShowViewByStatus(cellStatus, false, true);
    }

    /**
     * This method is use to set the view mode by the status. (Can set if show state string)
     *
     * @param cellStatus The cell status.
     * @param isTalk     Whether to show the state string.
     */
    public void updateShowViewByStatus(PLAYER_DEF.CELL_STATUS cellStatus, boolean isTalk) {
        updateShowViewByStatus(cellStatus, isTalk, true);
    }

    /**
     * This method is use to set the view mode by the status. (Can set if show state string)
     *
     * @param cellStatus             The cell status.
     * @param isTalk                 Whether to show the state string.
     * @param isShowPauseCenterImage Whether to show the play image for other statuses.
     */
    public void updateShowViewByStatus(PLAYER_DEF.CELL_STATUS cellStatus,
                                       boolean isTalk,
                                       boolean isShowPauseCenterImage) {
        // A null status leaves both mStatus and the view untouched.
        if (null == cellStatus) {
            return;
        }

        // Stored before the layers change, so getStatus and the pinch check see the new status
        // straight away.
        mStatus = cellStatus;

        switch (cellStatus) {
            // NONE and OPEN_SUCCEED show the live picture alone, with no center image, backgrounds
            // or spinner. Unlike every other branch they skip recoverViewScale, so any current
            // zoom is kept.
            case NONE:
            case OPEN_SUCCEED: {
                // yuv surface
                setCenterImageMode(CENTER_IMAGE_MODE.NONE);
                setDarkBackgroundVisible(false);
                setImageBackgroundVisible(false);
                setProgressbarVisible(false);
                setYUVSurfaceVisible(true);
                setStateStringVisible(isTalk);
                break;
            }

            // Every non-playing branch first resets the zoom scale. OPENING is the only one that
            // shows the progress bar, and it pairs it with the loading image.
            case OPENING: {
                recoverViewScale();

                setCenterImageMode(CENTER_IMAGE_MODE.LOADING);
                setDarkBackgroundVisible(true);
                setImageBackgroundVisible(true);
                setProgressbarVisible(true);
                setYUVSurfaceVisible(true);

                setStateStringVisible(isTalk);
                break;
            }

            // VIDEO_LOST and CAMERA_UNBIND hide the YUV surface and image background, the only
            // branch that does so.
            case VIDEO_LOST:
            case CAMERA_UNBIND: {
                recoverViewScale();

                setCenterImageMode(CENTER_IMAGE_MODE.VIDEOLOST);
                setDarkBackgroundVisible(true);
                setImageBackgroundVisible(false);
                setProgressbarVisible(false);
                setYUVSurfaceVisible(false);

                setStateStringVisible(isTalk);
                break;
            }

            case PASSWORD_ERROR: {
                recoverViewScale();

                setCenterImageMode(CENTER_IMAGE_MODE.PASSWORD);
                setDarkBackgroundVisible(true);
                setImageBackgroundVisible(true);
                setProgressbarVisible(false);
                setYUVSurfaceVisible(true);

                setStateStringVisible(isTalk);
                break;
            }

            case UNINITIALIZED: {
                recoverViewScale();

                setCenterImageMode(CENTER_IMAGE_MODE.INITIALIZATION);
                setDarkBackgroundVisible(true);
                setImageBackgroundVisible(true);
                setProgressbarVisible(false);
                setYUVSurfaceVisible(true);
                setStateStringVisible(isTalk);
                break;
            }
            case SYNC_COMPLETE: {
                recoverViewScale();

                setCenterImageMode(CENTER_IMAGE_MODE.CHECK);
                setDarkBackgroundVisible(true);
                setImageBackgroundVisible(true);
                setProgressbarVisible(false);
                setYUVSurfaceVisible(true);
                setStateStringVisible(isTalk);
                break;
            }
            // NO_FILE hides the state string whatever isTalk is, and shows no center image.
            case NO_FILE: {
                recoverViewScale();

                setCenterImageMode(CENTER_IMAGE_MODE.NONE);
                setDarkBackgroundVisible(true);
                setImageBackgroundVisible(true);
                setProgressbarVisible(false);
                setYUVSurfaceVisible(true);
                setStateStringVisible(false);
                break;
            }
            // Both failure statuses show the reload image, which the reconnect tap listener pairs
            // with playerCellReconnectViewClick.
            case OPEN_FAILED:
            case LOGIN_FAILED: {
                recoverViewScale();

                setCenterImageMode(CENTER_IMAGE_MODE.RELOAD);
                setDarkBackgroundVisible(true);
                setImageBackgroundVisible(true);
                setProgressbarVisible(false);
                setYUVSurfaceVisible(true);

                setStateStringVisible(isTalk);
                break;
            }

            // CLOSED has no case of its own and lands here, as would any status added later;
            // isShowPauseCenterImage chooses between the PLAY image and none.
            default:
            {
                recoverViewScale();

                setCenterImageMode(isShowPauseCenterImage ? CENTER_IMAGE_MODE.PLAY :CENTER_IMAGE_MODE.NONE);
                setDarkBackgroundVisible(true);
                setImageBackgroundVisible(true);
                setProgressbarVisible(false);
                setYUVSurfaceVisible(true);

                setStateStringVisible(isTalk);
                break;
            }
        }
    }

    /**********  Setter & Getter field Part Begin     **********/

    public PLAYER_DEF.CELL_STATUS getStatus() {
        return mStatus;
    }

    @Override
    public void onRecycled() {
        // On recycling the cell calls clear() and does not reset mStatus or mTouchDelegate.
        clear();
    }

    public void setTouchDelegate(TouchDelegate touchDelegate) {
        mTouchDelegate = touchDelegate;
    }

    /**********  Field And Clazz Part Begin     **********/

    public interface TouchDelegate {
        /**
         * The cell's listeners forward to these callbacks; the ones that take a BCPlayerCell
         * receive the cell that raised the event.
         */
        void playerCellDidSingleClick(BCPlayerCell playerCell);

        void playerCellDidDoubleClick(BCPlayerCell playerCell);

        void playerCellReconnectViewClick(BCPlayerCell playerCell); // click again to reconnect.

        void playerCellHddHelpButtonClick();

        /**
         * Its return value is what acceptElectronicZoomIn gives back, and it is asked only while
         * the cell's status is OPEN_SUCCEED.
         */
        boolean playerCellAcceptElectronicZoomIn(BCPlayerCell playerCell);
        void playerCellOnStartElectronicZoomIn();
        void playerCellPinchZoomIn();
        void playerCellPinchZoomOut();
    }


}
