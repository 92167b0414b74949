/*
 * Shows a three-page swipeable introduction. Each page is built on demand from parallel arrays of
 * image, title and description resources, and only the last page has a start button. Tapping that
 * button shows the statement dialog and registers a dismiss listener through a static method of
 * StatementDialog. When that listener fires, it opens the lock screen or the main screen,
 * depending on whether a local password was set at the moment of the tap.
 */
package com.android.bc.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.bc.BaseActivity;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.CircleIndicate;
import com.android.bc.component.StatementDialog;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

public class GuidePageActivity extends BaseActivity implements View.OnClickListener
{
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_page_activity);
        initView();
    }

    private void initView()
    {
        String title1 = Utility.getResString(R.string.app_launch_page_title_1);
        String title2 = Utility.getResString(R.string.app_launch_page_title_2);
        String title3 = Utility.getResString(R.string.app_launch_page_title_3);
        // The titles, the messages and the drawables below are indexed by pager position, so all
        // three must keep the same order and at least as many entries as getCount returns.
        final String[] titles = {title1, title2, title3};

        String description1 = Utility.getResString(R.string.app_launch_page_description_1);
        String description2 = Utility.getResString(R.string.app_launch_page_description_2);
        String description3 = Utility.getResString(R.string.app_launch_page_description_3);
        final String[] messages = {description1, description2, description3};

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setCurrentItem(0);

        final int[] drawables = new int[] {R.drawable.qcam_landingpage_1, R.drawable.qcam_landingpage_2, R.drawable.qcam_landingpage_3};

        // The adapter inflates a fresh view for each position and removes it in destroyItem, so
        // pages hold no state between visits.
        mViewPager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                // A fixed count of 3 matches the three arrays; a larger count would index past
                // their ends in instantiateItem.
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o)
            {
                // instantiateItem returns the page view itself as its key object, so an identity
                // check is enough.
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position)
            {
                // The layout is inflated without a parent and attached by hand further down,
                // because the pager expects instantiateItem to add the view to the container.
                View guidePageView = LayoutInflater.from(GuidePageActivity.this).inflate(R.layout.guide_page, null);
                ImageView imageView = guidePageView.findViewById(R.id.im);
                TextView textViewTitle = guidePageView.findViewById(R.id.tv_title);
                TextView textViewChinese = guidePageView.findViewById(R.id.tv_msg);
                BCLoadButton button = guidePageView.findViewById(R.id.btn);
                // With a count of 3, position 2 is the last page: positions 0 and 1 hide the
                // button, and position 2 shows it.
                button.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                button.setText(R.string.app_launch_start_use_app);
                button.setOnClickListener(GuidePageActivity.this);
                CircleIndicate circleIndicate = guidePageView.findViewById(R.id.channel_indicate);

                imageView.setImageResource(drawables[position]);
                textViewTitle.setText(titles[position]);
                textViewChinese.setText(messages[position]);

                // Each page carries its own indicator, given the page total of 3 and this page's
                // position.
                circleIndicate.setEnlargeIndex(3, position);

                container.addView(guidePageView);

                return guidePageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
            {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // The password flag is read once, when the button is tapped, and captured as final. A
        // change made while the dialog is open is not seen by the listener below.
        final Boolean isSetLocalPassword = GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword();
        StatementDialog statementDialog = new StatementDialog(GuidePageActivity.this);
        statementDialog.show();

        // The listener is installed after show() and only decides the next screen; this activity
        // is not finished on that path.
        StatementDialog.setGlobalDismissListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();

                if(isSetLocalPassword)
                {
                    intent.setClass(GuidePageActivity.this, ForegroundLockActivity.class);
                    // This is the same extra the welcome screen sends, so the lock screen treats
                    // this as a fresh launch.
                    intent.putExtra("IS_APP_JUST_LAUNCH_KEY", true);
                }
                else
                {
                    // This replaces the empty intent with one aimed directly at the main screen.
                    intent = new Intent(GuidePageActivity.this, MainActivity.class);
                }
                startActivity(intent);
            }
        });
    }


}
