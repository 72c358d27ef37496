package com.fendato.whoreact.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.Users;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's password: the current and the new one go to UpdateUserPassword.
 */
public class ChangePassword extends AppCompatActivity {

    private EditText editTextOldPassword;
    private EditText editTextNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.changepassword);

        editTextOldPassword = findViewById(R.id.editTextOldPassword);
        editTextNewPassword = findViewById(R.id.editTextNewPassword);

        findViewById(R.id.buttonChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppController.getInstance().getPrefManager().getLanguage()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("ChangePassword");

        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    private void Save() {
        final Users myUser = AppController.getInstance().getPrefManager().getUser();
        final String oldPassword = editTextOldPassword.getText().toString();
        final String newPassword = editTextNewPassword.getText().toString();

        if (TextUtils.isEmpty(oldPassword)) {
            editTextOldPassword.setError(getString(R.string.error_field_required));
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            editTextNewPassword.setError(getString(R.string.error_field_required));
            return;
        }

        // The screen closes once the server took the new password; otherwise its message is shown.
        StringRequest strReq = new StringRequest(Request.Method.POST, Config.API_CHANGE_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePassword.this, R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ChangePassword.this, R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(myUser.getUserID()));
                params.put("old_password", oldPassword);
                params.put("new_password", newPassword);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", myUser.getAPIKey());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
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
