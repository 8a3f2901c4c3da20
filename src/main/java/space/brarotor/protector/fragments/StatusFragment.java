/*
 * Shows the device's security status: on each new view it binds the widgets, runs setUI to check
 * root state, fingerprint enrollment and screen lock, and observes the app's VPN LiveData to mark
 * the protection, ad-blocking and tracker-blocking rows. Each check sets a green check or red
 * error icon and a description, and shows an enable link only when the user has something to act
 * on. Fingerprint and passcode results are also sent as OneSignal tags. The links open the
 * password setup screen, security settings or a configured URL, or call enableClick. Bound fields
 * hold views only between onCreateView and onDestroyView.
 */
package space.brarotor.protector.fragments;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.arch.lifecycle.Observer;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.onesignal.OneSignal;

import space.brarotor.protector.R;
import space.brarotor.protector.utils.RootUtil;

public class StatusFragment extends BaseFragment {

	/**
	 * Log tag used when the password setup screen cannot be opened.
	 */
	private static final String TAG = StatusFragment.class.getName();
	@BindView(R.id.os_system_status_view)
	ImageView osSystemStatusView;
	@BindView(R.id.enable_block_ads)
	TextView enableBlockAds;
	@BindView(R.id.touch_layout)
	RelativeLayout touchLayout;
	@BindView(R.id.os_version_view)
	ImageView osVersionView;
	@BindView(R.id.protector_view)
	ImageView protectorView;
	@BindView(R.id.touch_id_view)
	ImageView touchIdView;
	@BindView(R.id.passcode_view)
	ImageView passcodeView;
	@BindView(R.id.ads_blocking_view)
	ImageView adsBlockingView;
	@BindView(R.id.enable_block_trackers)
	TextView enableBlockTrackers;
	@BindView(R.id.enable_protect)
	TextView enableProtect;
	@BindView(R.id.trackers_blocking_view)
	ImageView trackersBlockingView;
	@BindView(R.id.touchIdDescription)
	TextView touchIdDescription;
	@BindView(R.id.ads_desc_label)
	TextView adsDescLabel;
	@BindView(R.id.trackers_desc_label)
	TextView trackersDescLabel;
	@BindView(R.id.protector_desc)
	TextView protectorDesc;
	@BindView(R.id.pass_desc)
	TextView passDesc;
	@BindView(R.id.os_status_desc)
	TextView osStatusDesc;
	@BindView(R.id.enable_pass)
	TextView enablePass;
	@BindView(R.id.enable_finger)
	TextView enableFinger;
	@BindView(R.id.enable_unroot)
	TextView enableUnRoot;
	/**
	 * Handle returned by ButterKnife.bind; unbinding it nulls every bound field, and a second
	 * unbind on the same handle throws.
	 */
	private Unbinder unbinder;

