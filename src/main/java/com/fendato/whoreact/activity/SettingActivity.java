package com.fendato.whoreact.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.SettingAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.Settings;
import com.fendato.whoreact.model.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings list. Without a "Type" extra it shows the top-level settings; with "Type" =
 * R.string.Notifications or R.string.Language it shows that list's switches, in the row order
 * SettingAdapter binds them by position.
 */
public class SettingActivity extends AppCompatActivity implements SettingAdapter.SettingAdapterListener {

    private List<Settings> mSettings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String type = getIntent().getStringExtra("Type");
        if (type == null) {
            type = getString(R.string.setting);
        }
        setTitle(type);

        if (type.equalsIgnoreCase(getString(R.string.Notifications))) {
            int[] names = {R.string.Thanks, R.string.NoThanks, R.string.Comments, R.string.Shares,
                    R.string.FriendRequests, R.string.FamilyRequests, R.string.InterestRequests, R.string.Messages};
            for (int name : names) {
                mSettings.add(new Settings(getString(name), type));
            }
        } else if (type.equalsIgnoreCase(getString(R.string.Language))) {
            // Same order as the language codes in SettingAdapter: "", en, es, hmn, th, vi, zh, hi, lo.
            int[] names = {R.string.PhoneLanguage, R.string.LanguageEnglish, R.string.LanguageSpanish, R.string.LanguageHmong,
                    R.string.LanguageThai, R.string.LanguageVietnamese, R.string.LanguageChinese, R.string.LanguageHindi, R.string.LanguageLao};
            for (int name : names) {
                mSettings.add(new Settings(getString(name), type));
            }
        } else {
            int[] names = {R.string.Notifications, R.string.Language, R.string.changepassword, R.string.BlockUsers,
                    R.string.Privacy, R.string.termsandconditions};
            for (int name : names) {
                mSettings.add(new Settings(getString(name), type));
            }
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new SettingAdapter(this, mSettings, this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppController.getInstance().getPrefManager().getLanguage()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("Setting");

        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    /**
     * Called after a language switch stored its language: the screen is rebuilt in it, its type (the name of the list)
     * given in that language as the rebuilt screen compares it.
     */
    @Override
    public void OnSwitchChange(int position, String type) {
        getIntent().putExtra("Type", LocaleHelper.setLocale(getApplicationContext(), AppController.getInstance().getPrefManager().getLanguage()).getString(R.string.Language));
        recreate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
