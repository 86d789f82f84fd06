/*
 * Binds the fragment_bottom_sheet_payment_details layout, a ScrollView root holding eleven views.
 * There are three buttons for copying the amount, copying the wallet and verifying, plus a
 * transaction-id input, a provider logo, a progress bar and five text views. inflate feeds the
 * inflated root to bind. bind walks the eleven ids in a fixed order and constructs the binding
 * only when all are present. A missing id ends in a NullPointerException naming that resource.
 */
package com.dralera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralera.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentBottomSheetPaymentDetailsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field is final and set only by the constructor, so the references cannot be
   * reassigned after bind returns.
   */
  @NonNull
  public final MaterialButton btnCopyAmount;

  @NonNull
  public final MaterialButton btnCopyWallet;

  @NonNull
  public final MaterialButton btnVerify;

  /**
   * Typed as TextInputEditText, not plain EditText. A plain EditText with this id would fail the
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final TextInputEditText etTransactionId;

  @NonNull
  public final ImageView imgProviderLogo;

  @NonNull
  public final ProgressBar progressVerify;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvInstructions;

  @NonNull
  public final TextView tvProviderTitle;

  @NonNull
  public final TextView tvWaitingStatus;

  @NonNull
  public final TextView tvWalletNumber;

  /**
   * Twelve positional parameters, eight of them sharing the types MaterialButton or TextView. The
   * argument order in bind must match this list exactly, or fields would silently point at the
   * wrong views.
   */
  private FragmentBottomSheetPaymentDetailsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnCopyAmount, @NonNull MaterialButton btnCopyWallet,
      @NonNull MaterialButton btnVerify, @NonNull TextInputEditText etTransactionId,
      @NonNull ImageView imgProviderLogo, @NonNull ProgressBar progressVerify,
      @NonNull TextView tvAmount, @NonNull TextView tvInstructions,
      @NonNull TextView tvProviderTitle, @NonNull TextView tvWaitingStatus,
      @NonNull TextView tvWalletNumber) {
    this.rootView = rootView;
    this.btnCopyAmount = btnCopyAmount;
    this.btnCopyWallet = btnCopyWallet;
    this.btnVerify = btnVerify;
    this.etTransactionId = etTransactionId;
    this.imgProviderLogo = imgProviderLogo;
    this.progressVerify = progressVerify;
    this.tvAmount = tvAmount;
    this.tvInstructions = tvInstructions;
    this.tvProviderTitle = tvProviderTitle;
    this.tvWaitingStatus = tvWaitingStatus;
    this.tvWalletNumber = tvWalletNumber;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomSheetPaymentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomSheetPaymentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout parameters. Attaching happens below with addView, which needs
    // parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_bottom_sheet_payment_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomSheetPaymentDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The order of these eleven checks decides which id the error reports when several are
    // missing. For example, with btnVerify and tvAmount both absent, the message names btnVerify.
    missingId: {
      id = R.id.btnCopyAmount;
      MaterialButton btnCopyAmount = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyAmount == null) {
        break missingId;
      }

      id = R.id.btnCopyWallet;
      MaterialButton btnCopyWallet = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyWallet == null) {
        break missingId;
      }

      id = R.id.btnVerify;
      MaterialButton btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.etTransactionId;
      TextInputEditText etTransactionId = ViewBindings.findChildViewById(rootView, id);
      if (etTransactionId == null) {
        break missingId;
      }

      id = R.id.imgProviderLogo;
      ImageView imgProviderLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgProviderLogo == null) {
        break missingId;
      }

      id = R.id.progressVerify;
      // A missing progressVerify stops bind before the five text views are looked up, so none of
      // them is checked in that case.
      ProgressBar progressVerify = ViewBindings.findChildViewById(rootView, id);
      if (progressVerify == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvInstructions;
      TextView tvInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructions == null) {
        break missingId;
      }

      id = R.id.tvProviderTitle;
      TextView tvProviderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderTitle == null) {
        break missingId;
      }

      id = R.id.tvWaitingStatus;
      TextView tvWaitingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitingStatus == null) {
        break missingId;
      }

      id = R.id.tvWalletNumber;
      TextView tvWalletNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvWalletNumber == null) {
        break missingId;
      }

      // The ScrollView cast is the final step. A root of another type passes all eleven child
      // checks and then fails with ClassCastException.
      return new FragmentBottomSheetPaymentDetailsBinding((ScrollView) rootView, btnCopyAmount,
          btnCopyWallet, btnVerify, etTransactionId, imgProviderLogo, progressVerify, tvAmount,
          tvInstructions, tvProviderTitle, tvWaitingStatus, tvWalletNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if only tvWalletNumber is missing, ten lookups succeed, the eleventh returns null
    // and id still holds R.id.tvWalletNumber. getResourceName then gives the name that ends the
    // message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
