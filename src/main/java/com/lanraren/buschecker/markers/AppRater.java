/*
 * Drives a staged in-app rating prompt whose state lives in the "apprater" shared preferences.
 * maybePrompt is the entry point: it exits when the build resource disables rating or the user has
 * opted out, stamps the first flow start, and hands its editor to checkFreezeAndPrompt. That
 * method opens either the enjoy query or, after a postponed rate-us dialog, the rate-us dialog.
 * Answers chain into the feedback or rate-us dialog, and each outcome either sets the permanent
 * opt-out or freezes the prompt for a while. The static dialogShowing flag keeps a second flow
 * from opening while one is up.
 */
package com.lanraren.buschecker.markers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.common.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppRater {
    //todo: refactor this whole mess!

    //period over which the prompt delay shrinks down to its minimum.
    static final long DAYS_UNFROZEN = 5;
    /**
     * Read when the rate-now button builds the store link, so it must be set before that dialog
     * shows.
     */
    static String packageName;
    /**
     * Static, so it is shared by every caller and context. It is set before a dialog shows and
     * cleared by each button and cancel handler that ends a flow.
     */
    static boolean dialogShowing = false;

    public static void maybePrompt(Context context) {

        // When this resource flag is false the whole flow is off and nothing is recorded.
        if (!MyApplication.instance.getResources().getBoolean(R.bool.prodOptions_appCanBeRated)) return;

        final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Remember when the rating flow was first started
        Long dateFirstLaunch = prefs.getLong("date_first_flow_start", 0);

        // Only the first call stores a time, so later calls keep the original start, which
        // getPromptDelayMillis falls back to.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_flow_start", dateFirstLaunch);
        }

        // The dialogs keep this same editor, and their handlers commit it later.
        checkFreezeAndPrompt(context, prefs, editor);

        // show() in the dialog methods does not block, so this apply runs before any answer and
        // asynchronously saves the start time and the ever_shown flag.
        editor.apply();
    }

    /**
     * The delay shrinks linearly from 5000 ms toward 500 ms over DAYS_UNFROZEN days. It is
     * measured from date_unfrozen, or from the first flow start if the prompt was never frozen.
     * With neither stored, 5000 is returned.
     */
    public static long getPromptDelayMillis(Context context) {
        long delay = 5000;
        long minDelay = 500;

        final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        Long dateUnfrozen = prefs.getLong("date_unfrozen", 0);

        //if they haven't unfreze before, use the first flow start.
        if (dateUnfrozen == 0) {
            dateUnfrozen = prefs.getLong("date_first_flow_start", 0);
        }

        if (dateUnfrozen != 0) {

            // Five days is 432,000,000 ms. One day after the reference time, delta is 345,600,000
            // and the delay is 5000 * 345,600,000 / 432,000,000 = 4000 ms. Past 4.5 days the
            // result drops below 500 and is clamped. Multiplying before dividing keeps the
            // precision, and the product stays far inside long range.
            long delta = (DAYS_UNFROZEN * 24 * 60 * 60 * 1000) - (System.currentTimeMillis() - dateUnfrozen);
            delay = (delay * delta) / (DAYS_UNFROZEN * 24 * 60 * 60 * 1000);

            if (delay < minDelay) delay = minDelay;
        }

        return delay;
    }

    /**
     * Shows nothing while a dialog is up, or while the prompt is frozen and date_unfrozen is still
     * ahead. A null prefs counts as not frozen, so the enjoy query shows.
     */
    public static void checkFreezeAndPrompt(Context context, SharedPreferences prefs, SharedPreferences.Editor prefsEditor) {
        //Show prompt if either we have been unfrozen, or this is first time run.
        if (!dialogShowing) {

            boolean frozen = false;
            if (prefs != null) {
                frozen = prefs.getBoolean("rating_dialog_frozen", false);
            }

            if (frozen) {

                //are we unfrozen?
                if (System.currentTimeMillis() >= prefs.getLong("date_unfrozen", 0)) {

                    // liked is stored by freezeRatingPrompt and is true only when the rate-us
                    // dialog was postponed or cancelled. In that case the user goes straight back
                    // to that dialog instead of the enjoy query.
                    if (!prefs.getBoolean("liked", false))
                        showRateDialog(context, prefsEditor);
                    else
                        showRateUsDialog(context, prefsEditor);
                }
            } else {
                //not frozen, show prompt all the time!
                showRateDialog(context, prefsEditor);
            }
        }
    }

    static void showRateDialog(Context context, SharedPreferences.Editor prefsEditor) {

        if (dialogShowing) return;
        // Cached statically because showRateUsDialog builds the store link from it. It can be
        // reached directly from checkFreezeAndPrompt, so it also sets it itself.
        packageName = MyApplication.instance.getPackageNameFromManifest();

        // A null editor is tolerated here and in the freeze and opt-out helpers; the values are
        // then simply not stored.
        if (prefsEditor != null) {
            prefsEditor.putBoolean("ever_shown_rate_dialog", true);
        }

        Resources resources = context.getResources();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rating_dialog_enjoy_query_title)
                .setMessage(resources.getString(R.string.rating_dialog_enjoy_query_body, resources.getString(R.string.app_name)))

                .setPositiveButton(R.string.rating_dialog_yes, new DialogInterface.OnClickListener() {
                    // A button click dismisses the dialog without calling the cancel listener, so
                    // dialogShowing stays true while the next dialog opens.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showRateUsDialog(context, prefsEditor);
                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_enjoy_yes", null );
                    }
                })

                .setNegativeButton(R.string.rating_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showFeedbackDialog(context, prefsEditor);
                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_enjoy_no", null );
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // A back press or outside touch counts as "not now": the prompt is frozen with
                    // liked false, so the enjoy query returns after the thaw.
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        dialogShowing = false;
                        freezeRatingPrompt(prefsEditor, false);
                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_enjoy_dismiss", null );
                    }
                })

                .create();


        dialogShowing = true;
        dialog.show();
    }

    /**
     * Follows a no to the enjoy query. It relies on the guard already set by showRateDialog, and
     * each of its handlers clears it.
     */
    private static void showFeedbackDialog(final Context context, final SharedPreferences.Editor prefsEditor) {

        Resources resources = context.getResources();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(resources.getString(R.string.rating_dialog_feedback_body, resources.getString(R.string.app_name)))

                .setNegativeButton(R.string.rating_dialog_dont_show_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDontShowAgain(prefsEditor);

                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_feedback_never", null );
                        dialogShowing = false;
                    }
                })

                .setNeutralButton(R.string.rating_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        freezeRatingPrompt(prefsEditor, false);

                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_feedback_later", null );
                        dialogShowing = false;
                    }
                })

                .setPositiveButton("    " + context.getResources().getString(R.string.rating_dialog_yes), new DialogInterface.OnClickListener() {
                    // Opening the feedback form also opts the user out for good.
                    public void onClick(DialogInterface dialog, int id) {
                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_feedback_now", null );

                        //open feedback form instead
                        String feedbackURL = MyApplication.instance.getFeedbackURL();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedbackURL.toString()));
                        context.startActivity(intent);

                        setDontShowAgain(prefsEditor);

                        dialogShowing = false;
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        freezeRatingPrompt(prefsEditor, false);

                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_feedback_dismiss", null );
                        dialogShowing = false;
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Sets the guard itself because a thawed, liked prompt calls it without going through
     * showRateDialog. Later and cancel freeze with liked true; never and rate-now opt out
     * permanently.
     */
    private static void showRateUsDialog(final Context context, final SharedPreferences.Editor prefsEditor) {

        dialogShowing = true;
        packageName = MyApplication.instance.getPackageNameFromManifest();
        Resources resources = context.getResources();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rateus_caption)
                .setMessage(resources.getString(R.string.rating_dialog_rate_body, resources.getString(R.string.app_name)))

                .setNegativeButton(R.string.rating_dialog_dont_show_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_rate_never", null );

                        setDontShowAgain(prefsEditor);
                        dialogShowing = false;
                    }
                })

                .setNeutralButton(R.string.rating_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_rate_later", null );
                        freezeRatingPrompt(prefsEditor, true);
                        dialogShowing = false;
                    }
                })

                .setPositiveButton(R.string.rating_dialog_rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_rate_now", null );

                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						
                        setDontShowAgain(prefsEditor);
                        dialogShowing = false;
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        FirebaseAnalytics.getInstance(context).logEvent( "rateflow_rate_dismiss", null );
                        freezeRatingPrompt(prefsEditor, true);
                        dialogShowing = false;
                    }
                })
                .create();

        dialog.show();
    }


    /**
     * commit writes synchronously, including any other pending edits on the shared editor. From
     * then on maybePrompt returns early.
     */
    private static void setDontShowAgain(SharedPreferences.Editor prefsEditor) {
        if (null != prefsEditor) {
            prefsEditor.putBoolean("dontshowagain", true);
            prefsEditor.commit();
        }
    }

    /**
     * liked decides which dialog checkFreezeAndPrompt reopens after the thaw. date_unfrozen is
     * also the reference time getPromptDelayMillis measures from.
     */
    private static void freezeRatingPrompt(SharedPreferences.Editor prefsEditor, boolean liked) {
        if (null != prefsEditor) {
            prefsEditor.putBoolean("rating_dialog_frozen", true);
            //stay frozen for three days
            prefsEditor.putLong("date_unfrozen", System.currentTimeMillis() + 259200000L);
            prefsEditor.putBoolean("liked", liked);
            prefsEditor.commit();
        }
    }
}
