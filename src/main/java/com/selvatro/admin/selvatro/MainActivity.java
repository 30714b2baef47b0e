package com.selvatro.admin.selvatro;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/* The app's start: its menu leads to every screen */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.buy) {
            startActivity(new Intent(this, BuyMain.class));
        } else if (id == R.id.sell) {
            startActivity(new Intent(this, Sell_Main.class));
        } else if (id == R.id.service) {
            startActivity(new Intent(this, Service.class));
        } else if (id == R.id.login) {
            startActivity(new Intent(this, Login.class));
        } else if (id == R.id.favourites) {
            show(new Favourite_Fragment());
        } else if (id == R.id.edit_profile) {
            show(new Edit_Profile());
        } else if (id == R.id.change_password) {
            show(new ResetPassword());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
