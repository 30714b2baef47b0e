/*
 * A fragment that changes the stored customer's password. When the view is created it reads the
 * customer id from private shared preferences and builds the endpoint URL with that id as a query
 * parameter. On submit it copies the three inputs into fields, validates them, checks
 * connectivity, and runs a background task. The task posts the old password, the new password and
 * the id. The response text is mapped to a toast, and the spinner is dismissed in every branch.
 */
package com.selvatro.admin.selvatro;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class ResetPassword extends Fragment {
    EditText oldpass, newpass, repass;
    Button submit;
    /**
     * Copies of the inputs refreshed on each click and read by doInBackground on a worker thread.
     * repas is only compared through validate.
     */
    String oldp, newp, repas;
    View myView;
    String cid;
    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.resetpassword, container, false);
        submit = (Button) myView.findViewById(R.id.btn_signup);
        oldpass= (EditText) myView.findViewById(R.id.input_old_password);
        newpass= (EditText) myView.findViewById(R.id.input_new_password);
        repass= (EditText) myView.findViewById(R.id.input_retype_password);
        // Initial contents only; the click handler replaces them before any request is made.
        oldp=oldpass.getText().toString();
        newp=newpass.getText().toString();
        repas=repass.getText().toString();
        sPref = getActivity().getSharedPreferences(getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
        // With no stored "id" the value is a single space, which is then used in both the URL and
        // the posted body.
        cid=sPref.getString("id", " ");
        // Built once per view creation, so the id read above is the one used for every submit on
        // this view.
        final String url = "https://shop.example/api/change-password.php?cid="+cid;

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                oldp=oldpass.getText().toString();
                newp=newpass.getText().toString();
                repas=repass.getText().toString();
                if (validate()) {
                    ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        ChangePasswordAsync ac = new ChangePasswordAsync();
                        ac.execute(url);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }

                }


            }
        });

        return myView;


    }


    /**
     * valid starts true and each failing check sets it false after showing a dialog. The nesting
     * means only the first failure is reported. Both passwords must be 4 to 10 characters: "abc"
     * and an 11-character value both fail, with the same message as an empty field.
     */
    public boolean validate() {
        boolean valid = true;


        if (oldpass.getText().toString().equals("") || oldpass.length() < 4||oldpass.length()>10) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("oops!");
            alertDialog.setMessage("Password  field is empty");
            alertDialog.show();
            valid = false;

        } else {
            if (newpass.getText().toString().equals("") || newpass.length() < 4||newpass.length()>10) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("oops!");
                alertDialog.setMessage("Password  field is empty");
                alertDialog.show();
                valid = false;
            } else {
                // The confirmation is compared with the new password exactly, case included.
                if (!repass.getText().toString().equals(newpass.getText().toString())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("oops!");
                    alertDialog.setMessage("Incorrect confirmation password");
                    alertDialog.show();
                    valid = false;
                }


            }

        }
        return valid;
    }


    private class ChangePasswordAsync extends AsyncTask<String, String, String> {
        /**
         * Uses getActivity at construction time, which happens in the click handler while the
         * fragment is attached.
         */
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * urls[0] is the URL built in onCreateView. If an exception occurs, the returned result
         * stays empty and the message is shown instead.
         */
        protected String doInBackground(String... urls) {

            String result = "";


            try {
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("oldpassword", oldp));
                postParameters.add(new BasicNameValuePair("newpassword", newp));
                postParameters.add(new BasicNameValuePair("cid", cid));

                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(urls[0]);
                httppost.setEntity(new UrlEncodedFormEntity(postParameters));

                HttpResponse response = httpclient.execute(httppost);
                result = EntityUtils.toString(response.getEntity());

            } catch (final Exception e) {
                // Toasts must be shown from the UI thread
                myView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(myView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {


            // Matching ignores case. An empty body means the request failed, and any other
            // non-empty reply is reported as a wrong old password. Every branch dismisses the
            // spinner.
            if (result.equalsIgnoreCase("updated Successfully")) {
                Toast.makeText(myView.getContext(), "Password updated  Successfully.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            } else if (result.isEmpty()) {
                progressDialog.dismiss();
                Toast.makeText(myView.getContext(), "Error Occurred,please try again.", Toast.LENGTH_LONG).show();
            } else {
                progressDialog.dismiss();
                Toast.makeText(myView.getContext(), "Error Occurred(old password is incorrect).", Toast.LENGTH_LONG).show();
            }
        }
    }
}
