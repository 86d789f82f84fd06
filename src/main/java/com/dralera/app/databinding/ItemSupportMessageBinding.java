/*
 * Binds a message row layout that has a LinearLayout root to its sender, text and time views.
 * inflate builds the row and hands it to bind. bind looks up the three text views in order and
 * throws naming the first missing ID. Only when all three are found does it cast the root and
 * build the binding, which getRoot exposes.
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

public final class ItemSupportMessageBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvSender;

    @NonNull
    public final TextView tvText;

    @NonNull
    public final TextView tvTime;

    /**
     * Only bind calls this, after it has checked that each view is present.
     */
    private ItemSupportMessageBinding(@NonNull LinearLayout rootView,
                                      @NonNull TextView tvSender,
                                      @NonNull TextView tvText,
                                      @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.tvSender = tvSender;
        this.tvText = tvText;
        this.tvTime = tvTime;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSupportMessageBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is inflated without parent layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSupportMessageBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when there is a parent, so that inflate returns the row
        // itself. The parent still supplies layout params, and attaching happens below only when
        // asked.
        View root = inflater.inflate(R.layout.item_support_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSupportMessageBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run sender, then text, then time; if more than one is missing, the exception
        // names the first in that order.
        id = R.id.tvSender;
        TextView tvSender = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvSender == null) {
            return missingId(rootView, id);
        }

        id = R.id.tvText;
        TextView tvText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvText == null) {
            return missingId(rootView, id);
        }

        id = R.id.tvTime;
        TextView tvTime = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvTime == null) {
            return missingId(rootView, id);
        }

        // A root that is not a LinearLayout throws ClassCastException here, after the lookups have
        // succeeded.
        return new ItemSupportMessageBinding((LinearLayout) rootView,
                tvSender, tvText, tvTime);
    }

    /**
     * Declared to return the binding only so that bind can return its result; it always throws
     * instead.
     */
    @NonNull
    private static ItemSupportMessageBinding missingId(@NonNull View rootView, int missingId) {
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
