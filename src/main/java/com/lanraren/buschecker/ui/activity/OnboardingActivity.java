/*
 * Runs a paged walkthrough whose slides come from a resource array of layouts, with a row of dots
 * tracking the visible page, a Next/Done button and a skip button. Slides report user details
 * through setUserDetails, which decides whether Done is usable on the last page. Pressing Done
 * with valid details returns them as the result and starts registration; otherwise, or via skip,
 * the activity finishes cancelled. When an email is already stored in preferences, the final
 * layout is dropped and Done stays enabled.
 */
package com.lanraren.buschecker.ui.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraren.resources.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.service.RegistrationService;
import com.lanraren.buschecker.ui.fragment.OnboardingFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public class OnboardingActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private String userForename;
    private String userSurname;
    private String userEmail;
    private boolean userOptin;

    /**
     * Set only by setUserDetails; while false, the last-page Done button is enabled only if a user
     * is already registered.
     */
    private boolean detailsValid = false;



    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private LinearLayout progressContainer;
    private ImageView[] progressDots;
    private TextView skipButton;
    private TextView nextDoneButton;


    /**
     * Keeps the "tutorial_lastslide" analytics event to at most once per activity instance,
     * although onPageScrolled fires many times during swipes.
     */
    private boolean lastSlideTracked = false;
    private int currentPage = 0;
    private boolean launchedFromMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        progressContainer = (LinearLayout) findViewById(R.id.onboarding_progress);
        viewPager = (ViewPager) findViewById(R.id.onboarding_pager);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // When the caller sets this flag, the skip button shows the dismiss text, the same as for
        // an already registered user.
        launchedFromMenu = getIntent().getBooleanExtra("launched_from_menu", false);

        // One dot per adapter page, so the count already reflects the dropped final slide for
        // registered users.
        progressDots = new ImageView[pagerAdapter.getCount()];

        //setup onboarding progress representation
        for (int i = 0; i < progressDots.length; i++) {
            progressDots[i] = new ImageView(this);
            progressDots[i].setImageDrawable(getResources().getDrawable(i == 0 ? R.drawable.onboarding_progress_selected : R.drawable.onboarding_progress_unselected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            // Margins are in pixels, 12 on each side of every dot.
            params.setMargins(12, 0, 12, 0);
            progressContainer.addView(progressDots[i], params);
        }

        skipButton = (TextView)findViewById(R.id.button_onboarding_skip);

        if (isRegistered() || launchedFromMenu) {
           skipButton.setText(R.string.onboarding_dismiss_button);
        }
        skipButton.setOnClickListener(this);

        nextDoneButton = (TextView)findViewById(R.id.button_onboarding_nextdone);
        nextDoneButton.setOnClickListener(this);


    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous slide and only leaves the activity from the first slide.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() -1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs repeatedly during a swipe, so the dot highlight and the button state follow the
        // drag instead of waiting for the page to settle.
        for (int i = 0; i < progressDots.length; i++) {
            progressDots[i].setImageDrawable(getResources().getDrawable(i == position ? R.drawable.onboarding_progress_selected : R.drawable.onboarding_progress_unselected));
        }
        updateButtons(position);
        if (position == (pagerAdapter.getCount() -1) && !lastSlideTracked) {
            lastSlideTracked = true;
            FirebaseAnalytics.getInstance(this).logEvent("tutorial_lastslide", null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    /**
     * Called by slides with the current form state; re-checks the buttons at once so the Done
     * button's enabled state matches the latest validity.
     */
    public void setUserDetails(boolean isValid, String forename, String surname, String email, boolean optin) {
        detailsValid = isValid;
        userForename = forename;
        userSurname = surname;
        userEmail = email;
        userOptin = optin;

        updateButtons(viewPager.getCurrentItem());

    }

    private boolean isRegistered() {
        // Registration is inferred only from a stored "user_email" preference being present.
        return MyApplication.instance.getPreferences().getString("user_email", null) != null;
    }

    private void updateButtons(int position) {
        // On the last page, Done is enabled and fully opaque when details are valid or the user is
        // registered, otherwise disabled at half alpha; every other page shows an enabled Next.
        if (position == (pagerAdapter.getCount() - 1)) {
            nextDoneButton.setEnabled(detailsValid || isRegistered());
            nextDoneButton.setAlpha(detailsValid || isRegistered() ? 1 : 0.5f);
            nextDoneButton.setText(R.string.onboarding_done_button);
        } else {
            nextDoneButton.setText(R.string.onboarding_next_button);

            nextDoneButton.setAlpha(1);
            nextDoneButton.setEnabled(true);
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_onboarding_nextdone) {
            // Done on the last slide completes; on any other slide it advances a page.
            if (viewPager.getCurrentItem() == (pagerAdapter.getCount() - 1)) {
                // Valid details go both to the caller as result extras and to RegistrationService,
                // so both receive the same four values.
                if (detailsValid) {
                    Intent result = new Intent();
                    result.putExtra("user_forename", userForename);
                    result.putExtra("user_surname", userSurname);
                    result.putExtra("user_email", userEmail);
                    result.putExtra("user_optin", userOptin);
                    setResult(RESULT_OK, result);
                    RegistrationService.startRegistration(this, userEmail, userForename, userSurname, userOptin);
                } else {
                    // No details slide was shown, so this acts as a dismiss.
                    setResult(RESULT_CANCELED, new Intent());
                }
                // Logged on both completion paths, whether or not details were submitted.
                FirebaseAnalytics.getInstance(this).logEvent("tutorial_complete", null);
                finish();

            } else {
                //Go to next page
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        } else if (view.getId() == R.id.button_onboarding_skip) {
            // Skip never starts registration and always cancels, even if details were entered.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    private class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
        int[] slideLayouts;
        public OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
            TypedArray array = getResources().obtainTypedArray(R.array.onboarding_layouts);
            //uses the onboarding_layouts array to declare fragment slide layouts
            //create a view per layout. If we are registered we do not show the final screen
            int numViews = array.length();
            // Example: with four layouts and an email stored, slideLayouts gets length three, so
            // only indices 0 to 2 are copied and the fourth entry is never read; an entry with no
            // resource yields -1.
            slideLayouts = new int[isRegistered() ? numViews - 1 : numViews];
            for (int i = 0; i < slideLayouts.length; i++) {
                slideLayouts[i] = array.getResourceId(i, -1);
            }
            // The TypedArray is released once the ids are copied; the adapter keeps only the int
            // array.
            array.recycle();
        }

        @Override
        public Fragment getItem (int position) {
            // A new fragment is built each time the pager asks for one, from the layout id at that
            // position.
            return OnboardingFragment.newInstance(slideLayouts[position]);
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }
    }
}
