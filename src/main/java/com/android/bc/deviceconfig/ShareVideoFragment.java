/*
 * Hosts a bridged web page where the user submits a recorded video or shares it with other apps.
 * setupChildViews picks a chrome client by API level and registers it as the activity's result
 * handler. It then loads the page with the account's name, email and avatar, plus the device
 * model, as encoded query parameters. The page calls back through three bridge handlers: one
 * uploads the video at the SHARE_PATH argument and returns the server reply, one closes the page,
 * and one closes it and opens the system share sheet. While the fragment is visible, a global
 * layout listener resizes the activity's root content view when the soft keyboard appears.
 */
package com.android.bc.deviceconfig;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.ShareVideoActivity;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.shareVideo.UploadVideoInfoRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareVideoFragment extends BCFragment implements View.OnClickListener
{
    private static final String  URL                 = "https://m.vendor.example/submit-videos/";
    /**
     * Argument key for the local path of the video file; the bridge handlers read the same literal
     * from getArguments.
     */
    public static final String   SHARE_PATH          = "SHARE_PATH";
    private BridgeWebView        webView;
    private ProgressBar          mWebProgressBar;
    private ResultHandler        mClient;
    /**
     * Static, so the count persists across every instance of this fragment in the process; only
     * its first increment in setupChildViews can switch the load to the auth page.
     */
    private static int           access;
    /**
     * Last visible-frame height seen by the layout listener; it starts at 0, so the first layout
     * pass always adjusts the root height.
     */
    private int                  usableHeightPrevious;
    private BCNavigationBar      mNav;
    private FrameLayout.LayoutParams frameLayoutParams;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.share_video_fragment, container, false);
    }

    @Override
    public boolean onBackPressed()
    {
        // Back first walks the web view's own history. Once that is exhausted, a standalone
        // ShareVideoActivity is finished; otherwise the fragment stack is popped. It always
        // returns true, so the event is never passed on.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            if ( getActivity() instanceof  ShareVideoActivity)
            {
                getActivity().finish();
            }
            else
            {
                backToLastFragment();
            }
        }
        return true;
    }

    @Override
    public void backToLastFragment()
    {
        super.backToLastFragment();
        // Every exit through backToLastFragment, including the two bridge handlers, shows a toast
        // with the app name formatted into the reminder string.
        Utility.showToast(String.format(Utility.getResString(R.string.capture_video_share_to_web_function_remind_entry), AppClient.getAppName()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        setupChildViews();
        initNavigator();
    }


    /**
     * Registers a listener that keeps the root content view's height equal to the area left
     * visible above the soft keyboard. It is called from onFragmentVisible and undone in
     * onFragmentInVisible, which removes the listener; without that pairing, each show would stack
     * another listener.
     */
    private void adaptInput()
    {
        FrameLayout contentView = (FrameLayout)getActivity().findViewById(android.R.id.content);
        final View parentView = contentView.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams)parentView.getLayoutParams();
        mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int bottom = r.bottom;
                int top = r.top;
                int usableHeightNow = bottom - top;
                // Unchanged heights are skipped because requestLayout below triggers another
                // global layout pass; without this check the listener would re-layout on every
                // pass.
                if (usableHeightNow != usableHeightPrevious)
                {
                    int waitForSet = parentView.getRootView().getHeight();
                    int subtract = waitForSet - usableHeightNow;
                    // A shrink of more than a quarter of the root height counts as the keyboard
                    // being open. Example: root 2000 px and visible frame 1200 px give subtract
                    // 800 > 500, so the height becomes 1200. A visible frame of 1900 px gives
                    // subtract 100, so the height returns to the full 2000.
                    if (subtract > waitForSet/4)
                    {
                        frameLayoutParams.height = waitForSet - subtract;
                        if (ImmersiveEffectUtil.navigationAddHolder())
                        {
                            //If the navigation has added a holder, we should compensate it.
                            frameLayoutParams.height = frameLayoutParams.height + ImmersiveEffectUtil.getStatusBarHeight(getContext());
                        }
                    }
                    else
                    {
                        frameLayoutParams.height = waitForSet;
                    }
                    parentView.requestLayout();
                    usableHeightPrevious = usableHeightNow;
                }
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        adaptInput();
    }

    @Override
    protected void onFragmentInVisible()
    {
        super.onFragmentInVisible();

        final FrameLayout contentView = (FrameLayout)getActivity().findViewById(android.R.id.content);
        final View parentView = contentView.getChildAt(0);
        ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
        // Restores the root view to the full content height, because the listener removed next
        // would no longer undo a keyboard-sized height.
        layoutParams.height = contentView.getHeight();
        parentView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalListener);
    }

    private void initNavigator()
    {
        mNav = (BCNavigationBar) getView().findViewById(R.id.nav);

        mNav.hideRightTextView();
        mNav.getRightButton().setVisibility(View.INVISIBLE);

        mNav.getLeftButton().setOnClickListener(this);
    }

    protected void setupChildViews()
    {
        webView = (BridgeWebView)getView().findViewById(R.id.webView);
        mWebProgressBar = (ProgressBar)getView().findViewById(R.id.web_progress);
        // Lollipop and later get WebChromeClientAboveFive, older versions DefaultWebChromeClient.
        // Either one must implement ResultHandler and extend WebChromeClient, or the casts below
        // fail. It is also handed to BaseActivity as its result handler and cleared in onDetach.
        if (Build.VERSION.SDK_INT     >= Build.VERSION_CODES.LOLLIPOP)
        {
            mClient = new WebChromeClientAboveFive(getActivity(),mWebProgressBar);
        }
        else
        {
            mClient = new DefaultWebChromeClient(getActivity(),mWebProgressBar);
        }
        ((BaseActivity)getActivity()).setResultHandler(mClient);
        webView.setWebChromeClient((WebChromeClient) mClient);

        String ua = webView.getSettings().getUserAgentString();
        // The suffix lets the page tell requests from the Android app apart.
        webView.getSettings().setUserAgentString(ua + "; mobile-android");

        String name = "";
        String productName = "";
        String userEmail = "";
        String photoUrl = "";

        AccountManager am = AccountManager.getInstance();
        AccountBean.Email email = am.getEmail();
        name = am.getDisplayName();
        if (null != email)
        {
            userEmail = email.getAddress();
        }
        photoUrl = am.getAccountIconUrl();

        // String.valueOf turns a missing model argument into the text null instead of failing.
        productName = String.valueOf(getArguments().get("model"));
        StringBuilder stringBuilder = new StringBuilder();
        // Each value goes through Uri.encode, so spaces, ampersands or at signs in a name or email
        // cannot break the query.
        stringBuilder.append(URL + "?name=").append(Uri.encode(name)) .append("&email=") .append(Uri.encode(userEmail))
                .append("&image=").append(Uri.encode(photoUrl)).append("&productName=").append(Uri.encode(productName)).append("&from=Android");

        String url = stringBuilder.toString();

        // On the first load of a review or dev page, open the auth page instead.
        if (URL.contains("review") || URL.contains("dev"))
        {
            // Post-increment means the test sees the old value, so only the first load in the
            // process (access 0, then 1) goes to BaseRequest.URL_AUTH; later loads use the built
            // URL.
            if (access++ == 0)
            {
                url = BaseRequest.URL_AUTH;
            }
        }

        webView.loadUrl(url);

        webView.registerHandler("getSubmitVideo", new BridgeHandler()
        {
            @Override
            public void handler(String data, final CallBackFunction function)
            {
                // A detached fragment has no usable arguments or activity, so the call is dropped
                // and the page gets no reply.
                if (isDetached())
                {
                    return;
                }

                UploadVideoInfoRequest request = new UploadVideoInfoRequest((String)getArguments().get("SHARE_PATH"));
                request.setDelegate(new BaseRequest.Delegate()
                {
                    @Override
                    public void onConfirm(String data)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            // The server reply is wrapped as the data field of a JSON object
                            // before it goes back to the page.
                            jsonObject.put("data", data);
                            function.onCallBack(jsonObject.toString());
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReject(int errorCode, String errorMessage)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            // On failure the page still gets a reply, with an empty data field;
                            // the error code and message are not passed on.
                            jsonObject.put("data", "");
                            function.onCallBack(jsonObject.toString());
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                });
                request.sendRequestAsync();
            }
        });

        webView.registerHandler("giveUpSubmitVideo", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                if (isDetached())
                {
                    return;
                }

                backToLastFragment();
            }
        });

        webView.registerHandler("shareToOthers", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                // Pops the fragment and shows the reminder toast before the detached check, so the
                // page closes even when no share sheet follows.
                backToLastFragment();

                if (isDetached())
                {
                    return;
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                Uri videoUri;

                // From Android N, a file URI handed to another app throws FileUriExposedException.
                // So a content URI from FileProvider is used, with read and write grants for the
                // receiver; older versions send the plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    videoUri = FileProvider.getUriForFile(getActivity(), "com.mcu.reolink.cn.fileProvider", new File((String) getArguments().get("SHARE_PATH")));
                }
                else
                {
                    videoUri = Uri.fromFile(new File((String) getArguments().get("SHARE_PATH")));
                }

                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                getActivity().startActivity(Intent.createChooser(shareIntent, "Share to"));
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        onBackPressed();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // getActivity may already be null after detaching, hence the check. Clearing the handler
        // stops the activity from routing results to this fragment's chrome client.
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null)
        {
            activity.setResultHandler(null);
        }
    }

    /**
     * Implemented by the chrome clients and registered on BaseActivity, so they can receive
     * activity results through onActivityResultInternal.
     */
    public interface ResultHandler
    {
        int FILE_CHOOSER_RESULTCODE = 10501;

        void onActivityResultInternal(int resultCode, Intent data);
    }
}
