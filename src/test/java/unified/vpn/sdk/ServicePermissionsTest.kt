/*
 * Drives ServicePermissions.start through the VPN consent flow: ShadowVpnService.setPrepareResult
 * decides whether consent is needed, start launches StartVPNServiceShadowActivity, and each test
 * builds that activity from the launched intent and feeds it a result. A null prepare result means
 * consent exists already, so the task completes and the activity finishes at once; a consent
 * intent leaves the task open until the activity gets RESULT_OK, RESULT_CANCELED or a cancelled
 * token.
 */
package unified.vpn.sdk

import android.app.Activity
import android.content.Intent
import com.anchorfree.bolts.CancellationTokenSource
import com.anchorfree.bolts.Task
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class ServicePermissionsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val consentScreen = Intent("android.net.vpn.CONSENT")

    private val tokenSource = CancellationTokenSource()

    /** Starts the permission request and the activity that it launched. */
    private fun request(): Pair<Task<Void>, Activity> {
        // The activity is read from nextStartedActivity right after start returns, so start must
        // launch it before returning; setup() then runs the activity's create, start and resume
        // steps.
        val task = ServicePermissions(context).start(tokenSource.token)
        val launched = shadowOf(context).nextStartedActivity
        return task to Robolectric.buildActivity(StartVPNServiceShadowActivity::class.java, launched).setup().get()
    }

    @Test
    fun consentAlreadyGiven() {
        ShadowVpnService.setPrepareResult(null)
        val (task, activity) = request()

        assertTrue(task.isCompleted)
        assertNull(task.error)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun consentAskedAndGiven() {
        ShadowVpnService.setPrepareResult(consentScreen)
        val (task, activity) = request()
        assertFalse(task.isCompleted)

        shadowOf(activity).receiveResult(consentScreen, Activity.RESULT_OK, null)

        assertTrue(task.isCompleted)
        assertNull(task.error)
    }

    @Test
    fun consentAskedAndRefused() {
        ShadowVpnService.setPrepareResult(consentScreen)
        val (task, activity) = request()

        // A refusal is expected to fail the task with VpnPermissionDeniedException, not to cancel
        // it.
        shadowOf(activity).receiveResult(consentScreen, Activity.RESULT_CANCELED, null)

        assertTrue(task.error is VpnPermissionDeniedException)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelledTokenCancelsTaskAndClosesActivity() {
        ShadowVpnService.setPrepareResult(consentScreen)
        val (task, activity) = request()

        // Cancelling the token while consent is pending must cancel the task and finish the
        // activity.
        tokenSource.cancel()

        assertTrue(task.isCancelled)
        assertTrue(activity.isFinishing)
    }
}
