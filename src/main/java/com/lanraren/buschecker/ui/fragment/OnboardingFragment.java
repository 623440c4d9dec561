/*
 * One page of an onboarding flow, built from the layout id given to newInstance, that collects a
 * forename, surname and email address, plus an email-updates choice, when the layout contains
 * those views. Each text change stores its field and then pushes every field, with an overall
 * validity flag, to the hosting OnboardingActivity. Pressing Done or Enter in any of the three
 * text fields hides the soft keyboard.
 */
package com.lanraren.buschecker.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanraren.buschecker.ui.activity.OnboardingActivity;
import com.lanraren.resources.R;

public class OnboardingFragment extends Fragment {
    private int layoutResId;
    private String forename;
    private String surname;
    private String email;
    /**
     * Starts as true; toggle changes are not pushed on their own and reach the activity only with
     * the next text change.
     */
    private boolean emailUpdates = true;

    /**
     * The layout id is kept in the arguments, which are restored when the system re-creates the
     * fragment.
     */
    public static OnboardingFragment newInstance(int layoutResId) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putInt("layout", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutResId = getArguments().getInt("layout");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(layoutResId, container, false);
        bindFields(rootView);
        return rootView;
    }

    private void bindFields(View view) {

        EditText email = (EditText) view.findViewById(R.id.onboard_edittext_email);
        // Each view is optional; layouts without it simply skip this binding.
        if (email != null) {
            email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An address that does not match is stored as null, so the activity never
                    // receives partial email text.
                    if (isValidEmail(editable.toString())) {
                        OnboardingFragment.this.email = editable.toString();
                    } else {
                        OnboardingFragment.this.email = null;
                    }
                    ((OnboardingActivity) getActivity()).setUserDetails(isValid(), forename, surname, OnboardingFragment.this.email,emailUpdates);
                }
            });
        }
        EditText forename = (EditText) view.findViewById(R.id.onboard_edittext_forename);
        if (forename != null) {
            forename.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Stored as typed, even when empty; isValid is what rejects empty names.
                    OnboardingFragment.this.forename = editable.toString();
                    ((OnboardingActivity) getActivity()).setUserDetails(isValid(), OnboardingFragment.this.forename, surname, OnboardingFragment.this.email,emailUpdates);
                }
            });
        }
        EditText surname = (EditText) view.findViewById(R.id.onboard_edittext_surname);
        if (surname != null) {
            surname.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    OnboardingFragment.this.surname = editable.toString();
                    ((OnboardingActivity) getActivity()).setUserDetails(isValid(), OnboardingFragment.this.forename, OnboardingFragment.this.surname, OnboardingFragment.this.email,emailUpdates);
                }
            });
        }
        SwitchCompat emailUpdates = (SwitchCompat) view.findViewById(R.id.onboarding_email_updates_toggle);
        if (emailUpdates != null) {
            emailUpdates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Only the field is updated here; nothing is sent to the activity.
                    OnboardingFragment.this.emailUpdates = checked;
                }
            });
        }

        // These locals are the views, not the fields of the same names; the editor listener is
        // wired only when all three views exist.
        if (surname != null && forename != null && email != null) {
            TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                    // The action counts as handled for the IME Done action or for an Enter or
                    // D-pad centre key; the event is null for plain IME actions, hence the null
                    // check.
                    boolean handled = i == EditorInfo.IME_ACTION_DONE;
                    if (!handled) {
                        if (event != null) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                                handled = true;
                            }
                        }
                    }
                    if (handled) {
                        InputMethodManager inputManager =
                                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(textView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Returns false even after hiding the keyboard, so the editor's default action
                    // handling still runs.
                    return false;
                }
            };
            forename.setOnEditorActionListener(onEditorActionListener);
            surname.setOnEditorActionListener(onEditorActionListener);
            email.setOnEditorActionListener(onEditorActionListener);
        }
    }

    public boolean isValid() {
        return isValidEmail(email)
                && !TextUtils.isEmpty(forename)
                && !TextUtils.isEmpty(surname);
    }

    public boolean isValidEmail(String email) {
        // The stored email stays null until a matching address is typed, so null is treated as
        // invalid before the platform's email pattern is applied.
        return email == null ? false : Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
