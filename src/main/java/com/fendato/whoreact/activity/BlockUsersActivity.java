package com.fendato.whoreact.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;

/**
 * The users the signed-in user blocked (BlockUsersFragment, from the layout).
 */
public class BlockUsersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_users);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.BlockUsers);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppController.getInstance().getPrefManager().getLanguage()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("BlockUsers");

        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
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
