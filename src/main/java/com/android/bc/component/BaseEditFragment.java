/*
 * Base for a single-field edit page in remote configuration. Subclasses supply the title, hint,
 * length limit, starting value and save action. findContainerChildViews fills the field and
 * records the starting value in mValidContent, and the watcher from setListener keeps
 * mTempEditContent in step with the typed text. Leaving with changed text asks whether to save,
 * and the title's right button saves directly.
 */
package com.android.bc.component;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.TextWatcher.NameFilterWatcher;
import com.android.bc.remoteConfig.BaseRemoteLoadFragment;
import com.android.bc.util.Utility;

public abstract class BaseEditFragment extends BaseRemoteLoadFragment {
    private BCClearEditView mNameEditText;
    private TextView mEditTitle;
    private TextView mTipTv;
    /**
     * Value shown when the page opened; back navigation compares it with mTempEditContent to
     * decide whether to prompt.
     */
    protected String mValidContent;
    protected String mTempEditContent;
    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        View v = getView();
        mNameEditText = v.findViewById(R.id.edit_name_text);
        mEditTitle = v.findViewById(R.id.edit_title);
        mTipTv = v.findViewById(R.id.tip);

        mBCNavigationBar.showEditMode(view -> {
                    backToLastFragment();
                },
                view -> {
                    onTitleRightButtonClick();
                });
        mEditTitle.setText(getEditTitleStr());
        mNameEditText.setHint(getEditHintStr());
        mNameEditText.setHintTextColor(Utility.getResColor(R.color.text_hint2));
        int maxLength = getMaxLength();
        // A limit of zero or less adds no length filter.
        if (maxLength > 0) {
            mNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        mValidContent = getValidContentToFillIn();
        // Both start equal, so leaving without edits closes the page without a prompt.
        mTempEditContent = mValidContent;
        mNameEditText.setText(mValidContent);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // mTempEditContent is updated only by this watcher, so with a limit of zero or less it
        // keeps the starting value.
        int maxLength = getMaxLength();
        if (maxLength > 0) {
            mNameEditText.addTextChangedListener(new NameFilterWatcher(maxLength) {
                @Override
                public void onShowIllegalContent(boolean isIllegal, String content, boolean isCheckFail) {
                    // The tip shows the message passed by NameFilterWatcher while the content is
                    // illegal and hides otherwise.
                    if (isIllegal) {
                        mTipTv.setVisibility(View.VISIBLE);
                        mTipTv.setText(content);
                    } else {
                        mTipTv.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    // Taken after super.afterTextChanged has run on the editable.
                    mTempEditContent = editable.toString();
                }
            });
        }
    }

    @Override
    public void backToLastFragment() {
        // A null starting value skips the prompt and leaves directly.
        if (mValidContent != null && !mValidContent.equals(mTempEditContent)) {
            mSafeInfoDialog = new BCDialogBuilder(getContext())
                    .setTitle(getTitleTextRes())
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Yes only calls onSave; leaving the page is up to the
                                    // subclass's save.
                                    onSave(mTempEditContent);
                                }
                            })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideSoftInput();
                            // No discards the edit, hides the keyboard and leaves through the
                            // parent's back handling.
                            BaseEditFragment.super.backToLastFragment();
                        }
                    }).create();
            mSafeInfoDialog.show();
        } else {
            hideSoftInput();
            super.backToLastFragment();
        }
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        return false;
    }

    @Override
    protected void onTitleRightButtonClick() {
        // Saves the current text without comparing it with the starting value.
        onSave(mTempEditContent);
    }

    @Override
    protected void refreshDataAndItems() {

    }

    protected void setTipText(String tipStr) {
        mTipTv.setText(tipStr);
    }

    abstract protected String getEditTitleStr();

    abstract protected String getEditHintStr();

    abstract protected int getMaxLength();

    abstract protected String getValidContentToFillIn();

    abstract protected void onSave(String newContent);

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.base_edit_page;
    }
}
