/*
 * Shows a list of used cars fetched from a remote filter endpoint and lets the user open a filter
 * screen. On creation it reads the stored id into cid, builds a request with every filter empty
 * and, if a connection is present, runs AsyncBuy. AsyncBuy downloads the body off the main thread
 * and then, back on it, parses a JSON array into Buy_Data items and installs a new Buy_Adapter.
 * The static brandName, fuelType and pricerange fields and the static reload flag are visible to
 * other code. When reload is true at resume, the request is rebuilt from the three filters and the
 * list is fetched again, and onPause clears reload, so each refetch needs it set again.
 */
package com.selvatro.admin.selvatro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyMain extends AppCompatActivity {
    Bundle bundle;
    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;

    private RecyclerView recyclerView;
    private Buy_Adapter buy_adapter;
    private ArrayList<Buy_Data> carslist;
    Context context = this;
    /**
     * Filter values read by onResume when it builds the request; an empty string or the matching
     * "Select ..." placeholder leaves that parameter out, and being static they keep their values
     * across instances of this activity.
     */
    public static String brandName = "", fuelType = "", pricerange = "";

    ConnectionDetector connectionDetector;
    /**
     * Customer id sent as the cid parameter; onCreate replaces it with the stored "id" preference,
     * which also falls back to "0" when absent.
     */
    String cid = "0";
    int valueid;

    private String enqurl = "http://dealer.example/api/buyer_enquiry.php";
    /**
     * When true at resume it triggers a filtered refetch; every pause sets it back to false.
     */
    public static boolean reload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);

        // setStatusBarColor exists only from Lollipop on, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Checked once here; onResume asks this same detector again rather than reusing this
        // result.
        Boolean isInternetPresent = connectionDetector.isConnectingToInternet();

        sPref = getSharedPreferences(getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
        cid = sPref.getString("id", "0");

        // The first fetch sends every filter parameter empty, e.g. cid=0&brand=&fuel_type=&price=
        // for a user with no stored id.
        String url = "http://dealer.example/api/filter.php?cid=" + cid + "&brand=&fuel_type=&price=";

        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        carslist = new ArrayList<>();
        // This single-column grid manager replaces the linear one set just above, so cards stack
        // one per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // The 10 dp spacing is converted to pixels for the current screen by dpToPx.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Without a connection only a toast appears, and the list stays empty until a later
        // refetch from onResume.
        if (isInternetPresent) {
            AsyncBuy ac = new AsyncBuy();
            ac.execute(url);
        } else
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Used Cars");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The toolbar's up arrow simply goes back, as the back key would.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Keeps the span count, the spacing in pixels and the edge flag given at construction.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

    }

    /**
     * Converts density-independent pixels to whole pixels for this screen, e.g. 10 dp at a density
     * of 2.0 gives 20 px, rounded to the nearest integer.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.buy_icon, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.Filter) {
            ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
            Boolean isInternetPresent = connectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                // Started without extras; after returning, onResume reads the static filter fields
                // only if reload is true at that moment.
                Intent i = new Intent(this, Filter.class);
                startActivity(i);
            } else
                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();

        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here means a return to this screen refetches only if reload was set
        // after this pause.
        reload = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (reload) {
            Boolean isInternetPresent = connectionDetector.isConnectingToInternet();
            // Filters are appended only when set, e.g. brand "A" with the other two still on their
            // placeholders gives filter.php?cid=7&brand=A; values are not URL-encoded apart from
            // AsyncBuy turning spaces into %20.
            String url = "http://dealer.example/api/filter.php?cid=" + cid;

            if (!brandName.equalsIgnoreCase("Select Brand") && !brandName.equalsIgnoreCase(""))
                url = url + "&brand=" + brandName;

            if (!fuelType.equalsIgnoreCase("Select Fuel Type") && !fuelType.equalsIgnoreCase(""))
                url = url + "&fuel_type=" + fuelType;

            if (!pricerange.equalsIgnoreCase("Select Price Range") && !pricerange.equalsIgnoreCase(""))
                url = url + "&price=" + pricerange;

            if (isInternetPresent) {
                AsyncBuy ac = new AsyncBuy();
                ac.execute(url);

            } else
                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Performs one GET per instance and then fills the list; an AsyncTask runs only once, so every
     * fetch creates a new one with its own StringBuilder and progress dialog.
     */
    private class AsyncBuy extends AsyncTask<String, String, String> {

        StringBuilder sb;
        /**
         * Built with the activity context when the task is constructed, shown in onPreExecute and
         * dismissed after parsing.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected String doInBackground(String... params) {

            try {
                sb = new StringBuilder();
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                // Only spaces are escaped, so "A B" becomes "A%20B"; any other character that URI
                // rejects makes the constructor throw, which the catch below turns into an empty
                // body.
                params[0] = params[0].replace(" ", "%20");
                request.setURI(new URI(params[0]));

                HttpResponse response = client.execute(request);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return sb.toString();
        }


        @Override
        protected void onPostExecute(String s) {

            // Parses the task's StringBuilder, which holds the same text that was passed in as s.
            getDataResponse(sb.toString());

            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {

            progressDialog.setMessage("loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Expects a top-level JSON array; an empty or non-array body throws JSONException, shows
         * "There is no data" and clears the adapter, and an empty array yields an empty list
         * without a toast.
         */
        private void getDataResponse(String s) {


            JSONObject jsonobject;

            try {

                JSONArray jsonarray = new JSONArray(s);

                // A fresh list on each parse, so the previous adapter's list is left untouched and
                // that adapter is simply replaced.
                carslist = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {

                    jsonobject = jsonarray.getJSONObject(i);

                    Buy_Data data = new Buy_Data();

                    // optString gives an empty string and optInt gives 0 for a missing or
                    // unsuitable key, so a record without "Expected_price" shows a price of 0
                    // instead of failing.
                    data.setId(jsonobject.optString("buy_cars_id"));
                    data.setCar_name(jsonobject.optString("brand"));
                    data.setPrice(jsonobject.optInt("Expected_price"));
                    data.setKm(jsonobject.optInt("kilometres"));
                    data.setMake_year(jsonobject.optInt("make_year"));
                    data.setFuel(jsonobject.optString("fuel_type"));
                    // Buy_Adapter treats 1 as a favourite and every other value, including the
                    // default 0, as not.
                    data.setFav(jsonobject.optInt("favorites"));

                    data.setCar_image_url(jsonobject.optString("image"));

                    carslist.add(data);
                }

                // A new adapter is created on every successful fetch, replacing any earlier one.
                buy_adapter = new Buy_Adapter(BuyMain.this, carslist);
                recyclerView.setAdapter(buy_adapter);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "There is no data", Toast.LENGTH_SHORT).show();
                recyclerView.setAdapter(null);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "There is no data", Toast.LENGTH_SHORT).show();
                recyclerView.setAdapter(null);
            }
        }

    }

}
