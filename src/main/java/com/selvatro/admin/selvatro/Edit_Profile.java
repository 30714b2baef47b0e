/*
 * Fragment for editing the stored profile's name, email and mobile number. onCreateView fills the
 * inputs from SharedPreferences and wires the submit button; a click runs validate(), checks
 * connectivity and then starts EditprofileAsync, which posts the edited values with the customer
 * id. Only a reply of "updated Successfully" writes the new values back to SharedPreferences, so
 * the stored profile changes only after the server accepts the update.
 */
package com.selvatro.admin.selvatro;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Edit_Profile extends Fragment {
    EditText nameInput;
    EditText emailInput;
    EditText mobileInput;
    EditText _mobile;
    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;
    /**
     * The *edit strings hold the values read on click and sent by the task; name, email and mobile
     * hold the values loaded from preferences.
     */
    String cid,nameedit,emailedit,mobileedit,name,email,mobile;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    View myView;
    Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.edit_profile,container, false);
        ButterKnife.inject(getActivity());
        nameInput=(EditText)myView.findViewById(R.id.input_name);
        emailInput=(EditText)myView.findViewById(R.id.input_email);
        mobileInput=(EditText)myView.findViewById(R.id.input_mobile);
        Button submit=(Button)myView.findViewById(R.id.btn_signup);

        sPref = getActivity().getSharedPreferences(getResources().getString(R.string.spref_name), Activity.MODE_PRIVATE);
        // The default here is a single space, not an empty string, so a missing id is still sent,
        // both in the URL and in the body.
        cid = sPref.getString("id", " ");
        // The URL is built once per view creation, so the cid in the query string is the one
        // stored when the fragment was created.
        final String url="https://dealer.example/api/edit-profile.php?cid="+cid;

        name = sPref.getString("name", "");
        email = sPref.getString("email", "");
        mobile = sPref.getString("mobile", "");

        nameInput.setText(name);
        emailInput.setText(email);
        mobileInput.setText(mobile);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameedit = nameInput.getText().toString();
                emailedit = emailInput.getText().toString();
                mobileedit = mobileInput.getText().toString();
                // Nothing is sent unless every check in validate() passes.
                if (validate()) {
                    ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                    Boolean isInternetPresent = connectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        EditprofileAsync ac = new EditprofileAsync();
                        ac.execute(url);
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }

        });
        return myView;
    }

    /*For validating email id and other fields */
    public boolean validate()
    {
        // Checks run in order and only the first failure is shown, as a single alert; for example,
        // "A" passes the empty check but fails the two-character check.
        boolean valid = false;
        if ((nameInput.getText().toString()).equals("")){
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("oops!");
            alertDialog.setMessage("Name field cannot empty.");
            alertDialog.show();
        }

        else if(nameInput.length()<2){
            AlertDialog alertDialog =new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("oops!");
            alertDialog.setMessage("Name field cannot be less than two characters");
            alertDialog.show();
        }
        else if((emailInput.getText().toString()).equals("") || (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches())){
            AlertDialog alertDialog =new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("oops!");
            alertDialog.setMessage("Enter a valid e-mail id.");
            alertDialog.show();
        }
        else if(mobileInput.length()!=10){
            AlertDialog alertDialog =new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("oops!");
            alertDialog.setMessage("Please enter valid mobile number");
            alertDialog.show();
        }
        else
        {
            valid = true;
        }

        return valid;}

    private class EditprofileAsync extends AsyncTask<String, String, String> {
        /**
         * Built when the task is constructed, using the hosting activity at that moment.
         */
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        @Override
        protected String doInBackground(String... arg) {
            String msg = "";
            try {
                // The four values are form-encoded into the POST body, so cid travels both here
                // and in the URL.
                ArrayList<NameValuePair> arr = new ArrayList<>();
                arr.add(new BasicNameValuePair("name", nameedit));
                arr.add(new BasicNameValuePair("email", emailedit));
                arr.add(new BasicNameValuePair("mobile", mobileedit));
                arr.add(new BasicNameValuePair("cid", cid));

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(arg[0]);
                post.setEntity(new UrlEncodedFormEntity(arr));
                HttpResponse response = httpClient.execute(post);
                msg = EntityUtils.toString(response.getEntity());
            } catch (final Exception ex) {
                // Errors happen off the main thread, so the toast is posted to the fragment's
                // view; msg stays empty and counts as a failure.
                myView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(myView.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return msg;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Updating...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String response) {

            // The comparison ignores case and needs the whole body to match; commit() writes the
            // preferences synchronously, before the success toast appears.
            if (response.equalsIgnoreCase("updated Successfully")) {
                sPref.edit().putString("name", nameedit).putString("email", emailedit).putString("mobile", mobileedit).commit();
                Toast.makeText(myView.getContext(),"profile updated  Successfully." ,Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();

            } else {
                // The spinner is dismissed on both paths, and on failure the stored profile is
                // left unchanged.
                progressDialog.dismiss();
                Toast.makeText(myView.getContext(),"Error Occurred,please try again." ,Toast.LENGTH_LONG).show();
            }
        }
    }
}
