/*
 * A sign-up screen that checks a registration form and sends it to a server. On each button press
 * the current text of the inputs is copied into instance fields. validate then checks name,
 * e-mail, mobile and passwords in a fixed order and shows a dialog for the first failure. If all
 * checks pass and the device reports a connection, a background task posts name, email, mobile and
 * password as a form-encoded body. The response text is then turned into a toast, and a success
 * closes the activity.
 */
package com.selvatro.admin.selvatro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Register extends AppCompatActivity  {
    /**
     * Kept so that NewRegister can build its ProgressDialog from the activity rather than from the
     * application context.
     */
    Context context = this;
    /**
     * Copies of the inputs taken on the UI thread and read later by doInBackground on a worker
     * thread. retype is captured but never sent.
     */
    String name, email, mobile, password, retype;

    @InjectView(R.id.input_name)
    EditText _nameText;
    @InjectView(R.id.input_email)
    EditText _emailText;
    @InjectView(R.id.input_mobile)
    EditText _mobile;
    @InjectView(R.id.input_password)
    EditText _passwordText;
    @InjectView(R.id.re_input_password)
    EditText _repasswordText;
    @InjectView(R.id.btn_signup)
    Button _signupButton;
    @InjectView(R.id.link_login)
    TextView _loginLink;
    Signup_Data signup_data;
    /**
     * Passed as the only argument to NewRegister.execute and read back as urls[0].
     */
    private String url = "https://shop.example/api/registration.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);setContentView(R.layout.register);
        // setStatusBarColor exists only from API 21. The system-bar flag must be set and the
        // translucent flag cleared for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // Must run after setContentView and before any use of the annotated fields, or they are
        // still null and the reads below throw.
        ButterKnife.inject(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // These reads only capture the initial field contents. The click handler overwrites them
        // before anything is sent.
        name = _nameText.getText().toString();
        email = _emailText.getText().toString();
        mobile = _mobile.getText().toString();
        password = _passwordText.getText().toString();
        retype = _repasswordText.getText().toString();
        _signupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Re-read at click time so the background request sends what the user typed, not
                // the values from onCreate.
                name = _nameText.getText().toString();
                email = _emailText.getText().toString();
                mobile = _mobile.getText().toString();
                password = _passwordText.getText().toString();
                retype = _repasswordText.getText().toString();
                // On failure validate has already shown its own dialog, so nothing else happens
                // here.
                if(validate()) {
                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        NewRegister new_register = new NewRegister();
                        // A new task object is needed per click because an AsyncTask instance can
                        // be executed only once.
                        new_register.execute(url);
                    } else {
                        Toast.makeText(Register.this.getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        _loginLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes this screen, returning to whatever activity is beneath it on the back
                // stack.
                finish();
            }
        });
    }

    public boolean validate() {
        boolean valid = false;

         // Rebuilt from the inputs on every call, independently of the click handler's copies.
         signup_data = new Signup_Data();
        signup_data.name = _nameText.getText().toString();
        signup_data.email = _emailText.getText().toString();
        signup_data.mobile = _mobile.getText().toString();
        signup_data.password = _passwordText.getText().toString();
        signup_data.repassword = _repasswordText.getText().toString();

        // The length test alone already rejects an empty name, since 0 < 2.
        if (_nameText.getText().toString().equals("") || _nameText.length() < 2) {
            AlertDialog alertDialog = new AlertDialog.Builder(Register.this).create();
            alertDialog.setTitle("oops!");
            alertDialog.setMessage("Name field cannot be less than two characters");
            alertDialog.show();
        } else {
            if (_emailText.getText().toString().equals("") || !Patterns.EMAIL_ADDRESS.matcher(signup_data.email).matches()) {
                AlertDialog alertDialog = new AlertDialog.Builder(Register.this).create();
                alertDialog.setTitle("oops!");
                alertDialog.setMessage("Enter a valid E-mail");
                alertDialog.show();
            } else {
                // Only the character count is checked, so exactly 10 characters pass and 9 or 11
                // fail.
                if (_mobile.length() != 10) {
                    AlertDialog alertDialog = new AlertDialog.Builder(Register.this).create();
                    alertDialog.setTitle("oops!");
                    alertDialog.setMessage("Please enter valid mobile number");
                    alertDialog.show();
                }
                else if (_passwordText.getText().toString().equals("")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(Register.this).create();
                    alertDialog.setTitle("oops!");
                    alertDialog.setMessage("Password  field is empty.");
                    alertDialog.show();
                } else if (_passwordText.length() < 4) {
                    AlertDialog alertDialog = new AlertDialog.Builder(Register.this).create();
                    alertDialog.setTitle("oops!");
                    alertDialog.setMessage("Password  cannot be less then 4 digit.");
                    alertDialog.show();
                } else {
                    // The comparison is exact and case-sensitive, so "Abcd" against "abcd" fails.
                    if (!_repasswordText.getText().toString().equals(_passwordText.getText().toString())) {
                        AlertDialog alertDialog = new AlertDialog.Builder(Register.this).create();
                        alertDialog.setTitle("oops!");
                        alertDialog.setMessage("Incorrect confirmation password");
                        alertDialog.show();
                    }
                    else {
                        valid = true;
                    }
                }

            }
        }
        return valid;
    }

    /**
     * Shows a spinner on the UI thread, posts the form on a worker thread, then maps the response
     * body to a message on the UI thread.
     */
    private class NewRegister extends AsyncTask<String, String, String> {
        /**
         * Built when the task object is constructed, which happens inside the click handler on the
         * UI thread.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Registering with Sample Garage.");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // The user cannot dismiss the spinner with back or an outside touch. Any dismissal
            // cancels the task, and the one in onPostExecute happens after the background work has
            // finished.
            progressDialog.setCancelable(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    NewRegister.this.cancel(true);
                }
            });
            super.onPreExecute();
        }

        /**
         * Any exception in building or sending the request leaves result empty and reports the
         * exception message instead.
         */
        protected String doInBackground(String... urls) {

            String result = "";
            try {
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("name", name));
                postParameters.add(new BasicNameValuePair("email", email));
                postParameters.add(new BasicNameValuePair("mobile", mobile));
                postParameters.add(new BasicNameValuePair("password", password));
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(urls[0]);
                httppost.setEntity(new UrlEncodedFormEntity(postParameters));

                HttpResponse response = httpclient.execute(httppost);
                // The whole response body becomes the string that onPostExecute compares against
                // the expected replies.
                result = EntityUtils.toString(response.getEntity());

            } catch (final Exception e) {
                // Toasts must be shown from the UI thread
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
            // Replies are matched ignoring case, so "Inserted successfully" counts as success. An
            // empty body means the request failed, and any other non-empty text is reported as an
            // already registered mobile number.
            if (result.equalsIgnoreCase("inserted Successfully")) {
                Toast.makeText(Register.this.getApplicationContext(), "Registration successful.", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equalsIgnoreCase("Id not passed")) {
                Toast.makeText(Register.this.getApplicationContext(), "Please register again.", Toast.LENGTH_LONG).show();
            } else if (result.isEmpty()) {
                Toast.makeText(Register.this.getApplicationContext(), "Error Occurred,please try again.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(Register.this.getApplicationContext(), "This mobile number is already registered with us.", Toast.LENGTH_LONG).show();
            }


        }
    }
}
