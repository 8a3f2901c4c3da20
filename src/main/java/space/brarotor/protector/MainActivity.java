/*
 * Runs one screen container whose content is picked from the options menu, while the
 * activity-scoped DataViewModel drives the action bar title and an update prompt. onCreate gets
 * the model before anything observes it or passes it a purchase request. An intent asking for the
 * purchase screen is read both when the activity is created and when a running activity gets a new
 * intent. After recreation the fragment manager restores the screen that was shown, so onCreate
 * adds a screen only on a fresh start.
 */
package space.brarotor.protector;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import space.brarotor.protector.fragments.ProtectorFragment;
import space.brarotor.protector.fragments.StatusFragment;
import space.brarotor.protector.model.DataViewModel;

/**
 * Hosts the Protector and Status screens, switched from the options menu. The activity-scoped
 * DataViewModel gives the title, the update notice and the request to show the purchase dialog.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used later by the update button's click and by checkPurchaseRequest.
     * ViewModelProviders hands back the same instance after rotation, so observers added then see
     * the latest values.
     */
    private DataViewModel dataViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before the observers and checkPurchaseRequest below, which all go through this
        // field.
        dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);

        // LiveData calls back with the current title once the activity is started and again on
        // each change. Because the activity is the owner, the observer is removed when the
        // activity is destroyed.
        dataViewModel.getTitle().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String title) {
                getSupportActionBar().setTitle(title);
            }
        });
        dataViewModel.getNeedUpdate().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean needUpdate) {
                // The flag is a nullable Boolean, and both null and false show nothing. The tests
                // leave it null when no update value was fetched.
                if (needUpdate != null && needUpdate) {
                    showUpdateDialog();
                }
            }
        });

        // Only on a fresh start: after rotation the fragment manager restores the previous screen,
        // and replacing it here would always switch back to Protector.
        if (savedInstanceState == null) {
            showScreen(new ProtectorFragment());
        }
        // getIntent() still returns the launching intent after recreation, so a purchase request
        // in it is passed to the model again then.
        checkPurchaseRequest(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An already running activity receives a later push here instead of through onCreate. Only
        // this intent is read, because getIntent() is not updated by this call.
        checkPurchaseRequest(intent);
    }

    /** A push that asks for it shows the purchase dialog once the subscription's details arrive. */
    private void checkPurchaseRequest(Intent intent) {
        // A missing extra reads as false, so ordinary launches leave the model untouched.
        if (intent.getBooleanExtra("SHOW_PURCHASE_SCREEN", false)) {
            dataViewModel.setShowPurchaseDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than the two screens are left to the superclass.
        switch (item.getItemId()) {
            case R.id.nav_protector:
                showScreen(new ProtectorFragment());
                return true;
            case R.id.nav_status:
                showScreen(new StatusFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showScreen(Fragment fragment) {
        // replace removes whatever fragment the container holds, so choosing the screen already
        // shown still builds a fresh instance. commit runs later on the main looper, which is why
        // the tests idle it before inspecting the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link is read from the model when the button is tapped, not when the
                        // dialog is built.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataViewModel.getValidBuildLink())));
                    }
                })
                .show();
    }
}
