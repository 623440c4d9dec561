/*
 * Nothing happens until onCreate builds one view per page and starts the rotation; onPause and
 * onDestroy stop it and onResume restarts it, all through the running flag and one main-thread
 * Handler that holds every pending step. Each step is the nextPage runnable, which starts the
 * current page's fade-out and posts the next page's fade-in, which in turn posts the following
 * nextPage after that page's display time. The page index advances at the start of a step, so
 * stopping mid-transition snaps straight to the entering page.
 */
package com.lanraren.advertising.house;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lanraren.android.util.common.ColorParser;


import java.util.ArrayList;
import java.util.List;

/**
 * Shows a house ad's pages one after another in a loop, each built in code from its definition.
 * A page stays for its display time, then fades out while the next fades in; the next starts its
 * entry transitionOutOverlapWithNextMS before the exit ends. A tap anywhere tells the subscriber.
 */
public class FATHouseAdView extends FrameLayout {
    /**
     * Receives taps; onDestroy clears it, and the click handler checks for null.
     */
    public FATHouseAdViewListener subscriber;

    final FATHouseAdDefinition definition;
    /**
     * One view per page in the order of definition.pages; start and nextPage index both lists with
     * currentPage, so they must stay the same length.
     */
    final List<View> pageViews = new ArrayList<View>();
    /**
     * Bound to the main looper so the posted steps touch views on the UI thread; stop clears
     * everything posted to it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 until onCreate shows a page; onResume uses it to tell whether there is anything to
     * restart.
     */
    int currentPage = -1;
    /**
     * Checked by both posted runnables so a step already queued does nothing once stop has run.
     */
    boolean running;

    public FATHouseAdView(Context context, FATHouseAdDefinition definition, FrameLayout.LayoutParams layoutParams) {
        super(context);
        this.definition = definition;
        setLayoutParams(layoutParams);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscriber != null) subscriber.OnHouseAdWasTapped();
            }
        });
    }

    /**
     * Builds the pages and shows the first; the rotation starts here.
     */
    public void onCreate() {
        if (definition == null || definition.pages == null) return;
        for (FATHouseAdPageDefinition page : definition.pages) {
            View pageView = buildPage(page);
            // Every page starts hidden; only the first is made visible below.
            pageView.setVisibility(GONE);
            pageViews.add(pageView);
            addView(pageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // With no pages there is nothing to rotate; currentPage stays -1 and onResume will not
        // start anything.
        if (pageViews.isEmpty()) return;
        currentPage = 0;
        pageViews.get(0).setAlpha(1f);
        pageViews.get(0).setVisibility(VISIBLE);
        start();
    }

    public void onPause() {
        stop();
    }

    public void onResume() {
        // The running check stops a second resume from posting a second rotation alongside the
        // first.
        if (currentPage >= 0 && !running) start();
    }

    public void onDestroy() {
        stop();
        subscriber = null;
    }

    void start() {
        running = true;
        // A single page is shown without rotation, since nextPage is never posted.
        if (pageViews.size() > 1) {
            handler.postDelayed(nextPage, definition.pages.get(currentPage).displayDurationMS);
        }
    }

    void stop() {
        running = false;
        // A null token removes every pending message, both queued nextPage runs and entry
        // runnables.
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < pageViews.size(); i++) {
            View pageView = pageViews.get(i);
            pageView.animate().cancel();
            // Any half-finished fade is snapped: the page at currentPage is fully shown and all
            // others hidden.
            pageView.setAlpha(i == currentPage ? 1f : 0f);
            pageView.setVisibility(i == currentPage ? VISIBLE : GONE);
        }
    }

    final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            final FATHouseAdPageDefinition leaving = definition.pages.get(currentPage);
            final View leavingView = pageViews.get(currentPage);
            // Wraps around: with 3 pages, index 2 moves to 0.
            currentPage = (currentPage + 1) % pageViews.size();
            final FATHouseAdPageDefinition entering = definition.pages.get(currentPage);
            final View enteringView = pageViews.get(currentPage);

            leavingView.animate().alpha(0f).setDuration(leaving.transitionOutMS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Hides the old page once faded so it no longer covers the stack; the check
                    // keeps it if it is also the entering page.
                    if (leavingView != enteringView) leavingView.setVisibility(GONE);
                }
            });

            // Entry starts this long after the exit begins: transitionOutMS 500 and overlap 200
            // give 300 ms; an overlap above transitionOutMS clamps to 0, so both fades start
            // together.
            int entryDelay = Math.max(0, leaving.transitionOutMS - leaving.transitionOutOverlapWithNextMS);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!running) return;
                    enteringView.setAlpha(0f);
                    enteringView.setVisibility(VISIBLE);
                    // Drawn above the fading page, so its fade-in is not hidden behind it.
                    enteringView.bringToFront();
                    enteringView.animate().alpha(1f).setDuration(entering.transitionInMS);
                    // The display time is counted from the start of the fade-in, so it includes
                    // transitionInMS.
                    handler.postDelayed(nextPage, entering.displayDurationMS);
                }
            }, entryDelay);
        }
    };

    View buildPage(FATHouseAdPageDefinition page) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(color(page.backgroundColor, Color.WHITE));
        // 8 dp turned into pixels for this screen, e.g. 24 px at density 3; used for side padding
        // and the gap after the image.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        layout.setPadding(padding, 0, padding, 0);

        // A zero resource id means the page has no image.
        if (page.imageResourceID != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(page.imageResourceID);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            imageParams.rightMargin = padding;
            layout.addView(image, imageParams);
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_VERTICAL);
        texts.addView(buildText(page.mainText, page.mainTextColor, Color.BLACK, 16));
        if (!TextUtils.isEmpty(page.subText)) {
            texts.addView(buildText(page.subText, page.subTextColor, Color.DKGRAY, 12));
        }
        // Zero width with weight 1 gives the texts all the width left after the image.
        layout.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return layout;
    }

    TextView buildText(String text, String colour, int defaultColour, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color(colour, defaultColour));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // Long texts are cut to two lines ending in an ellipsis.
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * Falls back to the given default when the colour is missing or unreadable, as
     * ColorParser.parseColor then returns null.
     */
    static int color(String value, int defaultColour) {
        Integer parsed = ColorParser.parseColor(value);
        return parsed != null ? parsed : defaultColour;
    }
}
