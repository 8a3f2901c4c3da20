/*
 * Wires StatusFragment's layout to its fields and click methods for ButterKnife: the constructor
 * looks up each view by id, casts it to the field's type, stores it in the fragment and attaches
 * debouncing click listeners that call the fragment's methods. It keeps its own references to the
 * seven clickable views so unbind can remove their listeners later. unbind nulls every fragment
 * field and listener and may run only once per binding.
 */
package space.brarotor.protector.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import space.brarotor.protector.R;

public class StatusFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as cleared.
   */
  private StatusFragment target;

  /**
   * Held only so unbind can detach this view's listener after the fragment field is nulled.
   */
  private View viewEnableBlockAds;

  private View viewEnableBlockTrackers;

  private View viewEnableProtect;

  private View viewEnablePass;

  private View viewEnableFinger;

  private View viewEnableUnRoot;

  private View viewCheckNowButton;

  @UiThread
  public StatusFragment_ViewBinding(final StatusFragment target, View source) {
    this.target = target;

    // Reused for views that are both a field and a click target: found once, then cast and stored
    // separately.
    View view;
    target.osSystemStatusView = Utils.findRequiredViewAsType(source, R.id.os_system_status_view, "field 'osSystemStatusView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.enable_block_ads, "field 'enableBlockAds' and method 'enable'");
    target.enableBlockAds = Utils.castView(view, R.id.enable_block_ads, "field 'enableBlockAds'", TextView.class);
    viewEnableBlockAds = view;
    // The debouncing listener filters rapid repeat clicks before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enable();
      }
    });
    // Views with no click method get a single typed lookup and no stored reference.
    target.touchLayout = Utils.findRequiredViewAsType(source, R.id.touch_layout, "field 'touchLayout'", RelativeLayout.class);
    target.osVersionView = Utils.findRequiredViewAsType(source, R.id.os_version_view, "field 'osVersionView'", ImageView.class);
    target.protectorView = Utils.findRequiredViewAsType(source, R.id.protector_view, "field 'protectorView'", ImageView.class);
    target.touchIdView = Utils.findRequiredViewAsType(source, R.id.touch_id_view, "field 'touchIdView'", ImageView.class);
    target.passcodeView = Utils.findRequiredViewAsType(source, R.id.passcode_view, "field 'passcodeView'", ImageView.class);
    target.adsBlockingView = Utils.findRequiredViewAsType(source, R.id.ads_blocking_view, "field 'adsBlockingView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.enable_block_trackers, "field 'enableBlockTrackers' and method 'enable'");
    target.enableBlockTrackers = Utils.castView(view, R.id.enable_block_trackers, "field 'enableBlockTrackers'", TextView.class);
    viewEnableBlockTrackers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enable();
      }
    });
    view = Utils.findRequiredView(source, R.id.enable_protect, "field 'enableProtect' and method 'enable'");
    target.enableProtect = Utils.castView(view, R.id.enable_protect, "field 'enableProtect'", TextView.class);
    viewEnableProtect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enable();
      }
    });
    target.trackersBlockingView = Utils.findRequiredViewAsType(source, R.id.trackers_blocking_view, "field 'trackersBlockingView'", ImageView.class);
    target.touchIdDescription = Utils.findRequiredViewAsType(source, R.id.touchIdDescription, "field 'touchIdDescription'", TextView.class);
    target.adsDescLabel = Utils.findRequiredViewAsType(source, R.id.ads_desc_label, "field 'adsDescLabel'", TextView.class);
    target.trackersDescLabel = Utils.findRequiredViewAsType(source, R.id.trackers_desc_label, "field 'trackersDescLabel'", TextView.class);
    target.protectorDesc = Utils.findRequiredViewAsType(source, R.id.protector_desc, "field 'protectorDesc'", TextView.class);
    target.passDesc = Utils.findRequiredViewAsType(source, R.id.pass_desc, "field 'passDesc'", TextView.class);
    target.osStatusDesc = Utils.findRequiredViewAsType(source, R.id.os_status_desc, "field 'osStatusDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.enable_pass, "field 'enablePass' and method 'enablePass'");
    target.enablePass = Utils.castView(view, R.id.enable_pass, "field 'enablePass'", TextView.class);
    viewEnablePass = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enablePass();
      }
    });
    view = Utils.findRequiredView(source, R.id.enable_finger, "field 'enableFinger' and method 'enableFinger'");
    target.enableFinger = Utils.castView(view, R.id.enable_finger, "field 'enableFinger'", TextView.class);
    viewEnableFinger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enableFinger();
      }
    });
    view = Utils.findRequiredView(source, R.id.enable_unroot, "field 'enableUnRoot' and method 'unRoot'");
    target.enableUnRoot = Utils.castView(view, R.id.enable_unroot, "field 'enableUnRoot'", TextView.class);
    viewEnableUnRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.unRoot();
      }
    });
    // The Check Now button has no fragment field, so this reference is the only one kept for it.
    view = Utils.findRequiredView(source, R.id.check_now_button, "method 'checkNowButtonClick'");
    viewCheckNowButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkNowButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusFragment target = this.target;
    // Guards against a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment is retained across rotation while its views are not, so these fields would
    // otherwise keep the old view tree alive.
    target.osSystemStatusView = null;
    target.enableBlockAds = null;
    target.touchLayout = null;
    target.osVersionView = null;
    target.protectorView = null;
    target.touchIdView = null;
    target.passcodeView = null;
    target.adsBlockingView = null;
    target.enableBlockTrackers = null;
    target.enableProtect = null;
    target.trackersBlockingView = null;
    target.touchIdDescription = null;
    target.adsDescLabel = null;
    target.trackersDescLabel = null;
    target.protectorDesc = null;
    target.passDesc = null;
    target.osStatusDesc = null;
    target.enablePass = null;
    target.enableFinger = null;
    target.enableUnRoot = null;

    // Each listener captures the fragment, so detaching them cuts the link from the discarded
    // views back to it.
    viewEnableBlockAds.setOnClickListener(null);
    viewEnableBlockAds = null;
    viewEnableBlockTrackers.setOnClickListener(null);
    viewEnableBlockTrackers = null;
    viewEnableProtect.setOnClickListener(null);
    viewEnableProtect = null;
    viewEnablePass.setOnClickListener(null);
    viewEnablePass = null;
    viewEnableFinger.setOnClickListener(null);
    viewEnableFinger = null;
    viewEnableUnRoot.setOnClickListener(null);
    viewEnableUnRoot = null;
    viewCheckNowButton.setOnClickListener(null);
    viewCheckNowButton = null;
  }
}
