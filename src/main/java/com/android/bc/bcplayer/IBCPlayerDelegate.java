package com.android.bc.bcplayer;

/**
 * Events of a BCPlayerController, by cell index or page index, for the fragment that hosts the
 * player.
 */
public interface IBCPlayerDelegate {

    void playerCellDidSingleClick(int cellIndex);

    void playerCellDidDoubleClick(int cellIndex);

    /**
     * The reload button of a failed cell was tapped.
     */
    void reconnectViewClick(int cellIndex);

    /**
     * The user started to drag the pages.
     */
    void onPageScroll();

    void onPageChanged(int fromPage, int toPage);

    /**
     * The user swiped down on the player.
     */
    void onPlayerScrollDown();

    boolean acceptElectronicZoomIn();

    /**
     * A pinch asks for fewer, larger cells.
     */
    void scrollLayoutZoomIn();

    /**
     * A pinch asks for more, smaller cells.
     */
    void scrollLayoutZoomOut();

    void playerLayoutDidChange();

    void playerCellOnStartElectronicZoomIn();

    void onHddHelpButtonClick();
}
