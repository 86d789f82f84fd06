// Stand-in for the app's four HTTPS functions (createPaymentRequest, ensureReferralCode,
// applyReferralCode, verifyAndActivate): a local HTTP server on 127.0.0.1 that resolves the Bearer
// ID token with the FirebaseAuth stand-in and reads and writes the FirebaseFirestore stand-in.
// It never approves a payment nor activates a subscription.
package com.dralera.functions

import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.concurrent.Executors

object FunctionsServer {

    private class Reply(val status: Int, val body: Map<String, Any?>)

    private var baseUrl: String? = null
    private val gson = Gson()
    private val random = SecureRandom()

    /** Starts the server once; returns its base URL, "http://127.0.0.1:<port>/". */
    @Synchronized
    fun start(): String {
        baseUrl?.let { return it }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.executor = Executors.newSingleThreadExecutor { r -> Thread(r, "functions-stand-in").apply { isDaemon = true } }
        http.createContext("/createPaymentRequest") { handle(it, ::createPaymentRequest) }
        http.createContext("/ensureReferralCode") { handle(it) { uid, _ -> ensureReferralCode(uid) } }
        http.createContext("/applyReferralCode") { handle(it, ::applyReferralCode) }
        http.createContext("/verifyAndActivate") { handle(it) { _, _ -> verifyAndActivate() } }
        http.start()
        return "http://127.0.0.1:${http.address.port}/".also { baseUrl = it }
    }

    private fun handle(exchange: HttpExchange, function: (String, JsonObject) -> Reply) {
        val reply = try {
            val token = exchange.requestHeaders.getFirst("Authorization")
                ?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
            val uid = token?.let { FirebaseAuth.getInstance().uidForIdToken(it) }
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            when {
                exchange.requestMethod != "POST" -> failure(405, "Method not allowed.")
                uid == null -> failure(401, "Unauthorized: missing or invalid ID token.")
                else -> {
                    val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
                    if (body.isJsonObject) function(uid, body.asJsonObject) else failure(400, "Invalid request body.")
                }
            }
        } catch (e: com.google.gson.JsonParseException) {
            failure(400, "Invalid request body.")
        } catch (e: Exception) {
            failure(500, "Internal error: ${e.message}")
        }
        val bytes = gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun failure(status: Int, message: String) = Reply(status, mapOf("success" to false, "message" to message))

    private fun JsonObject.text(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun createPaymentRequest(uid: String, body: JsonObject): Reply {
        val db = FirebaseFirestore.getInstance()
        val planId = body.text("planId")
        val transactionId = body.text("transactionId")?.trim()
        val provider = body.text("provider")
        val config = Tasks.await(db.document("config/app").get())
        val plans = config.get("plans") as? List<*> ?: emptyList<Any>()
        if (plans.none { (it as? Map<*, *>)?.get("id") == planId }) return failure(400, "Invalid plan.")
        if (transactionId.isNullOrEmpty()) return failure(400, "Transaction ID is required.")
        val used = Tasks.await(
            db.collection("payment_requests").whereEqualTo("transactionId", transactionId).limit(1).get()
        )
        if (!used.isEmpty) return failure(400, "This transaction ID has already been used.")
        val ref = Tasks.await(
            db.collection("payment_requests").add(
                mapOf(
                    "uid" to uid,
                    "planId" to planId,
                    "transactionId" to transactionId,
                    "provider" to provider,
                    "status" to "PENDING",
                    "createdAt" to Timestamp.now()
                )
            )
        )
        return Reply(200, mapOf("success" to true, "requestId" to ref.id))
    }

    private fun ensureReferralCode(uid: String): Reply {
        val db = FirebaseFirestore.getInstance()
        val user = Tasks.await(db.collection("users").document(uid).get())
        user.getString("referralCode")?.let { return Reply(200, mapOf("referralCode" to it)) }
        var code: String
        do {
            code = String(CharArray(8) { CODE_CHARS[random.nextInt(CODE_CHARS.length)] })
        } while (Tasks.await(db.collection("referral_codes").document(code).get()).exists())
        Tasks.await(db.collection("referral_codes").document(code).set(mapOf("uid" to uid, "createdAt" to Timestamp.now())))
        Tasks.await(db.collection("users").document(uid).set(mapOf("referralCode" to code), SetOptions.merge()))
        return Reply(200, mapOf("referralCode" to code))
    }

    private fun applyReferralCode(uid: String, body: JsonObject): Reply {
        val db = FirebaseFirestore.getInstance()
        val code = body.text("code")?.trim()?.uppercase().orEmpty()
        val owner = if (code.isNotEmpty() && code.all { it.isLetterOrDigit() }) {
            Tasks.await(db.collection("referral_codes").document(code).get()).getString("uid")
        } else null
        val user = Tasks.await(db.collection("users").document(uid).get())
        return when {
            owner == null -> refused("INVALID_CODE", "Invalid referral code.")
            owner == uid -> refused("SELF_REFERRAL", "You cannot use your own referral code.")
            user.getString("referredBy") != null -> refused("ALREADY_REFERRED", "You have already used a referral code.")
            else -> {
                Tasks.await(db.collection("users").document(uid).set(mapOf("referredBy" to owner), SetOptions.merge()))
                Reply(200, mapOf("success" to true))
            }
        }
    }

    private fun refused(code: String, message: String) =
        Reply(200, mapOf("success" to false, "code" to code, "message" to message))

    /** The billing check: never activates anything here. */
    private fun verifyAndActivate() =
        Reply(200, mapOf("success" to false, "message" to "Payment could not be verified. Subscription not activated."))

    private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
}
