/*
 * Binds the support ticket row, a MaterialCardView root that holds status and subject text views.
 * inflate inflates the row and hands it to bind. bind finds status and then subject by ID under
 * the root and throws naming the first missing ID. It casts the root only after both views are
 * found, and getRoot returns that card.
 */
package com.dralera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralera.app.R;
import com.google.android.material.card.MaterialCardView;

/**
 * ViewBinding class for item_support_ticket.xml — a ticket row in the list.
 */
public final class ItemSupportTicketBinding implements ViewBinding {

    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvSubject;

    /**
     * Only bind constructs instances, after both views have been found.
     */
    private ItemSupportTicketBinding(@NonNull MaterialCardView rootView,
                                     @NonNull TextView tvStatus,
                                     @NonNull TextView tvSubject) {
        this.rootView = rootView;
        this.tvStatus = tvStatus;
        this.tvSubject = tvSubject;
    }

    @NonNull
    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSupportTicketBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attachment, the card is returned detached and without parent
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSupportTicketBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the card rather than the parent; the
        // parent, if given, still shapes the layout params.
        View root = inflater.inflate(R.layout.item_support_ticket, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSupportTicketBinding bind(@NonNull View rootView) {
        int id;
        // Status is looked up before subject, so if both are missing the error names status.
        id = R.id.tvStatus;
        TextView tvStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvStatus == null) {
            return missingId(rootView, id);
        }

        id = R.id.tvSubject;
        TextView tvSubject = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvSubject == null) {
            return missingId(rootView, id);
        }

        // A root other than a MaterialCardView fails with ClassCastException here.
        return new ItemSupportTicketBinding((MaterialCardView) rootView,
                tvStatus,
                tvSubject);
    }

    @NonNull
    private static ItemSupportTicketBinding missingId(@NonNull View rootView, int missingId) {
        // getResourceName turns the int ID into its full resource name for the message; this
        // method never returns a binding.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
