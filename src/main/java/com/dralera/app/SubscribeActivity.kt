/*
 * Drives the subscription screen: it loads app config and plans, lets the user pick a plan and a
 * payment method, and shows a payment details sheet with the wallet number for that method. It
 * also shows the current subscription end date, the live status of the user's latest payment
 * request, and the referral code features. Config is fetched once per load into config, and plan
 * cards are rebuilt from config.plans so that the cards and plans line up by index. Subscription
 * status is refreshed on resume, after a payment is submitted and when a request is approved.
 */
package com.dralera.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.dralera.app.api.ApplyReferralCodeRequest
import com.dralera.app.api.RetrofitClient
import com.dralera.app.databinding.ActivitySubscribeBinding
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class SubscribeActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySubscribeBinding
    private lateinit var configRepo: ConfigRepository
    private lateinit var subscriptionRepo: SubscriptionRepository
    private lateinit var paymentRequestRepo: PaymentRequestRepository
    /**
     * Stays null until a load finishes, and is set back to null when a load fails; while it is
     * null, Continue does nothing and no cards are highlighted.
     */
    private var config: AppConfig? = null
    private var selectedPlan: Plan? = null
    /**
     * Holds cards in the same order as config.plans; updateCardSelection pairs them by position,
     * so both must come from the same list.
     */
    private val planCards = mutableListOf<MaterialCardView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySubscribeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        configRepo = ConfigRepository()
        subscriptionRepo = SubscriptionRepository(this)
        paymentRequestRepo = PaymentRequestRepository()

        // Without a signed-in user, status shows "none" and the request listener is never
        // attached; it is not attached later if the user signs in while this activity lives.
        loadConfigAndPlans()
        loadSubscriptionStatus()
        setupLatestRequestListener()

        binding.btnContinue.setOnClickListener { onContinueClicked() }
        binding.btnBack.setOnClickListener { finish() }
        binding.btnRetryConfig.setOnClickListener { loadConfigAndPlans() }
        binding.btnRetryPlansEmpty.setOnClickListener { loadConfigAndPlans() }
        binding.btnCopyCode.setOnClickListener { copyReferralCode() }
        binding.btnApplyReferral.setOnClickListener { applyReferralCode() }
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so the first open asks for status twice.
        loadSubscriptionStatus()
    }

    private fun onContinueClicked() {
        // Continue is inert until a config with at least one plan has loaded, because
        // buildPlanCards preselects the first plan.
        val plan = selectedPlan ?: return
        val cfg = config ?: return
        val methodSheet = PaymentMethodBottomSheet()
        methodSheet.setOnMethodSelected { method ->
            methodSheet.dismissAllowingStateLoss()
            showPaymentDetails(cfg, plan, method)
        }
        methodSheet.show(supportFragmentManager, "PaymentMethod")
    }

    private fun showPaymentDetails(cfg: AppConfig, plan: Plan, method: String) {
        // Matching ignores case, so "Nagad" picks the nagad wallet; any other method falls back to
        // the bkash number, and an empty number becomes the placeholder string.
        val number = when (method.lowercase()) {
            "bkash" -> cfg.wallets.bkash.ifEmpty { getString(R.string.wallet_number_placeholder) }
            "nagad" -> cfg.wallets.nagad.ifEmpty { getString(R.string.wallet_number_placeholder) }
            else -> cfg.wallets.bkash.ifEmpty { getString(R.string.wallet_number_placeholder) }
        }
        val detailsSheet = PaymentDetailsBottomSheet.newInstance(plan, method, number)
        // Shows the waiting text at once, before the request listener reports PENDING, and
        // refreshes the status line.
        detailsSheet.onPaymentSubmitted = {
            binding.tvLatestRequestStatus.visibility = View.VISIBLE
            binding.tvLatestRequestStatus.text = getString(R.string.subscribe_waiting)
            loadSubscriptionStatus()
        }
        if (!supportFragmentManager.isStateSaved && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            detailsSheet.show(supportFragmentManager, "PaymentDetails")
        } else {
            // Avoid IllegalStateException: defer until resumed
            lifecycleScope.launchWhenResumed {
                // Checked again because the activity can save its state between resuming and this
                // block running.
                if (!supportFragmentManager.isStateSaved) {
                    detailsSheet.show(supportFragmentManager, "PaymentDetails")
                }
            }
        }
    }

    /**
     * Exactly one of loading, error, empty or content ends up visible; all four are reset first,
     * so a retry starts from the loading state.
     */
    private fun loadConfigAndPlans() {
        binding.layoutConfigLoading.visibility = View.VISIBLE
        binding.layoutConfigError.visibility = View.GONE
        binding.layoutPlansEmpty.visibility = View.GONE
        binding.layoutContent.visibility = View.GONE
        // Resumes on the main thread after the IO fetch, so views can be changed directly.
        CoroutineScope(Dispatchers.Main).launch {
            val cfg = withContext(Dispatchers.IO) { configRepo.getConfig() }
            config = cfg
            binding.layoutConfigLoading.visibility = View.GONE
            if (cfg == null) {
                binding.layoutConfigError.visibility = View.VISIBLE
                binding.layoutContent.visibility = View.GONE
                binding.layoutPlansEmpty.visibility = View.GONE
                binding.tvConfigError.text = getString(R.string.config_error_message)
                Log.e("SubscribeActivity", "Failed to load config from Firestore config/app")
                return@launch
            }
            // A valid config with no plans shows the empty layout, whose retry button reloads
            // everything.
            if (cfg.plans.isEmpty()) {
                binding.layoutPlansEmpty.visibility = View.VISIBLE
                binding.layoutContent.visibility = View.GONE
                Log.w("SubscribeActivity", "Config loaded but plans list is empty. Check Firestore config/app.plans")
                return@launch
            }
            binding.layoutContent.visibility = View.VISIBLE
            binding.layoutPlansEmpty.visibility = View.GONE
            if (cfg.noticeText.isNotEmpty()) {
                binding.tvNotice.text = cfg.noticeText
                binding.tvNotice.visibility = View.VISIBLE
            } else {
                binding.tvNotice.visibility = View.GONE
            }
            // The referral code is fetched only once plans are shown, so failed or empty configs
            // never call the referral API.
            buildPlanCards(cfg.plans)
            loadReferralCode()
        }
    }

    /**
     * Clears old views and the card list first, so a retry does not add a second set of cards.
     * Preselects the first plan, or null for an empty list.
     */
    private fun buildPlanCards(plans: List<Plan>) {
        binding.planContainer.removeAllViews()
        planCards.clear()
        for (plan in plans) {
            val card = layoutInflater.inflate(R.layout.item_plan_card, binding.planContainer, false) as MaterialCardView
            val tvLabel = card.findViewById<TextView>(R.id.tvPlanLabel)
            val tvPrice = card.findViewById<TextView>(R.id.tvPlanPrice)
            tvLabel.text = plan.label
            // A price of 500 renders as "500 TK".
            tvPrice.text = "${plan.price} TK"
            card.setOnClickListener {
                selectedPlan = plan
                updateCardSelection()
            }
            binding.planContainer.addView(card)
            planCards.add(card)
        }
        selectedPlan = plans.firstOrNull()
        updateCardSelection()
    }

    private fun updateCardSelection() {
        // Converts 2dp to pixels: at density 3.0 this gives 6 px, while unselected cards keep a
        // fixed 1 px stroke.
        val selectedStroke = (2 * resources.displayMetrics.density).toInt()
        val defaultStroke = 1
        val strokeSelected = ContextCompat.getColor(this, R.color.primary_stroke)
        // The literal is a Long because it exceeds Int.MAX_VALUE; toInt wraps it into the signed
        // ARGB int that strokeColor expects.
        val strokeDefault = 0xFFE0E0E0.toInt()
        (config?.plans ?: emptyList()).forEachIndexed { i, plan ->
            val card = planCards.getOrNull(i) ?: return@forEachIndexed
            // Selection is matched by plan id, so two plans sharing an id would both be
            // highlighted.
            val isSelected = selectedPlan?.id == plan.id
            card.strokeWidth = if (isSelected) selectedStroke else defaultStroke
            card.strokeColor = if (isSelected) strokeSelected else strokeDefault
        }
    }

    private fun loadSubscriptionStatus() {
        // Signed-out users see "none" without any network call.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: run {
            binding.tvSubscriptionStatus.text = getString(R.string.subscribe_status_none)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val status = withContext(Dispatchers.IO) { subscriptionRepo.refreshSubscriptionStatus(uid) }
            // Shows active only when both isActive and an end date are present; for example, an
            // active status with a null end shows "none".
            binding.tvSubscriptionStatus.text = if (status.isActive && status.subscriptionEnd != null) {
                val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                getString(R.string.subscribe_status_active, fmt.format(status.subscriptionEnd))
            } else getString(R.string.subscribe_status_none)
        }
    }

    /**
     * A non-success response or an exception leaves the code text unchanged; a successful body
     * without a code shows a dash.
     */
    private fun loadReferralCode() {
        if (FirebaseAuth.getInstance().currentUser == null) return
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    RetrofitClient.referralApi.ensureReferralCode()
                }
                if (response.isSuccessful) {
                    val code = response.body()?.referralCode
                    binding.tvReferralCode.text = code ?: "—"
                }
            } catch (e: Exception) {
                Log.e("SubscribeActivity", "ensureReferralCode failed", e)
            }
        }
    }

    private fun copyReferralCode() {
        val code = binding.tvReferralCode.text?.toString()?.trim()
        // The dash placeholder is never copied.
        if (code.isNullOrEmpty() || code == "—") return
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("referral", code))
        Toast.makeText(this, getString(R.string.invite_earn_copied), Toast.LENGTH_SHORT).show()
    }

    private fun applyReferralCode() {
        val code = binding.etReferralCode.text?.toString()?.trim()
        if (code.isNullOrEmpty()) {
            Toast.makeText(this, R.string.invite_earn_invalid_code, Toast.LENGTH_SHORT).show()
            return
        }
        if (FirebaseAuth.getInstance().currentUser == null) {
            Toast.makeText(this, R.string.subscribe_sign_in_required, Toast.LENGTH_SHORT).show()
            return
        }
        // Disabling stops repeat taps from sending the same code twice; finally re-enables the
        // button even if the coroutine is cancelled.
        binding.btnApplyReferral.isEnabled = false
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The field is cleared only when the code was applied, so the user can fix a
                // rejected code.
                if (sendReferralCode(this@SubscribeActivity, code)) binding.etReferralCode.setText("")
            } finally {
                binding.btnApplyReferral.isEnabled = true
            }
        }
    }

    private fun setupLatestRequestListener() {
        // Runs once, from onCreate, for the user signed in at that moment.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        lifecycleScope.launch {
            // The collection is tied to lifecycleScope and stops when the activity is destroyed.
            // collectLatest drops work for an older emission when a newer one arrives. A null
            // request or any status other than the three listed hides the line. APPROVED also
            // reloads the subscription status.
            paymentRequestRepo.latestRequestFlow(uid).collectLatest { req ->
                when (req?.status) {
                    "PENDING" -> {
                        binding.tvLatestRequestStatus.visibility = View.VISIBLE
                        binding.tvLatestRequestStatus.text = getString(R.string.subscribe_waiting)
                    }
                    "APPROVED" -> {
                        binding.tvLatestRequestStatus.visibility = View.VISIBLE
                        binding.tvLatestRequestStatus.text = "Approved! Refresh to see subscription."
                        loadSubscriptionStatus()
                    }
                    "REJECTED" -> {
                        binding.tvLatestRequestStatus.visibility = View.VISIBLE
                        binding.tvLatestRequestStatus.text = "Rejected. Please try again or contact support."
                    }
                    else -> binding.tvLatestRequestStatus.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        /**
         * Sends [code] for the signed-in user and toasts the outcome; true when it was applied.
         * Known server error codes map to localized messages. Any other code uses the server
         * message, or "Failed" if there is none. AuthActivity's referral dialog sends through it too.
         */
        suspend fun sendReferralCode(context: Context, code: String): Boolean {
            // Every outcome is reported through a toast on the given context, so the caller only
            // reacts to the returned Boolean.
            try {
                val response = withContext(Dispatchers.IO) {
                    RetrofitClient.referralApi.applyReferralCode(ApplyReferralCodeRequest(code))
                }
                // Retrofit gives a null body for non-2xx responses, so HTTP errors reach the else
                // branch and show "Failed" unless a parsed body carried a message.
                val body = response.body()
                // Both the HTTP status and the body's success flag must hold; a 200 whose body has
                // success false falls through to the error codes.
                if (response.isSuccessful && body?.success == true) {
                    Toast.makeText(context, "Referral code applied! You'll get bonus days when you subscribe.", Toast.LENGTH_LONG).show()
                    return true
                }
                when (body?.code) {
                    "INVALID_CODE" -> Toast.makeText(context, context.getString(R.string.invite_earn_invalid_code), Toast.LENGTH_SHORT).show()
                    "SELF_REFERRAL" -> Toast.makeText(context, context.getString(R.string.invite_earn_self_referral), Toast.LENGTH_SHORT).show()
                    "ALREADY_REFERRED" -> Toast.makeText(context, context.getString(R.string.invite_earn_already_referred), Toast.LENGTH_SHORT).show()
                    else -> Toast.makeText(context, body?.message ?: "Failed", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Network or parsing failures show a connection-failed toast instead of a server
                // message.
                Log.e("SubscribeActivity", "applyReferralCode failed", e)
                Toast.makeText(context, context.getString(R.string.subscribe_connection_failed), Toast.LENGTH_SHORT).show()
            }
            // Every path other than a confirmed success reaches this point, including errors after
            // their toast.
            return false
        }
    }
}
