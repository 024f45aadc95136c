package hr.mp.smarttimebygabudizator

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewRootImpl
import android.widget.TextView
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

/** The app's models are process-wide objects; each test starts them as a new process would. */
fun freshProcess() {
    TimerModel.timerList.clear()
    AdvancedTimerModel.advancedTimerList = ArrayList()
    TrainingModel.trainingList = ArrayList()
    SetModel.setTimerList = ArrayList()
    ListActivity.sound = 1
    ListActivity.volume = 10
    // Robolectric's MediaPlayer plays what it is told of: every clip here lasts 0.2 s.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
}

fun storedTimers(activity: Activity): List<TimerModel.Timer> =
    DatabaseHelper(activity).getDao(TimerModel.Timer::class.java).queryForAll()

/** Sets a picker as a user's scroll does: the value, then the app's change listener. */
fun Activity.pick(id: Int, value: Int) {
    val picker = findViewById<NumberPicker>(id)
    val old = picker.value
    picker.value = value
    shadowOf(picker).onValueChangeListener?.onValueChange(picker, old, value)
}

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Drags a seek bar to a value and lets go. */
fun SeekBar.drag(value: Int) {
    val listener = shadowOf(this).onSeekBarChangeListener
    listener.onStartTrackingTouch(this)
    progress = value
    listener.onStopTrackingTouch(this)
}

/** A row of an activity's list, made by the activity's own adapter. */
fun Activity.row(listId: Int, position: Int): View {
    val list = findViewById<ListView>(listId)
    return list.adapter.getView(position, null, list)
}

fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

fun answer(button: Int) {
    latestDialog().getButton(button).performClick()
    ShadowLooper.idleMainLooper()
}

fun answerYes() = answer(DialogInterface.BUTTON_POSITIVE)

/** The screen that [parent] opened last, started with the intent and extras it sent. */
class Child<T : Activity>(val parent: Activity, type: Class<T>) {
    private val started = shadowOf(parent).nextStartedActivityForResult
    val intent: Intent = started.intent
    val activity: T

    init {
        assertEquals(type.name, intent.component!!.className)
        activity = Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Hands the child's result back to the parent, as Android does when the child finishes. */
    fun finish(): T {
        assertEquals(true, activity.isFinishing)
        val result = shadowOf(activity)
        shadowOf(parent).receiveResult(intent, result.resultCode, result.resultIntent)
        return activity
    }
}

/** ClockActivity started with the extra that a list row sends: title¨type¨total¨data. */
fun clock(info: String): ActivityController<ClockActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), ClockActivity::class.java).putExtra("TimerInfo", info)
    val controller = Robolectric.buildActivity(ClockActivity::class.java, intent).setup()
    // Android's window manager tells a resumed activity that its window shows; Robolectric's
    // does not, and a Chronometer only ticks in a shown window.
    (controller.get().window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
    ShadowLooper.idleMainLooper()
    return controller
}

fun seconds(n: Int) = repeat(n) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.texts(vararg ids: Int) = ids.map { text(it) }

fun View.backgroundId() = shadowOf(background).createdFromResId

fun <T : Activity> Activity.opened(type: Class<T>) = Child(this, type)
