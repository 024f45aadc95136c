/*
 * Robolectric tests of the timer list screen: the defaults seeded on a first launch, their rows
 * and the row actions, the exit dialog on back, and deleting a timer. Each test starts from
 * freshProcess(), so the shared TimerModel list and sound settings begin empty or at their
 * defaults, and list() builds a fully set-up ListActivity. Results are checked in three places:
 * the in-memory TimerModel.timerList, the rows the database returns, and the list view's own
 * adapter.
 */
package hr.mp.smarttimebygabudizator

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListTest {
    /**
     * The expected titles in storage order; the first three are of type basic and the last two
     * custom.
     */
    private val defaults = listOf("MMA Rounds", "Wrestling Rounds", "Hypertrophy Workout", "Circuit Training", "Multiple Training")

    @Before
    fun setUp() = freshProcess()

    private fun list() = Robolectric.buildActivity(ListActivity::class.java).setup().get()

    @Test
    fun firstRunShowsTheDefaultsAndARowOpensTheClock() {
        val list = list()
        assertEquals(defaults, TimerModel.timerList.map { it.timerTitle })
        assertEquals(defaults, storedTimers(list).map { it.timerTitle })
        assertEquals(listOf("basic", "basic", "basic", "custom", "custom"), storedTimers(list).map { it.timerType })

        // Position 0 of the list view is its header; the timers follow it.
        val row = list.row(R.id.list_view, 1)
        assertEquals("MMA Rounds", row.findViewById<TextView>(R.id.timer_title).text)
        assertEquals("basic", row.findViewById<TextView>(R.id.timer_type).text)
        assertEquals("29 min 20 s", row.findViewById<TextView>(R.id.timer_total_time).text)

        // The options button hides itself and shows the row's edit and delete panel in its place.
        row.findViewById<View>(R.id.options).performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.edit_del).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.options).visibility)

        row.performClick()
        val clock = shadowOf(list).nextStartedActivity
        assertEquals(ClockActivity::class.java.name, clock.component!!.className)
        // The extra joins title, type, total and timer data with the ¨ separator, as the clock
        // screen reads it.
        assertEquals("MMA Rounds¨basic¨29 min 20 s¨0,10,5,5,0,1,0,0,10,3", clock.getStringExtra("TimerInfo"))
        // Opening a timer also folds the row's edit and delete panel away again.
        assertEquals(View.GONE, row.findViewById<View>(R.id.edit_del).visibility)
    }

    @Test
    fun backAsksExitAndYesMovesTheTaskBack() {
        val list = list()
        list.onBackPressed()
        assertEquals("Exit", latestDialog().findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text)
        answerYes()
        assertTrue(shadowOf(list).isTaskMovedToBack)
    }

    @Test
    fun defaultsAreStoredOnlyOnce() {
        list()
        // Only the in-memory list is emptied; the database from the first launch stays, so the
        // second launch must refill the list from it without seeding the defaults again.
        TimerModel.timerList.clear()
        val again = list()
        assertEquals(defaults, storedTimers(again).map { it.timerTitle })
        assertEquals(defaults, TimerModel.timerList.map { it.timerTitle })
    }

    @Test
    fun deleteRemovesTheTimerOnYesAndKeepsItOnNo() {
        val list = list()
        list.row(R.id.list_view, 1).findViewById<View>(R.id.ivDelete).performClick()
        // The negative button answers no, so all five timers must still be stored.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(defaults, storedTimers(list).map { it.timerTitle })

        list.row(R.id.list_view, 1).findViewById<View>(R.id.ivDelete).performClick()
        answerYes()
        assertEquals(defaults.drop(1), storedTimers(list).map { it.timerTitle })
        assertEquals(defaults.drop(1), TimerModel.timerList.map { it.timerTitle })
        // Four timers remain, plus the header row at position 0, which gives a count of 5.
        assertEquals(5, list.findViewById<android.widget.ListView>(R.id.list_view).adapter.count)
    }
}
