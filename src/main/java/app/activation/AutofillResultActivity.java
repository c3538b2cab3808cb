package app.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the autofill data it was started with ("autofill", "package", "autofilldata") back to its
 * caller as its result.
 */
public final class AutofillResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
