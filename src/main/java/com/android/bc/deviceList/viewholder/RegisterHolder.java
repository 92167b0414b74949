/*
 * Binds one RegisterBean to an order-registration form row: order number, purchase platform and
 * product selection, with red required-field warnings once the form has been submitted. The bean
 * holds the form's values. bindViewData copies the text from the EditTexts the bean last pointed
 * to into this holder's fields, then points the bean at these fields, so typed text follows the
 * bean when rows are recycled. The click handlers open a platform dialog or a product-selection
 * fragment and write the results into the bean. Deleting a row or changing product state is
 * reported through the bean's InvalidNotifier.
 */
package com.android.bc.deviceList.viewholder;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.NumSpaceTextWatcher;
import com.android.bc.component.PlatformDialog;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.SelectProductFragment;
import com.android.bc.deviceList.bean.RegisterBean;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RegisterHolder extends AbsViewHolder<RegisterBean> implements View.OnClickListener {

    /**
     * Both colours are read once when the class loads, so GRAY keeps the night-mode setting of
     * that moment.
     */
    private static int RED  = Utility.getResColor(R.color.common_red_text);
    private static int GRAY = Utility.getIsNightMode() ? 0xff424242 : 0xffcccccc;

    private View      imDelete;
    private EditText  mEdNumber;
    private EditText  mEdPlatform;
    private TextView  mTvNumber;
    private View mTvDelete;
    private TextView  mTvProductNum;
    private RegisterBean data;
    private TextView  platform;
    private View      vDividerProduct;
    private View      vDividePlatform;
    private TextView  tvLackPlatform;
    private TextView  tvLackProduct;

    public RegisterHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.rl_select_platform).setOnClickListener(this);
        itemView.findViewById(R.id.rl_select_product).setOnClickListener(this);

        imDelete = itemView.findViewById(R.id.im_delete);
        imDelete.setOnClickListener(this);

        mEdPlatform = itemView.findViewById(R.id.edt_platform);
        // Losing focus with text present clears the platform warning. Losing focus while the field
        // is empty leaves any warning as it is.
        mEdPlatform.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(mEdPlatform.getText())) {
                    vDividePlatform.setBackgroundColor(GRAY);
                    tvLackPlatform.setVisibility(View.GONE);
                }
            }
        });
        platform = itemView.findViewById(R.id.tv_platform_user);

        mEdNumber = itemView.findViewById(R.id.ed_order_number);
        mTvProductNum = itemView.findViewById(R.id.tv_product_user);

        mTvNumber = itemView.findViewById(R.id.tv_num);
        mTvDelete = itemView.findViewById(R.id.tv_delete);
        mTvDelete.setOnClickListener(this);

        vDividePlatform = itemView.findViewById(R.id.v_divide_platform);
        tvLackPlatform = itemView.findViewById(R.id.tv_lack_platform);

        vDividerProduct = itemView.findViewById(R.id.v_divider_product);
        tvLackProduct = itemView.findViewById(R.id.tv_lack_product);

        String s = Utility.getResString(R.string.warranty_page_required_item_tip);
        tvLackPlatform.setText(String.format(s, Utility.getResString(R.string.warranty_page_purchase_channel)));
        tvLackProduct.setText(String.format(s, Utility.getResString(R.string.warranty_page_product)));

        setEditNumber(mEdNumber);

        // The red asterisk is added only when the platform is required.
        if (!GlobalApplication.getInstance().isPlatformOptional())
            setPlatformText();
    }

    private void setPlatformText() {
        String text = Utility.getResString(R.string.warranty_page_select_purchase_plarform);
        SpannableString string = new SpannableString(text + " *");
        // The span covers only the asterisk. For a 3-character text the full string has 5
        // characters, and the span from 4 to 5 colours just the trailing asterisk.
        string.setSpan(new ForegroundColorSpan(Utility.getResColor(R.color.red)), text.length()+1, text.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)getView(R.id.tv_platform)).setText(string);
    }

    private void setEditNumber(EditText editText) {
        // The number formatter is registered before the watcher that shows the clear icon. The
        // icon shows whenever the field holds any text.
        editText.addTextChangedListener(new NumSpaceTextWatcher(editText));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void bindViewData(RegisterBean data) {
        this.data = data;

        platform.setText(TextUtils.isEmpty(data.platform)? Utility.getResString(R.string.warranty_page_havenot_select_product) : data.platform);
        // The old EditText must be read before the bean is repointed at this holder's fields
        // below. On the first bind both are null and the fields are emptied.
        mEdNumber.setText(data.orderEdt != null ? data.orderEdt.getText() : "");
        // The "others" free-text row follows the stored platform code.
        itemView.findViewById(R.id.ll_edit_other).setVisibility(
                "others".equalsIgnoreCase(data.platform)? View.VISIBLE : View.GONE);
        mEdPlatform.setText(data.platformEdt != null ? data.platformEdt.getText() : "");
        data.orderEdt = mEdNumber;
        data.platformEdt = mEdPlatform;
        // The same number is passed to notifyInvalid when this row's delete button is tapped.
        mTvNumber.setText(String.format(Utility.getResString(R.string.warranty_page_order_which), data.getNumber() + ""));

        int size = (data.productList != null ? data.productList.size() : 0);
        mTvProductNum.setText(size == 0 ?
                Utility.getResString(R.string.warranty_page_havenot_select_product) :
                String.format(Utility.getResString(R.string.warranty_page_selected_products), size));

        // Warnings appear only after a submit. Before that the divider stays gray even when no
        // products are chosen.
        if (data.isAfterSubmit()) {
            boolean havProduct = data.productList != null && data.productList.size() > 0;
            tvLackProduct.setVisibility(havProduct ? View.GONE : View.VISIBLE);
            vDividerProduct.setBackgroundColor(havProduct ? GRAY : RED);
        } else {
            tvLackProduct.setVisibility(View.GONE);
            vDividerProduct.setBackgroundColor(GRAY);
        }

        // For the "others" platform the free-text field must be filled instead. For example,
        // platform "others" with an empty field still shows the warning.
        if (data.isAfterSubmit() && !GlobalApplication.getInstance().isPlatformOptional()) {
            boolean lackPlatform = TextUtils.isEmpty(data.platform);
            if ("others".equalsIgnoreCase(data.platform)) {
                lackPlatform = TextUtils.isEmpty(mEdPlatform.getText());
            }
            tvLackPlatform.setVisibility(lackPlatform ? View.VISIBLE : View.GONE);
            vDividePlatform.setBackgroundColor(lackPlatform ? Utility.getResColor(R.color.common_red_text) : GRAY);
        } else {
            vDividePlatform.setBackgroundColor(GRAY);
            tvLackPlatform.setVisibility(View.GONE);
        }

        mTvDelete.setVisibility(data.getShowDelete() ? View.VISIBLE : View.GONE);
    }

    /**
     * Partial rebinds and detaches only refresh the bean reference that the click handlers use.
     */
    @Override
    public void bindViewData(RegisterBean data, Payload payload) {
        this.data = data;
    }

    @Override
    public void onViewDetachedFromWindow(RegisterBean data) {
        this.data = data;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_select_platform) {
            PlatformDialog dialog = new PlatformDialog(itemView.getContext());
            dialog.setCallback(new PlatformDialog.PlatformSelectCallback() {
                @Override
                public void onSelect(String platformDesc, String platform) {
                    RegisterHolder.this.platform.setText(platformDesc);
                    // Here the free-text row follows the displayed description matched against the
                    // localized "other" string. bindViewData instead matches the stored code
                    // against "others".
                    itemView.findViewById(R.id.ll_edit_other).setVisibility(
                            Utility.getResString(R.string.common_other).equalsIgnoreCase(platformDesc)?
                                    View.VISIBLE : View.GONE);
                    data.platform = platform;

                    tvLackPlatform.setVisibility(View.GONE);
                    vDividePlatform.setBackgroundColor(GRAY);
                }

                @Override
                public void onDismiss() {

                }
            });
            dialog.show();
        } else if (view.getId() == R.id.rl_select_product) {
            // The soft keyboard is hidden before switching to the product-selection fragment.
            data.fragment.hideSoftInput();
            SelectProductFragment fragment = SelectProductFragment.newInstance(data.productList, data.getRegisters());
            fragment.setCallback(new SelectProductFragment.Callback() {
                @Override
                public void onQuit(ArrayList<SelectProductFragment.ProductInfoBean> selectProductList, boolean hadChangeState) {
                    data.productList = selectProductList;
                    int size = selectProductList.size();
                    // An empty result clears the label. The missing-product warning is only
                    // cleared here, never raised.
                    mTvProductNum.setText(size == 0 ? "" : String.format(Utility.getResString(R.string.warranty_page_selected_products), size));

                    if (size != 0) {
                        tvLackProduct.setVisibility(View.GONE);
                        vDividerProduct.setBackgroundColor(GRAY);
                    }

                    // Product state changes are reported through the bean's notifier. The list
                    // itself is already stored above.
                    if (hadChangeState) {
                        data.getInvalidNotifier().notifyDeviceInvalid();
                    }
                }
            });

            data.fragment.goToSubFragment(fragment);
        } else if (view == mTvDelete){
            data.getInvalidNotifier().notifyInvalid(data.getNumber());
        } else if (view.getId() == R.id.im_delete) {
            // Clearing the text also hides the clear icon through the watcher added in
            // setEditNumber.
            mEdNumber.setText("");
        }
    }

    /**
     * The bean supplies this notifier. notifyInvalid receives the row's number when its delete
     * button is tapped, and notifyDeviceInvalid fires after a product selection reports a state
     * change.
     */
    public interface InvalidNotifier {
        void notifyInvalid(int position);
        void notifyDeviceInvalid();
    }
}
