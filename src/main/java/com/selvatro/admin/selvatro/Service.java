/*
 * Books a car service appointment: the screen collects a service type from a spinner, a date and a
 * time from picker dialogs, free-text details and a pickup checkbox, keeping each choice in
 * activity fields. Pressing the button re-reads the stored customer id, sends the user to Login
 * when it is empty, and otherwise runs validate and a connectivity check before starting
 * BookService. BookService posts the fields as a URL-encoded form and, when the reply arrives,
 * shows a toast and closes the activity. The listeners write the shared fields on the UI thread,
 * and doInBackground reads them later on a worker thread.
 */
package com.selvatro.admin.selvatro;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Service extends AppCompatActivity {
    private Spinner Sp;
    private TextView time;
    private TextView date;
    private String serviceType;
    private String servicedate;
    private SharedPreferences sPref;
    private String serviceTime;
    private Button serviceBtn;
    private EditText edit;
    private CheckBox maruti, pickup;
    String cid;
    private String servicedatetime;
    private String senddetail;
    private SharedPreferences.Editor editor;
    TextView modelfont,brandfont;
    TextView icon;
    Button btn;
    Context context;
    DatePickerDialog datepicker;
    /**
     * These values are taken once, when the activity object is built, so both pickers open on that
     * moment rather than on the time of the click.
     */
    final Calendar c = Calendar.getInstance();
    final int year = c.get(Calendar.YEAR);
    final int month = c.get(Calendar.MONTH);
    final int day = c.get(Calendar.DAY_OF_MONTH);
    final int  hour= c.get(Calendar.HOUR_OF_DAY);
    final int minute= c.get(Calendar.MINUTE);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The customer id saved under "id" in these preferences identifies the user; an absent key
        // yields an empty string, which the button handler treats as not logged in.
        sPref = getSharedPreferences(getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
        cid = sPref.getString("id", "");
        // The id read here is baked into the query string once, while the form body sends the id
        // re-read at click time, so the two can differ if the stored id changes while this screen
        // is open.
        final String url = "https://booking.example/garage/service.php?cid=" + cid;

        icon = (TextView) findViewById(R.id.icn);
        time = (TextView) findViewById(R.id.txtSelectTime);
        date = findViewById(R.id.txtSelectDate);
        pickup=findViewById(R.id.chk2);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/fontawesome-webfont.ttf");
        icon.setTypeface(font);
        final String[] serviceTypes = {"Regular maintenance", "Car wash", "Tyres", "Body and paint", "Engine" , "Others"};
        Sp = (Spinner) findViewById(R.id.SP);
        ArrayAdapter ar = new ArrayAdapter(this, R.layout.simple_spinner_item, serviceTypes);
        Sp.setAdapter(ar);
        // Spinner reports its initial position through onItemSelected, so serviceType normally
        // holds the first entry before any user choice.
        Sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view,final int position, long id){
                serviceType = serviceTypes[position];
            }

            @Override
            public void onNothingSelected (AdapterView < ? > parent){

            }
        });
        time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerDialog timepicker = new TimePickerDialog(Service.this, new TimePickerDialog.OnTimeSetListener() {
                    String amPm;
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // Converts the picker's 0–23 hour to a 12-hour clock: 13:05 becomes "1:05
                        // PM", 0:30 becomes "12:30 AM", 12:00 stays "12:00 PM", and 9:07 stays
                        // "9:07 AM".
                        if (hourOfDay > 12) {
                            hourOfDay -= 12;
                            amPm = "PM";
                        } else if (hourOfDay == 0) {
                            hourOfDay += 12;
                            amPm = "AM";
                        } else if(hourOfDay==12) {
                            amPm = "PM";
                        } else  {
                            amPm = "AM";
                        }
                        String min;
                        // Only minutes are zero-padded to two digits, so 7 becomes "07" while the
                        // hour stays unpadded.
                        if(minuteOfHour<10){
                            min="0"+minuteOfHour;
                        }else {
                            min=String.valueOf(minuteOfHour);
                        }
                        String aTime=hourOfDay+":"+min+" "+amPm;
                        time.setText(aTime);
                        // The displayed text and the posted value are the same string, so the
                        // server receives the 12-hour form with AM/PM.
                        serviceTime=aTime;
                    }
                },hour, minute, true);
                timepicker.setTitle("Select time");
                timepicker.show();
            }
        });
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datepicker=new DatePickerDialog(Service.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1; a choice of monthOfYear 2 and day 5
                // gives a string ending in "-3-5", with no zero padding.
                date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    servicedate=year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            }
            },year,month,day);
                datepicker.setTitle("Select Date");
                // Subtracting one second keeps the current day selectable while blocking every
                // earlier day.
                datepicker.getDatePicker().setMinDate(System.currentTimeMillis() -1000);
                datepicker.show();
             }
        });
        servicedatetime=servicedate+" "+serviceTime;

        serviceBtn = (Button) findViewById(R.id.btn);
        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Preferences are read again on each click so that an id saved after this
                    // screen was created, for example by a login started from here, is picked up.
                    sPref = getSharedPreferences(getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
                    cid = sPref.getString("id", "");
                    if (cid!=null && !cid.isEmpty() ) {
                        // The EditText is looked up here, before validate runs, because validate
                        // reads edit and would fail on a null field if called earlier.
                        edit = (EditText) findViewById(R.id.edit_detail);
                        senddetail = edit.getText().toString();
                        if (validate()) {
                            final ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                            Boolean isInternetPresent = connectionDetector.isConnectingToInternet();
                            if (isInternetPresent) {
                                // The checkbox state is read now and passed in, so the request
                                // uses the value at click time rather than at background time.
                                BookService ac = new BookService(pickup.isChecked());
                                ac.execute(url);
                            } else {
                                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                            }
                        }
                    }else {
                        Toast.makeText(getApplicationContext(),"Please Login first.",Toast.LENGTH_LONG).show();
                        Intent i=new Intent(Service.this,Login.class);
                        startActivity(i);
                    }
                }catch (Exception e){
                    Intent i=new Intent(Service.this,Login.class);
                    startActivity(i);
                }
            }
        });
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Service");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);}
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Checks time, then date, then details, and shows a dialog only for the first empty one, so a
     * user missing all three sees just the time prompt. It tests the visible TextView text rather
     * than serviceTime or servicedate, so it depends on the picker callbacks setting both
     * together. Returns true only when all three are non-empty.
     */
    public boolean validate() {
        boolean valid = true;
        if (time.getText().toString().equals("")) {
            AlertDialog alertDialog = new AlertDialog.Builder(Service.this).create();
            alertDialog.setTitle("oops!");
            alertDialog.setMessage("Please select time");
            alertDialog.show();
            valid = false;
        } else if (date.getText().toString().equals("")) {
            AlertDialog alertDialog = new AlertDialog.Builder(Service.this).create();
            alertDialog.setTitle("oops!");
            alertDialog.setMessage("Please select date");
            alertDialog.show();
            valid = false;
        } else if (edit.getText().toString().equals("")) {
            AlertDialog alertDialog = new AlertDialog.Builder(Service.this).create();
            alertDialog.setTitle("oops!");
            alertDialog.setMessage("Please provide some details");
            alertDialog.show();
            valid = false;
        }
        return valid;
    }

    /**
     * Runs the booking request off the UI thread; the single string parameter is the endpoint
     * address, and the form values come from the enclosing activity's fields.
     */
    private class BookService extends AsyncTask<String, String, String> {
        final ProgressDialog progressDialog = new ProgressDialog(Service.this);
        boolean pickup;
        public BookService(boolean pickup){
            this.pickup=pickup;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Booking your service,please wait.");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // The dialog cannot be dismissed by the user, so the dismiss listener below fires only
            // when onPostExecute calls dismiss.
            progressDialog.setCancelable(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // cancel(true) asks for the task to be cancelled whenever the dialog is
                    // dismissed.
                    cancel(true);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Stays empty if the request throws, which makes onPostExecute take the error branch.
            String msg="";
            try {
                // Sends six form fields, with pickup as the literal text "true" or "false".
                ArrayList<NameValuePair> arr = new ArrayList<NameValuePair>();
                arr.add(new BasicNameValuePair("type", serviceType));
                arr.add(new BasicNameValuePair("date",servicedate));
                arr.add(new BasicNameValuePair("time",serviceTime));
                arr.add(new BasicNameValuePair("details",senddetail));
                arr.add(new BasicNameValuePair("cid",cid));
                if(pickup) {
                    arr.add(new BasicNameValuePair("pickup", "true"));
                }else{
                    arr.add(new BasicNameValuePair("pickup", "false"));
                }
                HttpClient client = new DefaultHttpClient();
                // Only the first argument is used as the target address; execute is given exactly
                // one.
                HttpPost post = new HttpPost(arg0[0]);
                post.setEntity(new UrlEncodedFormEntity(arr));
                HttpResponse response = client.execute(post);
                // The whole response body becomes the result string, which onPostExecute compares
                // against the success text.
                msg = EntityUtils.toString(response.getEntity());
            }catch(final Exception e){
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return msg;
        }
        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
                // Success is recognised only by a case-insensitive exact match on the server's
                // reply text; any other body, including surrounding whitespace, is reported as an
                // error.
                if(s.equalsIgnoreCase("inserted Successfully")) {
                    Toast.makeText(getApplicationContext(),"Your Service Appointment has been booked.",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(), "Error Occurred,please try again.", Toast.LENGTH_SHORT).show();
                }

            // Runs on both branches, so the activity closes after a failed booking as well.
            finish();
        }
    }
}
