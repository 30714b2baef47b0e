/*
 * Lets the user pick a brand, fuel type and price range, then hands the picks to BuyMain through
 * its static fields and closes. On create it reads a stored customer id, starts FilterAsync to
 * download brand names into listItems, and wires three spinners whose listeners copy each
 * selection into brandspinner, fuelspinner and pricespinner. The apply button only reads those
 * fields, so what it passes on depends on the listeners having run. ApplyFilter is a separate path
 * that saves brand and fuel type to shared preferences and posts them as a form to a given URL.
 */
package com.selvatro.admin.selvatro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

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

public class Filter extends AppCompatActivity {
    String applyurl;
    /**
     * Starts as the placeholder text, so the apply check treats a brand spinner that never
     * reported a selection as no choice.
     */
    String brandspinner = "Select Brand";
    String fuelspinner;
    String pricespinner;
    Button applyfilter;
    private Spinner price;
    private Spinner brand;
    private Spinner fueltype;
    Context context;
    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;
    String url = "http://dealer.example/api/filter-brand.php";
    ArrayAdapter<String> adapter;
    ArrayList<String> listItems = new ArrayList<String>();

    String cid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter);
        sPref = getSharedPreferences(getResources().getString(R.string.spref_name),MODE_PRIVATE);
        // An absent or empty stored id falls back to "0", so the apply URL always carries a cid
        // value.
        cid = sPref.getString("id","");
        if (cid == null || cid.isEmpty()) {
            cid = "0";
        }
        applyurl = "http://dealer.example/api/filter.php?cid=" + cid;

        price = (Spinner) findViewById(R.id.pricerange);
        brand = (Spinner) findViewById(R.id.SP);
        fueltype = (Spinner) findViewById(R.id.fueltype);

        TextView down = (TextView) findViewById(R.id.down);
        TextView fdown = (TextView) findViewById(R.id.fueltypedown);
        TextView pdown = (TextView) findViewById(R.id.pricerangedown);

        applyfilter = (Button) findViewById(R.id.submit);

        applyfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When all three selections still hold their placeholder texts, the thrown
                    // exception jumps past every BuyMain update, so the screen closes with the
                    // previous filter and the reload flag left as they were.
                    if (brandspinner.equalsIgnoreCase("Select Brand") && fuelspinner.equalsIgnoreCase("Select Fuel Type") && pricespinner.equalsIgnoreCase("Select Price Range") ) {
                        throw new Exception("");
                    }
                    BuyMain.brandName = brandspinner;
                    BuyMain.fuelType = fuelspinner;
                    // Price range labels are passed on as numeric codes
                    if(pricespinner == "Below 1 Lacs"){
                        BuyMain.pricerange = "1";
                    } else if(pricespinner == "1 to 2 Lacs"){
                        BuyMain.pricerange = "2";
                    } else if(pricespinner == "2 to 3 Lacs"){
                        BuyMain.pricerange = "3";
                    } else if(pricespinner == "3 to 5 Lacs"){
                        BuyMain.pricerange = "4";
                    }else if(pricespinner == "5 to 10 Lacs"){
                        BuyMain.pricerange = "5";
                    }else if(pricespinner == "Above 10 Lacs"){
                        BuyMain.pricerange = "6";
                    }else{
                        // Any label not in the table, including the "Select Price Range"
                        // placeholder, is passed on as text; for example choosing "3 to 5 Lacs"
                        // gives "4", while leaving the placeholder gives "Select Price Range".
                        BuyMain.pricerange = pricespinner;
                    }
                    // Set last, after all three filter values are written, to tell BuyMain to
                    // reload.
                    BuyMain.reload = true;
                } catch (Exception e) {

                }
                // Runs whether or not the filter was applied, returning to the previous screen.
                finish();
            }
        });

        // The download starts before the adapter exists; this works because onPostExecute runs on
        // the main thread, which cannot happen until onCreate has returned and adapter is set.
        FilterAsync ac = new FilterAsync();
        ac.execute(url);
        adapter = new ArrayAdapter<>(this, R.layout.spinner_brand, listItems);
        brand.setAdapter(adapter);


        brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads from listItems, the same list the adapter shows, so the position maps
                // straight to the brand name.
                brandspinner = listItems.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The first entry is the placeholder that the apply check compares against.
        final String[] Fueltype = {"Select Fuel Type", "Petrol", "Diesel", "Cng", "Electric"};
        ArrayAdapter fadapter = new ArrayAdapter<>(this, R.layout.simple_spinner_filter, Fueltype);
        fueltype.setAdapter(fadapter);

        fueltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fuelspinner = Fueltype[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Entries 1 to 6 line up with the codes "1" to "6" assigned on apply; entry 0 is the
        // placeholder.
        final String[] PriceRange = {"Select Price Range", "Below 1 Lacs", "1 to 2 Lacs", "2 to 3 Lacs","3 to 5 Lacs","5 to 10 Lacs","Above 10 Lacs"};
        ArrayAdapter priceadapter = new ArrayAdapter<>(this, R.layout.spinner_body_type, PriceRange);
        price.setAdapter(priceadapter);

        price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pricespinner = PriceRange[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The arrow text views draw glyphs from the bundled icon font, so they need this typeface.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/fontawesome-webfont.ttf");
        pdown.setTypeface(font);
        down.setTypeface(font);
        fdown.setTypeface(font);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Filter");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves like the system back button.
                onBackPressed();
            }
        });

    }

    /**
     * Returns the response body from the POST to urls[0], or an empty string if any step throws.
     */
    private class ApplyFilter extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            String msg = "";
            try {
                SharedPreferences Preferences = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE);
                // Keys are cleared from the preferences named by spref_name, while the new values
                // below go to a second file named by app_name; the sPref field is also repointed
                // to that second file.
                Preferences.edit().remove("brand").commit();
                Preferences.edit().remove("fuel_type").commit();

                sPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                editor = sPref.edit();
                editor.putString("brand", brandspinner);
                editor.putString("fuel_type", fuelspinner);
                editor.commit();
                ArrayList<NameValuePair> arr = new ArrayList<NameValuePair>();
                // Sent as form fields brand and fuel_type, the same names used for the stored
                // keys.
                arr.add(new BasicNameValuePair("brand", brandspinner));
                arr.add(new BasicNameValuePair("fuel_type", fuelspinner));
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urls[0]);
                post.setEntity(new UrlEncodedFormEntity(arr));
                HttpResponse response = client.execute(post);
                msg = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String s) {

            if (s.equals(s)) {
                Toast.makeText(getApplicationContext(), "Service Booked", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Error Occurred", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Downloads the brand list with a GET request and appends the brand names to listItems once
     * back on the main thread.
     */
    private class FilterAsync extends AsyncTask<String, String, String> {
        ArrayList<String> list;
        StringBuilder sb;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before doInBackground starts, so the list exists for the
            // whole task.
            list = new ArrayList<String>();
        }

        @Override
        protected String doInBackground(String... params) {
            sb = new StringBuilder();
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(new URI(params[0]));
                HttpResponse response = client.execute(request);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String st;
                while ((st = reader.readLine()) != null) {
                    // Lines are joined without separators, which leaves JSON valid since its line
                    // breaks are only whitespace.
                    sb.append(st);
                }
            } catch (Exception e) {
                // On failure sb keeps whatever was read, often nothing, and the later JSON parse
                // then fails and is caught.
                e.printStackTrace();
            }
            return sb.toString();
        }

        private void getDataResponse(String s) {
            try {
                // Expects a top-level array of objects each carrying a "brand" string, e.g.
                // [{"brand":"A"},{"brand":"B"}] adds A then B; an error partway through keeps the
                // names added before it.
                JSONArray jArray = new JSONArray(s);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    list.add(jsonObject.getString("brand"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Parses sb rather than s; both hold the same text because doInBackground returned
            // sb.toString().
            getDataResponse(sb.toString());
            listItems.addAll(list);
            // Needed so the brand spinner redraws with the appended names.
            adapter.notifyDataSetChanged();
        }
    }
}
