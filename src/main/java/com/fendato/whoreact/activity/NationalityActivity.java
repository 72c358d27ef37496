/*
 * Lets the user search a list in the NationalityFragment held in R.id.fragment and return the
 * chosen entry to the caller. Typing, the keyboard's search action and the search icon all send
 * the current text to the fragment's Search. onResume configures the fragment with the
 * IsNationality flag and refreshes it, the same step that the offline snackbar's Retry repeats.
 * When the fragment reports an interaction, a selected Nationality goes back as Gson JSON under
 * "Nationality" with RESULT_OK and the activity finishes; otherwise the offline check runs.
 */
package com.fendato.whoreact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.NationalityFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.Nationality;

public class NationalityActivity extends AppCompatActivity implements View.OnClickListener, NationalityFragment.OnFragmentInteractionListener {

    /**
     * Last text handed to the fragment, overwritten on every search.
     */
    private String mSearchResult;
    private EditText mEditSearch;
    private ImageView mImgSearch;
    private CoordinatorLayout coordinatorLayout;
    private boolean mbIsNationality; //true = nationality, false = construction

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nationality);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Global.setCurrentActivityName("UserNationality");
        mEditSearch = (EditText) findViewById(R.id.editTextSearch);
        mImgSearch = findViewById(R.id.imgSearch);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        mImgSearch.setOnClickListener(this);

        Intent i = this.getIntent();
        // A missing extra counts as true.
        mbIsNationality=i.getBooleanExtra("IsNationality", true);

        // Only the keyboard's search action is consumed; any other action returns false so that
        // its default handling still applies.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // Search again on every text change
        mEditSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                performSearch();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = AppController.getInstance().getPrefManager().getLanguage();
        // Wraps the base context before any resource loads so strings appear in the saved
        // language; otherwise the system locale is kept.
        if(language != "")
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("UserNationality");
        // Refreshes the fragment on every resume, the first included, so its list loads with the
        // current flag.
        FindFragment();
        // The preference flag makes the online update happen once; later resumes skip it while the
        // flag stays true.
        if(!AppController.getInstance().getPrefManager().IsUserOnline())
        {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        if (v == mImgSearch) {
            performSearch();
        }
    }

    /**
     * Sends the whole current text, including an empty string. If the container holds no
     * NationalityFragment, the instanceof check fails and no search is made.
     */
    private void performSearch() {
        mSearchResult = mEditSearch.getText().toString();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

        if (fragment instanceof NationalityFragment)
        {
            ((NationalityFragment) fragment).Search(mSearchResult);
        }


    }

    @Override
    public void onFragmentInteraction() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof NationalityFragment)
        {
            NationalityFragment nationalityFragment = (NationalityFragment) fragment;
            // With no selection, DisplayConnectionMessage shows a snackbar only when offline, so
            // when online nothing visible happens. With a selection, the Nationality goes back as
            // Gson JSON so the caller can rebuild it from a string extra.
            if(nationalityFragment.IsNationalitySelected())
            {
                Nationality nationality =  nationalityFragment.getNationality();
                Gson gson = new Gson();
                String json = gson.toJson(nationality);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("Nationality",json);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
            else
                DisplayConnectionMessage();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline; a network that is still connecting counts as
        // online.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Returns true after showing the offline snackbar and false when connected; the snackbar's
     * Retry runs FindFragment again.
     */
    public boolean DisplayConnectionMessage() {

        {
            if (!isOnline()) {

                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, getString(R.string.NoConnection), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.Retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                FindFragment();

                            }
                        });

                // Changing action button text color
                snackbar.setActionTextColor(Color.RED);

                // Changing message text color
                View sbView = snackbar.getView();
                TextView textView =  sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);

                snackbar.show();
                return true;
            }

            return false;
        }

    }

    /**
     * Sets the mode flag before onRefresh so that the reload uses it; does nothing if the
     * container holds no NationalityFragment.
     */
    public void FindFragment() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof NationalityFragment) {
            NationalityFragment nationalityFragment = (NationalityFragment) fragment;
            nationalityFragment.setConstruction(mbIsNationality);
            nationalityFragment.onRefresh();
        }
    }
}
