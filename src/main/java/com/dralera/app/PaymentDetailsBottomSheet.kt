/*
 * Shows the payment details for a chosen plan and wallet provider, and lets the user copy the
 * wallet number and amount and enter a transaction ID. On Verify it checks that a Firebase ID
 * token can be obtained, retrying several times. It then posts a payment request through the
 * Retrofit payment API. Once the server accepts the request, it watches the matching Firestore
 * payment_requests document until the status turns APPROVED or REJECTED. The nullable binding and
 * the single listener registration are the shared state. onDestroyView removes the listener and
 * then drops the binding, so late async work checks isAdded or uses _binding.
 */
package com.dralera.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.dralera.app.api.CreatePaymentRequest
import com.dralera.app.api.CreatePaymentResponse
import com.dralera.app.api.RetrofitClient
import com.dralera.app.api.TokenProvider
import com.dralera.app.databinding.FragmentBottomSheetPaymentDetailsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * BottomSheet: bKash/Nagad payment details + transaction ID + Verify.
 * After submit: show the waiting status. Listen to payment_requests matching uid and transaction ID until APPROVED/REJECTED.
 */
class PaymentDetailsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Null from onDestroyView until the next onCreateView. The non-null getter below throws in
     * that window, so callbacks that can outlive the view use _binding?. or an isAdded check.
     */
    private var _binding: FragmentBottomSheetPaymentDetailsBinding? = null
    private val binding get() = _binding!!
    /**
     * Holds at most one live Firestore listener. It is replaced on each new start and cleared on a
     * final status or when the view is destroyed.
     */
    private var paymentRequestListener: ListenerRegistration? = null
    /**
     * Set by the host. It is invoked once, after the server returns success with a requestId and
     * before the status listener starts.
     */
    var onPaymentSubmitted: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme id of 0 keeps the default theme and only removes the title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBottomSheetPaymentDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Without a plan id the method returns before any text or click listener is set, so the
        // layout shows its defaults and the buttons do nothing.
        val planId = args.getString(ARG_PLAN_ID) ?: return
        val planLabel = args.getString(ARG_PLAN_LABEL) ?: ""
        val planPrice = args.getInt(ARG_PLAN_PRICE, 0)
        // The provider is matched case-insensitively, so "Nagad" and "nagad" pick the same title
        // and logo. An unrecognised provider shows its raw name with the bKash logo.
        val provider = args.getString(ARG_PROVIDER) ?: "bkash"
        // The placeholder text doubles as a marker that no wallet number was supplied; the copy
        // button compares against it.
        val walletNumber = args.getString(ARG_WALLET_NUMBER) ?: getString(R.string.wallet_number_placeholder)

        binding.tvProviderTitle.text = when (provider.lowercase()) {
            "bkash" -> getString(R.string.provider_bkash)
            "nagad" -> getString(R.string.provider_nagad)
            else -> provider
        }
        binding.imgProviderLogo.setImageResource(
            when (provider.lowercase()) {
                "bkash" -> R.drawable.ic_bkash
                "nagad" -> R.drawable.ic_nagad
                else -> R.drawable.ic_bkash
            }
        )
        binding.tvAmount.text = getString(R.string.payment_amount_bdt, planPrice)
        binding.tvWalletNumber.text = walletNumber
        binding.tvInstructions.text = getString(R.string.payment_instructions_text)

        binding.btnCopyWallet.setOnClickListener {
            // When only the placeholder is shown, pressing copy does nothing and shows no toast.
            if (walletNumber != getString(R.string.wallet_number_placeholder)) {
                copyToClipboard("Wallet number", walletNumber)
                Toast.makeText(requireContext(), R.string.payment_wallet_copied, Toast.LENGTH_SHORT).show()
            }
        }
        binding.btnCopyAmount.setOnClickListener {
            copyToClipboard("Amount", planPrice.toString())
            Toast.makeText(requireContext(), getString(R.string.payment_amount_copied, planPrice), Toast.LENGTH_SHORT).show()
        }

        binding.btnVerify.setOnClickListener {
            // Input is trimmed and upper-cased, so " ab12cd " becomes "AB12CD". That is the form
            // sent to the server and used in the Firestore query.
            val trxId = binding.etTransactionId.text?.toString()?.trim()?.uppercase()
            if (trxId.isNullOrEmpty()) {
                Toast.makeText(requireContext(), R.string.subscribe_transaction_required, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A signed-out user cannot submit, so the sheet closes rather than waiting.
            if (FirebaseAuth.getInstance().currentUser == null) {
                Toast.makeText(requireContext(), R.string.subscribe_sign_in_required, Toast.LENGTH_SHORT).show()
                dismiss()
                return@setOnClickListener
            }
            // Tied to the sheet's view: closing the sheet cancels the token retries and their delays.
            viewLifecycleOwner.lifecycleScope.launch {
                binding.btnVerify.isEnabled = false
                binding.progressVerify.visibility = View.VISIBLE
                // Token retry ladder: cached, forced refresh, cached after 2 s, forced, then
                // forced after another 2 s. That makes at most five attempts and about four
                // seconds of waiting before giving up.
                var token = TokenProvider.getIdToken(false)
                if (token == null) token = TokenProvider.getIdToken(true)
                if (token == null) {
                    delay(2000)
                    token = TokenProvider.getIdToken(false)
                }
                if (token == null) token = TokenProvider.getIdToken(true)
                if (token == null) {
                    delay(2000)
                    token = TokenProvider.getIdToken(true)
                }
                // The button is re-enabled here, even on success, because submitPayment
                // immediately disables it again for the network call.
                binding.btnVerify.isEnabled = true
                binding.progressVerify.visibility = View.GONE
                if (token == null) {
                    Toast.makeText(requireContext(), R.string.subscribe_unauthorized, Toast.LENGTH_LONG).show()
                    return@launch
                }
                // The token itself is not passed on; this step only confirms that one can be
                // obtained before submitting.
                submitPayment(planId, trxId, provider)
            }
        }
    }

    /**
     * The label is the ClipData description; only the text is what gets pasted.
     */
    private fun copyToClipboard(label: String, text: String) {
        val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    private fun submitPayment(planId: String, transactionId: String, provider: String) {
        binding.btnVerify.isEnabled = false
        binding.progressVerify.visibility = View.VISIBLE
        // Normalizing again is idempotent for input from the Verify button. It keeps the sent ID
        // and the listener's query value identical.
        val trimmedId = transactionId.trim().uppercase()
        // This scope is not tied to the fragment lifecycle, so the call can finish after the sheet
        // is gone. That is why each resume point checks isAdded before touching the UI.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    RetrofitClient.paymentApi.createPaymentRequest(
                        CreatePaymentRequest(planId = planId, transactionId = trimmedId, provider = provider.lowercase())
                    )
                }
                // After the IO call returns, a detached fragment has no context, and its binding
                // may be null.
                if (!isAdded) return@launch
                if (response.isSuccessful) {
                    val body = response.body()
                    // Both a true success flag and a requestId are required. Anything else shows
                    // the server's message, or the generic failure text when there is none.
                    if (body?.success == true && body.requestId != null) {
                        binding.btnVerify.isEnabled = false
                        binding.tvWaitingStatus.visibility = View.VISIBLE
                        binding.progressVerify.visibility = View.VISIBLE
                        onPaymentSubmitted?.invoke()
                        // A Firestore query needs the uid. If the user is no longer signed in, no
                        // listener is started.
                        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return@launch
                        startPaymentRequestListener(uid, trimmedId)
                    } else {
                        Toast.makeText(requireContext(), body?.message ?: getString(R.string.subscribe_request_failed), Toast.LENGTH_SHORT).show()
                        binding.btnVerify.isEnabled = true
                        binding.progressVerify.visibility = View.GONE
                    }
                } else {
                    val code = response.code()
                    val errBody = response.errorBody()?.string()
                    // The error body is parsed in the same shape as a success response. For
                    // example, a 400 with {"message":"Duplicate"} shows "Duplicate". A null body
                    // or a parse failure yields "", so a 400 falls back to the generic text.
                    val serverMsg = try {
                        Gson().fromJson(errBody, CreatePaymentResponse::class.java)?.message ?: ""
                    } catch (_: Exception) { "" }
                    // Only the first 300 characters of the body are logged, to keep log lines
                    // bounded.
                    Log.e(TAG, "createPaymentRequest HTTP $code body=${errBody?.take(300)}")
                    // Codes not listed, such as 403, fall through to the network-error text.
                    val userMsg = when (code) {
                        401 -> getString(R.string.subscribe_login_again)
                        429 -> getString(R.string.subscribe_too_many_requests)
                        400 -> serverMsg.ifEmpty { getString(R.string.subscribe_request_failed) }
                        404 -> getString(R.string.subscribe_service_unavailable)
                        500, 502, 503 -> getString(R.string.subscribe_server_try_later)
                        else -> getString(R.string.subscribe_network_error)
                    }
                    Toast.makeText(requireContext(), userMsg, Toast.LENGTH_LONG).show()
                    binding.btnVerify.isEnabled = true
                    binding.progressVerify.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Logging happens before the isAdded check, so failures are recorded even after
                // the sheet is closed.
                Log.e(TAG, "createPaymentRequest EXCEPTION ${e.javaClass.simpleName}: ${e.message}", e)
                if (!isAdded) return@launch
                val userMsg = when (e) {
                    is UnknownHostException -> getString(R.string.subscribe_check_internet)
                    is SocketTimeoutException, is ConnectException -> getString(R.string.subscribe_connection_failed)
                    else -> getString(R.string.subscribe_network_error)
                }
                Toast.makeText(requireContext(), userMsg, Toast.LENGTH_LONG).show()
                binding.btnVerify.isEnabled = true
                binding.progressVerify.visibility = View.GONE
            }
        }
    }

    private fun startPaymentRequestListener(uid: String, transactionId: String) {
        // Removing any earlier registration keeps repeated submissions from stacking listeners on
        // different transaction IDs.
        paymentRequestListener?.remove()
        paymentRequestListener = FirebaseFirestore.getInstance()
            .collection("payment_requests")
            .whereEqualTo("uid", uid)
            .whereEqualTo("transactionId", transactionId)
            .limit(1)
            .addSnapshotListener { snap, err ->
                // A failed listener ends, so the waiting state is dropped and the user is told.
                if (err != null) {
                    // The toast needs an attached fragment, but the controls are reset whenever
                    // the binding still exists.
                    if (isAdded) Toast.makeText(requireContext(), R.string.subscribe_connection_failed, Toast.LENGTH_LONG).show()
                    _binding?.let {
                        it.btnVerify.isEnabled = true
                        it.tvWaitingStatus.visibility = View.GONE
                        it.progressVerify.visibility = View.GONE
                    }
                    return@addSnapshotListener
                }
                if (!isAdded) return@addSnapshotListener
                // No document yet, meaning the server has not written it, is ignored. The listener
                // keeps waiting for the next snapshot.
                val doc = snap?.documents?.firstOrNull() ?: return@addSnapshotListener
                // Any other status value, or a missing one, leaves the sheet in its waiting state.
                when (doc.getString("status")) {
                    "APPROVED" -> {
                        // Removing the listener first stops later snapshots of the same document
                        // from repeating the toast and refresh.
                        paymentRequestListener?.remove()
                        paymentRequestListener = null
                        Toast.makeText(requireContext(), R.string.subscribe_activated, Toast.LENGTH_LONG).show()
                        // The subscription refresh runs on IO; dismiss then runs back on Main once
                        // it finishes.
                        CoroutineScope(Dispatchers.Main).launch {
                            withContext(Dispatchers.IO) {
                                val repo = SubscriptionRepository(requireContext())
                                repo.refreshSubscriptionStatus(uid)
                            }
                            // The callback is not called again: it would put the waiting text back
                            // over the approval that the screen's own request listener shows.
                            dismiss()
                        }
                    }
                    "REJECTED" -> {
                        // A rejected request ends listening and re-enables Verify, so the user can
                        // correct the ID and submit again.
                        paymentRequestListener?.remove()
                        paymentRequestListener = null
                        Toast.makeText(requireContext(), R.string.subscribe_rejected, Toast.LENGTH_LONG).show()
                        _binding?.let {
                            it.btnVerify.isEnabled = true
                            it.tvWaitingStatus.visibility = View.GONE
                            it.progressVerify.visibility = View.GONE
                        }
                    }
                }
            }
    }

    /**
     * The listener is removed before the binding is cleared, so no snapshot arrives for a view
     * that no longer exists.
     */
    override fun onDestroyView() {
        paymentRequestListener?.remove()
        paymentRequestListener = null
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private const val TAG = "PaymentDetails"
        private const val ARG_PLAN_ID = "planId"
        private const val ARG_PLAN_LABEL = "planLabel"
        private const val ARG_PLAN_PRICE = "planPrice"
        private const val ARG_PROVIDER = "provider"
        private const val ARG_WALLET_NUMBER = "walletNumber"

        /**
         * Puts the plan id, label, price, provider and wallet number into the fragment arguments,
         * which survive fragment recreation. onViewCreated reads them back.
         */
        fun newInstance(plan: Plan, provider: String, walletNumber: String): PaymentDetailsBottomSheet {
            return PaymentDetailsBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_PLAN_ID, plan.id)
                    putString(ARG_PLAN_LABEL, plan.label)
                    putInt(ARG_PLAN_PRICE, plan.price)
                    putString(ARG_PROVIDER, provider)
                    putString(ARG_WALLET_NUMBER, walletNumber)
                }
            }
        }
    }
}
