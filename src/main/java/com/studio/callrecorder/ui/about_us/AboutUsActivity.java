/*
 * Shows an about screen with a toolbar and up arrow, a support contact, a fixed version label, and
 * a menu that opens a change log dialog or a privacy policy page. onCreate inflates the layout and
 * binds the views before anything reads them, then fills in the two text views. A click on the
 * translation-support view reaches onSupportTranslateLanguages through the binding class, which
 * passes the stored context to AppLinks.
 */
package com.studio.callrecorder.ui.about_us;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.BuildFlags;
import com.studio.callrecorder.ads.AppLinks;
import com.studio.callrecorder.ui.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    private Context context;
    private Menu menu;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_support_email)
    TextView tvSupportEmail;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Binding must come before setSupportActionBar and showSupportEmailAndVersion, because
        // both read fields that stay null until bind fills them.
        ButterKnife.bind(this);
        this.context = this;
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(R.string.lbl_about_us);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showSupportEmailAndVersion();
    }

    private void showSupportEmailAndVersion() {
        StringBuilder email = new StringBuilder();
        if (BuildFlags.debugLogging) {
            email.append("qa-contact@mail.example");
        } else {
            email.append("support@mail.example");
        }
        this.tvSupportEmail.setText(email.toString());
        // The label is "v" followed by a fixed string, so it does not follow the installed package
        // version unless it is edited here.
        StringBuilder version = new StringBuilder();
        version.append("v");
        version.append("1.0.4");
        this.tvVersionName.setText(version.toString());
    }

    /**
     * The ACTION_VIEW intent leaves the choice of app to the system, and startActivity throws
     * ActivityNotFoundException if no app can handle the link.
     */
    private void openPrivacyPolicy() {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy")));
    }

    @OnClick({R.id.tv_support_translate_languages})
    void onSupportTranslateLanguages() {
        AppLinks.openTranslationSupport(this.context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_about_us, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The change log item shows a dialog under a fixed tag and the privacy item opens the
        // policy page. Any other id falls to the parent so its default handling still runs.
        if (itemId == R.id.action_what_new) {
            ChangeLogDialog.newInstance().show(getSupportFragmentManager(), "CHANGE_LOG_DIALOG");
            return true;
        } else if (itemId != R.id.action_privacy_policy) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            openPrivacyPolicy();
            return true;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
