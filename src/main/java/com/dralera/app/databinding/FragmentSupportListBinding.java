/*
 * Binds the views of the support list layout to typed fields, so callers reach them without
 * repeated lookups. Both inflate overloads end in bind, and a caller can also call bind directly
 * on a view it already has. bind looks up five child views by ID and throws at the first one that
 * is absent. Only after all five are found does it build the binding, whose fields are set once.
 */
package com.dralera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralera.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * ViewBinding class for fragment_support_list.xml — support conversation list.
 */
public final class FragmentSupportListBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final MaterialButton btnStartChat;

    @NonNull
    public final com.google.android.material.card.MaterialCardView cardLiveChat;

    @NonNull
    public final RecyclerView recyclerTickets;

    @NonNull
    public final TextView tvConversationsLabel;

    @NonNull
    public final TextView tvNoConversations;

    /**
     * Private, so every instance comes from bind, which has already checked each argument for
     * null.
     */
    private FragmentSupportListBinding(@NonNull ScrollView rootView,
                                       @NonNull MaterialButton btnStartChat,
                                       @NonNull com.google.android.material.card.MaterialCardView cardLiveChat,
                                       @NonNull RecyclerView recyclerTickets,
                                       @NonNull TextView tvConversationsLabel,
                                       @NonNull TextView tvNoConversations) {
        this.rootView = rootView;
        this.btnStartChat = btnStartChat;
        this.cardLiveChat = cardLiveChat;
        this.recyclerTickets = recyclerTickets;
        this.tvConversationsLabel = tvConversationsLabel;
        this.tvNoConversations = tvNoConversations;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSupportListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSupportListBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the layout root, which bind needs, rather
        // than the parent; the parent still supplies layout params.
        View root = inflater.inflate(R.layout.fragment_support_list, parent, false);
        // When this is true the parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSupportListBinding bind(@NonNull View rootView) {
        // One variable holds the ID being looked up, so each failure reports exactly the ID that
        // was missing.
        int id;
        id = R.id.btnStartChat;
        // findChildViewById searches below the root, not the root itself. The lookups run in a
        // fixed order, so if several views are missing only the first is named; btnStartChat is
        // named before cardLiveChat.
        MaterialButton btnStartChat = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (btnStartChat == null) {
            return missingId(rootView, id);
        }

        id = R.id.cardLiveChat;
        com.google.android.material.card.MaterialCardView cardLiveChat =
                (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
        if (cardLiveChat == null) {
            return missingId(rootView, id);
        }

        id = R.id.recyclerTickets;
        RecyclerView recyclerTickets = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerTickets == null) {
            return missingId(rootView, id);
        }

        id = R.id.tvConversationsLabel;
        TextView tvConversationsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvConversationsLabel == null) {
            return missingId(rootView, id);
        }

        id = R.id.tvNoConversations;
        TextView tvNoConversations = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvNoConversations == null) {
            return missingId(rootView, id);
        }

        // A root that is not a ScrollView throws ClassCastException here, after every lookup has
        // passed.
        return new FragmentSupportListBinding((ScrollView) rootView,
                btnStartChat,
                cardLiveChat,
                recyclerTickets,
                tvConversationsLabel,
                tvNoConversations);
    }

    /**
     * Never returns normally; the return type only lets bind write return missingId(...).
     */
    @NonNull
    private static FragmentSupportListBinding missingId(@NonNull View rootView, int missingId) {
        // getResourceName turns the numeric ID into a readable resource name for the message.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
