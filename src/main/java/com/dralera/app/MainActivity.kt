/*
 * Shows an osmdroid map where the user picks a point by tapping, searching or moving a joystick,
 * stores it in LocationRepository, and drives MockLocationService with start, update and stop
 * intents. The repository's currentLocation flow is the shared state: taps, search and the
 * joystick write to it, and a collector started in onCreate repaints the coordinate text and
 * forwards each value to the service while isMocking is true. Starting needs a signed-in
 * googleSub, an active subscription fetched on a background thread, and a location other than
 * (0,0); it also needs this package selected as the system mock location app, unless the user taps
 * Start Anyway. The drawer header and badge show account and subscription state, refreshed in
 * onCreate and onResume, and a banned status replaces the task with BlockedActivity.
 */
package com.dralera.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope

import com.dralera.app.service.MockLocationService
import com.dralera.app.view.JoystickView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker

class MainActivity : AppCompatActivity() {

    private lateinit var locationRepo: LocationRepository
    private lateinit var mapView: MapView
    private var locationMarker: Marker? = null
    private lateinit var btnToggle: MaterialButton
    private lateinit var fabCenter: FloatingActionButton
    private lateinit var fabSearch: FloatingActionButton
    private lateinit var tvCoordinates: TextView
    private lateinit var tvMockStatus: TextView
    private lateinit var joystick: JoystickView
    /**
     * Whether the service is treated as running; it picks the toggle button's action, gates every
     * update intent sent to the service, and survives recreation through onSaveInstanceState.
     */
    private var isMocking = false

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var authRepo: AuthRepository
    private lateinit var subscriptionRepo: SubscriptionRepository
    private lateinit var tvSubscriptionBadge: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Does nothing when no user is signed in, because of the safe calls; on success it logs
        // only whether a token came back, never the token text.
        FirebaseAuth.getInstance().currentUser?.getIdToken(true)?.addOnSuccessListener { result ->
            Log.d("MY_TOKEN", if (result.token.isNullOrEmpty()) "" else "ID token refreshed")
        }

        // The osmdroid configuration is loaded from this activity's preferences before
        // setContentView inflates the MapView, and the user agent sent to tile servers is set to
        // the package name.
        Configuration.getInstance().load(this, getPreferences(MODE_PRIVATE))
        Configuration.getInstance().userAgentValue = packageName

        // Draws content behind the system bars; applyWindowInsets then pads the views by hand so
        // nothing sits under them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_main)
        applyWindowInsets()

        locationRepo = LocationRepository(this)
        locationRepo.loadLastLocation() // Restore last saved location
        mapView = findViewById(R.id.mapView)
        btnToggle = findViewById(R.id.btnToggle)
        fabCenter = findViewById(R.id.fabCenter)
        fabSearch = findViewById(R.id.fabSearch)
        tvCoordinates = findViewById(R.id.tvCoordinates)
        tvMockStatus = findViewById(R.id.tvMockStatus)
        tvSubscriptionBadge = findViewById(R.id.tvSubscriptionBadge)
        joystick = findViewById(R.id.joystick)
        // A recreated screen (rotation) goes on with the mocking that the running service does.
        isMocking = savedInstanceState?.getBoolean(STATE_MOCKING) ?: false
        // Keeps the button label consistent with the restored flag, since the layout's default
        // label is not Stop.
        if (isMocking) btnToggle.text = getString(R.string.stop)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        authRepo = AuthRepository(this)
        subscriptionRepo = SubscriptionRepository(this)

        setupDrawer()
        checkBannedAndRedirect()
        FcmTokenHelper.refreshAndSaveToken()

        mapView.setTileSource(TileSourceFactory.MAPNIK)
        mapView.setMultiTouchControls(true)
        mapView.controller.setZoom(15.0)

        // currentLocation exposes .value, so it holds a current value and first() returns at once;
        // runBlocking still runs on the main thread. A point of exactly (0.0, 0.0) counts as "no
        // location yet": the map shows the world at zoom 2 and no marker is placed.
        val loc = runBlocking { locationRepo.currentLocation.first() }
        if (loc.latitude == 0.0 && loc.longitude == 0.0) {
            mapView.controller.setCenter(GeoPoint(0.0, 0.0))
            mapView.controller.setZoom(2.0)
        } else {
            mapView.controller.setCenter(GeoPoint(loc.latitude, loc.longitude))
            addMarker(loc.latitude, loc.longitude)
        }

