/*
 * Gives typed access to the three text views in the drawer_header layout under a LinearLayout
 * root. inflate creates the header and passes it to bind. bind resolves the app-name, subscription
 * and user labels in that order before it constructs the binding. Calling bind on an already
 * inflated header view produces the same result.
 */
package com.dralera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralera.app.R;

public final class DrawerHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The resource id is drawer_header_app_name, while this field uses camelCase. Error messages
   * show the id form.
   */
  @NonNull
  public final TextView drawerHeaderAppName;

  @NonNull
  public final TextView drawerHeaderSubscription;

  @NonNull
  public final TextView drawerHeaderUser;

  private DrawerHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView drawerHeaderAppName, @NonNull TextView drawerHeaderSubscription,
      @NonNull TextView drawerHeaderUser) {
    this.rootView = rootView;
    this.drawerHeaderAppName = drawerHeaderAppName;
    this.drawerHeaderSubscription = drawerHeaderSubscription;
    this.drawerHeaderUser = drawerHeaderUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the header is inflated on its own. It can be handed
    // to whatever container shows it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup searches the header's descendants only. The three labels must sit below the
      // root, not be the root.
      id = R.id.drawer_header_app_name;
      TextView drawerHeaderAppName = ViewBindings.findChildViewById(rootView, id);
      if (drawerHeaderAppName == null) {
        break missingId;
      }

      id = R.id.drawer_header_subscription;
      TextView drawerHeaderSubscription = ViewBindings.findChildViewById(rootView, id);
      if (drawerHeaderSubscription == null) {
        break missingId;
      }

      id = R.id.drawer_header_user;
      TextView drawerHeaderUser = ViewBindings.findChildViewById(rootView, id);
      if (drawerHeaderUser == null) {
        break missingId;
      }

      // The constructor's parameters are positional, and this call passes the labels in the same
      // order they were found. Swapping two TextView arguments would still compile but bind the
      // wrong views.
      return new DrawerHeaderBinding((LinearLayout) rootView, drawerHeaderAppName,
          drawerHeaderSubscription, drawerHeaderUser);
    }
    // With subscription missing, id is R.id.drawer_header_subscription here, and the message ends
    // with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
