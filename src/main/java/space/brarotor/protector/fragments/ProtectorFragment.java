/*
 * Shows the protection screen: the button and the image both call enableClick from BaseFragment,
 * and the App activeVpn flag drives what is shown. A true value shows the protected label in
 * green, the disable text and the on image; false shows the opposite set in red, and null changes
 * nothing.
 */
package space.brarotor.protector.fragments;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import space.brarotor.protector.R;

public class ProtectorFragment extends BaseFragment {

    private static final String TAG = ProtectorFragment.class.getName();

    private Button protectButton;
    private TextView protectorLabel;
    private ImageView protectorImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, so onCreate runs once while the
        // views, and the observer of each, are made again in onCreateView.
        setRetainInstance(true);
        // With the instance retained, the title is set once per fragment rather than after every
        // rotation.
        dataViewModel.setTitle(getString(R.string.nav_protector));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_protector, container, false);

        protectButton = v.findViewById(R.id.protect_button);
        protectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableClick();
            }
        });

        protectorLabel = v.findViewById(R.id.protector_label);
        protectorImage = v.findViewById(R.id.protector_image);
        protectorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableClick();
            }
        });

        // Bound to this view's lifecycle, so each new view gets the current value once it is
        // started, after these view fields are set.
        app.getActiveVpn().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean protect) {
                // App posts a value every second, so these views are rewritten each second even
                // when the state has not changed.
                if (protect != null) {
                    if (protect) {
                        protectorLabel.setText(R.string.device_protected);
                        // getActivity is usable here because LiveData delivers only while the
                        // view's lifecycle is started.
                        protectorLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        protectButton.setText(R.string.disable_protection);
                        protectorImage.setImageResource(R.drawable.protect_on);
                    } else {
                        protectorLabel.setText(R.string.device_not_protect);
                        protectorLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                        protectButton.setText(R.string.enable_protection);
                        protectorImage.setImageResource(R.drawable.protect_off);
                    }
                }
            }
        });

        return v;
    }

}
