// Stand-in for AndroidX biometric 1.0's DeviceCredentialHandlerActivity, which no served version has.
package androidx.biometric;

import androidx.appcompat.app.AppCompatActivity;

public class DeviceCredentialHandlerActivity extends AppCompatActivity {
}
