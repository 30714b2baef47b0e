package com.selvatro.admin.selvatro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    Context context = this;
    String mobile, password;
    EditText _mobile;
    EditText _passwordText;
    Button _loginButton;
    TextView _signupLink;
    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;
    private String url = "https://shop.example/api/login.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        _mobile = (EditText) findViewById(R.id.input_mobile);
        _passwordText = (EditText) findViewById(R.id.input_password);
        _loginButton = (Button) findViewById(R.id.btn_login);
        _signupLink = (TextView) findViewById(R.id.link_signup);

        _loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mobile = _mobile.getText().toString();
                password = _passwordText.getText().toString();
                if (validate()) {
                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                    if (cd.isConnectingToInternet()) {
                        new LoginAsync().execute(url);
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        _signupLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Register.class));
            }
        });
    }

    public boolean validate() {
        String message = null;
        if (_mobile.length() != 10) {
            message = "Please enter valid mobile number";
        } else if (_passwordText.getText().toString().equals("")) {
            message = "Password  field is empty.";
        }
        if (message != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
            alertDialog.setTitle("oops!");
            alertDialog.setMessage(message);
            alertDialog.show();
        }
        return message == null;
    }

    /* Posts mobile and password; the answer is [{"id","name","email","mobile"}] for a known user */
    private class LoginAsync extends AsyncTask<String, String, String> {
        final ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Logging in...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... urls) {
            String result = "";
            try {
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("mobile", mobile));
                postParameters.add(new BasicNameValuePair("password", password));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(urls[0]);
                httppost.setEntity(new UrlEncodedFormEntity(postParameters));
                HttpResponse response = httpclient.execute(httppost);
                result = EntityUtils.toString(response.getEntity());
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            try {
                JSONObject user = new JSONArray(result).getJSONObject(0);
                sPref = getSharedPreferences(getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
                editor = sPref.edit();
                editor.putString("id", user.getString("id"));
                editor.putString("name", user.optString("name"));
                editor.putString("email", user.optString("email"));
                editor.putString("mobile", user.optString("mobile"));
                editor.commit();
                Toast.makeText(getApplicationContext(), "Login successful.", Toast.LENGTH_LONG).show();
                finish();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Mobile number or password is incorrect.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
