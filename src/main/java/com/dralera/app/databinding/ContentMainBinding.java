/*
 * Binds the content_main layout, whose CoordinatorLayout root holds a map, a joystick, a bottom
 * control row, two floating buttons, a toggle button and two status text views. inflate builds the
 * view tree and passes it to bind. bind resolves eight children by id plus the root itself, then
 * stores all of them in final fields. A missing child stops bind with a NullPointerException that
 * names the resource, so a caller never gets a partly filled binding.
 */
package com.dralera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralera.app.R;
import com.dralera.app.view.JoystickView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.osmdroid.views.MapView;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomControls;

  @NonNull
  public final MaterialButton btnToggle;

  /**
   * Points to the same object as rootView, because bind assigns it from the root instead of
   * searching for it.
   */
  @NonNull
  public final CoordinatorLayout contentMainRoot;

  @NonNull
  public final FloatingActionButton fabCenter;

  @NonNull
  public final FloatingActionButton fabSearch;

  @NonNull
  public final JoystickView joystick;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView tvCoordinates;

  @NonNull
  public final TextView tvMockStatus;

  private ContentMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomControls, @NonNull MaterialButton btnToggle,
      @NonNull CoordinatorLayout contentMainRoot, @NonNull FloatingActionButton fabCenter,
      @NonNull FloatingActionButton fabSearch, @NonNull JoystickView joystick,
      @NonNull MapView mapView, @NonNull TextView tvCoordinates, @NonNull TextView tvMockStatus) {
    this.rootView = rootView;
    this.bottomControls = bottomControls;
    this.btnToggle = btnToggle;
    this.contentMainRoot = contentMainRoot;
    this.fabCenter = fabCenter;
    this.fabSearch = fabSearch;
    this.joystick = joystick;
    this.mapView = mapView;
    this.tvCoordinates = tvCoordinates;
    this.tvMockStatus = tvMockStatus;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater takes layout parameters from parent when one is given. Attaching is a separate
    // step, so bind always receives the content_main root itself.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup uses the id bottom_controls. The error message reports this resource name, not
      // the field name bottomControls.
      id = R.id.bottom_controls;
      LinearLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      id = R.id.btnToggle;
      MaterialButton btnToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnToggle == null) {
        break missingId;
      }

      // findChildViewById only searches below rootView, so the root is taken by casting it. This
      // cast comes after the first two lookups and before the rest. A root that is not a
      // CoordinatorLayout therefore fails with ClassCastException even when a later child such as
      // fabCenter is missing.
      CoordinatorLayout contentMainRoot = (CoordinatorLayout) rootView;

      id = R.id.fabCenter;
      FloatingActionButton fabCenter = ViewBindings.findChildViewById(rootView, id);
      if (fabCenter == null) {
        break missingId;
      }

      id = R.id.fabSearch;
      FloatingActionButton fabSearch = ViewBindings.findChildViewById(rootView, id);
      if (fabSearch == null) {
        break missingId;
      }

      id = R.id.joystick;
      JoystickView joystick = ViewBindings.findChildViewById(rootView, id);
      if (joystick == null) {
        break missingId;
      }

      id = R.id.mapView;
      // findChildViewById is generic. If a view with this id exists but is not a MapView, the
      // assignment throws ClassCastException instead of taking the missing-view path.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tvCoordinates;
      TextView tvCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (tvCoordinates == null) {
        break missingId;
      }

      id = R.id.tvMockStatus;
      TextView tvMockStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMockStatus == null) {
        break missingId;
      }

      return new ContentMainBinding((CoordinatorLayout) rootView, bottomControls, btnToggle,
          contentMainRoot, fabCenter, fabSearch, joystick, mapView, tvCoordinates, tvMockStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The lookups run in order, so a layout missing both joystick and mapView reports only
    // joystick, because the block breaks at the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
