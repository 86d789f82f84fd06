/*
 * Tests the map screen: placing a point by tap, joystick or search, running the mock GPS service,
 * the drawer, and storing the FCM token. Two shadows fill in platform services. OnePlaceGeocoder
 * resolves only the name "Dhaka". TestProviderLocationManager keeps test providers by name, so the
 * fix the app's service sets can be read back as the GPS last known location, and it is cleared
 * when the provider is removed. Tests reach the map through AppDriver.signUpToMap and act through
 * clicks, raw touch events and dialogs. They read the place back from LocationRepository and
 * advance the main looper's clock with idleFor where timing matters.
 */
package com.dralera.app

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dralera.app.view.JoystickView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLocationManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

/** Android's name lookup asks a platform service that Robolectric lacks: this one knows Dhaka only. */
@Implements(Geocoder::class)
class OnePlaceGeocoder {
    /**
     * maxResults is ignored. The match is exact and case-sensitive, and any other name gets an
     * empty list, which the search test meets as "not found".
     */
    @Implementation
    fun getFromLocationName(name: String, maxResults: Int): List<Address> =
        if (name != "Dhaka") emptyList() else listOf(Address(Locale.US).apply { latitude = 23.8103; longitude = 90.4125 })
}

/**
 * The device's test providers, which Robolectric's LocationManager lacks: a fix set on an added test
 * provider becomes that provider's last known location; removing the provider drops it.
 */
@Implements(LocationManager::class)
class TestProviderLocationManager : ShadowLocationManager() {
    /**
     * Holds the names registered through addTestProvider. Setting a fix on, or removing, an
     * unregistered name fails its require with IllegalArgumentException.
     */
    private val testProviders = HashSet<String>()

    @Implementation
    protected fun addTestProvider(name: String, network: Boolean, satellite: Boolean, cell: Boolean, cost: Boolean,
            altitude: Boolean, speed: Boolean, bearing: Boolean, power: Int, accuracy: Int) {
        // Only the name is kept; the capability arguments have no effect.
        testProviders.add(name)
    }

    @Implementation
    protected fun setTestProviderEnabled(name: String, enabled: Boolean) = setProviderEnabled(name, enabled)

    @Implementation
    protected fun setTestProviderLocation(name: String, location: Location) {
        require(name in testProviders) { "Provider \"$name\" unknown" }
        // The name is only checked against the set. The Location itself goes to simulateLocation
        // unchanged.
        simulateLocation(location)
    }

    @Implementation
    protected fun removeTestProvider(name: String) {
        // remove returns false for an unknown name, so require fails then. Clearing the last known
        // location is how the stop check sees null.
        require(testProviders.remove(name)) { "Provider \"$name\" unknown" }
        setLastKnownLocation(name, null)
    }
}

