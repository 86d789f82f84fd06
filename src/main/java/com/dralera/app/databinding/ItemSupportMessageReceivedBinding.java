/*
 * Binds the received-message row layout to its sender, text and time views, with a LinearLayout as
 * root. Both inflate overloads end in bind. bind finds each text view by ID under the root in a
 * fixed order and throws a NullPointerException naming the first ID it cannot find. The fields and
 * their lookup order match ItemSupportMessageBinding; only the layout resource differs.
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

public final class ItemSupportMessageReceivedBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvSender;

    @NonNull
    public final TextView tvText;

    @NonNull
    public final TextView tvTime;

    /**
     * Reached only from bind, so every argument has already been checked for null.
     */
    private ItemSupportMessageReceivedBinding(@NonNull LinearLayout rootView,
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
    public static ItemSupportMessageReceivedBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, which gives an unattached row with no parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSupportMessageReceivedBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent,
                                                            boolean attachToParent) {
        // With attachToRoot false the call returns the row root, not the parent, which bind
        // requires; the parent only forms layout params.
        View root = inflater.inflate(R.layout.item_support_message_received, parent, false);
        // When this is true the parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSupportMessageReceivedBinding bind(@NonNull View rootView) {
        int id;
        // findChildViewById searches only the root's descendants, so these IDs must sit below the
        // root and not on it.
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
        // The root is cast last, so a missing view is reported before a wrongly typed root.
        return new ItemSupportMessageReceivedBinding((LinearLayout) rootView, tvSender, tvText, tvTime);
    }

    @NonNull
    private static ItemSupportMessageReceivedBinding missingId(@NonNull View rootView, int missingId) {
        // Resolves the numeric ID to its resource name so the message says which view is absent;
        // the method never returns.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
