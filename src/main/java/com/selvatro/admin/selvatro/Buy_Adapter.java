/*
 * Binds Buy_Data items to car cards and wires each card's actions: opening a detail screen,
 * dialling a fixed number, toggling a favourite and sending an enquiry. Favourite and enquiry
 * requests are form-encoded POSTs run in FavAsync and EnqAsync, which use the adapter-wide fields
 * car_id, cid and textdetail that click handlers fill just before starting them. cid comes from
 * the stored "id" preference and is read again on each holder creation, each bind and each enquiry
 * click. An empty cid leaves the favourite icon without a click handler and sends the enquiry
 * button to Login. FavAsync copies car_id when it is constructed, whereas EnqAsync reads car_id
 * and textdetail only when its background work runs.
 */
package com.selvatro.admin.selvatro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Buy_Adapter extends RecyclerView.Adapter<Buy_Adapter.MyViewHolder> {

    private Activity activity;
    private ArrayList<Buy_Data> carsList;

    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;

    /**
     * Shared by every row: whichever click handler ran last decides the car and text that the next
     * request carries.
     */
    String car_id;
    String carid;
    String cid;
    EditText enqdetail;
    String textdetail;

    private String enqurl = "http://dealer.example/api/buyer_enquiry.php";
    private String favurl = "http://dealer.example/api/favorites.php";

    /**
     * Keeps the given list itself, not a copy; BuyMain builds a new list and a new adapter for
     * every fetch.
     */
    public Buy_Adapter(Activity activity, ArrayList<Buy_Data> carsList) {
        this.activity = activity;
        this.carsList = carsList;
    }

    /**
     * Looks up a card's views once per inflated row; the call button's listener is set here
     * because it does not depend on the row's data, while data-dependent listeners are set on
     * every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgView;
        public TextView car_name, price, carid, fuel, km, year, rupeefont,carimage;
        public ImageView thumbnail;
        public CardView cv;
        public Button btnenq;

        public MyViewHolder(final View itemView) {
            super(itemView);
            // Assigns the holder's own TextView carid, which hides the adapter's String field of
            // the same name inside this class.
            carid = (TextView) itemView.findViewById(R.id.id);
            fuel = (TextView) itemView.findViewById(R.id.fuel);
            km = (TextView) itemView.findViewById(R.id.km);
            imgView = (ImageView) itemView.findViewById(R.id.favourite);
            car_name = (TextView) itemView.findViewById(R.id.title);
            year = (TextView) itemView.findViewById(R.id.year);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            price = (TextView) itemView.findViewById(R.id.price);
            rupeefont = (TextView) itemView.findViewById(R.id.rupeefont);

            btnenq = (Button) itemView.findViewById(R.id.btn_enquiry);
            Button btncall = (Button) itemView.findViewById(R.id.btn_call);
            cv = (CardView) itemView.findViewById(R.id.card_view);

            // Refreshes the adapter-wide cid each time a holder is created; an absent id gives an
            // empty string.
            sPref = activity.getSharedPreferences(activity.getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
            cid = sPref.getString("id", "");


            btncall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in, and the user
                    // must still place the call.
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:5550100000"));
                    activity.startActivity(i);

                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }
            });

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView itself adds the row to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The icon font is loaded from assets again on every bind and applied to the rupeefont
        // view.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");

        final Buy_Data data = carsList.get(position);
        holder.car_name.setText(carsList.get(position).getCar_name());

        // Numbers are shown as plain integers, e.g. a price of 350000 appears as "350000" with no
        // grouping.
        holder.price.setText(Integer.toString(carsList.get(position).getPrice()));

        holder.km.setText(Integer.toString(carsList.get(position).getKm()));

        holder.fuel.setText(carsList.get(position).getFuel());

        holder.year.setText(Integer.toString(carsList.get(position).getMake_year()));

        // Picasso loads the picture asynchronously into the thumbnail from a fixed base path with
        // the item's image value appended.
        Picasso.with(activity).load("http://dealer.example/api/buycar/" + carsList.get(position).getCar_image_url()).into(holder.thumbnail);

        holder.rupeefont.setTypeface(font);


        // Tag 2 marks a favourite car, tag 1 a car that is not a favourite
        if(carsList.get(position).getFav()==1)
        {
            holder.imgView.setTag(2);
            holder.imgView.setImageResource(R.drawable.ic_favorite_black_24dp);
        }
        else
        {
            holder.imgView.setTag(1);
            holder.imgView.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }

        // Reading cid again here means a login completed after the holder was created takes effect
        // at the next bind.
        try{

            sPref = activity.getSharedPreferences(activity.getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
            cid = sPref.getString("id", "");

            // With no stored id, this bind attaches no favourite click handler.
            if(!(cid==null || cid.isEmpty()))
             {
                 holder.imgView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         // The tag holds an Integer, so equals(1) matches the autoboxed 1 set
                         // during bind or by an earlier click.
                         if(holder.imgView.getTag().equals(1))
                         {
                             holder.imgView.setImageResource(R.drawable.ic_favorite_black_24dp);
                             // car_id must be set before FavAsync is constructed, because the task
                             // copies it into its car field at construction.
                             car_id = carsList.get(position).getId();
                             FavAsync ac = new FavAsync();
                           ac.execute(favurl);
                            // The icon and tag flip at once, before the POST completes, and the
                            // toast reports the change regardless of the server's answer.
                            holder.imgView.setTag(2);
                             Toast.makeText(activity, "Added to favourite", Toast.LENGTH_LONG).show();
                         }
                         else
                         {
                             // Removing sends exactly the same car_id and cid POST as adding; only
                             // the local icon, tag and toast differ.
                             holder.imgView.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                             car_id = carsList.get(position).getId();
                             FavAsync ac = new FavAsync();
                           ac.execute(favurl);
                             holder.imgView.setTag(1);
                             Toast.makeText(activity, "Removed from favourite", Toast.LENGTH_LONG).show();
                         }
                     }
                 });
             }
            }catch(Exception e)
        {
            Toast.makeText(activity, "Please login first1 ", Toast.LENGTH_LONG)
                    .show();
            Intent i = new Intent(activity, Login.class);
            activity.startActivity(i);
            activity.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
        // Tapping the image or the card opens Buy_Detail with the car's id under "buy_cars_id";
        // both listeners use the position from this bind.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(activity, Buy_Detail.class);
                in.putExtra("buy_cars_id", carsList.get(position).getId());
                activity.startActivity(in);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(activity, Buy_Detail.class);
                in.putExtra("buy_cars_id", carsList.get(position).getId());
                activity.startActivity(in);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        holder.btnenq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                      sPref = activity.getSharedPreferences(activity.getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
                      cid = sPref.getString("id", "");

                     // A logged-in user gets a dialog, and car_id is stored first so that EnqAsync
                     // later sends this row's id.
                     if(!(cid==null || cid.isEmpty())) {
                         car_id= carsList.get(position).getId();
                         // Built from the root view's context and dismissible by back or outside
                         // touch, which sends nothing.
                         final Dialog dialog = new Dialog(v.getRootView().getContext());
                         dialog.setContentView(R.layout.enquiry_buy_dialog);
                         dialog.setTitle("Enquiry:");
                         dialog.setCancelable(true);
                         dialog.show();
                         Button btnsub = (Button) dialog.findViewById(R.id.submit);
                         btnsub.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {

                                 // The text is copied to the adapter field textdetail for
                                 // EnqAsync; only an exactly empty entry is rejected and keeps the
                                 // dialog open, so text made only of spaces is still sent.
                                 enqdetail = (EditText) dialog.findViewById(R.id.edit_enquiry);
                                 textdetail = enqdetail.getText().toString();

                                 if (enqdetail.getText().toString().equals("")) {
                                     Toast.makeText(v.getContext(), "Please enter some details ", Toast.LENGTH_LONG).show();
                                 } else {
                                     EnqAsync ac = new EnqAsync();
                                     // The dialog closes as soon as the task starts; EnqAsync's
                                     // toasts report whether the enquiry succeeded or failed.
                                     ac.execute(enqurl);
                                     dialog.dismiss();
                                 }
                             }
                         });
                     }
                      else {

                         Toast.makeText(v.getContext(), "Please Login for enquiry", Toast.LENGTH_LONG).show();
                         Intent i = new Intent(activity, Login.class);
                         activity.startActivity(i);
                         activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                     }
                } catch (Exception e) {

                    // Any exception while preparing the enquiry sends the user to Login without a
                    // message.
                    Intent i = new Intent(activity, Login.class);
                    activity.startActivity(i);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

        // Stores the bound row's id in the adapter's String carid, so after binding it holds the
        // id of the most recently bound row.
        carid = carsList.get(position).getId().toString();
    }

    @Override
    public int getItemCount() {
        return carsList.size();
    }

    /**
     * Posts car_id and cid as a form body, e.g. car_id=12&cid=5, and returns the response text, or
     * an empty string if the request failed.
     */
    private class FavAsync extends AsyncTask<String, String, String> {
        /**
         * Captured when the task object is created, so later changes to car_id by other rows do
         * not affect this request.
         */
        final String car = car_id;

        @Override
        protected String doInBackground(String... urls) {

            String msg = "";
            try {
               ArrayList<NameValuePair> arr = new ArrayList<>();
                arr.add(new BasicNameValuePair("car_id", car));
                arr.add(new BasicNameValuePair("cid", cid));
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urls[0]);
                post.setEntity(new UrlEncodedFormEntity(arr));
                HttpResponse response = client.execute(post);
                msg = EntityUtils.toString(response.getEntity());


           }catch (final Exception ex)
            {
                // Errors surface as a toast; runOnUiThread is needed because doInBackground runs
                // off the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return msg;
        }
    }

    private class EnqAsync extends AsyncTask<String, String, String> {

        /**
         * Built with the adapter's activity when the task is constructed; shown in onPreExecute
         * and dismissed in onPostExecute.
         */
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Submitting your enquiry.");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();


            // Back and outside touches cannot close the dialog; the dismiss listener cancels the
            // task, but onPostExecute dismisses it only after the work has finished, when
            // cancelling has no effect.
            progressDialog.setCancelable(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EnqAsync.this.cancel(true);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {

            String msg = "";
            try {
                ArrayList<NameValuePair> arr = new ArrayList<>();
                // These fields are read here on the background thread, so they carry whatever the
                // most recent click stored by the time the task runs.
                arr.add(new BasicNameValuePair("car_id", car_id));
                arr.add(new BasicNameValuePair("enquiry", textdetail));
                arr.add(new BasicNameValuePair("cid", cid));
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urls[0]);
                post.setEntity(new UrlEncodedFormEntity(arr));
                HttpResponse response = client.execute(post);
                // EntityUtils reads the whole response body into one string.
                msg = EntityUtils.toString(response.getEntity());

            }catch (final Exception ex)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();

            // Success requires the body to equal the phrase exactly, ignoring only case; extra
            // whitespace, any other text or the empty result of a failed request shows the failure
            // toast.
            if (s.equalsIgnoreCase("inserted successfully")) {
                Toast.makeText(activity, "Your enquiry has been submitted,will get back to you soon.", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(activity, "Fail to submit your Enquiry,please try again.", Toast.LENGTH_LONG).show();

            }
        }

    }
}
