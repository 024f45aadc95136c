/*
 * Drives the basic timer editors under Robolectric, from a ListActivity built again for each test,
 * and checks the live total, the title check and what a save leaves in storedTimers and
 * TimerModel.timerList. The expected totals count preparation and cool down once, work once per
 * round and rest only between rounds. A saved timer's data holds ten comma-separated values in
 * this order: preparation minutes and seconds, rounds, work minutes and seconds, rest minutes and
 * seconds, cool down minutes and seconds, then the countdown.
 */
package hr.mp.smarttimebygabudizator

import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BasicTimerTest {
    private lateinit var list: ListActivity

    @Before
    fun setUp() {
        // freshProcess runs before the list is built, so every test starts from the same stored
        // timers.
        freshProcess()
        list = Robolectric.buildActivity(ListActivity::class.java).setup().get()
    }

    private fun total(editor: android.app.Activity) =
        editor.texts(R.id.create_basic_total_time_h, R.id.create_basic_total_time_m, R.id.create_basic_total_time_s)

    private fun newEditor(): CreateBasicTimerActivity {
        list.click(R.id.addBasic)
        return list.opened(CreateBasicTimerActivity::class.java).activity
    }

    @Test
    fun createsABasicTimer() {
        val editor = newEditor()
        // Tapping the rounds header shows the rounds pickers and hides the preparation ones.
        editor.click(R.id.create_basic_rounds_view)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.create_basic_rounds_clock_view).visibility)
        assertEquals(View.GONE, editor.findViewById<View>(R.id.create_basic_prep_clock_view).visibility)

        editor.pick(R.id.create_basic_prep_time_s, 10)
        editor.pick(R.id.create_basic_rounds, 3)
        editor.pick(R.id.create_basic_work_time_m, 1)
        editor.pick(R.id.create_basic_rest_time_s, 30)
        editor.pick(R.id.create_basic_cool_time_s, 20)
        // 10 + 20 + 60 * 3 + 30 * 2 = 270 s
        assertEquals(listOf("0", "4", "30"), total(editor))
        // The seek bar sets the countdown, which shows beside it and is saved as the last data
        // value.
        editor.findViewById<SeekBar>(R.id.create_basic_seekBar).progress = 5
        assertEquals("countdown : 5", editor.findViewById<TextView>(R.id.create_basic_counter).text)

        editor.findViewById<EditText>(R.id.create_basic_timer_title).setText("Boxing")
        editor.click(R.id.create_basic_save_btn)
        assertTrue(editor.isFinishing)
        // In data order this is 0 min 10 s of preparation, 3 rounds, 1 min 0 s of work, 0 min 30 s
        // of rest, 0 min 20 s of cool down and a countdown of 5.
        val saved = TimerModel.Timer("Boxing", "basic", "4 min 30 s", "0,10,3,1,0,0,30,0,20,5")
        assertEquals(saved, storedTimers(list).last())
        assertEquals(saved, TimerModel.timerList.last())
    }

    @Test
    fun totalsCarryIntoHoursAndTheRestBetweenRoundsOnly() {
        val editor = newEditor()
        editor.pick(R.id.create_basic_work_time_m, 30)
        editor.pick(R.id.create_basic_rest_time_m, 1)
        // With one round the one-minute rest is not counted, so the total is the 30 minutes of
        // work alone.
        assertEquals(listOf("0", "30", "0"), total(editor))
        editor.pick(R.id.create_basic_rounds, 2)
        // 30 min * 2 + 1 min = 1 h 1 min
        assertEquals(listOf("1", "1", "0"), total(editor))
        editor.findViewById<EditText>(R.id.create_basic_timer_title).setText("Long")
        editor.click(R.id.create_basic_save_btn)
        // Once hours are shown the stored text keeps the zero seconds, unlike the "4 min 30 s" of
        // a shorter timer.
        assertEquals("1 h 1 min 0 s", storedTimers(list).last().timerTotalTime)
    }

    @Test
    fun anEmptyTitleIsRefusedAndAnAllZeroTimerIsNotSaved() {
        val editor = newEditor()
        editor.pick(R.id.create_basic_work_time_s, 30)
        editor.click(R.id.create_basic_save_btn)
        // The error stops the save and the editor stays open.
        assertEquals("timer title required", editor.findViewById<EditText>(R.id.create_basic_timer_title).error)
        assertFalse(editor.isFinishing)

        // With work back at zero every time is zero, so the editor still closes on save but stores
        // nothing: both lists stay at the five timers they start with.
        editor.pick(R.id.create_basic_work_time_s, 0)
        editor.findViewById<EditText>(R.id.create_basic_timer_title).setText("Nothing")
        editor.click(R.id.create_basic_save_btn)
        assertTrue(editor.isFinishing)
        assertEquals(5, storedTimers(list).size)
        assertEquals(5, TimerModel.timerList.size)
    }

    @Test
    fun editsABasicTimerFromItsRow() {
        // Row index 1 of the list view sends position 0, and the first stored timer is then
        // updated in place.
        list.row(R.id.list_view, 1).findViewById<View>(R.id.ivEdit).performClick()
        val intent = org.robolectric.Shadows.shadowOf(list).nextStartedActivity
        assertEquals(0, intent.getIntExtra("position", -1))
        val editor = Robolectric.buildActivity(UpdateBasicTimerActivity::class.java, intent).setup().get()
        assertEquals("MMA Rounds", editor.findViewById<EditText>(R.id.create_basic_timer_title).text.toString())
        // The stored timer has 5 rounds: 10 s + 5 min * 5 + 1 min * 4 + 10 s = 29 min 20 s, with a
        // countdown of 3.
        assertEquals(listOf("0", "29", "20"), total(editor))
        assertEquals(5, editor.findViewById<NumberPicker>(R.id.create_basic_rounds).value)
        assertEquals(3, editor.findViewById<SeekBar>(R.id.create_basic_seekBar).progress)

        editor.pick(R.id.create_basic_rounds, 3)
        // 10 + 5 min * 3 + 1 min * 2 + 10 = 17 min 20 s
        assertEquals(listOf("0", "17", "20"), total(editor))
        editor.click(R.id.create_basic_save_btn)

        val updated = TimerModel.Timer("MMA Rounds", "basic", "17 min 20 s", "0,10,3,5,0,1,0,0,10,3")
        assertEquals(updated, storedTimers(list)[0])
        assertEquals(updated, TimerModel.timerList[0])
        // The update replaces index 0 and adds no timer.
        assertEquals(5, storedTimers(list).size)
    }
}
