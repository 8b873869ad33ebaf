/*
 * Entry screen that gates the app on privacy consent. If the agree_privacy flag is already stored,
 * it goes straight to MainActivity. Otherwise it hides the splash image and shows the policy page
 * in a WebView with agree and cancel buttons. Agreeing stores the flag, runs the full analytics
 * init and opens MainActivity; cancelling just closes the screen.
 */
package org.yy.cast;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import org.yy.cast.base.BaseActivity;
import org.yy.cast.tv.R;

import unnamed.AnalyticsTracker;
import unnamed.ConfigPrefs;
import unnamed.PrivacyWebViewClient;

public class SplashActivity extends BaseActivity {

    public View agreeButton;
    public View cancelButton;
    public WebView privacyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (ConfigPrefs.getBoolean("agree_privacy")) {
            startMainActivity();
        } else {
            findViewById(R.id.iv_splash).setVisibility(View.GONE);
            agreeButton = findViewById(R.id.btn_ok);
            cancelButton = findViewById(R.id.btn_cancel);
            privacyView = findViewById(R.id.webview);
            agreeButton.setOnClickListener(view -> {
                // The flag is stored before analytics starts, so MApplication also runs the full
                // init on later launches.
                ConfigPrefs.putBoolean("agree_privacy", true);
                AnalyticsTracker.init(getApplicationContext());
                startMainActivity();
            });
            cancelButton.setOnClickListener(v -> finish());
            agreeButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            privacyView.setVisibility(View.VISIBLE);
            privacyView.setWebViewClient(new PrivacyWebViewClient(this));
            // The policy page is loaded only on the consent path; PrivacyWebViewClient handles its
            // navigation.
            privacyView.loadUrl("https://www.privacy-host.example/html/v2/privacy_tv.html");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives initial focus to the agree button.
        agreeButton.requestFocus();
    }

    public final void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here removes the splash screen, so back from MainActivity does not return to
        // it.
        finish();
    }

}
