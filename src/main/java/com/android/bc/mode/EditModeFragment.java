/*
 * Shows a screen for creating a new mode or editing a stored one, where the user picks one of ten
 * icons, a name and per-channel settings. One of the two static factories must build the fragment,
 * because only they load the mode list from shared preferences, choose the ModeInfo being edited
 * and create the adapter that every later step reads. onCreateView then finds the views, wires the
 * adapter and listeners, and fills in the icon, name, title and delete button. Saving appends or
 * updates the entry in the in-memory list and writes the whole list back with saveObjectToSp.
 * Leaving compares the edited ModeInfo with a copy taken at start-up to decide whether to ask
 * about saving.
 */
package com.android.bc.mode;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.mode.bean.ModeResourceIndex;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class EditModeFragment extends BCFragment {
  /**
   * Values for currentType; they decide the page title, whether delete is visible, which event is
   * reported and how saving stores the result.
   */
  public final static int CREATE_TYPE = 0;
  public final static int EDIT_TYPE = 1;

  private BCNavigationBar navigationBar;
  private TextView modeNameTv;
  private CardView deleteButton;
  private ImageView homeModeImageLayout;
  private ImageView restModeImageLayout;
  private ImageView workModeImageLayout;
  private ImageView nightModeImageLayout;
  private ImageView storeModeImageLayout;
  private ImageView travelModeImageLayout;
  private ImageView campModeImageLayout;
  private ImageView petModeImageLayout;
  private ImageView hillModeImageLayout;
  private ImageView commonModeImageLayout;
  private RecyclerView recyclerView;
  private EditModeRecyclerViewAdapter recyclerViewAdapter;
  private List<ImageView> imageViewList;
  private ModeInfoList modeInfoList;
  /**
   * Snapshot taken when the fragment is built; onBackPressed compares the adapter's ModeInfo with
   * it using equals to detect unsaved changes.
   */
  private ModeInfo originalModeInfo;
  private ImageView selectModeIconImageView;
  private LinearLayout selectModeIconLayout;
  private ImageView currentSelectImageView;
  private TextView setEmailFirstTipsTv;
  private CardView selectModeIconButtonLayout;
  private ModeTipsView modeTipsLayout;
  private View noDeviceTipsLayout;
  private View modeTipsTv;

  private EditModeTipsDialog mEditModeTipsDialog;

  private int currentType;
  /**
   * Position of the edited entry in modeInfoList; it stays 0 in create mode, where the delete
   * button that reads it is hidden.
   */
  private int modeInfoListIndex;

  /**
   * In create mode the snapshot and the adapter each get their own getCreateModeInfo() result, so
   * a fresh page starts with the two equal and backing out shows no save prompt.
   */
  public static EditModeFragment newCreateInstance() {
    EditModeFragment fragment = new EditModeFragment();
    fragment.currentType = CREATE_TYPE;
    fragment.modeInfoList = ModeInfoList.getModeInfoListFromSp();
    fragment.modeInfoListIndex = 0;
    fragment.originalModeInfo = ModeInfo.getCreateModeInfo();
    fragment.recyclerViewAdapter = new EditModeRecyclerViewAdapter(ModeInfo.getCreateModeInfo(), CREATE_TYPE);

    return fragment;
  }

  public static EditModeFragment newEditInstance(int modeInfoListIndex) {
    EditModeFragment fragment = new EditModeFragment();
    fragment.modeInfoList = ModeInfoList.getModeInfoListFromSp();
    fragment.modeInfoListIndex = modeInfoListIndex;

    // Rejects any index outside the list: with 3 stored modes, index 3 gives 3 + 1 > 3 and index
    // -1 fails the second test, so the caller receives null instead of a fragment.
    if (modeInfoListIndex + 1 > fragment.modeInfoList.getModeInfoList().size() || modeInfoListIndex < 0) {
      // modeInfoListIndex illegal.
      return null;
    }

    ModeInfo currentEditModeInfo = fragment.modeInfoList.getModeInfoList().get(modeInfoListIndex);
    // The stored entry is replaced in the in-memory list by the value these calls return, before
    // the snapshot and the adapter are taken from it, so both start from that same state.
    fragment.modeInfoList.getModeInfoList().set(modeInfoListIndex, currentEditModeInfo.getCurrentEditModeInfo().getNotVideoLossModeInfo());
    // A clone is kept so that edits made through the adapter do not alter the snapshot used for
    // change detection.
    fragment.originalModeInfo = (ModeInfo) fragment.modeInfoList.getModeInfoList().get(modeInfoListIndex).clone();
    fragment.recyclerViewAdapter = new EditModeRecyclerViewAdapter(fragment.modeInfoList.getModeInfoList().get(modeInfoListIndex), EDIT_TYPE);

    fragment.currentType = EDIT_TYPE;

    return fragment;
  }

  @Override
  public String getModuleName() {
    return "DeviceList";
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // initView must run first because every later step reads the view fields it assigns; loadData
    // also needs the listeners' image list to be filled.
    View view = inflater.inflate(R.layout.edit_mode_fragment, container, false);
    initView(view);
    initRecyclerView();
    initListener();
    loadData();
    setHideKeyboardListener(view);

    if (currentType == CREATE_TYPE) {
      reportEvent("sceneEnterCreatePage");
    } else if (EDIT_TYPE == currentType) {
      reportEvent("sceneEnterEditPage");
    }

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getView() == null) {
      return;
    }

    // Waits for the first layout pass so the tips view is measured before its animation starts.
    final ViewTreeObserver observer = getView().getViewTreeObserver();
    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The first-visit flag defaults to true, so the tips show on the first visit; it is then
        // stored as false and later visits hide the tips.
        Boolean isVisitFirstTime = (Boolean) Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT", true);
        if (isVisitFirstTime) {
          modeTipsLayout.setVisibility(View.VISIBLE);
          modeTipsLayout.showAnimationView();

          Log.d(getClass().toString(), "onGlobalLayout: ");
          Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT", false);
        } else {
          modeTipsLayout.setVisibility(View.GONE);
        }

        // Remove the listener before it is called again
        if (observer.isAlive()) {
          observer.removeOnGlobalLayoutListener(this);
        }
      }
    });
  }

  private void loadData() {
    int imageResIndex = recyclerViewAdapter.getModeInfo().getImageResIndex();
    // imageResIndex indexes both modeImageResources and imageViewList, so it must lie in 0..9 to
    // match the ten icons.
    currentSelectImageView.setImageResource(ModeResourceIndex.modeImageResources[imageResIndex]);
    selectModeIcon(imageResIndex);

    modeNameTv.setText(recyclerViewAdapter.getModeInfo().getModeName());

    if (currentType == CREATE_TYPE) {
      navigationBar.setTitle(R.string.device_scene_page_title);
      deleteButton.setVisibility(View.GONE);
    } else {
      navigationBar.setTitle(R.string.device_scene_page_title_edit);
      deleteButton.setVisibility(View.VISIBLE);
    }
  }

  private void initRecyclerView() {
    recyclerViewAdapter.setDelegate(new EditModeRecyclerViewAdapter.EditModeRecyclerViewAdapterDelegate() {

      @Override
      public void onSelectChannelButtonClick() {
        // The email hint appears only while both preference flags are still at their default of
        // true and the mode has email set.
        boolean isFirstTimeShow = (Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION", true);
        boolean isNeverVisitRemoteEmailFragment = (Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT", true);
        if (isFirstTimeShow && isNeverVisitRemoteEmailFragment && recyclerViewAdapter.getModeInfo().isEmailSet()) {
          setEmailFirstTipsTv.setVisibility(View.VISIBLE);
        }

      }
    });

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(recyclerViewAdapter);

    // A mode with no channels shows the no-device tip and disables the save text in the navigation
    // bar.
    if (0 == recyclerViewAdapter.getModeInfo().getChannelModeInfoList().size()) {
      noDeviceTipsLayout.setVisibility(View.VISIBLE);
      navigationBar.setRightTextViewClickable(false);
    } else {
      noDeviceTipsLayout.setVisibility(View.GONE);
    }
  }

  private void initListener() {
    for (int i = 0; i < imageViewList.size(); i++) {
      // The copy is needed because the lambda can only capture an effectively final value; x is
      // both the list position and the resource index stored in the mode.
      int x = i;
      imageViewList.get(i).setOnClickListener((v -> {
        // Clearing first keeps exactly one icon selected, then the picker closes and its toggle
        // arrow is reset.
        cleanAllSelectedImage();
        imageViewList.get(x).setSelected(true);
        recyclerViewAdapter.getModeInfo().setImageResIndex(x);
        currentSelectImageView.setImageResource(ModeResourceIndex.modeImageResources[x]);
        selectModeIconImageView.setSelected(false);
        selectModeIconLayout.setVisibility(View.GONE);
      }));
    }

    modeTipsTv.setOnClickListener((view) -> showModeDescription());

    View.OnClickListener cancelButtonClickCallback = (v) -> {
      onBackPressed();
    };

    View.OnClickListener saveButtonClickCallback = (v) -> {
      // Without any selected channel the user is warned first; the dialog's skip button still
      // saves.
      if (recyclerViewAdapter.getModeInfo().isSelectAnyChannel()) {
        saveModeData();
      } else {
        showNoChannelSelectedDialog();
      }
    };

    navigationBar.showEditMode(cancelButtonClickCallback, saveButtonClickCallback);

    deleteButton.setOnClickListener((v) -> {
      showDeleteDialog();
    });

    selectModeIconButtonLayout.setOnClickListener((v) -> {
      // Toggles the arrow state and the icon panel together; a panel left INVISIBLE matches
      // neither branch and stays as it is.
      selectModeIconImageView.setSelected(!selectModeIconImageView.isSelected());
      if (selectModeIconLayout.getVisibility() == View.VISIBLE) {
        selectModeIconLayout.setVisibility(View.GONE);
      } else if (View.GONE == selectModeIconLayout.getVisibility())
        selectModeIconLayout.setVisibility(View.VISIBLE);
    });

    // Repeats the no-channel check so the save text is disabled after showEditMode has configured
    // the navigation bar.
    if (0 == recyclerViewAdapter.getModeInfo().getChannelModeInfoList().size()) {
      navigationBar.setRightTextViewClickable(false);
    }
  }

  private void showDeleteDialog() {
    // The message inserts the stored name of the entry at modeInfoListIndex, not the name
    // currently typed.
    final String deleteTip = String.format(Utility.getResString(R.string.device_scene_page_delete_tip),
        modeInfoList.getModeInfoList().get(modeInfoListIndex).getModeName());
    new BCDialogBuilder(getContext())
        .setMessage(deleteTip)
        .setPositiveButton(R.string.common_view_delete_button, (dialog, which) -> {
          reportEvent("sceneRemove");
          // Removes the entry and rewrites the whole list to shared preferences, then leaves
          // through onBackPressed, which still runs its change check.
          modeInfoList.getModeInfoList().remove(modeInfoListIndex);
          modeInfoList.saveObjectToSp();
          onBackPressed();
        })
        .setNegativeButton(R.string.common_dialog_cancel_button, null)
        .create()
        .show();

  }

  private void showNoChannelSelectedDialog() {
    String message = Utility.getResString(R.string.device_scene_page_not_selecte_camera_tip);

    // The positive OK button only dismisses, leaving the user on the page; the negative skip
    // button saves anyway.
    new BCDialogBuilder(getContext())
        .setMessage(message)
        .setPositiveButton(R.string.common_dialog_ok_button, null)
        .setNegativeButton(R.string.common_skip, (dialog, which) -> {
          saveModeData();
        })
        .create()
        .show();

  }

  private void saveModeData() {
    // The typed name is copied into the ModeInfo first, since the text view is the only place
    // edits to the name are kept.
    recyclerViewAdapter.getModeInfo().setModeName(modeNameTv.getText().toString());
    if (currentType == CREATE_TYPE) {
      // A new mode is appended at the end of the list, so it gets the next index after the
      // existing entries.
      modeInfoList.getModeInfoList().add(recyclerViewAdapter.getModeInfo().getWasSetModeInfo());

      reportEvent("sceneSaveNewScene");
    } else {
      modeInfoList.getModeInfoList().get(modeInfoListIndex).getWasSetModeInfo();
    }
    // Writes the whole list, including the edited entry, back to shared preferences before
    // returning to the previous fragment.
    modeInfoList.saveObjectToSp();
    backToLastFragment();
  }

  /**
   * Called with the stored icon index so the grid shows the current choice when the page opens.
   */
  private void selectModeIcon(int index) {
    cleanAllSelectedImage();
    imageViewList.get(index).setSelected(true);
  }

  private void initView(View view) {
    homeModeImageLayout = view.findViewById(R.id.mode_home_image);
    restModeImageLayout = view.findViewById(R.id.mode_rest_image);
    workModeImageLayout = view.findViewById(R.id.mode_work_image);
    nightModeImageLayout = view.findViewById(R.id.mode_night_image);
    storeModeImageLayout = view.findViewById(R.id.mode_store_image);
    travelModeImageLayout = view.findViewById(R.id.mode_travel_image);
    campModeImageLayout = view.findViewById(R.id.mode_camp_image);
    petModeImageLayout = view.findViewById(R.id.mode_pet_image);
    hillModeImageLayout = view.findViewById(R.id.mode_hill_image);
    commonModeImageLayout = view.findViewById(R.id.mode_common_image);
    modeTipsTv = view.findViewById(R.id.mode_tips_tv);
    navigationBar = view.findViewById(R.id.edit_mode_navigationBar);
    recyclerView = view.findViewById(R.id.edit_mode_recyclerView);
    modeNameTv = view.findViewById(R.id.mode_name_tv);
    deleteButton = view.findViewById(R.id.mode_delete_button);
    selectModeIconImageView = view.findViewById(R.id.show_select_mode_icon_button);
    selectModeIconLayout = view.findViewById(R.id.select_mode_icon_layout);
    currentSelectImageView = view.findViewById(R.id.current_select_icon_image_view);
    setEmailFirstTipsTv = view.findViewById(R.id.set_email_first_tips_tv);
    selectModeIconButtonLayout = view.findViewById(R.id.select_mode_icon_button_layout);
    modeTipsLayout = view.findViewById(R.id.mode_tips_layout);
    noDeviceTipsLayout = view.findViewById(R.id.no_device_tips_layout);

    // The insertion order defines the icon index used by the click listeners and by
    // ModeResourceIndex.modeImageResources; reordering it changes which image each icon saves.
    imageViewList = new ArrayList<>();
    imageViewList.add(0, homeModeImageLayout);
    imageViewList.add(1, restModeImageLayout);
    imageViewList.add(2, workModeImageLayout);
    imageViewList.add(3, nightModeImageLayout);
    imageViewList.add(4, storeModeImageLayout);
    imageViewList.add(5, travelModeImageLayout);
    imageViewList.add(6, campModeImageLayout);
    imageViewList.add(7, petModeImageLayout);
    imageViewList.add(8, hillModeImageLayout);
    imageViewList.add(9, commonModeImageLayout);
  }

  private void cleanAllSelectedImage() {
    for (ImageView imageView : imageViewList) {
      imageView.setSelected(false);
    }
  }

  @Override
  public boolean onBackPressed() {
    // The name is copied before comparing so that a renamed mode counts as changed.
    recyclerViewAdapter.getModeInfo().setModeName(modeNameTv.getText().toString());
    // When something changed, the yes and no buttons each end in backToLastFragment; with no
    // change the page is left at once.
    if (!recyclerViewAdapter.getModeInfo().equals(originalModeInfo)) {
      new BCDialogBuilder(getContext())
          .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
          .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> {
            if (currentType == CREATE_TYPE) {
              modeInfoList.getModeInfoList().add(recyclerViewAdapter.getModeInfo().getWasSetModeInfo());
              modeInfoList.saveObjectToSp();
              backToLastFragment();
            } else {
              // The edit-mode save is wrapped so that an exception while storing is printed and
              // the page is still left.
              try {
                modeInfoList.getModeInfoList().get(modeInfoListIndex).getWasSetModeInfo();
                modeInfoList.saveObjectToSp();
              } catch (Exception e) {
                e.printStackTrace();
              }
              backToLastFragment();
            }
          })
          .setNegativeButton(R.string.common_dialog_no_button, (dialog, which) -> {
            backToLastFragment();
          })
          .create()
          .show();
    } else {
      backToLastFragment();
    }
    // Returns the base result right away without waiting for the dialog choice.
    return super.onBackPressed();
  }


  /**
   * Changing the type after construction also changes the title, delete button and save path
   * chosen later.
   */
  public void setCurrentType(int currentType) {
    this.currentType = currentType;
  }

  private void showModeDescription() {
    // The tips dialog is created once and reused; nothing is shown while the fragment has no
    // context.
    if (mEditModeTipsDialog == null) {
      if (getContext() == null)
        return;
      mEditModeTipsDialog = new EditModeTipsDialog(getContext());
    }
    mEditModeTipsDialog.show();
  }
}
