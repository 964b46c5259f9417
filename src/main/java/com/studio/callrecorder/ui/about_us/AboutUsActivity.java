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
    private Context activity;
    private Menu menu;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_support_email)
    TextView tvSupportEmail;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about_us);
        ButterKnife.bind(this);
        // Kept as a Context for AppLinks calls.
        this.activity = this;
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(R.string.lbl_about_us);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        createMessageDialog();
    }

    private void createMessageDialog() {
        StringBuilder sb = new StringBuilder();
        // Debug builds show a different contact address.
        if (BuildFlags.debugLogging) {
            sb.append("qa-contact@mail.example");
        } else {
            sb.append("support@mail.example");
        }
        this.tvSupportEmail.setText(sb.toString());
        StringBuilder sb2 = new StringBuilder();
        sb2.append("v");
        // The version label is fixed text here; it is not read from the installed package.
        sb2.append("1.0.4");
        this.tvVersionName.setText(sb2.toString());
    }

    /**
     * Opens the privacy policy in whatever app handles ACTION_VIEW. Throws
     * ActivityNotFoundException if no app can.
     */
    private void setSlideTransition() {

        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://policy.example/privacy")));
    }

    @OnClick({R.id.tv_support_translate_languages})
    void onSupportTranslateLanguages() {
        AppLinks.openTranslationSupport(this.activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu2) {
        getMenuInflater().inflate(R.menu.menu_about_us, menu2);
        this.menu = menu2;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Handled items return true to consume the event. Unknown ids fall through to the parent.
        if (itemId == R.id.action_what_new) {
            ChangeLogDialog.newInstance().show(getSupportFragmentManager(), "CHANGE_LOG_DIALOG");
            return true;
        } else if (itemId != R.id.action_privacy_policy) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            setSlideTransition();
            return true;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