        // A single tap writes the point to the repository and redraws the marker; while mocking,
        // it also sends the point with altitude 0.0 and accuracy 5f. Returning true consumes the
        // tap, while long press returns false so other overlays may handle it.
        val overlay = MapEventsOverlay(object : MapEventsReceiver {
            override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean {
                p?.let {
                    locationRepo.setLocation(it.latitude, it.longitude)
                    addMarker(it.latitude, it.longitude)
                    if (isMocking) updateServiceLocation(it.latitude, it.longitude, 0.0, 5f)
                }
                return true
            }
            override fun longPressHelper(p: GeoPoint?) = false
        })
        mapView.overlays.add(overlay)

        checkMockAppSetting()
        requestPermissions()

        // Stopping is immediate and has no checks, while starting always goes through a fresh
        // subscription check first.
        btnToggle.setOnClickListener { if (isMocking) doStopMocking() else checkSubscriptionAndToggleMocking() }
        fabCenter.setOnClickListener { centerOnLocation() }
        fabSearch.setOnClickListener { showSearchDialog() }
        tvSubscriptionBadge.setOnClickListener {
            startActivity(Intent(this, SubscribeActivity::class.java))
        }

        // Joystick deltas are added directly to the current degrees, keeping altitude and
        // accuracy; for example, lat 40.0 with dLat 0.0001 gives 40.0001. This path sends nothing
        // to the service itself: the flow collector below forwards the new value when mocking.
        joystick.setOnMove { dLat, dLng ->
            val loc = locationRepo.currentLocation.value
            val newLat = loc.latitude + dLat
            val newLng = loc.longitude + dLng
            locationRepo.setLocation(newLat, newLng, loc.altitude, loc.accuracy)
            addMarker(newLat, newLng)
        }

        // Launched on Main; the network call inside refreshSubscriptionAndUpdateHeader is moved to
        // IO, so the header is redrawn on the UI thread.
        CoroutineScope(Dispatchers.Main).launch { refreshSubscriptionAndUpdateHeader() }