/** Jobs 3 to 7 and 9: the map, joystick, search, fake GPS, drawer and FCM token (8, the ban, is in AuthActivityTest). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OnePlaceGeocoder::class, TestProviderLocationManager::class])
class MainActivityTest {

    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /**
     * Reads the place the app saved, not the map's camera, so assertions check what the app
     * stored.
     */
    private fun place(main: MainActivity) = LocationRepository(main).getLastLocation()
    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid

    /**
     * Opens the search dialog, finds its field by walking the view tree, enters the query and
     * presses the positive button. It then settles so the result is applied before the caller
     * asserts.
     */
    private fun search(main: MainActivity, query: String) {
        main.findViewById<View>(R.id.fabSearch).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editText(dialog.window!!.decorView)!!.setText(query)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle()
    }

    /** Waits for an AlertDialog titled [title] and returns it. */
    private fun dialog(main: MainActivity, title: Int): AlertDialog {
        // Matching the title distinguishes this dialog from older ones still reported by
        // ShadowDialog, and polling covers dialogs that appear after an asynchronous check.
        AppDriver.waitUntil {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
                ?.text == main.getString(title)
        }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Depth-first search that returns the first EditText found, or null if the tree has none.
     */
    private fun editText(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        // Down time and event time are both now, and meta state is 0. A down followed by an up
        // makes a tap.
        val now = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun tapSetsThePlaceAndReopeningRestoresIt() {
        val main = AppDriver.signUpToMap()
        val map = main.findViewById<MapView>(R.id.mapView)
        val x = map.width * 3f / 4
        val y = map.height / 4f
        // The expected point is taken from the map's projection before touching, so it matches the
        // pixel the tap lands on.
        val expected = map.projection.fromPixels(x.toInt(), y.toInt())
        touch(map, MotionEvent.ACTION_DOWN, x, y)
        touch(map, MotionEvent.ACTION_UP, x, y)
        // A second of looper time lets any delayed handling of the tap run before the place is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(expected.latitude, place(main).latitude, 1e-6)
        assertEquals(expected.longitude, place(main).longitude, 1e-6)
        // The label shows both coordinates to six decimals, formatted the same way here.
        assertEquals(String.format("Lat: %.6f, Lng: %.6f", expected.latitude, expected.longitude), text(main, R.id.tvCoordinates))

        val again = AppDriver.start(Intent(main, MainActivity::class.java)) as MainActivity
        // single() fails if the reopened map shows no marker or more than one.
        val marker = again.findViewById<MapView>(R.id.mapView).overlays.filterIsInstance<Marker>().single()
        assertEquals(expected.latitude, marker.position.latitude, 1e-6)
    }

    @Test
    fun joystickUpWalksNorthRightWalksEastReleaseStops() {
        val main = AppDriver.signUpToMap()
        val joy = main.findViewById<JoystickView>(R.id.joystick)
        // The top edge at horizontal center is full upward deflection.
        touch(joy, MotionEvent.ACTION_DOWN, joy.width / 2f, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        touch(joy, MotionEvent.ACTION_UP, joy.width / 2f, 0f)
        val north = place(main)
        // The new user's place starts at 0,0. After 250 ms held up, latitude is 0.0003 and
        // longitude stays 0.
        assertEquals(0.0003, north.latitude, 1e-9)
        assertEquals(0.0, north.longitude, 1e-9)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Another second after release leaves the place equal, which shows release stops the walk.
        assertEquals(north, place(main))

        // The right edge at vertical center is full rightward deflection.
        touch(joy, MotionEvent.ACTION_DOWN, joy.width.toFloat(), joy.height / 2f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        touch(joy, MotionEvent.ACTION_UP, joy.width.toFloat(), joy.height / 2f)
        assertEquals(0.0003, place(main).latitude, 1e-9)
        // 50 ms to the right adds 0.0001 longitude and keeps the earlier latitude.
        assertEquals(0.0001, place(main).longitude, 1e-9)
    }

    @Test
    fun searchTakesCoordinatesOrAPlaceName() {
        val main = AppDriver.signUpToMap()
        search(main, "37.7749, -122.4194")
        // "lat, lng" text is parsed directly as coordinates, with no geocoder call, and stored
        // with 0.0 and 5f alongside.
        assertEquals(MockLocation(37.7749, -122.4194, 0.0, 5f), place(main))
        search(main, "Dhaka")
        // A name goes through the geocoder, which finishes later, so the test waits.
        AppDriver.waitUntil { place(main).latitude == 23.8103 }
        assertEquals(90.4125, place(main).longitude, 0.0)

        // Empty input is ignored; an unknown name leaves the place and says so.
        search(main, "  ")
        search(main, "Nowhere")
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Location not found: Nowhere" }
        // Neither the blank query nor the unknown name moved the place from Dhaka.
        assertEquals(23.8103, place(main).latitude, 0.0)
    }

    @Test
    fun paidUserFakesGpsMovesItAcrossARotationAndStops() {
        val main = AppDriver.signUpToMap(paid = true)
        // Naming this package in the mock_location secure setting makes the app count as the
        // selected mock app. The warning test leaves it unset.
        Settings.Secure.putString(main.contentResolver, "mock_location", main.packageName)
        search(main, "10.5, 20.25")
        val toggle = main.findViewById<TextView>(R.id.btnToggle)
        toggle.performClick()
        AppDriver.waitUntil { toggle.text == main.getString(R.string.stop) }
        // Runs the started service so that it sets the fix before the location manager is read.
        AppDriver.runServices()
        val lm = main.getSystemService(LocationManager::class.java)
        val nm = shadowOf(main.getSystemService(NotificationManager::class.java))
        assertEquals(10.5, lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)!!.latitude, 0.0)
        // Exactly one notification is expected: the service's, with its title.
        assertEquals(main.getString(R.string.service_notification_title), shadowOf(nm.allNotifications.single()).contentTitle)

        // A rotation recreates the screen, which goes on with the running fix: it moves and stops it.
        val turned = AppDriver.rotate(main) as MainActivity
        val turnedToggle = turned.findViewById<TextView>(R.id.btnToggle)
        // The recreated screen still shows Stop because the service kept running across the
        // rotation.
        assertEquals(main.getString(R.string.stop), turnedToggle.text)
        search(turned, "11.25, 21.5")
        AppDriver.runServices()
        val moved = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)!!
        assertEquals(11.25 to 21.5, moved.latitude to moved.longitude)

        turnedToggle.performClick()
        // After stop no service is left to run. Removing the test provider leaves no GPS fix, and
        // the notification is gone.
        assertTrue(AppDriver.runServices().isEmpty())
        assertNull(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER))
        assertTrue(nm.allNotifications.isEmpty())
        assertEquals(main.getString(R.string.start), turnedToggle.text)
    }

    @Test
    fun startIsRefusedWithoutSubscriptionOrPlace() {
        val main = AppDriver.signUpToMap()
        main.findViewById<View>(R.id.btnToggle).performClick()
        // An unpaid user tapping Start gets the subscription-expired dialog.
        assertTrue(dialog(main, R.string.subscription_expired).isShowing)

        AppDriver.markPaid(uid())
        main.findViewById<View>(R.id.btnToggle).performClick()
        // Once paid, Start without a chosen place is refused with a toast and starts no service.
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Tap on map to set a location first" }
        assertTrue(AppDriver.runServices().isEmpty())
    }

    @Test
    fun mockAppNotSelectedWarnsAndStartAnywayStarts() {
        val main = AppDriver.signUpToMap(paid = true)
        // The mock status line is visible because mock_location was never set for this user.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvMockStatus).visibility)
        search(main, "10.5, 20.25")
        main.findViewById<View>(R.id.btnToggle).performClick()
        // The neutral button starts anyway despite the warning.
        dialog(main, R.string.enable_mock_app).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AppDriver.waitUntil { main.findViewById<TextView>(R.id.btnToggle).text == main.getString(R.string.stop) }
        assertEquals(1, AppDriver.runServices().size)
    }

    @Test
    fun drawerShowsUserAndDaysLeftAndLogoutReturnsToSignIn() {
        val main = AppDriver.signUpToMap(paid = true)
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        // 30 days from sign-up, less the moments since: whole days round down.
        AppDriver.waitUntil { text(main, R.id.tvSubscriptionBadge) == "29 days left" }
        val header = nav.getHeaderView(0)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.email, header.findViewById<TextView>(R.id.drawer_header_user).text)
        assertTrue(header.findViewById<TextView>(R.id.drawer_header_subscription).text.startsWith("Premium active until"))

        // nextStartedActivity consumes each intent, so every loop turn checks only the screen its
        // own item started.
        for ((item, screen) in listOf(R.id.nav_subscription to SubscribeActivity::class.java,
                R.id.nav_invite_earn to InviteActivity::class.java, R.id.nav_support to SupportActivity::class.java)) {
            nav.menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        AppDriver.markPaid(uid(), 1)
        val lastDay = AppDriver.start(Intent(main, MainActivity::class.java)) as MainActivity
        // With one day paid, the badge uses the singular form.
        AppDriver.waitUntil { text(lastDay, R.id.tvSubscriptionBadge) == "1 day left" }

        // Logout finishes the map, signs out, empties the local googleSub and starts AuthActivity.
        nav.menu.performIdentifierAction(R.id.nav_logout, 0)
        assertTrue(main.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("", AuthRepository(main).getAuthState().googleSub)
        assertTrue(AppDriver.follow(main) is AuthActivity)
    }

    @Test
    fun signedInUserGetsFcmTokenStored() {
        AppDriver.signUpToMap()
        val doc = FirebaseFirestore.getInstance().collection("users").document(uid()).get().result
        // The users document must hold the same token that FirebaseMessaging hands out.
        assertEquals(FirebaseMessaging.getInstance().token.result, doc.getString("fcmToken"))
    }
}
