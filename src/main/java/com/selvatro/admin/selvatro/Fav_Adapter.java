/*
 * Shows a list of favourite cars as cards and sends the favourite and enquiry actions for each
 * card to the server. The RecyclerView creates a MyViewHolder per row, and onBindViewHolder fills
 * it from the matching Fav_Data and sets the click listeners. A thumbnail tap opens Buy_Detail
 * with the car id. Favourite and enquiry taps write the chosen car id into the adapter fields
 * car_id and cid, then start FavAsync or EnqAsync, which POST those values on a worker thread.
 * Because of this, the listener must set the fields before it starts its task.
 */
package com.selvatro.admin.selvatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class Fav_Adapter extends RecyclerView.Adapter<Fav_Adapter.MyViewHolder> {

    /**
     * mContext and activity both refer to the Activity passed to the constructor, so either can
     * start activities or read resources.
     */
    private Context mContext;
    Activity activity;
    private ArrayList<Fav_Data> carsList;
    private SharedPreferences sPref;
    String carid;
    private SharedPreferences.Editor editor;
    Button btnenq;
    EditText enqdetail;
    /**
     * cid is the logged-in customer id from shared preferences, or empty when none is stored;
     * car_id is the id of the car whose favourite or enquiry button was last tapped. The
     * background tasks read both.
     */
    String cid,car_id;
    private String enqurl= "http://dealer.example/cars/buyer_enquiry.php";
    private String favurl= "http://dealer.example/cars/favorites.php";

    /**
     * The list reference is stored as given, not copied, so later changes the caller makes to that
     * list show up on the next bind.
     */
    public Fav_Adapter(Activity a, ArrayList<Fav_Data> carsList) {
        activity=a;
        mContext=a;
        this.carsList = carsList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView carid,fuel,km,carimage,car_name,year,price,rupeefont;
        public ImageView thumbnail;
        public ImageView imgView;
        public Button btnenq;

        /**
         * Looks up the row's views once per inflated row. It also reloads cid from preferences, so
         * every new holder sees the current login.
         */
        public MyViewHolder(View view) {
            super(view);
            carid = (TextView) view.findViewById(R.id.id);
            fuel = (TextView) view.findViewById(R.id.fuel);
            km = (TextView) view.findViewById(R.id.km);
            imgView = (ImageView) view.findViewById(R.id.favourite);
            car_name = (TextView) view.findViewById(R.id.title);
            year = (TextView) view.findViewById(R.id.year);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            price = (TextView) view.findViewById(R.id.price);
            rupeefont=(TextView)view.findViewById(R.id.rupeefont);
            btnenq=(Button)view.findViewById(R.id.btn_enquiry);
            Button btncall = (Button) view.findViewById(R.id.btn_call);
            final CardView cardView = (CardView) view.findViewById(R.id.card_view);
            sPref = activity.getSharedPreferences(activity.getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
            cid = sPref.getString("id", "");
            btncall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed and the user still has to confirm the call.
                    i.setData(Uri.parse("tel:5550100000"));
                    mContext.startActivity(i);
                }
            });
    }}

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the layout params from fav_list apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fav_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The font-awesome typeface is applied to rupeefont so its text shows as an icon glyph and
        // not as plain letters.
        Typeface font = Typeface.createFromAsset( activity.getAssets(), "fonts/fontawesome-webfont.ttf" );
        Fav_Data items = carsList.get(position);
        holder.car_name.setText(carsList.get(position).getCar_name());
        // The numbers are turned into strings first because TextView.setText(int) treats an int as
        // a string resource id.
        holder.price.setText(Integer.toString(carsList.get(position).getPrice()));
        holder.km.setText(Integer.toString(carsList.get(position).getKm()));
        holder.fuel.setText(carsList.get(position).getFuel());
        holder.year.setText(Integer.toString(carsList.get(position).getMake_year()));
        // The image URL is a fixed base path plus the relative path from the item; Picasso loads
        // it in the background and puts it into the thumbnail.
        Picasso.with(activity)
                .load("http://dealer.example/cars/buycar/"+carsList.get(position).getCar_image_url())
                .into(holder.thumbnail);
        holder.rupeefont.setTypeface(font);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(activity,Buy_Detail.class);
                in.putExtra("buy_cars_id", carsList.get(position).getId());
                activity.startActivity(in);
            }
        });
        holder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // car_id is set before the task is created, because FavAsync copies car_id into
                // its own field when it is constructed.
                car_id = carsList.get(position).getId();
                FavAsync ac = new FavAsync();
                ac.execute(favurl);
            }
        });
        holder.btnenq.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(final View v) {
                                          try {
                                              // Preferences are read again at click time, since
                                              // the user may have logged in after this holder was
                                              // built. An empty id means nobody is logged in, and
                                              // the user is sent to Login.
                                              sPref = activity.getSharedPreferences(activity.getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
                                              cid = sPref.getString("id", "");
                                              if (cid != null && !cid.isEmpty()) {
                                                  car_id=carsList.get(position).getId();
                                                  // The dialog is built from the root view's context,
                                                  // so it belongs to the window that holds the list.
                                                  final Dialog dialog = new Dialog(v.getRootView().getContext());
                                                  dialog.setContentView(R.layout.enquiry_buy_dialog);
                                                  dialog.setTitle("Enquiry:");
                                                  dialog.setCancelable(true);
                                                  dialog.show();
                                                  Button btnsub = (Button) dialog.findViewById(R.id.submit);
                                                  btnsub.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          enqdetail = (EditText) dialog.findViewById(R.id.edit_enquiry);
                                                          // The text is stored in the field textdetail because
                                                          // EnqAsync has no parameters of its own and reads
                                                          // the field on its worker thread.
                                                          textdetail = enqdetail.getText().toString();
                                                          EnqAsync ac = new EnqAsync();
                                                          ac.execute(enqurl);
                                                          // The confirmation toast appears as soon as the task
                                                          // starts and does not wait for the server's reply.
                                                          Toast.makeText(v.getContext(), "Your enquiry has been submitted,will get back to you soon.", Toast.LENGTH_LONG).show();
                                                          dialog.dismiss();
                                                      }
                                                  });
                                              } else {
                                                  Intent i = new Intent(activity, Login.class);
                                                  activity.startActivity(i);
                                              }
                                          } catch (Exception e) {
                                              // Any exception while opening the dialog is handled
                                              // the same way as a missing login.
                                              Intent i = new Intent(activity, Login.class);
                                              activity.startActivity(i);
                                          }
                                      }
                                  }
        );
            carid=carsList.get(position).getId().toString();
    }

    @Override
    public int getItemCount() {
        return carsList.size();
    }

    String textdetail;
    /**
     * Sends car_id, enquiry and cid as a form-encoded POST to the URL given to execute, and
     * returns the response body. It reads car_id and textdetail when it runs, not when it is
     * created. If it fails, it returns an empty string after showing the exception message.
     */
    private class EnqAsync extends AsyncTask<String, String, String> {

        protected String doInBackground(String... urls) {

            String msg = "";
            try {
                ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("car_id", car_id ));
                parameters.add(new BasicNameValuePair("enquiry",textdetail));
                parameters.add(new BasicNameValuePair("cid", cid));
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urls[0]);
                post.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse res = client.execute(post);
                msg = EntityUtils.toString(res.getEntity());
            } catch (final Exception e) {
                // doInBackground runs on a worker thread, so the toast is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return msg;
        }
    }

    /**
     * Works like EnqAsync but sends only car_id and cid, with car_id copied once when the task is
     * created.
     */
    private class FavAsync extends AsyncTask<String, String, String> {
        /**
         * This initializer runs in the constructor on the UI thread, so later taps that change
         * car_id cannot change the id a task already sends.
         */
        final String car = car_id;
        protected String doInBackground(String... urls) {
            String msg = "";
            try {
                ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("car_id", car ));
                parameters.add(new BasicNameValuePair("cid", cid));
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urls[0]);
                post.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse res = client.execute(post);
                msg = EntityUtils.toString(res.getEntity());
            } catch (final Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return msg;
        }
    }
}
