/*
 * Shows a title-less dialog asking for a name for a user-defined place and returns the result to
 * the host activity through the nested listener interface. The Add button and the keyboard Done
 * key submit only non-empty text, and the Cancel button reports cancellation; each of these calls
 * the listener before dismissing. Focus on the text field forces the soft keyboard open, and
 * dismissal or cancellation hides it again.
 */
package com.lanraren.buschecker.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.resources.R;
import com.lanraren.ui.SupportFragmentBase;

public class UserDefinedPlacePointAskNameFragment extends SupportFragmentBase implements TextView.OnEditorActionListener {
    private static final String TAG = UserDefinedPlacePointAskNameFragment.class.getSimpleName();

    /**
     * Read by both submit paths, and its window token is used whenever the keyboard is hidden.
     */
    private EditText nameEditText;

    /**
     * Set in onAttach and cleared in onDetach; the click handlers and onEditorAction call it
     * directly, so they need the fragment to be attached.
     */
    private UserDefinedPlacePointAskNameListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.user_defined_placepoint_ask_name, container);

        // Hook up UX widgets
        nameEditText = (EditText) root.findViewById(R.id.nameEditText);
        Button cancelButton = (Button) root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is told first, then dismiss hides the keyboard and closes the dialog.
                listener.onCancelled();
                UserDefinedPlacePointAskNameFragment.this.dismiss();
            }
        });
        final Button addButton = (Button) root.findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNameEntered(nameEditText.getText().toString());
                UserDefinedPlacePointAskNameFragment.this.dismiss();
            }
        });
        // Starts disabled because the field starts empty; afterTextChanged re-evaluates it on
        // every edit.
        addButton.setEnabled(false);
        nameEditText.setOnEditorActionListener(this);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Un-used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Un-used
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "Text Changed Detected");
                }
                String userProvidedName = s.toString();
                // TextUtils.isEmpty treats only zero length as empty, so a name made of spaces
                // enables the button.
                if (TextUtils.isEmpty(userProvidedName)) {
                    addButton.setEnabled(false);
                } else {
                    addButton.setEnabled(true);
                }
            }
        });

        // Hook up to the keyboard
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the cursor and forces the keyboard open; losing focus hides
                // both.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (hasFocus) {
                    nameEditText.setCursorVisible(true);
                    // toggleSoftInput switches the keyboard state, so this opens it when it is
                    // currently hidden.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    nameEditText.setCursorVisible(false);
                    imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                }
            }
        });

        // Takes focus at creation so typing goes straight into the name field.
        nameEditText.requestFocus();

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            listener = (UserDefinedPlacePointAskNameListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement UserDefinedPlacePointAskNameListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or an outside touch arrives here; the keyboard is hidden before the default
        // cancel handling runs.
        hideKeyboard();
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        // The Cancel, Add and Done paths all close through this override, so the keyboard does not
        // stay open after the dialog is gone.
        hideKeyboard();
        super.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be removed before content is set, and super.onCreateDialog
        // returns the dialog before the fragment sets its view, so it works here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        // The Done key submits the text only when it is non-empty, matching the Add button rule.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // An empty Done still returns true, consuming the action without submitting or
            // closing.
            if (TextUtils.isEmpty(nameEditText.getText())) {
                return true;
            }
            listener.onNameEntered(nameEditText.getText().toString());
            dismiss();
            return true;
        }
        // Any other action is left unhandled for default processing.
        return false;
    }

    /**
     * Needs the text field's window token, so it can only run after the view has been created.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This explicitly hides the keyboard, whether or not it is currently showing.
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    /**
     * onNameEntered receives non-empty text from Add or Done; onCancelled is sent only by the
     * Cancel button.
     */
    public interface UserDefinedPlacePointAskNameListener {
        void onNameEntered(String name);
        void onCancelled();
    }
}
