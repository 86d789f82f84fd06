/*
 * Shows the bKash and Nagad cards in a bottom sheet and passes the tapped card's key to one
 * listener that is set from outside. The binding lives only as long as the view, and taps made
 * before a listener is set do nothing.
 */
package com.dralera.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dralera.app.databinding.FragmentBottomSheetPaymentMethodBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * BottomSheet: pick bKash or Nagad. The listener gets "bkash" or "nagad"; dismissing is left to it.
 */
class PaymentMethodBottomSheet : BottomSheetDialogFragment() {

    private var _binding: FragmentBottomSheetPaymentMethodBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * Only one listener is kept; a second call to setOnMethodSelected replaces the first.
     */
    private var onMethodSelected: ((String) -> Unit)? = null

    fun setOnMethodSelected(listener: (String) -> Unit) {
        onMethodSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBottomSheetPaymentMethodBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keys are fixed lowercase strings, so the listener compares against exactly "bkash"
        // and "nagad".
        binding.cardBkash.setOnClickListener { onMethodSelected?.invoke("bkash") }
        binding.cardNagad.setOnClickListener { onMethodSelected?.invoke("nagad") }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the view is gone so the fragment does not hold the old view tree; binding
        // throws until the next onCreateView.
        _binding = null
    }
}
