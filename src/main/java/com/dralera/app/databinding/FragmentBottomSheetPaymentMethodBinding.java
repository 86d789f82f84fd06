/*
 * Binds the fragment_bottom_sheet_payment_method layout: a LinearLayout root with two selectable
 * cards, cardBkash and cardNagad. inflate creates the view tree and passes it to bind, which
 * requires both cards before it returns.
 */
package com.dralera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralera.app.R;
import com.google.android.material.card.MaterialCardView;

public final class FragmentBottomSheetPaymentMethodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a MaterialCardView, so callers can set click listeners or checked state on the card as
   * a whole.
   */
  @NonNull
  public final MaterialCardView cardBkash;

  @NonNull
  public final MaterialCardView cardNagad;

  private FragmentBottomSheetPaymentMethodBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardBkash, @NonNull MaterialCardView cardNagad) {
    this.rootView = rootView;
    this.cardBkash = cardBkash;
    this.cardNagad = cardNagad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomSheetPaymentMethodBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated root detached. The container that shows the sheet is expected to place
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomSheetPaymentMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bottom_sheet_payment_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomSheetPaymentMethodBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // cardBkash is checked first, so a layout missing both cards reports only cardBkash.
      id = R.id.cardBkash;
      MaterialCardView cardBkash = ViewBindings.findChildViewById(rootView, id);
      if (cardBkash == null) {
        break missingId;
      }

      id = R.id.cardNagad;
      MaterialCardView cardNagad = ViewBindings.findChildViewById(rootView, id);
      if (cardNagad == null) {
        break missingId;
      }

      // The root cast runs once both cards are found. A root of a type other than LinearLayout
      // throws ClassCastException here.
      return new FragmentBottomSheetPaymentMethodBinding((LinearLayout) rootView, cardBkash,
          cardNagad);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
