/*
 * Builds custom timers through a chain of editors, CreateAdvancedTimerActivity opening
 * CreateTraining, then CreateSet, then CreateWorkRest, with the Update screens for edits. Each
 * child is taken from what its parent started, given values, saved and finished before the parent
 * is read again. The entries sit in AdvancedTimerModel.advancedTimerList,
 * TrainingModel.trainingList and SetModel.setTimerList, which the tests read directly, and a saved
 * timer goes to storedTimers and TimerModel.timerList. The editor lists entries flat, a training
 * followed by its sets and their steps, and totals count a set's steps once per round.
 */
package hr.mp.smarttimebygabudizator

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomTimerTest {
    private lateinit var list: ListActivity

    @Before
    fun setUp() {
        freshProcess()
        list = Robolectric.buildActivity(ListActivity::class.java).setup().get()
    }

    private fun Activity.total() = texts(R.id.create_advanced_total_time_h, R.id.create_advanced_total_time_m, R.id.create_advanced_total_time_s)

    private fun Activity.trainingTotal() = texts(R.id.create_total_time_h, R.id.create_total_time_m, R.id.create_total_time_s)

    /** Opens CreateWorkRest or UpdateWorkRest from [parent], sets its pickers and saves. */
    private fun <T : Activity> workRest(parent: Activity, type: Class<T>, m: Int, s: Int): T {
        val child = parent.opened(type)
        child.activity.pick(R.id.create_workrest_m, m)
        child.activity.pick(R.id.create_workrest_s, s)
        child.activity.click(R.id.workrest_save)
        // The finished child is returned so callers can read its views and the data its intent
        // carried.
        return child.finish()
    }

    /**
     * Each text is kept only up to its first run of three spaces, so a row reads as a pair such as
     * "Set  x3" to "4 min 30 s".
     */
    private fun Activity.rowTexts(position: Int) = row(R.id.advanced_list_view, position).let {
        it.findViewById<TextView>(R.id.advanced_timer_type).text.toString().trim().substringBefore("   ") to
            it.findViewById<TextView>(R.id.advanced_timer_time).text.toString().trim().substringBefore("   ")
    }

    private fun Activity.rowButton(position: Int, id: Int) = row(R.id.advanced_list_view, position).findViewById<View>(id).performClick()

    /** A training of one set: work 1:00 and rest 0:30, three rounds. */
    private fun addTraining(editor: Activity) {
        editor.click(R.id.advanced_training_btn)
        val training = editor.opened(CreateTraining::class.java)
        training.activity.click(R.id.advanced_set_btn)
        val set = training.activity.opened(CreateSet::class.java)
        set.activity.click(R.id.advanced_work_btn)
        assertEquals("work", workRest(set.activity, CreateWorkRest::class.java, 1, 0).findViewById<TextView>(R.id.work_rest).text)
        set.activity.click(R.id.advanced_rest_btn)
        workRest(set.activity, CreateWorkRest::class.java, 0, 30)
        // Starting from one round, plus, plus, minus, plus leaves 3.
        set.activity.click(R.id.btn_plus)
        set.activity.click(R.id.btn_plus)
        set.activity.click(R.id.btn_minus)
        set.activity.click(R.id.btn_plus)
        assertEquals("3", set.activity.texts(R.id.number_of_rounds)[0])
        set.activity.click(R.id.saveS)
        set.finish()
        // (1:00 + 0:30) * 3 rounds = 4:30.
        assertEquals(listOf("0", "4", "30"), training.activity.trainingTotal())
        assertEquals("Set  x3" to "4 min 30 s", training.activity.rowTexts(0))
        // Saving the training adds it, with its set and steps, to the editor's list.
        training.activity.click(R.id.saveT)
        training.finish()
    }

    /** Adds, from a training screen, a set of one round of one work step of [s] seconds. */
    private fun addSet(training: Activity, s: Int) {
        training.click(R.id.advanced_set_btn)
        val set = training.opened(CreateSet::class.java)
        set.activity.click(R.id.advanced_work_btn)
        workRest(set.activity, CreateWorkRest::class.java, 0, s)
        set.activity.click(R.id.saveS)
        set.finish()
    }

    private fun newEditor(): CreateAdvancedTimerActivity {
        list.click(R.id.addAdvanced)
        // The editor is built from the intent the list started.
        return Robolectric.buildActivity(CreateAdvancedTimerActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    @Test
    fun createsACustomTimer() {
        val editor = newEditor()
        editor.click(R.id.advanced_prep_btn)
        assertEquals("PREPARATION", workRest(editor, CreateWorkRest::class.java, 0, 10).findViewById<TextView>(R.id.work_rest).text)
        addTraining(editor)
        editor.click(R.id.advanced_cool_btn)
        workRest(editor, CreateWorkRest::class.java, 2, 0)

        // 10 s + 4:30 + 2:00 = 6:40.
        assertEquals(listOf("0", "6", "40"), editor.total())
        // The rows are flat: the training comes first, then its set, then the set's steps.
        assertEquals(
            listOf("PREPARATION" to "10 s", "TRAINING" to "4 min 30 s", "Set  x3" to "4 min 30 s", "work" to "1 min", "rest" to "30 s", "COOL DOWN" to "2 min"),
            (0 until 6).map { editor.rowTexts(it) })

        editor.findViewById<SeekBar>(R.id.advanced_seekBar).progress = 3
        editor.findViewById<EditText>(R.id.advanced_timer_title).setText("Circuit")
        editor.click(R.id.save)
        // Entries are joined by °, and the seek bar's countdown of 3 ends the string.
        val saved = TimerModel.Timer("Circuit", "custom", "6 min 40 s",
            "PREP|0|0:10|0|0°TRAINING|0|4:30|3|0°Set|1|4:30|2|3°work|2|1:0|0|3°rest|2|0:30|0|3°COOL DOWN|0|2:0|0|0°3")
        assertEquals(saved, storedTimers(list).last())
        assertEquals(saved, TimerModel.timerList.last())
    }

    @Test
    fun anEmptyTitleIsRefused() {
        val editor = newEditor()
        editor.click(R.id.advanced_prep_btn)
        workRest(editor, CreateWorkRest::class.java, 0, 10)
        editor.click(R.id.save)
        assertEquals("timer title required", editor.findViewById<EditText>(R.id.advanced_timer_title).error)
        assertFalse(editor.isFinishing)
    }

    /**
     * The same timer as in createsACustomTimer, left unsaved.
     */
    private fun builtEditor() = newEditor().also { editor ->
        editor.click(R.id.advanced_prep_btn)
        workRest(editor, CreateWorkRest::class.java, 0, 10)
        addTraining(editor)
        editor.click(R.id.advanced_cool_btn)
        workRest(editor, CreateWorkRest::class.java, 2, 0)
    }

    @Test
    fun editsEntriesThroughTheUpdateScreens() {
        val editor = builtEditor()
        editor.rowButton(0, R.id.ivAdvancedEdit)
        // The update screen receives the entry as PREP|0|10|0, and setting it to 0:20 changes the
        // row in place.
        assertEquals("PREP|0|10|0", workRest(editor, UpdateWorkRest::class.java, 0, 20).intent.getStringExtra("data"))
        assertEquals("PREPARATION" to "20 s", editor.rowTexts(0))

        editor.rowButton(1, R.id.ivAdvancedEdit)
        val training = editor.opened(UpdateTraining::class.java)
        // The training screen receives 1|3 and shows the same 4:30 total.
        assertEquals("1|3", training.intent.getStringExtra("data"))
        assertEquals(listOf("0", "4", "30"), training.activity.trainingTotal())
        training.activity.rowButton(0, R.id.ivAdvancedEdit)
        val set = training.activity.opened(UpdateSet::class.java)
        // The set screen receives its steps and then its 3 rounds in one string.
        assertEquals("work|1:0|0|1°rest|0:30|0|1°3°0", set.intent.getStringExtra("data"))
        assertEquals("3", set.activity.texts(R.id.number_of_rounds)[0])
        set.activity.rowButton(0, R.id.ivAdvancedEdit)
        assertEquals("work|1|0|0", workRest(set.activity, UpdateWorkRest::class.java, 2, 0).intent.getStringExtra("data"))
        // Rounds go from 3 to 2.
        set.activity.click(R.id.btn_minus)
        set.activity.click(R.id.saveS)
        set.finish()
        // (2:00 + 0:30) * 2 rounds
        assertEquals(listOf("0", "5", "0"), training.activity.trainingTotal())
        training.activity.click(R.id.saveT)
        training.finish()

        assertEquals(
            listOf("PREPARATION" to "20 s", "TRAINING" to "5 min", "Set  x2" to "5 min", "work" to "2 min", "rest" to "30 s", "COOL DOWN" to "2 min"),
            (0 until 6).map { editor.rowTexts(it) })
        // 0:20 + 5:00 + 2:00 = 7:20.
        assertEquals(listOf("0", "7", "20"), editor.total())
    }

    @Test
    fun trainingTotalsCarrySecondsIntoMinutes() {
        val training = Robolectric.buildActivity(CreateTraining::class.java).setup().get()
        // Two sets of 40 s make 80 s, which carries into 1:20.
        addSet(training, 40)
        addSet(training, 40)
        assertEquals(listOf("0", "1", "20"), training.trainingTotal())

        val editor = builtEditor()
        editor.rowButton(1, R.id.ivAdvancedEdit)
        val update = editor.opened(UpdateTraining::class.java).activity
        addSet(update, 40)
        // 4:30 + 0:40 = 5:10.
        assertEquals(listOf("0", "5", "10"), update.trainingTotal())
    }

    @Test
    fun recreatedEditorsKeepWhatWasAdded() {
        // recreate rebuilds each screen, and the rows and totals come back after it.
        val editor = Robolectric.buildActivity(CreateAdvancedTimerActivity::class.java).setup()
        editor.get().click(R.id.advanced_cool_btn)
        workRest(editor.get(), CreateWorkRest::class.java, 2, 0)
        editor.recreate()
        assertEquals("COOL DOWN" to "2 min", editor.get().rowTexts(0))
        assertEquals(listOf("0", "2", "0"), editor.get().total())

        val training = Robolectric.buildActivity(CreateTraining::class.java).setup()
        addSet(training.get(), 40)
        training.recreate()
        assertEquals("Set  x1" to "40 s", training.get().rowTexts(0))
        assertEquals(listOf("0", "0", "40"), training.get().trainingTotal())

        val set = Robolectric.buildActivity(CreateSet::class.java).setup()
        set.get().click(R.id.advanced_rest_btn)
        workRest(set.get(), CreateWorkRest::class.java, 0, 30)
        set.recreate()
        assertEquals("rest" to "30 s", set.get().rowTexts(0))
    }

    @Test
    fun deletesEntriesWithTheirMembers() {
        val editor = builtEditor()
        // Deleting the training after confirming also removes its set and steps; prep and cool
        // down remain, 10 s + 2 min = 2:10.
        editor.rowButton(1, R.id.ivAdvancedDelete)
        answerYes()
        assertEquals(listOf("PREP", "COOL DOWN"), AdvancedTimerModel.advancedTimerList.map { it.advancedTimerType })
        assertEquals(listOf("0", "2", "10"), editor.total())

        // A zero time from the update screen sends back the bare position: that entry goes.
        editor.rowButton(0, R.id.ivAdvancedEdit)
        workRest(editor, UpdateWorkRest::class.java, 0, 0)
        assertEquals(listOf("COOL DOWN"), AdvancedTimerModel.advancedTimerList.map { it.advancedTimerType })
    }

    @Test
    fun setsAndStepsAreDeletedInTheTrainingAndSetScreens() {
        val editor = builtEditor()
        editor.rowButton(1, R.id.ivAdvancedEdit)
        val training = editor.opened(UpdateTraining::class.java).activity
        training.rowButton(0, R.id.ivAdvancedEdit)
        val set = training.opened(UpdateSet::class.java).activity
        // Deleting the set's first step leaves rest.
        set.rowButton(0, R.id.ivAdvancedDelete)
        answerYes()
        assertEquals(listOf("rest"), SetModel.setTimerList.map { it.advancedTimerType })

        // Deleting the only set empties the training and zeroes its total.
        training.rowButton(0, R.id.ivAdvancedDelete)
        answerYes()
        assertEquals(0, TrainingModel.trainingList.size)
        assertEquals(listOf("0", "0", "0"), training.trainingTotal())
    }

    @Test
    fun editsAStoredCustomTimerAndLeavesItsTwinAlone() {
        // Timer 3 of the starting list is a custom one, and a twin with another title is added to
        // the database and to the list.
        val circuit = TimerModel.timerList[3]
        val twin = circuit.copy(timerTitle = "Twin")
        DatabaseHelper(list).getDao(TimerModel.Timer::class.java).create(twin)
        TimerModel.timerList.add(twin)

        // Row index 4 sends position 3, just as row 1 sends position 0.
        list.row(R.id.list_view, 4).findViewById<View>(R.id.ivEdit).performClick()
        val editor = Robolectric.buildActivity(UpdateAdvancedTimerActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals("Circuit Training", editor.findViewById<EditText>(R.id.advanced_timer_title).text.toString())
        assertEquals(listOf("0", "45", "40"), editor.total())
        assertEquals(3, editor.findViewById<SeekBar>(R.id.advanced_seekBar).progress)
        assertEquals(16, AdvancedTimerModel.advancedTimerList.size)

        editor.rowButton(0, R.id.ivAdvancedEdit)
        // Changing prep from 0:10 to 0:30 adds 20 s, and a new 1:00 cool down adds a minute: 45:40
        // becomes 47:00.
        workRest(editor, UpdateWorkRest::class.java, 0, 30)
        editor.click(R.id.advanced_cool_btn)
        workRest(editor, CreateWorkRest::class.java, 1, 0)
        assertEquals(listOf("0", "47", "0"), editor.total())
        // Row 15 is the timer's own 2:00 cool down, the last of its 16 entries, with the new one
        // after it: 47:00 - 2:00 = 45:00.
        editor.rowButton(15, R.id.ivAdvancedDelete)
        answerYes()
        assertEquals(listOf("0", "45", "0"), editor.total())

        editor.findViewById<EditText>(R.id.advanced_timer_title).setText("Circuit 2")
        editor.click(R.id.save)
        // The expected data swaps the prep time and has the 1:00 cool down in place of the 2:00
        // one at the end.
        val data = circuit.timerData!!.replace("PREP|0|0:10", "PREP|0|0:30").replace("°COOL DOWN|0|2:0|0|0°3", "°COOL DOWN|0|1:0|0|0°3")
        val edited = TimerModel.Timer("Circuit 2", "custom", "45 min 0 s", data)
        // Only the edited timer changes; the twin stays as stored.
        assertEquals(listOf(edited, twin), storedTimers(list).filter { it.timerTitle == "Circuit 2" || it.timerTitle == "Twin" })
        assertEquals(edited, TimerModel.timerList[3])
    }
}
