/*
 * Wraps the dialog_referral_code layout: a MaterialCardView root holding a referral-code text
 * field with skip and submit buttons. inflate builds the card and hands it to bind. bind locates
 * all three children before it calls the private constructor, so a caller either gets every field
 * filled or a NullPointerException naming the first absent id.
 */
package com.dralera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralera.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class DialogReferralCodeBinding implements ViewBinding {
  /**
   * The root is a card view rather than a layout group type. getRoot returns it with this narrower
   * type, so callers need no cast.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnSkip;

  @NonNull
  public final MaterialButton btnSubmit;

  @NonNull
  public final EditText etReferralCode;

  private DialogReferralCodeBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnSkip, @NonNull MaterialButton btnSubmit,
      @NonNull EditText etReferralCode) {
    this.rootView = rootView;
    this.btnSkip = btnSkip;
    this.btnSubmit = btnSubmit;
    this.etReferralCode = etReferralCode;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReferralCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReferralCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the card is returned detached. A caller such as a dialog builder
    // can then add it to its own container.
    View root = inflater.inflate(R.layout.dialog_referral_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReferralCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups go in the order btnSkip, btnSubmit, etReferralCode. If both buttons are absent,
      // only btnSkip is reported.
      id = R.id.btnSkip;
      MaterialButton btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.etReferralCode;
      EditText etReferralCode = ViewBindings.findChildViewById(rootView, id);
      if (etReferralCode == null) {
        break missingId;
      }

      // The root cast happens last, after every child is confirmed. A root that is not a
      // MaterialCardView throws ClassCastException here instead of the missing-view error.
      return new DialogReferralCodeBinding((MaterialCardView) rootView, btnSkip, btnSubmit,
          etReferralCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