        lifecycleScope.launch {
            // collectLatest runs for the activity's lifecycle and handles each emitted location:
            // it repaints the text with six decimals and, while mocking, forwards the full value
            // including altitude and accuracy. String.format uses the default locale, so the
            // decimal separator can be a comma.
            locationRepo.currentLocation.collectLatest { loc ->
                tvCoordinates.text = String.format("Lat: %.6f, Lng: %.6f", loc.latitude, loc.longitude)
                if (isMocking) updateServiceLocation(loc.latitude, loc.longitude, loc.altitude, loc.accuracy)
            }
        }
    }

    /**
     * Removes the previous marker first, so the map holds at most one location marker; the
     * bottom-centre anchor puts the pin's tip on the point, and invalidate forces a redraw.
     */
    private fun addMarker(lat: Double, lng: Double) {
        locationMarker?.let { mapView.overlays.remove(it) }
        locationMarker = Marker(mapView).apply {
            position = GeoPoint(lat, lng)
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            title = "Fake location"
        }
        mapView.overlays.add(locationMarker)
        mapView.invalidate()
    }

    private fun applyWindowInsets() {
        val root = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val contentContainer = findViewById<View>(R.id.content_container)
        val navViewRoot = findViewById<NavigationView>(R.id.nav_view)
        val appBar = findViewById<AppBarLayout>(R.id.app_bar)
        // The status bar height goes to the app bar's top and the navigation bar height to the
        // content's bottom, and the drawer gets both. The toolbar's top padding is zeroed so the
        // status bar space is not counted twice. The insets are returned unconsumed so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            appBar.setPadding(0, bars.top, 0, 0)
            toolbar.setPadding(toolbar.paddingLeft, 0, toolbar.paddingRight, toolbar.paddingBottom)
            contentContainer.setPadding(contentContainer.paddingLeft, contentContainer.paddingTop, contentContainer.paddingRight, navBars.bottom)
            navViewRoot.setPadding(navViewRoot.paddingLeft, bars.top, navViewRoot.paddingRight, navBars.bottom)
            insets
        }
        ViewCompat.requestApplyInsets(root)
    }

    /**
     * The toggle draws the drawer icon on the toolbar, and syncState matches that icon to the
     * drawer's current open or closed state. Every known item closes the drawer before acting;
     * unknown ids return false and are not shown as selected.
     */
    private fun setupDrawer() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        updateDrawerHeader()
        navView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    true
                }
                R.id.nav_subscription -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this, SubscribeActivity::class.java))
                    true
                }
                R.id.nav_invite_earn -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this, InviteActivity::class.java))
                    true
                }
                R.id.nav_support -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this, SupportActivity::class.java))
                    true
                }
                R.id.nav_logout -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    doLogout()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Reads only local auth state and the cached subscription status, so it is cheap enough to
     * call from onResume. With a display name, the user line is the name, then the email on a
     * second line; with only an email, just the email; with neither, the not-signed-in text.
     */
    private fun updateDrawerHeader() {
        val header = navView.getHeaderView(0)
        val tvUser = header.findViewById<TextView>(R.id.drawer_header_user)
        val tvSubscription = header.findViewById<TextView>(R.id.drawer_header_subscription)
        val state = authRepo.getAuthState()
        tvUser.text = when {
            state.displayName.isNotEmpty() -> state.displayName + "\n" + state.email
            state.email.isNotEmpty() -> state.email
            else -> getString(R.string.not_signed_in)
        }
        val status = subscriptionRepo.getSubscriptionStatusCached(state.googleSub)
        // The premium line needs both an active status and a non-null end date; any other case
        // falls back to the free/expired text.
        tvSubscription.text = if (status.isActive && status.subscriptionEnd != null) {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            getString(R.string.premium_active_until, format.format(status.subscriptionEnd))
        } else {
            getString(R.string.subscription_free_expired)
        }
        updateSubscriptionBadge(status)
    }

    /**
     * daysLeft is never below 1, so a subscription ending later today still shows the singular "1
     * day" text. For example, an end 36 hours away gives 1, and one 5 hours away gives 0, which is
     * raised to 1. The text colour depends only on isActive.
     */
    private fun updateSubscriptionBadge(status: SubscriptionRepository.SubscriptionStatus) {
        val endDate = status.subscriptionEnd
        tvSubscriptionBadge.text = when {
            status.isActive && endDate != null -> {
                val days = daysBetween(Date(), endDate)
                val daysLeft = maxOf(1, days)
                if (daysLeft == 1) getString(R.string.subscription_badge_active_1)
                else getString(R.string.subscription_badge_active, daysLeft)
            }
            else -> getString(R.string.subscription_badge_inactive)
        }
        tvSubscriptionBadge.setTextColor(
            if (status.isActive) ContextCompat.getColor(this, R.color.white)
            else ContextCompat.getColor(this, R.color.subscription_inactive_on_dark)
        )
    }

    /**
     * Integer division truncates partial days, so 2.9 days gives 2, and a past end date gives 0.
     * The divisor is 86,400,000 ms, which fits in an Int.
     */
    private fun daysBetween(from: Date, to: Date): Int {
        val diff = to.time - from.time
        return maxOf(0, (diff / (24 * 60 * 60 * 1000)).toInt())
    }

    /**
     * Without a googleSub nothing is refreshed. Otherwise the status is fetched on IO and the
     * header is redrawn on Main from the cached status.
     */
    private suspend fun refreshSubscriptionAndUpdateHeader() {
        val googleSub = authRepo.getAuthState().googleSub
        if (googleSub.isEmpty()) return
        withContext(Dispatchers.IO) { subscriptionRepo.refreshSubscriptionStatus(googleSub) }
        updateDrawerHeader()
    }

    /**
     * Without a signed-in googleSub, tapping Start does nothing and shows no message. Otherwise
     * the status is fetched fresh, not read from cache, before the start is allowed.
     */
    private fun checkSubscriptionAndToggleMocking() {
        val googleSub = authRepo.getAuthState().googleSub
        if (googleSub.isEmpty()) return
        CoroutineScope(Dispatchers.Main).launch {
            val status = withContext(Dispatchers.IO) {
                subscriptionRepo.refreshSubscriptionStatus(googleSub)
            }
            if (!status.isActive) showSubscriptionExpiredDialog() else toggleMocking()
        }
    }

    private fun showSubscriptionExpiredDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.subscription_expired)
            .setMessage(R.string.subscription_expired_message)
            .setPositiveButton(R.string.subscribe) { _, _ ->
                startActivity(Intent(this, SubscribeActivity::class.java))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * CLEAR_TOP with NEW_TASK, followed by finish(), keeps Back from returning to this screen
     * after sign-out.
     */
    private fun doLogout() {
        authRepo.clearAuthState()
        Toast.makeText(this, "Signed out", Toast.LENGTH_SHORT).show()
        startActivity(Intent(this, AuthActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        })
        finish()
    }

    /**
     * The secure setting holds the package name of the chosen mock location app; if none is chosen
     * the value is null, which never equals packageName, so the warning stays visible.
     */
    private fun checkMockAppSetting() {
        val selected = Settings.Secure.getString(contentResolver, "mock_location")
        val isSet = packageName == selected
        tvMockStatus.visibility = if (isSet) View.GONE else View.VISIBLE
        if (!isSet) tvMockStatus.text = getString(R.string.mock_app_not_set)
    }

    /**
     * Asks only for permissions not yet granted, and adds the notification permission only on
     * Android 13 (TIRAMISU) and later.
     */
    private fun requestPermissions() {
        val permissions = mutableListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        val toRequest = permissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (toRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, toRequest.toTypedArray(), PERMISSION_REQUEST)
        }
    }

    /**
     * The checks run in order: a location must be set, then this app must be the mock app
     * (otherwise a dialog offers settings or Start Anyway), then mocking starts.
     */
    private fun toggleMocking() {
        val loc = runBlocking { locationRepo.currentLocation.first() }
        if (loc.latitude == 0.0 && loc.longitude == 0.0) {
            Toast.makeText(this, "Tap on map to set a location first", Toast.LENGTH_SHORT).show()
            return
        }
        if (!isMockAppSet()) {
            showMockAppDialog(loc)
            return
        }
        doStartMocking(loc)
    }

    /**
     * isMocking is set before the service starts, so the flow collector and tap handlers forward
     * later changes. Hiding the status text also hides any mock-app warning that was shown.
     */
    private fun doStartMocking(loc: MockLocation) {
        isMocking = true
        startMockService(loc.latitude, loc.longitude, loc.altitude, loc.accuracy)
        btnToggle.text = getString(R.string.stop)
        tvMockStatus.visibility = View.GONE
        // Disable battery optimization so mock keeps working when app is in background
        requestBatteryOptimizationExemption()
        Toast.makeText(this, "Fake GPS active. Open Google Maps - keep notification visible.", Toast.LENGTH_LONG).show()
    }

    /**
     * checkMockAppSetting shows the mock-app warning again if the setting still does not name this
     * package, since starting had hidden it.
     */
    private fun doStopMocking() {
        isMocking = false
        stopMockService()
        btnToggle.text = getString(R.string.start)
        checkMockAppSetting()
        Toast.makeText(this, "Stopped. Tap the location button in Google Maps to refresh.", Toast.LENGTH_LONG).show()
    }

    private fun isMockAppSet(): Boolean {
        val selected = Settings.Secure.getString(contentResolver, "mock_location")
        return packageName == selected
    }

    /**
     * The dialog appears on each start while the app is not exempt. The empty catch keeps a device
     * with no activity for this intent from crashing the app.
     */
    private fun requestBatteryOptimizationExemption() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            AlertDialog.Builder(this)
                .setTitle("Battery optimization")
                .setMessage("Disable battery optimization for this app? This helps the fake location work when you minimize the app and open Google Maps.")
                .setPositiveButton("Disable") { _, _ ->
                    try {
                        startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                            data = Uri.parse("package:$packageName")
                        })
                    } catch (_: Exception) { }
                }
                .setNegativeButton("Skip", null)
                .show()
        }
    }

    /**
     * Start Anyway skips the setting check and starts with the location captured when the dialog
     * was opened.
     */
    private fun showMockAppDialog(loc: MockLocation) {
        AlertDialog.Builder(this)
            .setTitle(R.string.enable_mock_app)
            .setMessage("Select this app in Developer Options > Select mock location app.\n\nIf you've already done this, tap 'Start Anyway'.")
            .setPositiveButton("Open Settings") { _, _ ->
                startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
            }
            .setNeutralButton("Start Anyway") { _, _ -> doStartMocking(loc) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * The action and four extras give the service its starting position; the service is started
     * with startForegroundService.
     */
    private fun startMockService(lat: Double, lng: Double, alt: Double, accuracy: Float) {
        startForegroundService(Intent(this, MockLocationService::class.java).apply {
            action = "com.dralera.START"
            putExtra("latitude", lat)
            putExtra("longitude", lng)
            putExtra("altitude", alt)
            putExtra("accuracy", accuracy)
        })
    }

    /**
     * The STOP action is attached, but stopService ends the service no matter which intent it is
     * given.
     */
    private fun stopMockService() {
        stopService(Intent(this, MockLocationService::class.java).apply {
            action = "com.dralera.STOP"
        })
    }

    /**
     * Callers use this only while isMocking is true, after the service has been started; each call
     * delivers one new position through the UPDATE_LOCATION action.
     */
    private fun updateServiceLocation(lat: Double, lng: Double, alt: Double, accuracy: Float) {
        startService(Intent(this, MockLocationService::class.java).apply {
            action = "com.dralera.UPDATE_LOCATION"
            putExtra("latitude", lat)
            putExtra("longitude", lng)
            putExtra("altitude", alt)
            putExtra("accuracy", accuracy)
        })
    }

    /**
     * No (0,0) check is made here, so with no location set the map animates to (0,0) at zoom 17.
     */
    private fun centerOnLocation() {
        val loc = runBlocking { locationRepo.currentLocation.first() }
        mapView.controller.animateTo(GeoPoint(loc.latitude, loc.longitude))
        mapView.controller.setZoom(17.0)
    }

    private fun showSearchDialog() {
        val input = EditText(this).apply {
            hint = "Place name or coordinates (e.g. New York or 37.7749, -122.4194)"
            setPadding(48, 48, 48, 48)
        }
        AlertDialog.Builder(this)
            .setTitle("Search location")
            .setView(input)
            .setPositiveButton("Search") { _, _ ->
                val query = input.text.toString().trim()
                if (query.isEmpty()) return@setPositiveButton

                // Input is first read as "lat, lng": "37.7749, -122.4194" splits into two numbers
                // and is used directly, and any parts after the second are ignored. "Paris,
                // France" fails number parsing and falls through to the geocoder.
                val parts = query.split(",").map { it.trim() }
                if (parts.size >= 2) {
                    val lat = parts[0].toDoubleOrNull()
                    val lng = parts[1].toDoubleOrNull()
                    if (lat != null && lng != null) {
                        setLocationFromSearch(lat, lng)
                        return@setPositiveButton
                    }
                }
                // Geocoding runs on IO. Any exception, such as no network or no geocoder backend,
                // becomes null, and a null or empty result shows the not-found toast on Main.
                CoroutineScope(Dispatchers.Main).launch {
                    withContext(Dispatchers.IO) {
                        try {
                            val geocoder = Geocoder(this@MainActivity, Locale.getDefault())
                            geocoder.getFromLocationName(query, 1)?.firstOrNull()
                        } catch (_: Exception) {
                            null
                        }
                    }?.let { addr ->
                        setLocationFromSearch(addr.latitude, addr.longitude)
                    } ?: run {
                        Toast.makeText(this@MainActivity, "Location not found: $query", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Does what a map tap does, then also centres at zoom 17; the service update uses the fixed
     * altitude 0.0 and accuracy 5f.
     */
    private fun setLocationFromSearch(lat: Double, lng: Double) {
        locationRepo.setLocation(lat, lng)
        addMarker(lat, lng)
        mapView.controller.animateTo(GeoPoint(lat, lng))
        mapView.controller.setZoom(17.0)
        if (isMocking) updateServiceLocation(lat, lng, 0.0, 5f)
    }

    /**
     * mapView.onResume must run for osmdroid to resume. The checks are repeated because the user
     * may come back from developer settings or the subscribe screen: the header is first drawn
     * from cache, then redrawn after the network refresh.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
        checkBannedAndRedirect()
        checkMockAppSetting()
        updateDrawerHeader()
        CoroutineScope(Dispatchers.Main).launch { refreshSubscriptionAndUpdateHeader() }
    }

    /**
     * Any banned status, even for an otherwise active user, replaces the task with BlockedActivity
     * and finishes this screen; the network call runs on IO.
     */
    private fun checkBannedAndRedirect() {
        val googleSub = authRepo.getAuthState().googleSub
        if (googleSub.isEmpty()) return
        CoroutineScope(Dispatchers.Main).launch {
            val status = withContext(Dispatchers.IO) {
                subscriptionRepo.refreshSubscriptionStatus(googleSub)
            }
            if (status.isBanned) {
                startActivity(Intent(this@MainActivity, BlockedActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                })
                finish()
            }
        }
    }

    /**
     * Pairs with the read in onCreate, so a recreated activity keeps the Stop label and keeps
     * forwarding updates.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_MOCKING, isMocking)
    }

    /**
     * The map is paused before super.onPause, mirroring onResume, where it is resumed after
     * super.onResume.
     */
    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    companion object {
        /**
         * PERMISSION_REQUEST is the request code passed with the permission request; STATE_MOCKING
         * is the bundle key for isMocking.
         */
        private const val PERMISSION_REQUEST = 100
        private const val STATE_MOCKING = "isMocking"
    }
}
