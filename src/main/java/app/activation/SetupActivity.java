/*
 * Screen where the user chooses a master password. Both password fields run PasswordWatcher, which
 * calls checkPasswords on every edit to grade strength, compare the entries and show
 * warningContainer when they pass. The continue button goes through onContinueClicked, which asks
 * for confirmation unless the password is STRONG, then proceedWithSetup either hands the password
 * to a BiometricAuthFragment or starts CryptoHelper.generateSalt with a PasswordChangeCallback.
 * onSetupCompleted, run when an EntryServiceEvent is posted, saves the remember-me, fingerprint
 * and statistics choices to Preferences and finishes with RESULT_OK.
 */
package app.activation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

public class SetupActivity extends BaseActivity implements BiometricAuthFragment.BiometricListener {

    /**
     * Shown by checkPasswords only when both entries match but the password grades EMPTY or
     * TOO_WEAK; hidden again whenever they stop matching.
     */
    private TextView mismatchLabel;
    /**
     * Package-private because FocusPasswordListener moves focus to its editText.
     */
    PasswordInputView passwordField;
    private ViewGroup contentRoot, warningContainer;
    private PasswordInputView confirmField;
    /**
     * Which of rememberMeCheck and fingerprintCheck is visible, not only whether it is checked,
     * decides what proceedWithSetup and onSetupCompleted do.
     */
    private CheckedTextView rememberMeCheck, fingerprintCheck, sendStatsCheck;

    static void showRememberMeDialog(final SetupActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated with contentRoot as parent but not attached, so layout params resolve while the
        // dialog owns the view; its only button closes the dialog and leaves the checkbox ticked.
        View dialogContent = activity.getLayoutInflater().inflate(R.layout.view_remember_me_dialog, activity.contentRoot, false);
        builder.setView(dialogContent);

        final AlertDialog dialog = builder.create();
        TextView message = dialogContent.findViewById(R.id.rememberMeMessage);
        message.setText(R.string.rememberMeMessage);
        ((Button) dialogContent.findViewById(R.id.dismissDialog)).setOnClickListener(new DismissDialogListener(activity, dialog));
        dialog.show();
    }

    /**
     * Returns true only when the confirmation is non-empty, equal to the password, and the grade
     * is neither EMPTY nor TOO_WEAK. Example: "abc1" in both fields graded MODERATE sets MATCH and
     * returns true; graded TOO_WEAK it sets MATCH, shows mismatchLabel and returns false.
     */
    static boolean checkPasswords(SetupActivity activity) {
        String password = activity.passwordField.editText.getText().toString();
        String confirmPassword = activity.confirmField.editText.getText().toString();
        PasswordInputView.State strength = SyncEngine.evaluateStrength(password);
        // Grades other than these four leave passwordField's state as it was.
        switch (strength) {
            case EMPTY:
                activity.passwordField.setState(PasswordInputView.State.EMPTY);
                break;
            case TOO_WEAK:
                activity.passwordField.setState(PasswordInputView.State.TOO_WEAK);
                break;
            case MODERATE:
                activity.passwordField.setState(PasswordInputView.State.MODERATE);
                break;
            case STRONG:
                activity.passwordField.setState(PasswordInputView.State.STRONG);
                break;
        }

        // An empty confirmation never counts as a match, so two empty fields set confirmField to
        // EMPTY, not MATCH.
        if (!password.equals(confirmPassword) || confirmPassword.length() == 0) {
            if (confirmPassword.length() > 0) {
                activity.confirmField.setState(PasswordInputView.State.NO_MATCH);
            } else {
                activity.confirmField.setState(PasswordInputView.State.EMPTY);
            }
            if (activity.mismatchLabel.getVisibility() == View.VISIBLE) {
                activity.mismatchLabel.setVisibility(View.GONE);
            }
            return false;
        } else {
            activity.confirmField.setState(PasswordInputView.State.MATCH);
            if (strength != PasswordInputView.State.EMPTY && strength != PasswordInputView.State.TOO_WEAK) {
                return true;
            } else {
                activity.mismatchLabel.setVisibility(View.VISIBLE);
                return false;
            }
        }
    }

