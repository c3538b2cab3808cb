/*
 * Runs the operator activation web flow in a WebView and turns its loopback redirect into a
 * backend token-adoption request. onCreateView builds the activation URL, clears cookies, cache,
 * history and form data, and then loads the URL. The inner client checks every page start for the
 * loopback address. When a shared secret arrives, it enqueues the request with a
 * TokenAdoptionResponseHandler and a TokenAdoptionCallback, and that callback reaches back into
 * this fragment's progressBar, webView and adoptionInProgress. Bus registration lasts from onStart
 * to onStop.
 */
package app.activation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.TokenAdoptionRequest;

import java.util.Locale;

public final class ActivationFragment
        extends BaseFragment {
    public static final String TAG = StartupActivity.class.getName();
    /**
     * Set just before the adoption request is enqueued and cleared only in
     * TokenAdoptionCallback.onError, so later loopback redirects that carry a shared secret send
     * nothing while a request is out or after success.
     */
    boolean adoptionInProgress = false;
    private String activationUrl;
    private FrameLayout container = null;
    private boolean busy = false;
    /**
     * Set in onCreateView; it goes into both the provisioning URL path and its query, and is
     * passed to the adoption response handler.
     */
    private String operator;
    /**
     * Package-private so TokenAdoptionCallback can hide it on error; it is visible while the first
     * page loads and while adoption runs.
     */
    ProgressBar progressBar = null;
    /**
     * Package-private; TokenAdoptionCallback.onSuccess clears its data and sets this field to
     * null.
     */
    WebView webView = null;

    public static ActivationFragment newInstance() {
        ActivationFragment fragment = new ActivationFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public final String getTitle(Context context) {
        return context.getResources().getString(R.string.activation_title);
    }

    /**
     * Delivered only between onStart and onStop, while registered on the bus. Setting -1
     * (RESULT_OK) comes before either route: DashboardActivity when no records are missing, otherwise
     * SetupFragment in place of this fragment.
     */
    @Subscribe
    public final void onSessionEvent(LocalChangeEvent event) {
        progressBar.setVisibility(8);
        activity.setResult(-1);
        if (!AppSession.getInstance().isRecordsMissing()) {
            startActivity(new Intent(getActivity(), DashboardActivity.class));
            activity.finish();
            return;
        }
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        activity.showFragment(new SetupFragment());
    }

    @Override
    public final void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.fragment_activation, parent, false);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().show();
            // 0 is View.VISIBLE; PasswordInfoFragment hides this same id along with the action
            // bar, so this undoes that.
            activity.findViewById(2131296836).setVisibility(0);
        }
        String referral = Preferences.getString("referral_activate");
        getActivity();
        operator = "Mnet";
        getActivity();
        String baseUrl = "https://activation.example/activate/v2/";
        String provisionUrl = baseUrl;
        // Both base forms give the same path: a base ending in activate/v2/ gets
        // <operator>/provision_license added directly, one ending in activate/v2 gets a slash
        // first, and any other base is used unchanged.
        if (baseUrl.endsWith("activate/v2/")) {
            provisionUrl = baseUrl + operator + "/provision_license";
        } else if (baseUrl.endsWith("activate/v2")) {
            provisionUrl = baseUrl + "/" + operator + "/provision_license";
        }
        // redirect_url is the loopback address that onPageStarted watches for; locale holds only
        // the language code, e.g. de on a German device.
        activationUrl = (provisionUrl + "?client_os=mob-android&redirect_url=https://127.0.0.1&product_category=PASSWORD&operator=" + operator + "&locale=" + Locale.getDefault().getLanguage());
        // A null or empty referral adds no attribution_id; otherwise the stored value is appended
        // as it is.
        if ((referral != null) && (!referral.isEmpty())) {
            activationUrl += "&attribution_id=" + referral;
        }
        webView = ((WebView) localView.findViewById(2131296660));
        progressBar = ((ProgressBar) localView.findViewById(2131296693));
        container = ((FrameLayout) localView.findViewById(2131296545));
        String title = getActivity().getResources().getString(2131689517);
        if (!title.isEmpty() && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
        }
        // JavaScript and DOM storage are on for the activation page, while file and content
        // access, saved form data and script-opened windows are off.
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT < 18) {
            settings.setLightTouchEnabled(true);
            settings.setSavePassword(false);
        }
        // Together with the cache, history and form-data clears below, this starts each view
        // without earlier session state; API 21 and later use the asynchronous removeAllCookies,
        // older versions the synchronous removeAllCookie.
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.setWebViewClient(new ActivationWebViewClient());
        progressBar.setVisibility(0);
        webView.loadUrl(activationUrl);
        return localView;
    }

    /**
     * Holds the enclosing fragment and one redirectHandled flag per client, which both
     * shouldOverrideUrlLoading overloads share.
     */
    final class ActivationWebViewClient
            extends WebViewClient {
        private ActivationFragment owner;
        private boolean redirectHandled = false;

        private ActivationWebViewClient() {
            owner = ActivationFragment.this;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ("account.auth.example".equalsIgnoreCase(Uri.parse(url).getAuthority())) {
                if (!redirectHandled) {
                    String tag = ActivationFragment.TAG;
                    view.loadUrl(url);
                    view.requestFocus();
                    redirectHandled = true;
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same rule as the String overload, applied to the request's URL.
            String url = request.getUrl().toString();
            if ("account.auth.example".equalsIgnoreCase(Uri.parse(url).getAuthority())) {
                if (!redirectHandled) {
                    String tag = ActivationFragment.TAG;
                    view.loadUrl(url);
                    view.requestFocus();
                    redirectHandled = true;
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 8 is View.GONE; every page start hides the spinner, including the loopback redirect.
            owner.progressBar.setVisibility(8);
            String tag = ActivationFragment.TAG;
            Uri uri = Uri.parse(url);
            // The activation page returns its result by redirecting to the loopback address
            if ("127.0.0.1".equals(uri.getAuthority())) {
                tag = ActivationFragment.TAG;
                uri.getAuthority();
                // An error_code ends handling here with a short toast; a missing error_description
                // shows as null through string concatenation.
                if (uri.getQueryParameter("error_code") != null) {
                    String errorDescription = uri.getQueryParameter("error_description");
                    tag = ActivationFragment.TAG;
                    Toast.makeText(owner.getActivity(), "Server error: " + errorDescription, 0).show();
                    return;
                }
                String sharedSecret = uri.getQueryParameter("shared_secret");
                String uuid = uri.getQueryParameter("uuid");
                // With a secret and no request out, the page is hidden (4 is View.INVISIBLE). A
                // request carrying the secret as token and the UserIdentity version is then
                // enqueued asynchronously, and the spinner is shown again while it runs.
                if ((sharedSecret != null) && (!adoptionInProgress)) {
                    tag = ActivationFragment.TAG;
                    adoptionInProgress = true;
                    webView.setVisibility(4);
                    AppSession session = AppSession.getInstance();
                    TokenAdoptionCallback adoptionCallback = new TokenAdoptionCallback(owner);
                    TokenAdoptionRequest request = new TokenAdoptionRequest();
                    request.setToken(sharedSecret);
                    request.setVer(UserIdentity.getVersion());
                    HttpClient.getBackendApi().operatorTokenAdopt(request).enqueue(new TokenAdoptionResponseHandler(session, adoptionCallback, operator));
                    progressBar.setVisibility(0);
                    return;
                }
                // Reached when the redirect has no shared_secret or a request is already out;
                // nothing is sent then.
                tag = ActivationFragment.TAG;
                Object[] arrayOfObject = new Object[2];
                arrayOfObject[0] = sharedSecret;
                arrayOfObject[1] = uuid;
            }
        }
    }
}
