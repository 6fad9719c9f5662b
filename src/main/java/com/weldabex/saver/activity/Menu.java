/*
 * Subclasses inherit two things from this class: onCreate builds the ad helper right after the
 * framework's own setup, and the options callbacks inflate menu_utama, wire its search view and
 * route each item to a screen. A submitted query goes to GolekKi in an Intent with the text under
 * the key "query". The other items start their screens with no extras. Ids not listed go to the
 * superclass, so they still get the framework's handling.
 */
package com.weldabex.saver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.weldabex.saver.R;
import com.weldabex.saver.core.IklaneAturan;

/**
 * Base of every screen: holds the ad helper and the options menu that toolbar screens show. The
 * menu is the way into search, the saved users, adding a user, download by link, the downloads
 * list and the settings.
 */
public class Menu extends AppCompatActivity {
    /**
     * This is set in onCreate after super.onCreate, so subclasses can use it once their own call
     * to super.onCreate has returned.
     */
    protected IklaneAturan adSakti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adSakti = new IklaneAturan(this);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_utama, menu);
        final MenuItem searchItem = menu.findItem(R.id.golekMenu);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The expanded search field is collapsed before the next screen opens, so it is
                // shut when the user comes back here.
                searchItem.collapseActionView();
                Intent intent = new Intent(Menu.this, GolekKi.class);
                intent.putExtra("query", query);
                startActivity(intent);
                // Returning true marks the submit as handled, so SearchView does not run its own
                // default search action as well.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves each text change to the SearchView's default handling;
                // nothing is searched until submit.
                return false;
            }
        });
        // The menu is shown only when this returns true.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuDaftarJeneng:
                startActivity(new Intent(this, DaftarJeneng.class));
                return true;
            case R.id.menuNambahJeneng:
                startActivity(new Intent(this, NambahiJeneng.class));
                return true;
            case R.id.menuDonlotManual:
                startActivity(new Intent(this, DonlotManual.class));
                return true;
            case R.id.menuDaftarDonlot:
                startActivity(new Intent(this, DaftarDonlotanNe.class));
                return true;
            case R.id.menuNgatur:
                startActivity(new Intent(this, Ngatur.class));
                return true;
            case R.id.menuMetu:
                exitApp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Closes every screen of the app.
     */
    public void exitApp() {
        // This finishes this activity and those below it in the current task that share its
        // affinity.
        finishAffinity();
    }
}