    static void onContinueClicked(final SetupActivity activity) {
        // Reads the state checkPasswords last set; only STRONG skips the warning dialog, whose
        // buttons either return focus to the password field or continue anyway.
        if (activity.passwordField.state == PasswordInputView.State.STRONG) {
            activity.proceedWithSetup();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogContent = activity.getLayoutInflater().inflate(R.layout.view_warning_dialog, activity.contentRoot, false);
        builder.setView(dialogContent);
        final AlertDialog dialog = builder.create();
        dialogContent.findViewById(R.id.passwordButton).setOnClickListener(new FocusPasswordListener(activity, dialog));
        dialogContent.findViewById(R.id.continueButton).setOnClickListener(new ContinueSetupListener(activity, dialog));
        dialog.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_setup;
    }

    @Override
    protected void loadContentViews() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        String html = getResources().getString(R.string.enterMasterPassword, "Acme Passwort");
        actionBar.setTitle(html);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while passwords
        // are typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        warningContainer = findViewById(R.id.warningContainer);
        contentRoot = findViewById(R.id.contentRoot);
        mismatchLabel = findViewById(R.id.mismatchLabel);
        TextView termsView = findViewById(R.id.termsText);
        String termsString = getResources().getString(R.string.registerTerms, getResources().getString(R.string.termsUrl));
        // fromHtml turns the resource's link markup into spans, and LinkMovementMethod is needed
        // for those links to respond to taps.
        termsView.setText(Html.fromHtml(termsString));
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView privacyView = findViewById(R.id.privacyText);
        String privacyString = getResources().getString(R.string.registerPrivacy, getResources().getString(R.string.privacyUrl));
        privacyView.setText(Html.fromHtml(privacyString));
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        final SetupActivity activity = this;
        Button continueButton = findViewById(R.id.commandContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked(activity);
            }
        });

        passwordField = findViewById(R.id.passwordField);
        PasswordInputView field = passwordField;
        // Each field gets its own watcher, but both run the same check, so editing either field
        // re-evaluates the pair.
        PasswordWatcher watcher = new PasswordWatcher();
        field.editText.addTextChangedListener(watcher);

        confirmField = findViewById(R.id.confirmField);
        field = confirmField;
        watcher = new PasswordWatcher();
        field.editText.addTextChangedListener(watcher);

        rememberMeCheck = findViewById(R.id.rememberMeCheck);
        rememberMeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener flips the checked state itself; the explanatory dialog appears only
                // when the box becomes checked.
                activity.rememberMeCheck.setChecked(!activity.rememberMeCheck.isChecked());
                if (activity.rememberMeCheck.isChecked()) {
                    showRememberMeDialog(activity);
                }
            }
        });

        // Hide this if api level < 18
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            rememberMeCheck.setVisibility(View.GONE);
        }

        fingerprintCheck = findViewById(R.id.fingerprintCheck);
        fingerprintCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.fingerprintCheck.setChecked(!activity.fingerprintCheck.isChecked());
            }
        });

        sendStatsCheck = findViewById(R.id.toggleSendStats);
        sendStatsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sendStatsCheck.setChecked(!activity.sendStatsCheck.isChecked());
            }
        });

        // When the key vault initialises, the fingerprint option replaces remember-me; together
        // with the API check above, either condition hides remember-me.
        if (FingerprintKeyVault.tryInitKeyVault()) {
            this.rememberMeCheck.setVisibility(View.GONE);
            fingerprintCheck.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Help opens HelpActivity with a topic extra and then breaks to the super call, while
            // home finishes the screen and returns true directly.
            case R.id.helpButton:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                helpIntent.putExtra("topic", 2131296562);
                startActivity(helpIntent);
                break;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void proceedWithSetup() {
        // The fingerprint path needs the box both visible and checked. This activity is the
        // fragment's BiometricListener, and onBiometricConfirmedOrCancelled continues with the
        // same salt step as the else branch.
        if (fingerprintCheck.getVisibility() == View.VISIBLE && fingerprintCheck.isChecked()) {
            BiometricAuthFragment fragment = BiometricAuthFragment.newInstance(passwordField.editText.getText().toString());
            FingerprintCipherHelper.attachFingerprintFragment((this).getSupportFragmentManager(), fragment);
        } else {
            AppSession session = AppSession.getInstance();
            String password = passwordField.editText.getText().toString();
            // Both paths reset revision to -1 before generating the salt; keep them in step when
            // changing either.
            session.state.revision = -1;
            CryptoHelper.generateSalt(new PasswordChangeCallback(session, password));
        }
    }

    @Override
    public void onBiometricConfirmedOrCancelled(String masterPassword) {
        // Null means the biometric step was cancelled: nothing starts and the screen stays open.
        if (masterPassword != null) {
            AppSession session = AppSession.getInstance();
            session.state.revision = -1;
            CryptoHelper.generateSalt(new PasswordChangeCallback(session, masterPassword));
        }
    }

    @Override
    public void onBiometricChanged(String password) {
    }

    @Override
    protected String getUpstreamViewName() {
        return null;
    }

    @Subscribe
    public void onSetupCompleted(EntryServiceEvent event) {
        setResult(RESULT_OK);

        // A visible remember-me box stores its flag and, if checked, the
        // FingerprintKeyVault.encrypt output as master_password; otherwise a visible fingerprint
        // box stores use_fingerprint and empties master_password when unchecked. With neither
        // visible, no credential preference is written.
        if (rememberMeCheck.getVisibility() == View.VISIBLE) {
            Preferences.putBoolean("rememberMe", rememberMeCheck.isChecked());
            if (rememberMeCheck.isChecked()) {
                String password = passwordField.editText.getText().toString();
                Preferences.putString("master_password", FingerprintKeyVault.encrypt(password));
            }
        } else if (fingerprintCheck.getVisibility() == View.VISIBLE) {
            Preferences.putBoolean("use_fingerprint", fingerprintCheck.isChecked());
            if (!fingerprintCheck.isChecked()) {
                Preferences.putString("master_password", "");
            }
        }

        // The terms version and the statistics choice are stored whichever branch ran above.
        Preferences.putString("license_term_version", "4.9.8.236");
        Preferences.putBoolean("sendStats", sendStatsCheck.isChecked());
        // setEnabled runs before trackState so the chosen setting is in place when COMPLETED is
        // reported.
        AnalyticsTracker.setEnabled(sendStatsCheck.isChecked());
        AnalyticsTracker.trackState(AnalyticsTracker.Result.COMPLETED);
        finish();
    }

    /**
     * Inner class, so activity refers to the enclosing screen without a constructor argument.
     */
    final class PasswordWatcher extends PasswordInputView.SimpleTextWatcher {

        private SetupActivity activity = SetupActivity.this;

        PasswordWatcher() {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // On a passing check the keyboard is hidden through passwordField's window token,
            // which serves either field since both share the window, and warningContainer is
            // shown; a failing check hides it.
            if (checkPasswords(this.activity)) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.passwordField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                activity.warningContainer.setVisibility(View.VISIBLE);
            } else {
                if (activity.warningContainer.getVisibility() == View.VISIBLE) {
                    activity.warningContainer.setVisibility(View.GONE);
                }
            }

        }
    }
}
