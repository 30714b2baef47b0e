/*
 * Shows the details of one car for sale and lets a logged-in user send an enquiry or open the
 * dialer. onCreate takes the car id from the launching Intent and starts AsyncBuyDetail, which
 * downloads a JSON array, fills the TextViews and passes the comma-separated image names through
 * the static carimage field to carimages(). init() then loads those image URLs into an
 * auto-scrolling ViewPager driven by a Timer, which onDestroy cancels. The enquiry button checks
 * the stored customer id, shows a dialog, and EnqAsync posts the typed text together with the car
 * id and customer id.
 */
package com.selvatro.admin.selvatro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Buy_Detail extends AppCompatActivity {
    TextView name,price,year,insurance,fuel,owner,km,city,transmission,variant,carid;
    Bundle bundle;
    /**
     * Static and written by getDataResponse before carimages() reads it, so its value is shared by
     * every instance of this screen.
     */
    public static String carimage;
    Buy_Data buy_data;
    EditText enqdetail;
    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;
    private ArrayList<Buy_Data> carsList;
    private ViewPager mPager;
    /**
     * Both counters are static, so they are shared across instances; the slideshow wraps
     * currentPage back to 0 once it reaches NUM_PAGES.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    /**
     * Grows with every call to init(), because init() only ever appends to it.
     */
    private ArrayList<String> ImagesArray = new ArrayList<>();
    /**
     * Set by carimages() to the number of usable image names, at most 6, and then used to size the
     * IMAGES array in getDataResponse.
     */
    private static int img_count=0;
    private Timer swipeTimer;
    Context context=this;
    /**
     * cid is the logged-in customer id, valueid is the car id from the Intent, and textdetail is
     * the enquiry text; EnqAsync reads all three from its background thread.
     */
    String cid,valueid,textdetail;
    private String enqurl="http://dealer.example/api/buyer_enquiry.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_detail);
        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        /* get the id of item */
        sPref = getSharedPreferences(getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
        // The default is an empty string, which the enquiry button treats as "not logged in".
        cid = sPref.getString("id", "");
        valueid = getIntent().getStringExtra("buy_cars_id");

        // The car id is appended unencoded to the query string, so it reaches the server exactly
        // as the Intent extra holds it.
        String url = "http://dealer.example/api/buy_car_detail.php?id="+valueid;
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = connectionDetector.isConnectingToInternet();
        // The request starts before the views below are looked up; this works because
        // onPostExecute runs on the main thread, which cannot happen until onCreate has returned.
        if (isInternetPresent) {
            AsyncBuyDetail ac = new AsyncBuyDetail();
            ac.execute(url);
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }

        name=(TextView)findViewById(R.id.detail_name);
        price=(TextView)findViewById(R.id.price);
        year=(TextView)findViewById(R.id.yeardetail);
        insurance=(TextView)findViewById(R.id.insurancedetail);
        fuel=(TextView)findViewById(R.id.fueldetail);
        owner=(TextView)findViewById(R.id.ownerdetail);
        km=(TextView)findViewById(R.id.kmdetail);
        city=(TextView)findViewById(R.id.registerdetail);
        transmission=(TextView)findViewById(R.id.transmisiondetail);
        variant=(TextView)findViewById(R.id.colordetail);
        carid=(TextView)findViewById(R.id.carid);
        TextView rupee=(TextView)findViewById(R.id.rupeesign);
        Button enq=(Button)findViewById(R.id.btn_enquiry);
        Button call=(Button)findViewById(R.id.btn_call);

        // The rupee TextView is the only view drawn with the font loaded from assets.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        rupee.setTypeface(font);

        enq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                try {
                    // The id is read again on every click so that a login completed after this
                    // screen opened is picked up.
                    sPref = getSharedPreferences(getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
                    cid = sPref.getString("id", "");
                    if (cid == null || cid.isEmpty()) {
                        Toast.makeText(Buy_Detail.this, "Please login first ", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(Buy_Detail.this, Login.class);
                        startActivity(i);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        // The dialog is built from the clicked view's root context, and its submit
                        // button is looked up only after setContentView has run.
                        final Dialog dialog = new Dialog(v.getRootView().getContext());
                        dialog.setContentView(R.layout.enquiry_dialog_buydetail);
                        dialog.setTitle("Enquiry:");
                        dialog.setCancelable(true);
                        dialog.show();
                        Button btnsub = (Button) dialog.findViewById(R.id.submit);

                        btnsub.setOnClickListener(new View.OnClickListener() {
                              /* Submitting an Enquiry */
                            @Override
                            public void onClick(final View v) {
                                // The text is stored in a field before execute() so that
                                // doInBackground can include it in the POST body.
                                enqdetail = (EditText) dialog.findViewById(R.id.edit_enquiry);
                                textdetail = enqdetail.getText().toString();
                                EnqAsync  ac = new EnqAsync();
                                ac.execute(enqurl);

                                Toast.makeText(v.getContext(), "Your enquiry has been submitted,will get back to you soon.", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
                    }
                }catch (Exception e) {
                    // Any exception thrown while building the dialog falls back to the same login
                    // prompt that is shown for a missing id.
                    Toast.makeText(Buy_Detail.this,"Please login first ",Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Buy_Detail.this, Login.class);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);}}
        });

        call.setOnClickListener(new View.OnClickListener() {
              /* Opens the dialer */
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:5550100000"));
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        //toolbar
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        // Sets the title and enables the up arrow when the layout provides a toolbar.
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Car Details");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /* to get the car images*/
    public static String[] carimages() {
        // With no image list yet, the single name "Hyundai-logo-4" is used, so at least one URL is
        // always produced.
        if(carimage==null) {
            carimage="Hyundai-logo-4";
        }
        // For example, "a.jpg,b.jpg" splits into two names, giving img_count 2 and URLs in slots 0
        // and 1, while slots 2 to 5 stay null. An empty string still splits into one empty name,
        // which gives one URL that is just the base path.
        String[] separated=carimage.split(",");
        String[] car_image =new String[6];
        img_count=Math.min(separated.length,car_image.length);

        for (int i=0;i<img_count;i++){
            car_image[i]="http://dealer.example/api/buycar/"+separated[i];
        }

        return car_image;
    }

    /**
     * Must run on the main thread, because it touches views and creates a Handler bound to the
     * current thread's Looper.
     */
    private void init(String[] IMAGES) {
        for (int i = 0; i < IMAGES.length; i++) {
            ImagesArray.add(IMAGES[i]);
        }
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new Slider_Item_BuyDetail(Buy_Detail.this, ImagesArray));

        CirclePageIndicator indicator = (CirclePageIndicator)
                findViewById(R.id.indicator);

        indicator.setViewPager(mPager);
        final float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(5 * density);
        // The page count comes from the array passed in, not from ImagesArray, which may hold
        // entries from earlier calls.
        NUM_PAGES = IMAGES.length;
        final Handler handler = new Handler();
        // Wraps to 0 when the counter reaches the page count, then shows the page and advances:
        // with 3 pages the ticks show 0, 1, 2, 0, and so on.
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        // Timer ticks run on a background thread, so each tick posts Update to the Handler instead
        // of moving the pager itself; the first tick comes after 3 s and then every 3 s.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);
        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Copies the page the user swiped to into currentPage, so the timer carries on from
            // there.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer posts page changes once the activity is gone; it is null
        // if the images never loaded.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    /* Submits an enquiry for the car */
    private class EnqAsync extends AsyncTask<String, String, String> {
        /**
         * Created together with the task, because the field initializer runs when the task object
         * is constructed.
         */
        final ProgressDialog progressDialog=new ProgressDialog(Buy_Detail.this);
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Submitting your enquiry.");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            progressDialog.setCancelable(false);
            // Dismissing the spinner cancels the task; setCancelable(false) stops the back key
            // from dismissing it.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EnqAsync.this.cancel(true);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg) {
            String msg = "";
            try {
                // Sends car_id, enquiry and cid as a form-encoded POST to the URL passed to
                // execute().
                ArrayList<NameValuePair> arr = new ArrayList<>();
                arr.add(new BasicNameValuePair("car_id", valueid));
                arr.add(new BasicNameValuePair("enquiry", textdetail));
                arr.add(new BasicNameValuePair("cid", cid));
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(arg[0]);
                post.setEntity(new UrlEncodedFormEntity(arr));
                HttpResponse response = httpClient.execute(post);
                msg = EntityUtils.toString(response.getEntity());

            } catch (final Exception ex) {
                // doInBackground runs off the main thread, so the error toast is posted to the UI
                // thread; msg stays empty, and onPostExecute then reports a failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // Success only when the whole body equals "inserted successfully", ignoring case; any
            // extra text, whitespace or an empty body shows the failure toast.
            if (response.equalsIgnoreCase("inserted successfully")){
               Toast.makeText(Buy_Detail.this, "Your enquiry has been submitted,will get back to you soon.", Toast.LENGTH_LONG).show();
            }
             else {
                Toast.makeText(getApplicationContext(), "Fail to submit your Enquiry,please try again.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /* for fetching car details using async  */
    private class AsyncBuyDetail extends AsyncTask<String, String, String> {
        /**
         * Uses the activity's context field, so it can be created when execute() is called from
         * onCreate.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context);
        StringBuilder sb = new StringBuilder();
        @Override
        protected String doInBackground(String... arg0) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(new URI(arg0[0]));
                HttpResponse response = client.execute(request);
                // The builder is replaced here, so a failed request leaves whatever was read so
                // far, or the empty builder from the field initializer.
                sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                // readLine strips line breaks, so a multi-line body is joined into a single string
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // Parses the field sb, which holds the same text as result; the spinner is dismissed
            // only after the views and the slider are set up.
            getDataResponse(sb.toString());
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }

        private String getDataResponse(String result) {
            String msg = "";
            try {
                // A body that is empty or not a JSON array throws here, so no fields are filled
                // and no slider or timer is started.
                JSONArray jsonarray = new JSONArray(result);
                for (int i = 0; i < jsonarray.length(); i++) {
                    // Each object overwrites the same views, so when the array holds several
                    // objects the last one is shown.
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    name.setText(jsonobject.optString("brand"));
                    price.setText(jsonobject.optString("Expected_price"));
                    fuel.setText(jsonobject.optString("fuel_type"));
                    year.setText(jsonobject.optString("make_year"));
                    insurance.setText(jsonobject.optString("insurance"));
                    city.setText(jsonobject.optString("location"));
                    owner.setText(jsonobject.optString("ownership"));
                    km.setText(jsonobject.optString("kilometres"));
                    transmission.setText(jsonobject.optString("transmission"));
                    variant.setText(jsonobject.optString("variant"));
                    // The carid view is given the car_image string, and that view's text is then
                    // read back as the image list.
                    carid.setText(jsonobject.optString("car_image"));
                }
                carimage=carid.getText().toString();
                String[] car_img=carimages();
                // Copies only the first img_count URLs, so IMAGES holds no nulls: for 2 names,
                // IMAGES gets car_img[0] and car_img[1].
                String[] IMAGES= new String[img_count];
                if(img_count==1){
                    IMAGES[0]=car_img[0];
                }
                if(img_count==2){
                    IMAGES[0]=car_img[0];
                    IMAGES[1]=car_img[1];
                }
                if(img_count==3){
                    IMAGES[0]=car_img[0];
                    IMAGES[1]=car_img[1];
                    IMAGES[2]=car_img[2];

                }
                if(img_count==4){
                    IMAGES[0]=car_img[0];
                    IMAGES[1]=car_img[1];
                    IMAGES[2]=car_img[2];
                    IMAGES[3]=car_img[3];

                }
                if(img_count==5){
                    IMAGES[0]=car_img[0];
                    IMAGES[1]=car_img[1];
                    IMAGES[2]=car_img[2];
                    IMAGES[3]=car_img[3];
                    IMAGES[4]=car_img[4];

                }
                if(img_count==6){
                    IMAGES[0]=car_img[0];
                    IMAGES[1]=car_img[1];
                    IMAGES[2]=car_img[2];
                    IMAGES[3]=car_img[3];
                    IMAGES[4]=car_img[4];
                    IMAGES[5]=car_img[5];
                }

                init(IMAGES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return msg;
        }
    }
}
