/*
 * Builds a help page for a device that is out of reach: the navigation bar gets the help title and
 * a back action, and one text view shows a resource string formatted with a fixed name and two
 * phrases that are themselves formatted resource strings. The two trailing phrases are coloured
 * and made clickable, and each opens WebViewActivity through gotoWebViewActivity. Back, from the
 * bar or the system key, returns to the previous fragment.
 */
package com.android.bc.deviceconfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

public class DeviceNotAroundFragment extends BCFragment {

    /**
     * Found in initView before setHelpContent runs, so it is set whenever setHelpContent writes to
     * it.
     */
    private TextView mContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_not_around, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    private void initView(View view) {
        BCNavigationBar nav = view.findViewById(R.id.nav);
        nav.setTitle(Utility.getResString(R.string.common_view_help));
        nav.hideRightButton();
        nav.setLeftClickListener(v -> backToLastFragment());

        mContent = view.findViewById(R.id.reset_device_content);
        // Must come after mContent is assigned, because setHelpContent writes the styled text into
        // it.
        setHelpContent();
    }

    private void setHelpContent() {
        String tip = Utility.getResString(R.string.forget_pw_page_reset_device_out_of_reach_help_tip);
        String tip2 = Utility.getResString(R.string.forget_pw_page_reset_device_via_app);
        String tip3 = Utility.getResString(R.string.forget_pw_page_reset_device_via_windows_client);
        // Both phrases are formatted first and then passed as the second and third arguments of
        // tip; their lengths are reused below to place the spans.
        String replace = String.format(tip2, "Acme");
        String tipWindows = String.format(tip3, "Acme");
        String appName = String.format(tip, "Acme", replace, tipWindows);

        SpannableStringBuilder spannedString = new SpannableStringBuilder(appName);
        ForegroundColorSpan foregroundSpanApp = new ForegroundColorSpan(Utility.getResColor(R.color.common_blue));

        ClickableSpan appClickSpanApp = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoWebViewActivity("");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turning off the underline leaves the colour span as the only visible mark of the
                // clickable phrases.
                ds.setUnderlineText(false);

            }
        };

        ClickableSpan appClickSpanWindows = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoWebViewActivity("");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // Worked example: total length 100, second phrase 10, third phrase 12. This gives spans
        // 76..86 and 88..100. Characters 86 and 87 separate the phrases.
        int from1 = appName.length() - tipWindows.length() - replace.length() - 2;
        // These offsets hold only if the formatted text ends with the second phrase, then exactly
        // two characters, then the third phrase; a translation that orders the arguments
        // differently would put the spans over other text.
        int end1= appName.length() - tipWindows.length() - 2;
        int from2 = appName.length() - tipWindows.length();
        int end2 = appName.length();

        // One colour span covers from1 to end2, so the two separating characters are also
        // coloured, while the two click spans leave them out.
        spannedString.setSpan(foregroundSpanApp, from1, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(appClickSpanApp, from1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(appClickSpanWindows, from2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the text view does not pass taps to the ClickableSpan onClick
        // methods.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());

        mContent.setText(spannedString);
    }

    private void gotoWebViewActivity(String mUrl) {
        // getContext is null once the fragment is detached, so a late tap returns here instead of
        // building an Intent.
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        // The argument travels under this extra key for WebViewActivity to read.
        intent.putExtra("WebViewActivity_URL_KEY", mUrl);
        getContext().startActivity(intent);
    }
}
