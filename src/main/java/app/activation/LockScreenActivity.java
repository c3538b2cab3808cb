/*
 * Guards entry to the vault with the master password, both on a fresh start and when a running
 * session is re-locked (the LOCK extra). The password comes from the text field, from a QR scan
 * result or from a fingerprint prompt. A re-locked session checks it by deriving a key from the
 * session salt; a fresh start passes it to AppSession.loadRecords. Results arrive as bus events: a
 * wrong password shakes the field and counts toward a growing lockout, while a correct one saves
 * the remember-me or fingerprint choice and then either finishes or animates into
 * DashboardActivity. The "locked" preference is set to "1" while the screen is loaded and cleared
 * on several exits.
 */
package app.activation;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import com.fsecure.key.internal.pojo.Blob;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements BiometricListener so that the fingerprint fragment's results come back through
 * onBiometricConfirmedOrCancelled and onBiometricChanged.
 */
public class LockScreenActivity extends BaseActivity implements BiometricAuthFragment.BiometricListener {
    /**
     * Assigned only at the very end of loadContentViews, so the two early returns in the
     * fingerprint branch leave it unset; onBackPressed and onDestroy set it back to null.
     */
    public static LockScreenActivity instance = null;

    BiometricAuthFragment biometricFragment;
    /**
     * True when the current attempt came through submitPassword and false when it came from the
     * fingerprint callback; saveCredentials checks the fingerprint cipher only for typed
     * passwords.
     */
    boolean passwordTyped;

    LayoutTransition layoutTransition;
    ViewGroup rootLayout;
    private ViewGroup formLayout;
    private ImageView logoView;

    EditText passwordField;
    Button unlockButton;

    private TextView passwordSourceButton;
    /**
     * Baseline height difference between the window root and rootLayout; 0 means the next layout
     * pass measures it again.
     */
    private int keyboardHeightDiff;
    private boolean keyboardVisible;
    /**
     * Static, so the value outlives any one activity instance; it records rootLayout's height at
     * the moment the baseline is measured.
     */
    private static int lastVisibleHeight;

    private final int maxAttempts = 3;
    private final int maxFailures = 3;

    Timer lockoutTimer;
    TimerTask lockoutTask;
    /**
     * Used first as a failure counter (0 to 3) and after that as the delay, in milliseconds, of
     * the most recent lockout.
     */
    long lockoutMillis;

    /**
     * True when an existing session is being re-locked: the password is checked against the stored
     * blob, and success finishes this screen instead of opening the dashboard.
     */
    boolean locked;
    private boolean autofillSave;

    private CheckedTextView rememberMeCheckBox;
    private CheckedTextView fingerprintCheckBox;
    private ImageView showPasswordIcon;

    /**
     * Holds a password waiting for fingerprint enrolment, set in onBiometricChanged; while it is
     * non-empty, the fragment is re-attached on resume and removed on pause, and the stored
     * password may be wiped on destroy.
     */
    private String pendingPassword;

    /**
     * canAttempt starts true so the first submission is accepted.
     */
    public LockScreenActivity() {
        pendingPassword = "";
        keyboardHeightDiff = 0;
        keyboardVisible = false;
        lockoutMillis = 0;
        canAttempt = true;
        locked = false;
        autofillSave = false;
        passwordTyped = false;
    }

    @Override
    protected int getContentView() {
        return R.layout.lock_screen;
    }

