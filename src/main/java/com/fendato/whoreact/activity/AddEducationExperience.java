/*
 * Edits one Experience record that serves both job experience and education, taking it from saved
 * state or from the "Experience" intent extra. onCreate relabels and fills the form for the chosen
 * Option. The nested DatePickerFragment writes picked dates into the shared record and refreshes
 * the date labels through UpdateView. The Save menu item runs Update, which copies the form into
 * the record, then Save, which validates it and POSTs it with Volley. The record, the start-or-end
 * flag and the two date labels are static so that the static dialog fragment can reach them.
 */
package com.fendato.whoreact.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Experience;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.Users;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class AddEducationExperience extends AppCompatActivity implements View.OnClickListener
{
    private Button btnSelectStartDate;
    private Button btnSelectEndDate;
    /**
     * Chosen in onClick before the dialog opens; onCreateDialog and onDateSet both read it to
     * decide which date they work on.
     */
    private static boolean isSelectedStartDate = true;
    /**
     * Static so DatePickerFragment can reach it. It belongs to whichever instance ran onCreate
     * last, and Update, getParams and the dialog all read from it.
     */
    private static Experience mExperience;
    /**
     * Read from the "Option" extra; any value other than 1 takes the education branches in
     * onCreate, Update and getParams.
     */
    private int Option = 0; //1 = Experience, 2 = Education
    private TextView textViewDegree;
    private TextView textViewFieldOfStudy;
    private TextView textViewSchool;
    /**
     * Static so that UpdateView, which the dialog calls, can set the labels without an activity
     * reference; onDestroy clears them.
     */
    private static TextView textViewStartDateAnswer;
    private static TextView textViewEndDateAnswer;
    private EditText editTextSchool;
    private EditText editTextDegree;
    private EditText editTextFieldOfStudy;
    private EditText editTextDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_education_experience);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Global.setCurrentActivityName("AddEducationExperience");

        textViewSchool = findViewById(R.id.textViewSchool);
        textViewDegree = findViewById(R.id.textViewDegree);
        textViewFieldOfStudy = findViewById(R.id.textViewFieldOfStudy);
        editTextFieldOfStudy = findViewById(R.id.editTextFieldOfStudy);

        editTextSchool = findViewById(R.id.editTextSchool);
        editTextDegree = findViewById(R.id.editTextDegree);
        editTextFieldOfStudy = findViewById(R.id.editTextFieldOfStudy);

        textViewStartDateAnswer = findViewById(R.id.textViewStartDateAnswer);
        textViewEndDateAnswer = findViewById(R.id.textViewEndDateAnswer);
        editTextDescription = findViewById(R.id.editTextDescription);

        btnSelectEndDate = findViewById(R.id.btnSelectEndDate);
        btnSelectEndDate.setOnClickListener(this);

        btnSelectStartDate = findViewById(R.id.btnSelectStartDate);
        btnSelectStartDate.setOnClickListener(this);

        Intent intent = getIntent();
        Option = intent.getIntExtra("Option", 0);  //1 = Experience, 2 = Education
        // Saved state wins over the intent, so dates picked before a recreation are not replaced
        // by the original record.
        mExperience = savedInstanceState != null
                ? (Experience)savedInstanceState.getSerializable("Experience")
                : (Experience)intent.getSerializableExtra("Experience");

        // For experience, the school and degree boxes are reused for title and company.
        if (Option == 1) {
            setTitle(R.string.Experience);

            //Change labels
            textViewSchool.setText(R.string.Title);
            textViewDegree.setText(R.string.Company);

            //Hide some fields
            textViewFieldOfStudy.setVisibility(View.GONE);
            editTextFieldOfStudy.setVisibility(View.GONE);

            //Update the textboxes
            editTextSchool.setText(mExperience.getTitle());
            editTextDegree.setText(mExperience.getCompany());
        }
        else {
            setTitle(R.string.Education);

            //Update the textboxes
            editTextSchool.setText(mExperience.getSchool());
            editTextDegree.setText(mExperience.getDegree());
            editTextFieldOfStudy.setText(mExperience.getFieldOfStudy());
        }
        // Update writes a fixed value into empty dates to mean no date; such a date leaves the
        // label as it is.
        if (!mExperience.getStartDate().equals("9999-01-01")) {
            textViewStartDateAnswer.setText(AppUtility.getMontAndYear(mExperience.getStartDate()));
        }
        if (!mExperience.getEndDate().equals("9999-01-01")) {
            textViewEndDateAnswer.setText(AppUtility.getMontAndYear(mExperience.getEndDate()));
        }

        editTextDescription.setText(mExperience.getDescription());
    }

    @Override
    protected void attachBaseContext(Context base) {
        String language = AppController.getInstance().getPrefManager().getLanguage();

        if (language != "") {
            super.attachBaseContext(LocaleHelper.setLocale(base, language));
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onClick(View view) {
        //Show the date picker based on what button was clicked
        if (view == btnSelectEndDate) {
            isSelectedStartDate = false;
        } else if (view == btnSelectStartDate) {
            isSelectedStartDate = true;
        }
        // Any other view is ignored. The flag must be set before show because the dialog reads it
        // in onCreateDialog.
        if ((view == btnSelectEndDate) || (view == btnSelectStartDate)) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Global.setCurrentActivityName("AddEducationExperience");

        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the record, including dates picked but not yet saved, across recreation; onCreate
        // reads it back.
        outState.putSerializable("Experience", mExperience);
    }

    @Override
    protected void onDestroy() {
        // Only the instance that last assigned the static labels clears them, so destroying an
        // older instance leaves a newer one's labels in place.
        if (textViewStartDateAnswer == findViewById(R.id.textViewStartDateAnswer)) {
            textViewStartDateAnswer = null;
            textViewEndDateAnswer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            onBackPressed();
            return true;
        } else if (id == R.id.Save) {
            // Update returns no result; the screen closes later only if validation passes and the
            // request succeeds.
            Update();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fields are copied into mExperience before Save because getParams reads them from there, not
     * from the views. The dates are already there as yyyy-MM-dd (the date labels show month and year).
     */
    private void Update() {
        if (Option == 1) {
            mExperience.setTitle(editTextSchool.getText().toString());
            mExperience.setCompany(editTextDegree.getText().toString());
        }
        else {
            mExperience.setSchool(editTextSchool.getText().toString());
            mExperience.setDegree(editTextDegree.getText().toString());
            mExperience.setFieldOfStudy(editTextFieldOfStudy.getText().toString());
        }
        mExperience.setDescription(editTextDescription.getText().toString());

        // Empty dates become the fixed value before sending; onCreate, UpdateView and the date
        // dialog all treat that value as no date.
        if (mExperience.getStartDate().isEmpty()) {
            mExperience.setStartDate("9999-01-01");
        }

        if (mExperience.getEndDate().isEmpty()) {
            mExperience.setEndDate("9999-01-01");
        }

        // Validation in Save runs after the fields and dates are already written into mExperience,
        // so a rejected save still leaves them there.
        Save();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_education_experience, menu);
        return true;
    }

    private void Save() {

        // Captured by the anonymous request, whose getParams and getHeaders read this user's ID
        // and API key.
        final Users myUser = AppController.getInstance().getPrefManager().getUser();
        String url = "";

        // Check if user entered something in the school (or title)
        if (TextUtils.isEmpty(editTextSchool.getText().toString()))
        {
            // setError marks the field and returns before any request is built; when both fields
            // are empty only the school check fires.
            editTextSchool.setError(getString(R.string.error_field_required));
            return;
        }

        // Check if user entered something in the degree (or company)
        if (TextUtils.isEmpty(editTextDegree.getText().toString()))
        {
            editTextDegree.setError(getString(R.string.error_field_required));
            return;
        }

        // Option picks the endpoint here and the field set in getParams below.
        if (Option == 1) {
            url=Config.APP_EXPERIENCE_ADD;
        } else if (Option == 2) {
            url=Config.APP_EDUCATION_ADD;
        }
        // Success closes the activity. On failure a message is shown and the screen stays open
        // with its input.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                // The response body is not inspected; any response Volley delivers as a success
                // closes the screen.
                finish();
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AddEducationExperience.this, R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", String.valueOf(myUser.getUserID()));

                if (Option == 1) {
                    params.put("title", mExperience.getTitle());
                    params.put("company", mExperience.getCompany());
                    params.put("experience_id", String.valueOf(mExperience.getID()));
                }
                else
                {
                    params.put("education_id", String.valueOf(mExperience.getID()));
                    params.put("school", mExperience.getSchool());
                    params.put("degree", mExperience.getDegree());
                    params.put("field_of_study", mExperience.getFieldOfStudy());
                }
                params.put("start_date", mExperience.getStartDate());
                params.put("end_date", mExperience.getEndDate());
                params.put("description", mExperience.getDescription());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                // The stored user's API key goes in the Authorization header for both endpoints.
                params.put("Authorization", myUser.getAPIKey());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Static nested, so it holds no hidden activity reference and reaches the form only through
     * the static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Starts from today's date; a stored date replaces these three values below.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            String dateToPass = "";

            if (isSelectedStartDate) {
                if (!mExperience.getStartDate().isEmpty()) {
                    dateToPass = mExperience.getStartDate();
                }
            } else {
                if (!mExperience.getEndDate().isEmpty()) {
                    dateToPass = mExperience.getEndDate();
                }
            }

            try {
                // The stored string is parsed as yyyy-MM-dd and then split with three formats. A
                // string in another shape throws ParseException, which is only printed, and the
                // dialog opens on today's date.
                if ((dateToPass != "") && (!dateToPass.equals("9999-01-01"))) {
                    //Split the retrieved date
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateToPass);
                    SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
                    SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
                    SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");

                    day = Integer.parseInt(sdfDay.format(date));
                    // the date picker expects a zero-based month
                    month = Integer.parseInt(sdfMonth.format(date)) - 1;
                    year = Integer.parseInt(sdfYear.format(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The fragment itself is the listener, so a picked date comes back to onDateSet.
            DatePickerDialog d = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);
            return d;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // The picker's month is already zero-based, which is what GregorianCalendar takes, so
            // no adjustment is needed going back.
            Calendar c = new GregorianCalendar(year, month, day);
            // Writing yyyy-MM-dd keeps the stored form that onCreateDialog parses and getParams
            // sends.
            SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd");

            if (isSelectedStartDate) {
                mExperience.setStartDate(sdfOld.format(c.getTime()));
            } else {
                mExperience.setEndDate(sdfOld.format(c.getTime()));
            }

            // Refreshes both labels from the record through the static views.
            UpdateView();
        }
    }

    /**
     * Static because the dialog calls it. Writes month-and-year text into whichever labels the
     * static fields point at, skipping any date equal to the fixed no-date value.
     */
    private static void UpdateView() {
        if (!mExperience.getStartDate().equals("9999-01-01")) {
            textViewStartDateAnswer.setText(AppUtility.getMontAndYear(mExperience.getStartDate()));
        }
        if (!mExperience.getEndDate().equals("9999-01-01")) {
            textViewEndDateAnswer.setText(AppUtility.getMontAndYear(mExperience.getEndDate()));
        }
    }
}
