/*
 * Tests the launcher screen: right after setup both logos are fully opaque and nothing has been
 * started yet. Once the main looper runs on, the first logo has faded out and the timer list has
 * been started.
 */
package hr.mp.smarttimebygabudizator

import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** The launcher's start, as Android makes it: the logos fade in and out, then the list opens. */
    @Test
    fun logoFadesInAndOutThenOpensTheList() {
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        assertEquals(1f, logo.findViewById<ImageView>(R.id.logo).alpha)
        assertEquals(1f, logo.findViewById<ImageView>(R.id.logo2).alpha)
        assertNull(shadowOf(logo).nextStartedActivity)

        // 2100 ms of looper time covers the whole fade; by then the first logo's alpha is 0 and
        // the list's intent has been sent.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        assertEquals(0f, logo.findViewById<ImageView>(R.id.logo).alpha)
        assertEquals(ListActivity::class.java.name, shadowOf(logo).nextStartedActivity.component!!.className)
    }
}
