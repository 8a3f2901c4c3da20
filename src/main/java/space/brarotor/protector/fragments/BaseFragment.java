/*
 * Turns user taps and view-model signals into starting or stopping DnsService. enableClick routes
 * by update need and paid status; startVpn stops any recorded tunnel, then either asks for VPN
 * consent, finishing in onActivityResult, or starts the service directly. Tunnel state is shared
 * through App: the descriptor number is used to close the old tunnel, and the activeVpn flag is
 * posted at once on start and stop, then overwritten by App's once-a-second interface check. The
 * DataViewModel is scoped to the activity, so every fragment in it sees the same protect, update
 * and billing flags.
 */
package space.brarotor.protector.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import space.brarotor.protector.App;
import space.brarotor.protector.DnsService;
import space.brarotor.protector.R;
import space.brarotor.protector.model.DataViewModel;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getName();
    public static final int VPN_REQUEST_CODE = 0x3;

    public App app;
    public DataViewModel dataViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getActivity().getApplication();
        dataViewModel = ViewModelProviders.of(getActivity()).get(DataViewModel.class);

        dataViewModel.getProtect().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean protect) {
                // Acts only on a true request while no tunnel is up, then posts false so the same
                // request does not start the VPN again; the resulting false change does nothing.
                if (protect != null && protect && !app.isActive()) {
                    startVpn();
                    dataViewModel.getProtect().postValue(false);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume adds another observer; once one shows the dialog to an unpaid user,
        // removeObservers drops every observer this fragment holds on that flag, so the dialog
        // shows once until the next resume.
        dataViewModel.getNeedShowBillDialog().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean show) {
                if (show != null && show && !app.getSettings().isPaid()) {
                    startPurchaseDialog();
                    dataViewModel.getNeedShowBillDialog().removeObservers(BaseFragment.this);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult");

        switch (requestCode) {
            case VPN_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    startMainService();
                } else {
                    Log.i(TAG, "operation canceled");
                }
                break;
            }
        }
    }

    private void startMainService() {
        // Clears any previous tunnel first; the flag is then posted true before the new tunnel
        // exists, and the next interface check corrects it if establish fails.
        stopVpn();

        getActivity().startService(new Intent(getActivity(), DnsService.class));

        Log.i(TAG, "Started service posted true");
        app.getActiveVpn().postValue(true);
    }

    @SuppressLint("StringFormatInvalid, StringFormatMatches")
    public void startPurchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.start_trial_title);
        // The message is formatted with the subscription price and the localized period word.
        String message = getString(R.string.start_trial_message, dataViewModel.getSubscriptionPrice(), getPeriodString(dataViewModel.getSubscriptionPeriod()));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dataViewModel.startSubs(getActivity());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Answers.getInstance().logCustom(new CustomEvent(dataViewModel.getSubscriptionId() + " cancel, user cancel app purchase dialog"));
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        Answers.getInstance().logCustom(new CustomEvent(dataViewModel.getSubscriptionId() + " start, show app purchase dialog"));

    }

    /**
     * Maps the period codes for one week, month and year to localized words, for example P1M to
     * the month string; any other code yields null.
     */
    private String getPeriodString(String period) {
        String result = null;
        switch (period) {
            case "P1W":
                result = getString(R.string.week);
                break;
            case "P1M":
                result = getString(R.string.month);
                break;
            case "P1Y":
                result = getString(R.string.year);
                break;
        }
        return result;
    }

    public void stopVpn() {

        // Only a recorded number, 0 or above, leads to any work: the raw number is adopted into a
        // ParcelFileDescriptor and closed, then the service is stopped; with -1 nothing happens.
        if (app.getFd() >= 0) {
            try {
                ParcelFileDescriptor.adoptFd(app.getFd()).close();
                app.setFd(-1);
            } catch (Exception e) {
            }

            getActivity().stopService(new Intent(getActivity(), DnsService.class));
        }
    }

    public void startVpn() {

        stopVpn();

        // prepare returns an intent when the user has not yet consented, and its result comes back
        // through onActivityResult under VPN_REQUEST_CODE; a null intent means consent already
        // exists.
        Intent i = VpnService.prepare(getActivity());
        if (i != null) {
            startActivityForResult(i, VPN_REQUEST_CODE);
        } else {
            Log.i(TAG, "VPN already prepared");
            startMainService();
        }
    }


    public void enableClick() {
        // Checked in order: an outstanding update need is posted again so its observers react, an
        // unpaid user gets the purchase dialog, and a paid user toggles the tunnel, with false
        // posted before stopping so the screen changes at once.
        if (dataViewModel.getNeedUpdate().getValue() != null && dataViewModel.getNeedUpdate().getValue()) {
            dataViewModel.getNeedUpdate().postValue(true);
        } else if (!app.getSettings().isPaid()) {
            startPurchaseDialog();
        } else {
            if (app.isActive()) {
                app.getActiveVpn().postValue(false);
                stopVpn();
            } else {
                startVpn();
            }
        }
    }

}