    @Override
    protected void loadContentViews() {
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps
        // thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent();
        locked = intent.getBooleanExtra("LOCK", false);
        autofillSave = intent.getBooleanExtra("autofillsave", false);


        // Without LOCK this is a fresh unlock, so session state, master password and sync status
        // are reset before anything is loaded.
        if (!locked) {
            try {
                AppSession appsession = AppSession.getInstance();
                appsession.state = new SyncState();
                appsession.masterPassword = null;
                SyncStatus syncStatus = appsession.syncStatus;
                syncStatus.pending[0] = false;
                syncStatus.pending[1] = false;
                syncStatus.pending[2] = false;
                syncStatus.phase = 3;
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        rootLayout = (ViewGroup) findViewById(R.id.login_parent);
        formLayout = (ViewGroup) findViewById(R.id.login_content);

        layoutTransition = new LayoutTransition();
        // From API 16 the CHANGING transition is enabled with no start delay, so the layouts
        // animate size changes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            layoutTransition.setStartDelay(LayoutTransition.CHANGING, 0);
        }

        formLayout.setLayoutTransition(layoutTransition);
        // One transition object is shared by both the root and the form layouts.
        rootLayout.setLayoutTransition(layoutTransition);

        // keyboardListener runs on every global layout pass and infers from height changes whether
        // the soft keyboard is showing.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        logoView = (ImageView) findViewById(R.id.logo);
        showPasswordIcon = (ImageView) findViewById(R.id.show_hide_password);

        unlockButton = (Button) findViewById(R.id.button_unlock);
        unlockButton.setBackgroundResource(R.drawable.button_green_bg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the tint on API 21+ lets the green drawable show without the theme's button
            // tint.
            unlockButton.setBackgroundTintList(null);
        }
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });

        rememberMeCheckBox = (CheckedTextView) findViewById(R.id.remember_me_checkbox);
        rememberMeCheckBox.setChecked(Preferences.getBoolean("rememberMe"));

        rememberMeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberMeCheckBox.setChecked(!rememberMeCheckBox.isChecked());
            }
        });

        // Below API 18 remember-me is hidden, and both its preference and any stored master
        // password are wiped.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            rememberMeCheckBox.setVisibility(View.GONE);
            Preferences.putBoolean("rememberMe", false);
            Preferences.putString("master_password", "");
        }

        fingerprintCheckBox = (CheckedTextView) findViewById(R.id.use_fingerprint_checkbox);
        fingerprintCheckBox.setChecked(Preferences.getBoolean("use_fingerprint"));

        fingerprintCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintCheckBox.setChecked(!fingerprintCheckBox.isChecked());
            }
        });

        passwordField = (EditText) findViewById(R.id.password);

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Submits on the custom login action, on Done, or on any key-down event such as a
                // hardware Enter; returning true consumes the event.
                if (actionId == R.id.login || actionId == EditorInfo.IME_ACTION_DONE ||
                        keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    submitPassword();
                    return true;
                }
                return false;
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears the wrong-password error set after a failed attempt.
                passwordField.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(showPasswordIcon.getVisibility() != View.VISIBLE) {
                    showPasswordIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the baseline makes the next layout pass measure it again, and the
                // alternative-source button is hidden while the keyboard opens.
                keyboardHeightDiff = 0;
                passwordSourceButton.setVisibility(View.GONE);
                keyboardVisible = true;
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(passwordField, 0);
            }
        });

        passwordSourceButton = (TextView) findViewById(R.id.alt_sources);
        if(passwordSourceButton.getVisibility() != View.VISIBLE){
            passwordSourceButton.setVisibility(View.VISIBLE);
        }

        passwordSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In re-lock mode the "locked" flag is cleared before leaving for the scanner;
                // request code 3 is matched in onActivityResult.
                if (locked) {
                    Preferences.putString("locked", "");
                }
                Intent intent = new Intent(LockScreenActivity.this, QrScannerActivity.class);
                startActivityForResult(intent, 3);
            }
        });

        Preferences.putString("locked", "1");

        boolean useBiometric;

        // When the fingerprint key vault initialises, the fingerprint option replaces remember-me
        // and remember-me is switched off; otherwise the fingerprint preference is switched off.
        if (!FingerprintKeyVault.tryInitKeyVault()) {
            useBiometric = false;
        } else {
            rememberMeCheckBox.setVisibility(View.GONE);
            fingerprintCheckBox.setVisibility(View.VISIBLE);
            if (Preferences.getBoolean("rememberMe")) {
                Preferences.putBoolean("rememberMe", false);
            }
            useBiometric = true;
        }

        if (useBiometric) {
            // The prompt appears on its own only when fingerprint use is on and a stored master
            // password exists; these returns also skip the assignment of instance.
            if (!Preferences.getBoolean("use_fingerprint")) {
                return;
            }

            if (Preferences.getString("master_password").isEmpty()) {
                return;
            }

            // Created with a null password, unlike the enrolment calls in this class, which pass
            // one.
            biometricFragment = BiometricAuthFragment.newInstance(null);
            FingerprintCipherHelper.attachFingerprintFragment(getSupportFragmentManager(), biometricFragment);
        } else {
            if (Preferences.getBoolean("use_fingerprint")) {
                Preferences.putBoolean("use_fingerprint", false);
            }
        }

        instance = this;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending enrolment gets its fragment back after returning from the background, because
        // onPause removed it.
        if (!pendingPassword.isEmpty()) {
            if (Preferences.getBoolean("use_fingerprint")) {
                biometricFragment = BiometricAuthFragment.newInstance(pendingPassword);
                FingerprintCipherHelper.attachFingerprintFragment(getSupportFragmentManager(), biometricFragment);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment is removed only while an enrolment is pending; the automatic-prompt
        // fragment from loadContentViews stays attached.
        if (biometricFragment != null && !pendingPassword.isEmpty()) {
            BiometricAuthFragment fragment = biometricFragment;
            if (fragment.getFragmentManager() != null) {
                fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
            }
            biometricFragment = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 3 is the QR scanner started from passwordSourceButton; the scanned
            // password goes into the field and is submitted as if it had been typed.
            if (requestCode == 3 && data != null) {
                String pwd = data.getStringExtra("MASTER_PASSWORD");
                passwordField.setText(pwd);
                submitPassword();
            }
        }
    }

    @Override
    public void onNewIntent(Intent callerIntent) {
        // A LOCK intent reaching an existing instance switches it to re-lock mode and clears the
        // "locked" preference if it was set.
        boolean isLocked = callerIntent.getBooleanExtra("LOCK", false);
        if (isLocked) {
            locked = true;
            if (!Preferences.getString("locked").isEmpty()){
                Preferences.putString("locked", "");
            }
        }

        boolean isAutofillSave = callerIntent.getBooleanExtra("autofillsave", false);
        if (isAutofillSave) {
            autofillSave = true;
            // setIntent makes returnAutofillData read its autofill extras from this newer intent.
            setIntent(callerIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with EXIT asks DashboardActivity to close the task instead of showing the vault.
        Intent i = new Intent(this, DashboardActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.putExtra("EXIT", true);
        startActivity(i);

        // Clears the "locked" flag and instance before finishing, because this exit path does not
        // unlock.
        Preferences.putString("locked", "");
        instance = null;

        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void onDestroy() {
        instance = null;

        // If an enrolment is still pending and fingerprint use is on, the stored master password
        // is wiped so no half-enrolled value remains.
        if (!pendingPassword.isEmpty()){
            if (Preferences.getBoolean("use_fingerprint")) {
                Preferences.putString("master_password", "");
            }
        }
        super.onDestroy();
    }

    /**
     * Ignores empty input and any submission during a lockout. With the fingerprint box visible
     * and checked, the password goes to a new fingerprint fragment for enrolment; otherwise both
     * buttons are disabled until a result event comes back. The wrong-password path turns them
     * back on: passwordSourceButton in onFaultyPassword and unlockButton when the shake ends.
     */
    public void submitPassword() {
        passwordField.setError(null);
        String password = passwordField.getText().toString();

        if (password.isEmpty() || !canAttempt) {
            return;
        }

        try {
            passwordTyped = true;

            if (fingerprintCheckBox.getVisibility() == View.VISIBLE &&
                    fingerprintCheckBox.isChecked()) {
                biometricFragment = BiometricAuthFragment.newInstance(password);
                FingerprintCipherHelper.attachFingerprintFragment(getSupportFragmentManager(), biometricFragment);
            } else {
                unlockButton.setEnabled(false);
                passwordSourceButton.setEnabled(false);

                if (locked) {
                    AppSession appSession = AppSession.getInstance();
                    Blob blob = appSession.state.blob;
                    // Derives a key from the password and the session salt, and hands it to
                    // BlobCheckCallback together with the current blob and the password.
                    CryptoHelper.deriveKey(password, appSession.state.salt, new BlobCheckCallback(appSession, blob, password));
                } else {
                    // On a fresh start the password goes straight to loadRecords; the outcome
                    // arrives later as a bus event.
                    AppSession.getInstance().loadRecords(password);
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * A non-null password follows the same check as a typed one, but with passwordTyped false, so
     * saveCredentials skips the cipher check. Null means the prompt was cancelled: the buttons
     * come back on, and any pending enrolment is dropped together with the stored password.
     */
    @Override
    public void onBiometricConfirmedOrCancelled(String password) {
        if (password != null) {
            unlockButton.setEnabled(false);
            passwordSourceButton.setEnabled(false);

            try {
                passwordTyped = false;

                if (locked) {
                    AppSession appSession = AppSession.getInstance();
                    Blob blob = appSession.state.blob;
                    CryptoHelper.deriveKey(password, appSession.state.salt, new BlobCheckCallback(appSession, blob, password));
                } else {
                    AppSession.getInstance().loadRecords(password);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        } else {
            unlockButton.setEnabled(true);
            passwordSourceButton.setEnabled(true);
            if (!pendingPassword.isEmpty())
            {
                pendingPassword = "";
                Preferences.putString("master_password", "");
            }
        }
    }

    @Override
    public void onBiometricChanged(String password) {
        // An empty password shows the fingerprint-change alert and disables the fingerprint option
        // so that only typing remains; any other password is sent to a new fragment and kept as
        // pendingPassword.
        if (password.isEmpty()) {
            View root = findViewById(R.id.login_parent);
            showSecurityAlertForFingerprintChange(root);
            fingerprintCheckBox.setChecked(false);
            fingerprintCheckBox.setEnabled(false);

            unlockButton.setEnabled(true);
            passwordSourceButton.setEnabled(true);
        } else {
            biometricFragment = BiometricAuthFragment.newInstance(password);
            FingerprintCipherHelper.attachFingerprintFragment(getSupportFragmentManager(), biometricFragment);
            pendingPassword = password;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe
    public void onFaultyPassword(BusEvents.BlobMergeEvent event) {
        // Runs after a rejected password; the shake animation's end handler applies the counting
        // and lockout.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        shake.setAnimationListener(wrongPasswordAnimListener);
        passwordField.startAnimation(shake);
        passwordSourceButton.setEnabled(true);

        AnalyticsEvent analyticsEvent = new AnalyticsEvent("error-sign-in", "WRONGMP", AnalyticsEvent.ErrorCategory.USER, "Incorrect master password.");
        AnalyticsTracker.track(AnalyticsTracker.Result.FAILED, analyticsEvent);
    }

    Animation.AnimationListener wrongPasswordAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

        // Example trace: the first three failures take the counter from 0 to 1, 2 and 3 and only
        // show the error. On the fourth, the counter of 3 is reset to 0, the wait text shows
        // (0+1000)/1000 = "1" and the timer runs after 1000 ms. On the fifth, the text shows
        // (1000+1000)/1000 = "2" and the wait is 2000 ms.
        @Override
        public void onAnimationEnd(Animation animation) {
            passwordField.setText("");
            if (lockoutMillis < maxFailures) {
                ++lockoutMillis;
                passwordField.setError(getResources().getString(R.string.error_wrong_password));
                unlockButton.setEnabled(true);
            } else {
                if (lockoutMillis == maxFailures) {
                    lockoutMillis = 0;
                }
                String secs = String.valueOf((lockoutMillis + 1000) / 1000);
                passwordField.setError(getResources().getString(R.string.error_wrong_password_wait, secs));
                passwordField.setEnabled(false);

                lockoutTimer = new Timer();

                lockoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the UI changes are posted
                        // to the main thread; the timer is then cancelled to end that thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                canAttempt = true;
                                unlockButton.setEnabled(true);
                                passwordField.setEnabled(true);
                                if (lockoutTimer != null) {
                                    lockoutTimer.cancel();
                                    lockoutTimer = null;
                                }
                            }
                        });
                    }
                };

                // Each further failure waits one second longer before input is enabled again.
                lockoutTimer.schedule(lockoutTask, lockoutMillis += 1000);

                // Blocks submitPassword until the scheduled task sets canAttempt back to true.
                canAttempt = false;
            }
        }
    };

    boolean canAttempt;

    @Subscribe
    public void onCorrectPassword(SessionEvents.PasswordEvent event) {
        // In re-lock mode, success saves the credentials, optionally returns autofill data and
        // finishes. On a fresh start it only hides the transparent background, and the move to the
        // dashboard waits for onEntryServiceOpened.
        if (locked) {
            saveCredentials(event.password);

            if (autofillSave) {
                returnAutofillData();
            }

            ActivityNavigator.finishActivity(this);
        } else {
            findViewById(R.id.transparent_background).setVisibility(View.INVISIBLE);
        }

        if (!pendingPassword.isEmpty()) {
            pendingPassword = "";
        }

        AnalyticsTracker.trackState(AnalyticsTracker.Result.COMPLETED);
    }

    private void returnAutofillData() {
        // Passes the autofilldata bundle and the package extra from the current intent on to
        // AutofillResultActivity.
        Bundle autofillDataBundle = getIntent().getBundleExtra("autofilldata");
        Intent autofillResultIntent = new Intent(this, AutofillResultActivity.class);
        autofillResultIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        autofillResultIntent.putExtra("autofill", true);
        autofillResultIntent.putExtra("package", getIntent().getStringExtra("package"));
        autofillResultIntent.putExtra("autofilldata", autofillDataBundle);
        startActivity(autofillResultIntent);
    }

    @Subscribe
    public void onLocalDataDecryptFailed(SessionEvents.DecryptFailEvent event) {
        // Acts only on the reason "FAIL_DECRIPT", ignoring case: it shows a toast, resets the
        // session exactly as a fresh unlock does, and closes this screen.
        if (!event.reason.isEmpty() && event.reason.equalsIgnoreCase("FAIL_DECRIPT")) {
            Toast.makeText(getApplicationContext(), getString(R.string.local_data_failed),
                    Toast.LENGTH_LONG).show();

            AppSession appSession = AppSession.getInstance();
            appSession.state = new SyncState();
            appSession.masterPassword = null;
            SyncStatus syncStatus = appSession.syncStatus;
            syncStatus.pending[0] = false;
            syncStatus.pending[1] = false;
            syncStatus.pending[2] = false;
            syncStatus.phase = 3;

            ActivityNavigator.finishActivity(this);
        }
    }

    @Subscribe
    public void onEntryServiceOpened(EntryServiceEvent event) {
        // Only a fresh unlock reaches the dashboard from here; a re-lock has already finished in
        // onCorrectPassword.
        if (!locked) {
            // Credentials are saved from the field's current text.
            saveCredentials(passwordField.getText().toString());

            if (autofillSave) {
                returnAutofillData();
                finish();
                return;
            }

            // Shrinks the logo to nothing about its centre in 600 ms, and fillAfter keeps it
            // hidden until DashboardActivity scales up from the centre of the layout.
            Animation unlockAnim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF,
                    .5f, Animation.RELATIVE_TO_SELF, .5f);
            unlockAnim.setDuration(600);
            unlockAnim.setFillAfter(true);
            unlockAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The root is hidden before the dashboard launches, so the shrunken logo does
                    // not remain on screen behind it.
                    rootLayout.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(LockScreenActivity.this, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The scale-up begins as a zero-size rectangle at the layout's centre, for
                    // example (540, 960) for a 1080 by 1920 layout.
                    int x = rootLayout.getWidth() / 2;
                    int y = rootLayout.getHeight() / 2;

                    ActivityNavigator.startWithOptions(LockScreenActivity.this, intent,
                            ActivityOptionsCompat.makeScaleUpAnimation(rootLayout, x, y, 0, 0).toBundle());
                    ActivityNavigator.finishActivity(LockScreenActivity.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            logoView.startAnimation(unlockAnim);
        }
    }

    private void saveCredentials(String password) {
        // Only one of the two boxes is visible, so one branch runs. Remember-me stores the
        // password encrypted through FingerprintKeyVault or clears it. The fingerprint branch
        // stores the preference and clears the password when unchecked.
        if (rememberMeCheckBox.getVisibility() == View.VISIBLE) {
            Preferences.putBoolean("rememberMe", rememberMeCheckBox.isChecked());

            if (!rememberMeCheckBox.isChecked()) {
                Preferences.putString("master_password", "");
            } else {
                Preferences.putString("master_password", FingerprintKeyVault.encrypt(password));
            }
        } else if (fingerprintCheckBox.getVisibility() == View.VISIBLE) {
            Preferences.putBoolean("use_fingerprint", fingerprintCheckBox.isChecked());

            if (!fingerprintCheckBox.isChecked()) {
                Preferences.putString("master_password", "");
            }

            // For a typed password, recreate the fingerprint key when no cipher can be set up for it.
            if (passwordTyped &&
                    FingerprintCipherHelper.initGcmCipher(password) == null) {
                FingerprintKeyVault.createFingerprintKey();
            }
        }

        // After a successful unlock the "locked" flag is cleared.
        if (!Preferences.getString("locked").isEmpty()) {
            Preferences.putString("locked", "");
        }
    }

    public void showPassword(View view) {
        // Checks the visible-password variation bit to toggle between hidden and shown, swapping
        // the icon to match.
        if ((passwordField.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ==
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordIcon.setImageResource(R.drawable.show_password);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordIcon.setImageResource(R.drawable.hide_password);
        }

        // Puts the cursor back at the end of any existing text after the input type changes.
        if (passwordField.length() > 0) {
            passwordField.setSelection(passwordField.getText().length());
        }
    }

    /**
     * Example trace: baseline difference 200 px and keyboardVisible set true by a field tap. The
     * keyboard opens and the difference becomes 900, so 900 - 200 >= 150 hides the button and sets
     * the flag false. A later pass at 900 with a changed height adopts 900 as the baseline. When
     * the keyboard closes, the difference drops back to 200, and 900 - 200 >= 150 with the flag
     * false shows the button again.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (keyboardHeightDiff == 0) {
                keyboardHeightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                lastVisibleHeight = rootLayout.getHeight();
            }

            int currentKeyboardHeight = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

            // Only height changes of at least 150px toggle the alternative sources button.
            if (keyboardHeightDiff-currentKeyboardHeight >= 150 && !keyboardVisible) {
                passwordSourceButton.setVisibility(View.VISIBLE);
                keyboardVisible = true;
            } else if (currentKeyboardHeight - keyboardHeightDiff >= 150 && keyboardVisible) {
                passwordSourceButton.setVisibility(View.GONE);
                keyboardVisible = false;
            } else if (rootLayout.getHeight() == lastVisibleHeight) {
                keyboardVisible = false;
            } else {
                keyboardHeightDiff = currentKeyboardHeight;
            }
        }
    };

    @Override
    protected String getUpstreamViewName() {
        return "Login View";
    }
}
