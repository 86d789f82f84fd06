/*
 * Binds the sent-message row layout to its text and time views under a LinearLayout root. inflate
 * creates the row and passes it to bind. bind finds the two views by ID, text first, and throws
 * naming the first missing one before any binding is built. Unlike the other two message bindings,
 * it has no sender field and does not look one up.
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

public final class ItemSupportMessageSentBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvText;

    @NonNull
    public final TextView tvTime;

    /**
     * Private; bind is the only caller and passes views it has already found.
     */
    private ItemSupportMessageSentBinding(@NonNull LinearLayout rootView,
                                          @NonNull TextView tvText,
                                          @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.tvText = tvText;
        this.tvTime = tvTime;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSupportMessageSentBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSupportMessageSentBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // The parent supplies layout params only; with attachToRoot false the call returns the row
        // root, which is what bind expects.
        View root = inflater.inflate(R.layout.item_support_message_sent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSupportMessageSentBinding bind(@NonNull View rootView) {
        int id;
        // A layout that also holds a sender view still binds, because only these two IDs are
        // checked.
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
        // The root is cast to LinearLayout here; any other root type throws ClassCastException.
        return new ItemSupportMessageSentBinding((LinearLayout) rootView, tvText, tvTime);
    }

    @NonNull
    private static ItemSupportMessageSentBinding missingId(@NonNull View rootView, int missingId) {
        // Always throws, so the return type exists only to let bind return the call.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