	/**
	 * Request code passed with the password setup intent so its result can be told apart from
	 * other activity results.
	 */
	protected static final int REQUEST_CODE_ENABLE_PASSWORD = 2;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, so onCreate runs once. onCreateView,
		// the bindings and the protection observer are made again for every new view.
		setRetainInstance(true);
		// Set here rather than per view, since a retained instance keeps its title through
		// rotation.
		dataViewModel.setTitle(getString(R.string.nav_status));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this every bound field is null, so nothing may touch the widgets until the next
		// onCreateView binds them again.
		unbinder.unbind();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_status, container, false);
		// Binding must come first: setUI and the observer below write straight into the bound
		// fields.
		unbinder = ButterKnife.bind(this, v);
		setUI();
		// The observer follows the view's lifecycle, so each new view gets the current value. It
		// writes to bound fields, which hold views only between onCreateView and onDestroyView.
		app.getActiveVpn().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(@Nullable Boolean active) {
				// A null value is handled as inactive and drops into the red branch instead of
				// failing on unboxing.
				if (active != null && active) {
					protectorView.setImageResource(R.drawable.ic_check_circle_green_800_48dp);
					adsBlockingView.setImageResource(R.drawable.ic_check_circle_green_800_48dp);
					trackersBlockingView.setImageResource(R.drawable.ic_check_circle_green_800_48dp);
					enableBlockTrackers.setVisibility(View.GONE);
					enableBlockAds.setVisibility(View.GONE);
					enableProtect.setVisibility(View.GONE);
					adsDescLabel.setText(R.string.ads_desc_on);
					trackersDescLabel.setText(R.string.trackers_desc_on);
					protectorDesc.setText(R.string.protector_enabled);
				}else if (active == null || !active) {
					protectorView.setImageResource(R.drawable.ic_error_red_800_48dp);
					adsBlockingView.setImageResource(R.drawable.ic_error_red_800_48dp);
					trackersBlockingView.setImageResource(R.drawable.ic_error_red_800_48dp);
					enableBlockTrackers.setVisibility(View.VISIBLE);
					enableBlockAds.setVisibility(View.VISIBLE);
					enableProtect.setVisibility(View.VISIBLE);
					adsDescLabel.setText(R.string.ads_desc_off);
					trackersDescLabel.setText(R.string.trackers_desc_off);
					protectorDesc.setText(R.string.protector_disabled);
				}
			}
		});
		return v;
	}

	/**
	 * Refreshes the root, fingerprint and screen-lock rows from the current system state; it runs
	 * for each new view and again on Check Now, so a lock set in system settings shows up after a
	 * tap.
	 */
	private void setUI() {
		// When the device is rooted, the unroot link is shown so the user can open the configured
		// guide.
		if (RootUtil.isDeviceRooted()) {
			osSystemStatusView.setImageResource(R.drawable.ic_error_red_800_48dp);
			osStatusDesc.setText(R.string.device_rooted);
			enableUnRoot.setVisibility(View.VISIBLE);
		} else {
			osSystemStatusView.setImageResource(R.drawable.ic_check_circle_green_800_48dp);
			osStatusDesc.setText(R.string.device_not_rooted);
			enableUnRoot.setVisibility(View.GONE);
		}

		// isTouchId also sets the fingerprint description, link and tag itself; here only the icon
		// is chosen from its result.
		if (isTouchId()) {
			touchIdView.setImageResource(R.drawable.ic_check_circle_green_800_48dp);
		} else {
			touchIdView.setImageResource(R.drawable.ic_error_red_800_48dp);
		}

		if (isDeviceScreenLocked()) {
			passcodeView.setImageResource(R.drawable.ic_check_circle_green_800_48dp);
			// Sent on every check, so the tag follows the latest result rather than the first one.
			OneSignal.sendTag("isPasscodeEnabled", "true");
			passDesc.setText(R.string.passcode_set_on);
			enablePass.setVisibility(View.GONE);
		} else {
			passcodeView.setImageResource(R.drawable.ic_error_red_800_48dp);
			passDesc.setText(R.string.passcode_set_off);
			enablePass.setVisibility(View.VISIBLE);
			OneSignal.sendTag("isPasscodeEnabled", "false");
		}
	}

	@OnClick(R.id.check_now_button)
	public void checkNowButtonClick() {
		setUI();
	}

	/**
	 * Returns true in every case except hardware present with no fingerprints enrolled. Example:
	 * an API 23 phone with a sensor and none enrolled returns false, shows the link and tags not
	 * set; an API 21 phone returns true with the missing text. It writes to bound fields and uses
	 * getActivity, so call it only while the view is attached.
	 */
	public boolean isTouchId() {
		boolean touchIdAvailable = false;
		// FingerprintManager exists only from API 23, so older devices take the unavailable
		// branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintManager fingerprintManager =
					(FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
			// A phone without a fingerprint reader may have no such service at all.
			if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
				if (!fingerprintManager.hasEnrolledFingerprints()) {
					touchIdDescription.setText(R.string.touch_desc_off);
					OneSignal.sendTag("TouchID State", "not set");
					enableFinger.setVisibility(View.VISIBLE);
				} else {
					touchIdAvailable = true;
					touchIdDescription.setText(R.string.touch_desc_on);
					OneSignal.sendTag("TouchID State", "set");
					enableFinger.setVisibility(View.GONE);
				}
			} else {
				// No fingerprint hardware: nothing for the user to fix
				touchIdDescription.setText(R.string.touch_desc_missing);
				touchIdAvailable = true;
				enableFinger.setVisibility(View.GONE);
			}

		} else {
			OneSignal.sendTag("TouchID State", "unavailable");
			touchIdDescription.setText(R.string.touch_desc_missing);
			touchIdAvailable = true;
			enableFinger.setVisibility(View.GONE);
		}
		return touchIdAvailable;
	}

	public boolean isDeviceScreenLocked() {
		// KeyguardManager.isDeviceSecure is available only from API 23; older devices combine the
		// pattern setting with the keyguard check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return isDeviceLocked();
		} else {
			// If the pattern setting reads 1, the keyguard is never queried.
			return isPatternSet() || isPassOrPinSet();
		}
	}


	private boolean isPatternSet() {
		ContentResolver cr = getActivity().getContentResolver();
		try {
			// Any value other than 1 counts as no pattern.
			int lockPatternEnable = Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED);
			return lockPatternEnable == 1;
		} catch (Settings.SettingNotFoundException e) {
			// Setting absent: treat as no pattern set
		}
		return false;
	}

	private boolean isPassOrPinSet() {
		KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
		// isKeyguardSecure is true for a PIN, pattern or password, or a locked SIM.
		return keyguardManager.isKeyguardSecure();
	}

	/**
	 * Only reached through the API 23 branch of isDeviceScreenLocked.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean isDeviceLocked() {
		KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.isDeviceSecure();
	}

	@OnClick({R.id.enable_block_ads, R.id.enable_block_trackers, R.id.enable_protect})
	public void enable() {
		enableClick();
	}

	@OnClick(R.id.enable_pass)
	public void enablePass() {

		// Opens the system screen for choosing a new screen lock.
		Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);

		try {
			// Devices without a handler for this action throw here; the catch shows a toast and
			// logs instead of crashing.
			startActivityForResult(intent, REQUEST_CODE_ENABLE_PASSWORD);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.not_support, Toast.LENGTH_LONG).show();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@OnClick(R.id.enable_finger)
	public void enableFinger() {
		startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
	}

	@OnClick(R.id.enable_unroot)
	public void unRoot() {
		// With no URL configured the link does nothing; otherwise the URL is opened by whichever
		// app handles viewing it.
		if (app.getSettings().getUnRootUrl() != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(app.getSettings().getUnRootUrl()));
			startActivity(i);
		}
	}
}
