/*
 * Runs ClockActivity under Robolectric with a timer given as a title¨type¨total¨data string,
 * moving the looper's clock on a second at a time and reading the phase, its time left, the total
 * left, the ring and the colour. Basic data is the editor's ten comma-separated values, and custom
 * data is the °-joined entries of the custom editor, ending in the countdown. Pressing play, or
 * resuming, counts the first second at once, so play followed by one idled second moves the clock
 * on by two. A clock that is left while running schedules alarms and notices and saves a
 * wall-clock time in the "prefs" preferences, which it reads on return to catch up. Other tests
 * cover the sounds, the sound and settings dialogs, the volume keys and the sensor listener.
 */
package hr.mp.smarttimebygabudizator

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.github.lzyzsd.circleprogress.CircleProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ClockTest {
    private val green = R.drawable.work_rest_shape_green
    private val red = R.drawable.work_rest_shape_red
    private val yellow = R.drawable.work_rest_shape_yellow

    @Before
    fun setUp() = freshProcess()

    /** What the clock shows: the phase, its time left, the total left, the ring and the colour. */
    private fun ClockActivity.shows() = listOf(
        text(R.id.clock_work_rest), text(R.id.clock_current_timer), text(R.id.clock_time_left_timer),
        findViewById<CircleProgress>(R.id.circle_progress).progress, findViewById<View>(R.id.work_rest_view).backgroundId())

    /** Runs the timer from play to its end, a second at a time, and lists each phase as it starts. */
    private fun phasesOf(info: String): List<String> {
        val c = clock(info).get()
        val seen = mutableListOf<String>()
        // Nine readings are taken: one before play, then eight one-second steps, which is enough
        // to pass the end of the short timers given here.
        repeat(9) {
            val now = c.text(R.id.clock_work_rest) + " " + c.text(R.id.clock_current_timer)
            // A reading is kept only when the text before its last space, the phase title,
            // changes, so each phase is listed once, with the time it first shows.
            if (now.substringBeforeLast(" ") != seen.lastOrNull()?.substringBeforeLast(" ")) seen += now
            if (it == 0) c.click(R.id.clock_play_btn) else seconds(1)
        }
        // Line breaks in titles become slashes so the cases can be written on one line.
        return seen.map { it.replace("\n", "/") }
    }

    @Test
    fun runsABasicTimer() {
        // prep 0:03, 2 rounds of work 0:02 and rest 0:01, cool down 0:01: 9 s
        val c = clock("Short¨basic¨9 s¨0,3,2,0,2,0,1,0,1,0").get()
        assertEquals("Short", c.text(R.id.clock_title))
        // Before play the phase shows its whole length and the total shows the whole time.
        assertEquals(listOf("PREPARATION", "00:03", "00:09", 0, green), c.shows())

        c.click(R.id.clock_play_btn)
        assertEquals(R.drawable.pause, c.findViewById<View>(R.id.clock_play_btn).backgroundId())
        // The ring matches elapsed over total as a percent, rounded up: after play and one second,
        // 2 of 9 s have gone, and 22.2 gives 23.
        val seen = (1..8).map { seconds(1); c.shows() }
        // A phase first shows its full length on the second the previous one ends, so WORK appears
        // with 00:02 once 3 s have gone; work is red, other phases green and the end yellow.
        assertEquals(listOf(
            listOf("PREPARATION", "00:01", "00:07", 23, green),
            listOf("WORK\nRound 1/2", "00:02", "00:06", 34, red),
            listOf("WORK\nRound 1/2", "00:01", "00:05", 45, red),
            listOf("REST\nRound 1/2", "00:01", "00:04", 56, green),
            listOf("WORK\nRound 2/2", "00:02", "00:03", 67, red),
            listOf("WORK\nRound 2/2", "00:01", "00:02", 78, red),
            listOf("COOL DOWN", "00:01", "00:01", 89, green),
            listOf("FINISHED", "00:00", "00:00", 100, yellow)), seen)
        // At the end the button shows play again.
        assertEquals(R.drawable.play_button, c.findViewById<View>(R.id.clock_play_btn).backgroundId())
    }

    @Test
    fun playPausesAndResumesAndReplayStartsAgain() {
        val info = "Short¨basic¨9 s¨0,3,2,0,2,0,1,0,1,0"
        val c = clock(info).get()
        // Play counts one second and the idled second another, so preparation shows 00:01; the
        // three seconds idled while paused change nothing.
        c.click(R.id.clock_play_btn)
        seconds(1)
        c.click(R.id.clock_play_btn)
        assertEquals(R.drawable.play_button, c.findViewById<View>(R.id.clock_play_btn).backgroundId())
        seconds(3)
        assertEquals(listOf("PREPARATION", "00:01", "00:07"), c.shows().take(3))

        // Resuming also counts a second at once, so one idled second ends preparation and takes a
        // second off work, bringing the total from 7 to 5.
        c.click(R.id.clock_play_btn)
        seconds(1)
        assertEquals(listOf("WORK\nRound 1/2", "00:01", "00:05"), c.shows().take(3))

        // Replay closes this clock and starts a new one with the same TimerInfo string.
        c.click(R.id.clock_replay_btn)
        assertTrue(c.isFinishing)
        val again = shadowOf(c).nextStartedActivity
        assertEquals(ClockActivity::class.java.name, again.component!!.className)
        assertEquals(info, again.getStringExtra("TimerInfo"))
    }

    @Test
    fun theOrientationListenerStopsWhenTheClockIsDestroyed() {
        // The accelerometer is added to the shadow sensor manager before setup, when the clock
        // registers its listener.
        val ctl = Robolectric.buildActivity(ClockActivity::class.java, Intent().putExtra("TimerInfo", away))
        val sensors = shadowOf(ctl.get().getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        ctl.setup()
        assertEquals(1, sensors.listeners.size)
        // After pause, stop and destroy no listener is left.
        ctl.pause().stop().destroy()
        assertEquals(0, sensors.listeners.size)
    }

    @Test
    fun aBlankTimerDoesNotStart() {
        // Every time in this data is zero, so the total is zero.
        val c = clock("Blank¨basic¨0 s¨0,0,1,0,0,0,0,0,0,3").get()
        c.click(R.id.clock_play_btn)
        seconds(2)
        // Play leaves the clock as it was, showing "Blank timer" and zero times, and the button
        // value stays 0.
        assertEquals(listOf("Blank timer", "00:00", "00:00", 0), c.shows().take(4))
        assertEquals(0, c.playPauseBtnVal)
    }

    @Test
    fun runsACustomTimer() {
        // The training holds two sets: the first has two rounds of work 0:01 and rest 0:01, the
        // second one round of work 0:02, with prep 0:02 and cool down 0:01, making 9 s in all.
        val c = clock("Sets¨custom¨9 s¨PREP|0|0:2|0|0°TRAINING|0|0:10|5|0°Set|1|0:4|2|2°work|2|0:1|0|2°rest|2|0:1|0|2°" +
            "Set|1|0:2|1|1°work|2|0:2|0|1°COOL DOWN|0|0:1|0|0°0").get()
        c.click(R.id.clock_play_btn)
        // The first reading is taken right after play, which has already counted a second, and the
        // custom end title is "Finished", not "FINISHED".
        val seen = listOf(c.shows()) + (1..8).map { seconds(1); c.shows() }
        assertEquals(listOf(
            listOf("PREPARATION", "00:01", "00:08", 12, green),
            listOf("WORK\nSet 1/2  Round 1/2", "00:01", "00:07", 23, red),
            listOf("REST\nSet 1/2  Round 1/2", "00:01", "00:06", 34, green),
            listOf("WORK\nSet 1/2  Round 2/2", "00:01", "00:05", 45, red),
            listOf("REST\nSet 1/2  Round 2/2", "00:01", "00:04", 56, green),
            listOf("WORK\nSet 2/2  Round 1/1", "00:02", "00:03", 67, red),
            listOf("WORK\nSet 2/2  Round 1/1", "00:01", "00:02", 78, red),
            listOf("COOL DOWN", "00:01", "00:01", 89, green),
            listOf("Finished", "00:00", "00:00", 100, yellow)), seen)
    }

    /** The sounds of the clock that play now, by their resource names. */
    private fun ClockActivity.playing() = listOfNotNull(sec, tick, endTick).filter { it.isPlaying }
        .map { resources.getResourceEntryName(shadowOf(it).sourceResId) }

    @Test
    fun countdownSecondsTickAndThePhaseEndSounds() {
        // one phase of work 0:05 with a countdown of 2
        val c = clock("Count¨basic¨5 s¨0,0,1,0,5,0,0,0,0,2").get()
        c.click(R.id.clock_play_btn)
        // Play sounds the countdown clip once; the second that the press counts stays silent.
        assertEquals(listOf("odbrojavanje"), c.playing())
        // After play 4 s are left; at 3 left tick plays, at 2 and 1 left, inside the countdown of
        // 2, odbrojavanje plays, and the phase end plays start.
        val heard = (1..4).map { seconds(1); c.playing() }
        assertEquals(listOf(listOf("tick"), listOf("odbrojavanje"), listOf("odbrojavanje"), listOf("start")), heard)
    }

    /**
     * Prep 0:10 and 2 rounds of work 1:00 with a countdown of 3, 130 s in all, used by the tests
     * that leave the clock.
     */
    private val away = "Away¨basic¨2 min 10 s¨0,10,2,1,0,0,0,0,0,3"

    /**
     * Comes back to a stopped clock [gone] seconds after it was left: the wall-clock time that it
     * saved is set back, and the looper's clock, which runs the chronometer and the notices, moves
     * on by the [idle] seconds not yet idled.
     */
    private fun comeBack(ctl: ActivityController<ClockActivity>, gone: Int, idle: Int = gone) {
        // Idling first lets the notices posted while away run.
        seconds(idle)
        val prefs = ctl.get().getSharedPreferences("prefs", Context.MODE_PRIVATE)
        // Setting the saved time back by gone seconds makes the clock take it that it was left
        // that long ago, whatever the looper idled.
        prefs.edit().putLong("currentTime", System.currentTimeMillis() - gone * 1000L).commit()
        // restart and resume run onStart and onResume, where the clock catches up from the saved
        // time.
        ctl.restart().resume()
    }

    @Test
    fun awayTheClockRingsAndNotifiesAndCatchesUpOnReturn() {
        // prep 0:10, 2 rounds of work 1:00, countdown 3: the phases end 5, 65 and 125 s after
        // the screen is left.
        val ctl = clock(away)
        val c = ctl.get()
        c.click(R.id.clock_play_btn)
        // Play plus four idled seconds leaves 0:05 of preparation.
        seconds(4)
        val alarms = shadowOf(c.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val notices = shadowOf(c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Alarm times are measured from here, just before the clock is left.
        val left = System.currentTimeMillis()
        ctl.pause().stop()
        // Each alarm rings the countdown of 3 plus one second before its phase ends: 5 - 4 = 1, 65
        // - 4 = 61 and 125 - 4 = 121.
        assertEquals(listOf(1L, 61L, 121L), alarms.scheduledAlarms.map { (it.triggerAtTime - left) / 1000 })
        assertEquals("00:05", c.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("currentTimeLeft", ""))

        // One second away lets the running notice be posted.
        seconds(1)
        val running = shadowOf(notices.getNotification(0))
        assertEquals(listOf("Timer running ...", "Prep", 61), listOf(running.contentTitle, running.contentText, running.progress))

        // One of the 70 seconds was already idled earlier, so only 69 more are idled.
        comeBack(ctl, 70, idle = 69)
        // Coming back cancels every alarm and removes the notice.
        assertEquals(0, alarms.scheduledAlarms.size)
        assertNull(notices.getNotification(0))
        // 70 s after leaving at prep 0:05 the second round of work has 55 s left; the restarted
        // chronometer counts its first second at once, as it does on play.
        assertEquals(listOf("WORK\nRound 2/2", "00:54", "00:54", red), c.shows().let { listOf(it[0], it[1], it[2], it[4]) })
    }

    @Test
    fun catchUpStaysInThePhaseOrFinishesPastTheEnd() {
        val ctl = clock(away)
        val c = ctl.get()
        c.click(R.id.clock_play_btn)
        seconds(4)
        ctl.pause().stop()
        // Two seconds away from prep 0:05, less the second counted on restart, leave 00:02, and
        // the total drops from 2:05 to 2:02.
        comeBack(ctl, 2)
        assertEquals(listOf("PREPARATION", "00:02", "02:02", green), c.shows().let { listOf(it[0], it[1], it[2], it[4]) })

        ctl.pause().stop()
        // 126 idled seconds pass the timer's end, and the notice turns to finished.
        seconds(126)
        val finished = shadowOf(shadowOf(c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(0))
        assertEquals(listOf("Timer finished", 100), listOf(finished.contentTitle, finished.progress))
        // Four more idled seconds bring the looper to 130, and the saved time is set back 130 s,
        // past the 125 s that were left, so the clock shows its end.
        comeBack(ctl, 130, idle = 4)
        assertEquals(listOf("Finished", "00:00", "00:00", 100, yellow), c.shows())

        // An hour timer, prep 0:10 and 2 rounds of work 30:00, left at prep 0:05 for 2 minutes
        val hour = clock("Hour¨basic¨1 h 0 min 10 s¨0,10,2,30,0,0,0,0,0,3")
        hour.get().click(R.id.clock_play_btn)
        seconds(4)
        hour.pause().stop()
        comeBack(hour, 120)
        // 5 s of prep and 115 s of the first round leave 1685 s = 28:05, and less the counted
        // second 28:04; with the second round 3484 s = 58:04 remain, shown with an hours field
        // because the timer itself is over an hour.
        assertEquals(listOf("WORK\nRound 1/2", "28:04", "00:58:04", red), hour.get().shows().let { listOf(it[0], it[1], it[2], it[4]) })
    }

    @Test
    fun anAlarmPlaysThreeBeatsAndTheStartSound() {
        val ctl = clock(away)
        ctl.get().click(R.id.clock_play_btn)
        // The clock is stopped right after play, and the first scheduled alarm is fired by hand.
        ctl.pause().stop()
        val alarms = shadowOf(ctl.get().getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val players = mutableListOf<MediaPlayer>()
        // The create listener records each MediaPlayer made after the alarm fires, in order.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        alarms.fireAlarm(alarms.scheduledAlarms[0])
        // Idling the main looper runs what the fired alarm posted.
        ShadowLooper.idleMainLooper()
        val (beat, start) = players
        assertEquals(listOf(R.raw.odbrojavanje, R.raw.start), players.map { shadowOf(it).sourceResId })
        // Each clip (0.2 s here) starts on a background thread at 0, 1, 2 and 3 s.
        for (expected in listOf(beat, beat, beat, start)) {
            // The clips start on another thread, so the test polls real time for up to 5 s and
            // then checks that only the expected player is playing.
            val deadline = System.currentTimeMillis() + 5000
            while (!expected.isPlaying && System.currentTimeMillis() < deadline) Thread.sleep(5)
            assertEquals(listOf(expected === beat, expected === start), listOf(beat.isPlaying, start.isPlaying))
            // Moving the looper's clock on a second lets the next clip start; a 0.2 s clip has
            // stopped by then.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
    }

    @Test
    fun theSoundDialogSavesMusicVolumeAndMySound() {
        val c = clock(away).get()
        c.click(R.id.sound_settings)
        val sound = latestDialog()
        // The dialog opens with switch_old on and the music choice hidden.
        assertTrue(sound.findViewById<Switch>(R.id.switch_old)!!.isChecked)
        assertEquals(View.INVISIBLE, sound.findViewById<View>(R.id.music_choice)!!.visibility)
        // Turning music on sets ListActivity.sound to 0 and shows the music choice.
        sound.findViewById<Switch>(R.id.switch_music)!!.performClick()
        assertEquals(0, ListActivity.sound)
        assertEquals(View.VISIBLE, sound.findViewById<View>(R.id.music_choice)!!.visibility)

        // The first slider's value is stored as a string under tag2 in the volume preferences and
        // in ListActivity.volume, and reopening the dialog reads it back.
        sound.findViewById<SeekBar>(R.id.seekBar_1)!!.drag(4)
        assertEquals("4", c.getSharedPreferences("volume", Context.MODE_PRIVATE).getString("tag2", ""))
        assertEquals(4, ListActivity.volume)
        c.click(R.id.sound_settings)
        assertEquals(4, latestDialog().findViewById<SeekBar>(R.id.seekBar_1)!!.progress)
        // Only the reopened copy is dismissed; the first dialog, held in sound, is used below.
        latestDialog().dismiss()

        val previews = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> previews += player }
        // Tapping a sound plays a preview of its clip, here R.raw.end.
        sound.findViewById<View>(R.id.sound3)!!.performClick()
        assertEquals(listOf(R.raw.end), previews.filter { it.isPlaying }.map { shadowOf(it).sourceResId })

        // In the my-sound dialog, picking the second row saves index 1 under key "0" in the sound
        // preferences and sets the first row's background to white.
        sound.findViewById<View>(R.id.sound1_text)!!.performClick()
        val mine = latestDialog()
        val rows = mine.findViewById<LinearLayout>(R.id.my_edittext)!!
        (rows.getChildAt(1) as LinearLayout).getChildAt(0).performClick()
        assertEquals(1, c.getSharedPreferences("sound", Context.MODE_PRIVATE).getInt("0", -1))
        assertEquals(Color.WHITE, ((rows.getChildAt(0) as LinearLayout).getChildAt(0).background as ColorDrawable).color)
        // Confirming stores the picked clip's name, end, in ListActivity.zvuk1 and under key "1",
        // and the sound dialog then reads "My sound".
        answerYes()
        assertEquals("end", ListActivity.zvuk1)
        assertEquals("end", c.getSharedPreferences("sound", Context.MODE_PRIVATE).getString("1", ""))
        assertEquals("My sound", sound.findViewById<TextView>(R.id.sound_text)!!.text)
    }

    @Test
    fun soundSettingsPauseTheTimerAndAreReadBackOnTheNextStart() {
        val c = clock(away).get()
        // The top of the slider, 10, is full volume.
        c.click(R.id.settings_btn)
        latestDialog().findViewById<SeekBar>(R.id.volume)!!.progress = 10
        answerYes()
        // All three players take the same volume.
        assertEquals(listOf(1f, 1f, 1f), listOf(c.sec, c.tick!!, c.endTick).map { shadowOf(it).leftVolume })
        c.click(R.id.clock_play_btn)
        // Play and one second leave 00:08 of the 0:10 preparation.
        seconds(1)
        // Opening the settings dialog pauses the clock: the button value goes to 0, and two idled
        // seconds change nothing.
        c.click(R.id.settings_btn)
        assertEquals(0, c.playPauseBtnVal)
        seconds(2)
        assertEquals("00:08", c.text(R.id.clock_current_timer))

        val settings = latestDialog()
        assertEquals("Sound settings", settings.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text)
        // The two checkboxes exclude each other, so checking checkbox_2 clears checkbox_1.
        settings.findViewById<CheckBox>(R.id.checkbox_2)!!.performClick()
        assertFalse(settings.findViewById<CheckBox>(R.id.checkbox_1)!!.isChecked)
        settings.findViewById<SeekBar>(R.id.volume)!!.progress = 7
        answerYes()
        // The chosen sound's number is stored under tag and the volume under tag2, both as
        // strings.
        assertEquals("2", c.getSharedPreferences("sound", Context.MODE_PRIVATE).getString("tag", ""))
        assertEquals("7", c.getSharedPreferences("volume", Context.MODE_PRIVATE).getString("tag2", ""))

        // A new process and list read both values back into ListActivity, and the next clock
        // builds its tick and end players from them.
        freshProcess()
        Robolectric.buildActivity(ListActivity::class.java).setup()
        assertEquals(listOf(2, 7), listOf(ListActivity.sound, ListActivity.volume))
        val next = clock(away).get()
        assertEquals(listOf(R.raw.light, R.raw.end), listOf(next.tick!!, next.endTick).map { shadowOf(it).sourceResId })
        // the app's loudness curve: 1 - ln(10 - 7) / ln(10)
        assertEquals(0.523f, shadowOf(next.endTick).leftVolume, 0.001f)
    }

    /** The three sound dialogs are light, and the words in them dark. */
    @Test
    fun theSoundDialogsShowDarkWordsOnLight() {
        val c = clock(away).get()
        fun readable(dialog: AlertDialog, vararg words: TextView) {
            // isLightTheme is read from the dialog's own context, and a luminance below 0.3 counts
            // as dark text.
            assertTrue(dialog.context.obtainStyledAttributes(intArrayOf(R.attr.isLightTheme)).getBoolean(0, false))
            words.forEach { assertTrue(it.text.toString(), Color.luminance(it.currentTextColor) < 0.3f) }
        }
        c.click(R.id.settings_btn)
        readable(latestDialog(), latestDialog().findViewById(R.id.checkbox_1)!!)
        c.click(R.id.sound_settings)
        val sound = latestDialog()
        // Music is switched on before the sound rows are checked.
        sound.findViewById<Switch>(R.id.switch_music)!!.performClick()
        readable(sound, sound.findViewById(R.id.switch_music)!!, sound.findViewById(R.id.sound_text)!!, sound.findViewById(R.id.sound2)!!)
        sound.findViewById<View>(R.id.sound1_text)!!.performClick()
        val row = latestDialog().findViewById<LinearLayout>(R.id.my_edittext)!!.getChildAt(0) as LinearLayout
        readable(latestDialog(), row.getChildAt(0) as TextView)
    }

    @Test
    fun volumeKeysStepTheMusicStreamWithinItsRange() {
        val c = clock(away).get()
        val audio = c.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        fun press(key: Int) = c.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        // From one step below the top, two presses up must stop at the maximum; from 1, two
        // presses down stop at 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0)
        press(KeyEvent.KEYCODE_VOLUME_UP)
        press(KeyEvent.KEYCODE_VOLUME_UP)
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0)
        press(KeyEvent.KEYCODE_VOLUME_DOWN)
        press(KeyEvent.KEYCODE_VOLUME_DOWN)
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun theListButtonOpensTheList() {
        val c = clock(away).get()
        c.click(R.id.clock_list_btn)
        assertEquals(ListActivity::class.java.name, shadowOf(c).nextStartedActivity.component!!.className)
    }

    @Test
    fun basicDataGivesAPhaseForEachPartThatIsNotZero() {
        // Each case pairs basic data with the phases phasesOf lists for it; parts with zero time
        // get no phase.
        val cases = mapOf(
            "0,0,3,0,0,0,1,0,1,0" to listOf("REST /Training 1/3 00:01", "REST/Round 02/3 00:01", "COOL DOWN 00:01", "FINISHED 00:00"),
            "0,0,2,0,1,0,1,0,1,0" to listOf("WORK /Training 1/2 00:01", "REST/Round 1/2 00:01", "WORK/Round 2/2 00:01", "COOL DOWN 00:01", "FINISHED 00:00"),
            "0,1,2,0,1,0,0,0,0,0" to listOf("PREPARATION 00:01", "WORK/Round 1/2 00:01", "WORK/Round 2/2 00:01", "FINISHED 00:00"),
            "0,1,3,0,0,0,1,0,0,0" to listOf("PREPARATION 00:01", "REST/Round 1/3 00:01", "REST/Round 2/3 00:01", "FINISHED 00:00"),
            "0,2,1,0,0,0,0,0,1,0" to listOf("PREPARATION 00:02", "COOL DOWN 00:01", "FINISHED 00:00"),
            "0,0,1,0,0,0,0,0,2,0" to listOf("COOL DOWN 00:02", "FINISHED 00:00"))
        for ((data, phases) in cases) {
            // The cases set only seconds fields, so the total is prep + work * rounds + rest *
            // (rounds - 1) + cool down; for 0,0,2,0,1,0,1,0,1,0 that is 0 + 2 + 1 + 1 = 4.
            val total = data.split(",").map { it.toInt() }.let { it[1] + it[4] * it[2] + it[6] * (it[2] - 1) + it[8] }
            // The data is the assert message, so a failure names its case.
            assertEquals(data, phases, phasesOf("B¨basic¨$total s¨$data"))
        }
    }

    @Test
    fun customTimersScheduleAndCatchUpByTheirOwnTimes() {
        // prep 0:10, a set of work 0:30 twice, cool down 1:00, countdown 2
        val ctl = clock("C¨custom¨2 min 10 s¨PREP|0|0:10|0|0°TRAINING|0|1:0|2|0°Set|1|1:0|1|2°work|2|0:30|0|2°COOL DOWN|0|1:0|0|0°2")
        val c = ctl.get()
        c.click(R.id.clock_play_btn)
        // Measured just after play, which left 0:09 of preparation.
        val left = System.currentTimeMillis()
        ctl.pause().stop()
        val alarms = shadowOf(c.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // phases end 9, 39, 69 and 129 s on; each alarm rings the countdown and one second early
        assertEquals(listOf(6L, 36L, 66L, 126L), alarms.scheduledAlarms.map { (it.triggerAtTime - left) / 1000 })
        // 40 s away cover 9 s of prep and 30 s of the first round, and 1 s into the second leaves
        // 29, less the second counted on restart: 28.
        comeBack(ctl, 40)
        assertEquals(listOf("WORK\nSet 1/1  Round 2/2", "00:28", red), c.shows().let { listOf(it[0], it[1], it[4]) })
    }
}
