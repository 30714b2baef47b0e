/*
 * Shows the logged-in customer's favourite cars. onCreateView reads the customer id from
 * preferences; if none is stored, it opens Login and uses "0". When a connection is present, it
 * starts AsyncBuy to GET the favourite list for that id, and meanwhile attaches an adapter over an
 * empty list. AsyncBuy shows a spinner, reads the reply as one string, parses it into a new list
 * of Fav_Data and puts a fresh Fav_Adapter over that list.
 */
package com.selvatro.admin.selvatro;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.json.JSONObject;

public class Favourite_Fragment extends Fragment {

    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;
    private ArrayList<Fav_Data> carslist;
    private RecyclerView recyclerView;
    public Fav_Adapter fav_adapter;
    Context context;
    View myView;
    String carid;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView=inflater.inflate(R.layout.favourite_drawer, container, false);

        ConnectionDetector connectionDetector=new ConnectionDetector(getActivity());
        // The request starts only when isConnectingToInternet returns true; otherwise a toast is
        // shown and the list stays empty.
        Boolean isInternetPresent=connectionDetector.isConnectingToInternet();

        sPref = getActivity().getSharedPreferences(getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
        String cid=sPref.getString("id","");
        // With no stored id, Login is opened, but the fetch for cid "0" still goes ahead in this
        // fragment.
        if(cid==null || cid.isEmpty()){
            cid="0";
            Intent i=new Intent(getActivity(),Login.class);
            startActivity(i);
        }
        String url="http://dealer.example/cars/favourite_list.php?cid="+cid;

        if(isInternetPresent){
            AsyncBuy ac=new AsyncBuy();
            ac.execute(url);
        }
        else{
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_LONG).show();
        }
        recyclerView=(RecyclerView)myView.findViewById(R.id.card_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        carslist=new ArrayList<>();
        // An adapter over an empty list is attached right away, so the RecyclerView has one before
        // the data arrives.
        fav_adapter=new Fav_Adapter(getActivity(),carslist);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        // This replaces the LinearLayoutManager set earlier with a one-column grid.
        recyclerView.setLayoutManager(mLayoutManager);
        // dpToPx(10) turns 10 dp into pixels for this screen, for example 20 px at a density of
        // 2.0.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(fav_adapter);
        return myView;
    }

    private class AsyncBuy extends AsyncTask<String,String,String>{

        /**
         * sb is also read in onPostExecute. doInBackground resets it before reading, so the body
         * is built from empty.
         */
        StringBuilder sb = new StringBuilder();
        /**
         * The dialog is created when the task is constructed, which happens on the UI thread
         * inside onCreateView.
         */
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        @Override
        protected String doInBackground(String... params) {

            try {
                HttpClient client =new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(new URI(params[0]));
                HttpResponse response=client.execute(request);
                sb=new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String st;
                // readLine removes line breaks, so the lines are joined with nothing between them;
                // line breaks between JSON tokens are not needed for parsing.
                while((st=bufferedReader.readLine())!=null){
                    sb.append(st);
                }
            } catch (Exception e) {
                // Error Log
                e.printStackTrace();
            }
            return sb.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            // For the text "No Data Found", parsing then fails before carslist is replaced, so the
            // list from onCreateView, which is empty, is shown.
            if (s.equalsIgnoreCase("No Data Found")) {
                Toast.makeText(getActivity(), "No favourites added yet... ", Toast.LENGTH_LONG).show();
            }
            getDataResponse(sb.toString());
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // A new adapter is needed because getDataResponse put a new list object into carslist,
            // and the old adapter still holds the previous list.
            fav_adapter=new Fav_Adapter(getActivity(),carslist);
            recyclerView.setAdapter(fav_adapter);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }
        /**
         * optString and optInt return "" and 0 for missing keys, so absent fields do not throw.
         * Invalid JSON leaves carslist unchanged, and a bad element stops the loop with the
         * entries added so far kept.
         */
        private void getDataResponse(String jsondata){
            JSONArray jsonarray;
            JSONObject jsonobject;
            try {
                jsonarray=new JSONArray(jsondata);
                carslist=new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    Fav_Data cardata = new Fav_Data();
                    jsonobject = jsonarray.getJSONObject(i);
                    cardata.setId(jsonobject.optString("buy_cars_id"));
                    cardata.setCar_name(jsonobject.optString("brand"));
                    cardata.setPrice(jsonobject.optInt("Expected_price"));
                    cardata.setKm(jsonobject.optInt("kilometres"));
                    cardata.setMake_year(jsonobject.optInt("make_year"));
                    cardata.setFuel(jsonobject.optString("fuel_type"));
                    cardata.setFav(jsonobject.optInt("favorites"));
                    cardata.setCar_image_url(jsonobject.optString("image"));
                    carslist.add(cardata);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies dp by the display density, and Math.round turns the result
        // into a whole number of pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Holds the column count, the spacing in pixels and whether the outer edges get spacing; the
     * constructor only stores these three values.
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
}
