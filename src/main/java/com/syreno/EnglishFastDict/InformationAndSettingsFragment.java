/*
 * Builds the information and settings screen: an image toggle and a language-mode toggle saved in
 * the private "setting" preferences, links to the policy pages, a version line, a subscription
 * section and a sign-in button. Each store or account feature uses Huawei services when HmsGmsUtil
 * reports them and Google services otherwise, with Huawei checked first. Subscription loading
 * starts in onCreateView, which disables the button and calls checkIsIAPProductAvailable; that
 * method reaches loadProductAndUpdateUI, which stores the loaded product as the button's tag. The
 * button's click handler reads the tag back: a product means start a purchase, and null means open
 * the store's subscription management page. State is shared through static fields on MainActivity,
 * such as premiumContentEnabled, langMode, billingClient and the account names and tokens.
 */
package com.syreno.EnglishFastDict;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InformationAndSettingsFragment extends Fragment {
    /**
     * Assigned only at the end of onCreateView. The click handlers run later but still null-check
     * it before logging a "Navigate" event, so a missing instance only skips analytics.
     */
    private HiAnalyticsInstance mHiAnalyticsInstance;

    /**
     * Request codes passed to the hosting activity's startActivityForResult and
     * startResolutionForResult. Results therefore arrive at the activity, not at this fragment,
     * and the three values must stay distinct from each other.
     */
    protected static int REQ_CODE_BUY_INTENT = 5001;
    protected static int REQ_SING_IN_TO_HUAWEI_ID = 5002;
    protected static int REQ_SING_IN_TO_GOOGLE_ID = 5003;

    /**
     * The framework recreates fragments through a public no-argument constructor, so no arguments
     * or setup may be added here.
     */
    public InformationAndSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Only delegates to the superclass; the fragment keeps no state from the saved bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_information_and_settings, container, false);
        Activity activity = getActivity();
        // The checkbox is set up only when an activity is attached. The listener captures this
        // same activity, so it is not looked up again on each toggle.
        if(activity != null) {
            SharedPreferences sp = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
            // Defaults to true, so images are shown until the user has unchecked the box at least
            // once.
            boolean enabled = sp.getBoolean("showImage", true);
            CheckBox chkShowImage = (CheckBox) rootView.findViewById(R.id.chkShowImage);
            chkShowImage.setChecked(enabled);
            chkShowImage.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so the click thread is not blocked.
                            SharedPreferences sp = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                            sp.edit().putBoolean("showImage", isChecked).apply();
                        }
                    }
            );
        }

        // The null check lets a layout without this button skip the link without crashing.
        Button btnPrivacyPolicy = rootView.findViewById(R.id.btnPrivacyPolicy);
        if(btnPrivacyPolicy != null){
            btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The analytics event comes after startActivity in the same try, so it is
                    // logged only when an activity was actually started. A missing browser throws
                    // ActivityNotFoundException and goes to the catch instead.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dictionary-app.example/privacy_policy_efd.html"));
                        startActivity(browserIntent);

                        if(mHiAnalyticsInstance != null){
                            Bundle bundle = new Bundle();
                            bundle.putString("url", "https://dictionary-app.example/privacy_policy_efd.html");
                            mHiAnalyticsInstance.onEvent("Navigate", bundle);
                        }

                    } catch (Exception exShowWebsite) {
                        // The fallback needs an attached activity for its application context.
                        // Without one, the failure passes silently.
                        Activity localActivity = getActivity();
                        if (localActivity != null) {
                            final Context context = localActivity.getApplicationContext();
                            if(context != null) {
                                // The Runnable is invoked directly with run(), so the toast is
                                // shown synchronously on the current thread and is not posted.
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "We cannot open web browser for https://dictionary-app.example/privacy_policy_efd.html", Toast.LENGTH_SHORT).show();
                                    }
                                }.run();
                            }
                        }
                    }
                }
            });
        }
        // Same pattern as the privacy link: start a browser, log "Navigate" on success, and show a
        // toast if no browser can be started.
        Button btnTermOfUse = rootView.findViewById(R.id.btnTermOfUse);
        if(btnTermOfUse != null){
            btnTermOfUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dictionary-app.example/term_of_use_efd.html"));
                        startActivity(browserIntent);

                        if(mHiAnalyticsInstance != null){
                            Bundle bundle = new Bundle();
                            bundle.putString("url", "https://dictionary-app.example/term_of_use_efd.html");
                            mHiAnalyticsInstance.onEvent("Navigate", bundle);
                        }

                    } catch (Exception exShowWebsite) {
                        Activity localActivity = getActivity();
                        if (localActivity != null) {
                            final Context context = localActivity.getApplicationContext();
                            if(context != null) {
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "We cannot open web browser for https://dictionary-app.example/term_of_use_efd.html", Toast.LENGTH_SHORT).show();
                                    }
                                }.run();
                            }
                        }
                    }

                }
            });
        }
        // updateLanguageMode runs before the null check below because it null-checks each view
        // itself. It paints the current mode even when the click listener cannot be installed.
        TextView txtAppName = (TextView) rootView.findViewById(R.id.txtAppName);
        Button btnSelectLanguageMode = (Button) rootView.findViewById(R.id.btnSelectLanguageMode);

        updateLanguageMode(btnSelectLanguageMode,txtAppName);


        if(txtAppName != null && btnSelectLanguageMode != null){
            btnSelectLanguageMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switching is allowed only while premium content is enabled. Otherwise a
                    // dialog explains that a subscription is needed, and langMode is left
                    // unchanged.
                    if(MainActivity.premiumContentEnabled) {
                        // Toggles between the two modes: uk becomes us, and any other value,
                        // including us, becomes uk.
                        MainActivity.langMode = (MainActivity.langMode == MainActivity.LanguageMode.uk) ? MainActivity.LanguageMode.us : MainActivity.LanguageMode.uk;

                        // The activity captured in onCreateView is reused. The mode is stored as
                        // the enum's toString() text under "langMode" in the same "setting"
                        // preferences file.
                        Activity settingsActivity = activity;
                        if (settingsActivity != null) {
                            SharedPreferences sp = settingsActivity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                            if (sp != null)
                                sp.edit().putString("langMode", MainActivity.langMode.toString()).apply();
                        }

                        // The title and button are repainted after the static field changes, so
                        // both always show the mode just saved.
                        updateLanguageMode(btnSelectLanguageMode,txtAppName);
                    } else {
                        // getContext() is null once the fragment is detached, and then the dialog
                        // is skipped.
                        Context context = getContext();
                        if (context != null) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Offline IPA Variant")
                                    .setMessage("You can switch between UK IPA and US IPA after making a subscription to \"Offline IPA with no Ads\"")
                                    .setPositiveButton(android.R.string.ok, null).show();
                        }
                    }
                }
            });
        }

        // The build label is "HMS" whenever Huawei services are available, even if Google services
        // are present too. This matches the order used everywhere else in this fragment.
        TextView txtVersion = (TextView) rootView.findViewById(R.id.txtVersion);
        String buildInfo = "";
        if(HmsGmsUtil.isHmsAvailable(getContext())){
            buildInfo = "HMS";
        } else {
            buildInfo = "GMS";
        }
        try {
            // Reads this app's own package info with no flags, only to get the version name and
            // version code.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            int versionCode = 0;
            // From API 28 the version code is a long; the cast keeps only its low 32 bits. Older
            // releases read the int field directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = (int) packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            // Formats a line such as "Version: 1.2 (HMS build 12)". The default locale controls
            // how the number's digits are rendered.
            txtVersion.setText(String.format(Locale.getDefault(), "Version: %s (%s build %d)", packageInfo.versionName, buildInfo, versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView txtPremiumContentSubscriptionItemDescription = (TextView) rootView.findViewById(R.id.txtPremiumContentSubscriptionItemDescription);
        Button btnSubscribe = (Button) rootView.findViewById(R.id.btnSubscribe);
        TextView txtThankForSubscribing = (TextView) rootView.findViewById(R.id.txtThankForSubscribing);

        // The thank-you text stays hidden until loadProductAndUpdateUI finds premium content
        // enabled.
        txtThankForSubscribing.setVisibility(View.GONE);

        // The button stays disabled until product data arrives. A click before then would see a
        // null tag and take the manage-subscription branch.
        btnSubscribe.setEnabled(false);
        txtPremiumContentSubscriptionItemDescription.setText(R.string.loading_subscription);
        btnSubscribe.setText(R.string.loading_subscription);

        // Runs asynchronously; the texts and button set just above remain as they are until a
        // callback replaces them.
        checkIsIAPProductAvailable(rootView);

        // The action depends on the tag set by loadProductAndUpdateUI. A product object starts a
        // purchase, and null, which is set for premium users, opens subscription management.
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Service availability is checked again at click time, using the same Huawei-first
                // order as the loader.
                if (HmsGmsUtil.isHmsAvailable(getContext())) {
                    ProductInfo productInfo = (ProductInfo) view.getTag();
                    if (productInfo != null) {
                        // Purchase Huawei IAP
                        Log.d("EFD_SUB", "Purchasing ... " + productInfo);
                        IapClient mClient = Iap.getIapClient(getActivity());

                        PurchaseIntentReq mReq = new PurchaseIntentReq();
                        mReq.setProductId(productInfo.getProductId());
                        // The subscription price type must match the type used by
                        // createHmsProductInfoReq, or the product id would be looked up as a
                        // different kind of item.
                        mReq.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);

                        Task<PurchaseIntentResult> task = mClient.createPurchaseIntent(mReq);
                        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                            @Override
                            public void onSuccess(PurchaseIntentResult result) {
                                Log.d("EFD_SUB", "getBuyIntent onSuccess");
                                Status status = result.getStatus();
                                Log.d("EFD_SUB", "getBuyIntent onSuccess status " + status.toString());
                                // The purchase screen is launched only through the status
                                // resolution, and its result returns to the activity under
                                // REQ_CODE_BUY_INTENT. Without a resolution nothing visible
                                // happens.
                                if (status.hasResolution()) {
                                    Log.d("EFD_SUB", "getBuyIntent onSuccess hasResolution");
                                    try {
                                        status.startResolutionForResult(getActivity(),
                                                REQ_CODE_BUY_INTENT);
                                    } catch (IntentSender.SendIntentException exp) {
                                        Log.d("EFD_SUB", "Unable to start buy intent");
                                    }
                                }
                            }
                        })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // Only IapApiException failures are logged with their
                                        // status and shown as a toast. Any other exception type
                                        // ends here without feedback.
                                        if (e instanceof IapApiException) {
                                            IapApiException apiException = (IapApiException) e;
                                            Log.d("EFD_SUB", "on getBuyIntent failure");
                                            Log.d("EFD_SUB", "Error status: " + apiException.getStatus());
                                            Log.d("EFD_SUB", android.util.Log.getStackTraceString(apiException));
                                            Toast.makeText(getActivity(), "Error purchasing IAP product.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    } else {
                        Log.d("EFD_SUB", "Manage your subscription " + MainActivity.class.getPackage().getName());
                        // Builds the Huawei subscription-management deep link from MainActivity's
                        // package name and an app id parameter.
                        final String efdSubscribeUrl = "pay://com.huawei.hwid.external/subscriptions?package=" + MainActivity.class.getPackage().getName() + "&appid=YOUR_HUAWEI_APP_ID";
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(efdSubscribeUrl));
                            startActivity(browserIntent);

                        } catch (ActivityNotFoundException anfe) {
                            // With no handler for the deep link, the exception is only printed,
                            // and the user sees no message.
                            anfe.printStackTrace();
                        }
                    }
                } else if (HmsGmsUtil.isGmsAvailable(getContext())) {
                    // On the Google path the tag holds SkuDetails from querySkuDetailsAsync, or
                    // null for premium users.
                    SkuDetails skuDetails = (SkuDetails) view.getTag();
                    if (skuDetails != null) {
                        // Purchase Google IAP
                        Log.d("EFD_SUB", "Purchasing ... " + skuDetails);
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        // Uses the shared billing client from MainActivity. The purchase outcome
                        // goes to the purchases listener that client was built with, not back to
                        // this fragment.
                        MainActivity.billingClient.launchBillingFlow(getActivity(), billingFlowParams);
                    } else {
                        Log.d("EFD_SUB", "Manage your subscription " + MainActivity.class.getPackage().getName());
                        Log.d("EFD_SUB", "Loading intent...");
                        // Opens the store's subscription page for the same "efd_1year_sub" id and
                        // this package. Any failure to start it is only logged.
                        final String efdSubscribeUrl = "https://play.google.com/store/account/subscriptions?sku=efd_1year_sub&package=" + MainActivity.class.getPackage().getName();
                        Log.d("EFD_SUB", efdSubscribeUrl);
                        try {
                            Uri agUri = Uri.parse(efdSubscribeUrl);
                            Log.d("EFD_SUB", agUri.toString());
                            Intent intentGo = new Intent(Intent.ACTION_VIEW, Uri.parse(efdSubscribeUrl));
                            startActivity(intentGo);
                            Log.d("EFD_SUB", "Activity started");
                        } catch (Exception e) {
                            Log.d("EFD_SUB", "Cannot open the browser!");
                            e.printStackTrace();
                        }
                    }
                }
            }
        });



        // Sign-in is wired only when both views exist, and only for the service family that is
        // available.
        Button btnSignIn = (Button) rootView.findViewById(R.id.btnSignIn);
        TextView txtSignInDesc = (TextView) rootView.findViewById(R.id.txtSignInDesc);

        if(btnSignIn != null && txtSignInDesc != null){
            if (HmsGmsUtil.isHmsAvailable(getContext())) {
                btnSignIn.setText(R.string.signInWithHuaweiID);
                txtSignInDesc.setText(R.string.descriptionHuaweiID);

                // The default label is replaced when MainActivity already holds a display name
                // from an earlier sign-in.
                if (MainActivity.hmsAccountDisplayName != null) {
                    btnSignIn.setText("Signed as " + MainActivity.hmsAccountDisplayName);
                }

                btnSignIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requests an ID token and email with the default auth parameters. The
                        // service is built on every click from the current activity.
                        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().setEmail().createParams();
                        final HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(InformationAndSettingsFragment.this.getActivity(), authParams);
                        // Sign-in starts only when both name and token are null. If either is set,
                        // the click offers sign-out instead.
                        if (MainActivity.hmsAccountDisplayName == null && MainActivity.hmsAccountIdToken == null) {
                            getActivity().startActivityForResult(authService.getSignInIntent(), REQ_SING_IN_TO_HUAWEI_ID);
                        } else {
                            // Cancel is bound to the positive button and Yes to the negative one,
                            // so the negative button is the one that signs out.
                            new AlertDialog.Builder(InformationAndSettingsFragment.this.getContext())
                                    .setTitle("Sign out")
                                    .setMessage("Do you want to sign out from your HUAWEI account?")
                                    .setPositiveButton(android.R.string.cancel, null)
                                    .setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Task<Void> task = authService.signOut();
                                            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    // An OnCompleteListener fires on failure as well as
                                                    // success, so the cached Huawei name and token are
                                                    // cleared and the label reset whatever the outcome.
                                                    MainActivity.hmsAccountIdToken = null;
                                                    MainActivity.hmsAccountDisplayName = null;
                                                    btnSignIn.setText(R.string.signInWithHuaweiID);
                                                }
                                            });
                                        }
                                    }).show();
                        }
                    }
                });
            } else if (HmsGmsUtil.isGmsAvailable(getContext())) {

                // The Google branch is used only when Huawei services are unavailable, mirroring
                // the Huawei setup with Google texts.
                btnSignIn.setText(R.string.signInWithGoogleID);
                txtSignInDesc.setText(R.string.descriptionGoogleID);

                if (MainActivity.gmsAccountDisplayName != null) {
                    btnSignIn.setText("Signed as " + MainActivity.gmsAccountDisplayName);
                }

                btnSignIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Configure Google SignIn
                        GoogleSignInOptions gsoSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                                .build();
                        final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(InformationAndSettingsFragment.this.getActivity(), gsoSignInOptions);
                        // The same rule as the Huawei branch: sign in only when both the cached
                        // name and token are null.
                        if (MainActivity.gmsAccountDisplayName == null && MainActivity.gmsAccountIdToken == null) {
                            getActivity().startActivityForResult(googleSignInClient.getSignInIntent(), REQ_SING_IN_TO_GOOGLE_ID);
                        } else {
                            new AlertDialog.Builder(InformationAndSettingsFragment.this.getContext())
                                    .setTitle("Sign out")
                                    .setMessage("Do you want to sign out from your Google account?")
                                    .setPositiveButton(android.R.string.cancel, null)
                                    .setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            googleSignInClient.signOut().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                                    // Also clears the cached email, which the Huawei
                                                    // branch does not hold. The fields are cleared on
                                                    // any completion of signOut.
                                                    MainActivity.gmsAccountIdToken = null;
                                                    MainActivity.gmsAccountDisplayName = null;
                                                    MainActivity.gmsAccountEmail = null;
                                                    btnSignIn.setText(R.string.signInWithGoogleID);
                                                }
                                            });
                                        }
                                    }).show();
                        }
                    }
                });
            }
        }

        // Created last, so the analytics instance exists before any button click can read it.
        mHiAnalyticsInstance = HiAnalytics.getInstance(getActivity());

        return rootView;
    }

    /**
     * Repaints the sign-in label from MainActivity's cached names after a sign-in result arrives.
     * It does nothing before the view exists, and it only sets "Signed as" text, never the default
     * label.
     */
    protected void updateSignInButton(){
        View rootView = getView();
        if(rootView != null) {
            Button btnSignIn = (Button) rootView.findViewById(R.id.btnSignIn);
            if(btnSignIn != null){
                if (HmsGmsUtil.isHmsAvailable(getActivity())) {
                    if (MainActivity.hmsAccountDisplayName != null) {
                        btnSignIn.setText("Signed as " + MainActivity.hmsAccountDisplayName);
                    }
                } else if (HmsGmsUtil.isGmsAvailable(getActivity())) {
                    if (MainActivity.gmsAccountDisplayName != null) {
                        btnSignIn.setText("Signed as " + MainActivity.gmsAccountDisplayName);
                    }
                }
            }
        }

    }

    /**
     * Shows the current langMode in two places: a suffix appended to the app-name title, and the
     * text of the toggle button. Each view may be null and is then skipped.
     */
    void updateLanguageMode(Button btnSelectLanguageMode, TextView txtAppName){
        if(txtAppName != null) {
            // getString requires an attached fragment and throws IllegalStateException otherwise,
            // so this must run while the fragment is attached.
            String appName = getString(R.string.app_name) + " ";
            txtAppName.setText((MainActivity.langMode == MainActivity.LanguageMode.uk) ? appName + "\ud83c\uddec\ud83c\udde7" : appName + "\ud83c\uddfa\ud83c\uddf8");
        }

        if(btnSelectLanguageMode != null){
            if(MainActivity.langMode == MainActivity.LanguageMode.uk) {
                btnSelectLanguageMode.setText("Offline IPA Variant: UK");
            } else {
                btnSelectLanguageMode.setText("Offline IPA Variant: US");
            }
        }
    }

    /**
     * Builds a Huawei query for exactly one subscription id, "efd_1year_sub", the same id the
     * Google path queries.
     */
    private ProductInfoReq createHmsProductInfoReq() {
        ProductInfoReq mReq = new ProductInfoReq();
        mReq.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        ArrayList<String> productIdList = new ArrayList<>();
        productIdList.add("efd_1year_sub");
        mReq.setProductIds(productIdList);
        return mReq;
    }

    /**
     * Checks whether Huawei in-app purchases can be used before loading the product; the Google
     * path loads directly. A null rootView falls back to getView(), and the method returns early
     * without a view or activity.
     */
    private void checkIsIAPProductAvailable(View rootView){
        if(rootView == null) {
            rootView = getView();
        }
        if(rootView == null)
            return;
        Activity activityTmp = getActivity();
        if(activityTmp == null) return;
        TextView txtPremiumContentSubscriptionItemDescription = (TextView) rootView.findViewById(R.id.txtPremiumContentSubscriptionItemDescription);
        Button btnSubscribe = (Button) rootView.findViewById(R.id.btnSubscribe);
        TextView txtThankForSubscribing = (TextView) rootView.findViewById(R.id.txtThankForSubscribing);

        if (HmsGmsUtil.isHmsAvailable(getContext())) {
            View finalRootView = rootView;
            // finalRootView is an effectively final copy, which the anonymous listener needs
            // because rootView may have been reassigned above.
            Iap.getIapClient(activityTmp).isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                @Override
                public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                    Log.d("EFD_SUB", "isEnvReadyResult " + isEnvReadyResult.getReturnCode());
                    // A ready environment hands over to the shared loader, which fetches the
                    // product and fills the section.
                    loadProductAndUpdateUI(finalRootView);
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d("EFD_SUB", "onFailure " + e.getClass().toString());
                            if (e instanceof IapApiException) {
                                IapApiException iapApiException = (IapApiException) e;
                                Log.d("EFD_SUB", "onFailure status " + iapApiException.getStatus());
                                Status status = iapApiException.getStatus();
                                // The two status codes handled here each get their own label and
                                // description, and any other code shows its raw number. Every
                                // branch disables the button. A non-IapApiException failure leaves
                                // the loading text in place.
                                if (status.getStatusCode() == 60050) {
                                    btnSubscribe.setText("No Huawei ID logged in");
                                    btnSubscribe.setEnabled(false);
                                    txtPremiumContentSubscriptionItemDescription.setText("No Huawei ID logged in with this device.");
                                } else if (status.getStatusCode() == 60054) {
                                    btnSubscribe.setText("Billing is not supported");
                                    btnSubscribe.setEnabled(false);
                                    txtPremiumContentSubscriptionItemDescription.setText("Billing is not supported in your country or region.");
                                } else {
                                    btnSubscribe.setText("Product is not available");
                                    btnSubscribe.setEnabled(false);
                                    txtPremiumContentSubscriptionItemDescription.setText("Error code: " + iapApiException.getStatus().getStatusCode());
                                }
                            }
                        }
                    });
        } else if (HmsGmsUtil.isGmsAvailable(getContext())) {
            loadProductAndUpdateUI(rootView);
        }
    }

    /**
     * Queries the single subscription product and fills the description, button text and tag. When
     * premium is enabled, the button becomes a manage-subscription button with a null tag and the
     * thank-you text is shown.
     */
    protected void loadProductAndUpdateUI(View rootView) {
        if(rootView == null) {
            rootView = getView();
        }
        if(rootView == null)
            return;
        TextView txtPremiumContentSubscriptionItemDescription = (TextView) rootView.findViewById(R.id.txtPremiumContentSubscriptionItemDescription);
        Button btnSubscribe = (Button) rootView.findViewById(R.id.btnSubscribe);
        TextView txtThankForSubscribing = (TextView) rootView.findViewById(R.id.txtThankForSubscribing);

        if (HmsGmsUtil.isHmsAvailable(getContext())) {
            // The Huawei query result arrives on the task listeners. Only the first product in the
            // returned list is used.
            Task<ProductInfoResult> task = Iap.getIapClient(getActivity()).obtainProductInfo(createHmsProductInfoReq());
            Log.d("EFD_SUB", "Getting product info...");
            task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                @Override
                public void onSuccess(ProductInfoResult result) {
                    Log.d("EFD_SUB", "onProductInfoResponse " + result.toString());
                    if (result != null && !result.getProductInfoList().isEmpty()) {
                        ProductInfo productInfo = result.getProductInfoList().get(0);
                        if (productInfo != null) {
                            String subPeriod = productInfo.getSubPeriod();
                            // Only the ISO period "P1Y" is rewritten; other values such as "P1M"
                            // are shown exactly as returned.
                            if (subPeriod.equals("P1Y"))
                                subPeriod = "per year";

                            // For example, price "1.99" with period "P1Y" gives "... for just only
                            // 1.99 per year". The price text is used as the store returns it.
                            txtPremiumContentSubscriptionItemDescription.setText("We provide " + productInfo.getProductDesc() + " for just only " + productInfo.getPrice() + " " + subPeriod);
                            if (MainActivity.premiumContentEnabled) {
                                btnSubscribe.setText(R.string.manage_your_subscription);
                                btnSubscribe.setEnabled(true);
                                // A null tag makes a click open subscription management. The
                                // enabled button stays usable for premium users.
                                btnSubscribe.setTag(null);
                                txtThankForSubscribing.setVisibility(View.VISIBLE);
                            } else {
                                btnSubscribe.setText("Subscribe " + productInfo.getPrice() + " " + subPeriod);
                                btnSubscribe.setEnabled(true);
                                btnSubscribe.setTag(productInfo);
                            }
                        }
                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d("EFD_SUB", "onProductInfoFailure");
                            Log.d("EFD_SUB", String.valueOf(e.getMessage()));
                            Log.d("EFD_SUB", android.util.Log.getStackTraceString(e));
                            // The toast uses the button's context, so it does not depend on
                            // getActivity() inside the callback.
                            Toast.makeText(btnSubscribe.getContext(), "Error loading IAP product.", Toast.LENGTH_LONG).show();

                            btnSubscribe.setText("Unable to load subscription");
                            btnSubscribe.setEnabled(false);
                            // Summarises the static flags instead of a price. For example, premium
                            // off with ads on gives "Premium Content: Disabled, Ads: Enabled".
                            txtPremiumContentSubscriptionItemDescription.setText(new StringBuilder().append("Premium Content: ").append(MainActivity.premiumContentEnabled ? "Enabled" : "Disabled").append(", Ads: ").append(!MainActivity.adsEnabled ? "Disabled" : "Enabled").toString());
                        }
                    });


        } else if (HmsGmsUtil.isGmsAvailable(getContext())) {
            Log.d("EFD_SUB", "loadProductAndUpdateUI GMS");
            Log.d("EFD_SUB", "billingClient: " +MainActivity.billingClient);
            if( MainActivity.billingClient!=null)
                Log.d("EFD_SUB", "billingClient: " + MainActivity.billingClient.isReady());
            //Check if ready first
            if (MainActivity.billingClient != null && MainActivity.billingClient.isReady()) {

                List<String> skuList = new ArrayList<>();
                skuList.add("efd_1year_sub");

                // SUBS matches the subscription SKU; the same id queried as another type would not
                // be found.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.SUBS)
                        .build();


                MainActivity.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Response code 0 is OK in the billing library. Any other code, or an
                        // empty list, leaves the loading state unchanged with no message.
                        if (billingResult.getResponseCode() == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                            Log.d("EFD_SUB", "onSkuDetailsResponse " + billingResult + skuDetailsList);
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            if (skuDetails != null) {
                                String subPeriod = skuDetails.getSubscriptionPeriod();
                                if (subPeriod.equals("P1Y"))
                                    subPeriod = "per year";

                                txtPremiumContentSubscriptionItemDescription.setText("We provide " + skuDetails.getDescription() + " for just only " + skuDetails.getPrice() + " " + subPeriod);
                                if (MainActivity.premiumContentEnabled) {
                                    btnSubscribe.setText(R.string.manage_your_subscription);
                                    btnSubscribe.setEnabled(true);
                                    btnSubscribe.setTag(null);
                                    txtThankForSubscribing.setVisibility(View.VISIBLE);
                                } else {
                                    // The button shows the store's formatted price with the period
                                    // text, and it keeps the SkuDetails that launchBillingFlow
                                    // will need on click.
                                    btnSubscribe.setText("Subscribe " + skuDetails.getPrice() + " " + subPeriod);
                                    btnSubscribe.setEnabled(true);
                                    btnSubscribe.setTag(skuDetails);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Only delegates; the fragment keeps no reference to the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only delegates; nothing extra is released here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
