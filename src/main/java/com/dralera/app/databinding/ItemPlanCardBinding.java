/*
 * Binds the plan card layout, whose root is a MaterialCardView, to the card and its two text
 * views. inflate creates the view and passes it to bind. bind takes the root as the card, finds
 * the label and price views by ID, and throws naming the first one that is absent. The card
 * appears twice in each instance, as rootView and as cardPlan, and both are the same object.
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
 * ViewBinding class for item_plan_card.xml — a single plan card.
 */
public final class ItemPlanCardBinding implements ViewBinding {

    @NonNull
    private final MaterialCardView rootView;

    /**
     * Same object as rootView; it is kept as a public field so callers can reach the card by name
     * as well as through getRoot.
     */
    @NonNull
    public final MaterialCardView cardPlan;

    @NonNull
    public final TextView tvPlanLabel;

    @NonNull
    public final TextView tvPlanPrice;

    private ItemPlanCardBinding(@NonNull MaterialCardView rootView,
                                @NonNull MaterialCardView cardPlan,
                                @NonNull TextView tvPlanLabel,
                                @NonNull TextView tvPlanPrice) {
        this.rootView = rootView;
        this.cardPlan = cardPlan;
        this.tvPlanLabel = tvPlanLabel;
        this.tvPlanPrice = tvPlanPrice;
    }

    @NonNull
    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPlanCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPlanCardBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params, but the view is not attached, so the returned view is
        // the card and not the parent.
        View root = inflater.inflate(R.layout.item_plan_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPlanCardBinding bind(@NonNull View rootView) {
        int id;
        // cardPlan is the root view itself
        MaterialCardView cardPlan = (MaterialCardView) rootView;

        id = R.id.tvPlanLabel;
        TextView tvPlanLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvPlanLabel == null) {
            return missingId(rootView, id);
        }

        id = R.id.tvPlanPrice;
        TextView tvPlanPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvPlanPrice == null) {
            return missingId(rootView, id);
        }

        // The root is cast a second time; the result is the same object as cardPlan.
        return new ItemPlanCardBinding((MaterialCardView) rootView,
                cardPlan,
                tvPlanLabel,
                tvPlanPrice);
    }

    @NonNull
    private static ItemPlanCardBinding missingId(@NonNull View rootView, int missingId) {
        // Always throws; the resource name tells which view the layout lacks.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
