/*
 * Shows a dialog for choosing between two sound sets and a volume level, and pauses the activity's
 * running timer before it opens. The two checkboxes act as an exclusive pair. On Save, the
 * activity's tick and end players are released and recreated from the chosen set. The choice and
 * volume are written to two preference stores and to ListActivity's shared fields, and a
 * logarithmic gain is applied to the players. Cancel leaves everything unchanged.
 */
package hr.mp.smarttimebygabudizator

import android.content.SharedPreferences
import android.media.MediaPlayer
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar

class SoundSettingsClickListener(
    private val activity: ClockActivity,
    private val soundPrefs: SharedPreferences?,
    private val volumePrefs: SharedPreferences?
) : View.OnClickListener {
    override fun onClick(view: View) {
        val soundSettingsView = activity.layoutInflater.inflate(R.layout.dialog_view, null)

        val checkbox = soundSettingsView.findViewById<CheckBox>(R.id.checkbox_1)
        val checkbox2 = soundSettingsView.findViewById<CheckBox>(R.id.checkbox_2)
        val volume = soundSettingsView.findViewById<SeekBar>(R.id.volume)
        // The slider starts from the shared volume, which the gain formula below treats as a 0..10
        // range.
        volume.progress = ListActivity.volume

        // Sound value 1 checks the first box, and any other value checks the second.
        if (ListActivity.sound == 1) {
            checkbox.isChecked = true
        } else {
            checkbox2.isChecked = true
        }
        // Checking one box unchecks the other, but both may end up unchecked; Save then takes the
        // else branch and picks set 2.
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkbox2.isChecked = false
            }
        }
        checkbox2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkbox.isChecked = false
            }
        }
        // Pauses only a running timer that has not fully ended, and keeps its displayed time in
        // countdownCurrentTimer.
        if (activity.playPauseBtnVal == 1 && !activity.totalEnd) {
            activity.playPauseBtnVal = 0
            activity.playBtn?.setBackgroundResource(R.drawable.play_button)
            activity.chronometer.stop()
            activity.countdownCurrentTimer = activity.currentTimer?.text.toString()
        }
        AlertDialog.Builder(activity, R.style.AlertDialogCustom)
            .setIcon(R.drawable.settings)
            .setTitle("Sound settings")
            .setView(soundSettingsView)
            .setPositiveButton(
                "Save"
            ) { _, _ ->
                activity.tick?.release()
                // The old players are released before the fields are replaced, so their native
                // resources are freed.
                activity.endTick.release()
                if (checkbox.isChecked()) {
                    ListActivity.sound = 1

                    activity.tick = MediaPlayer.create(activity, R.raw.odbrojavanje)


                    activity.endTick = MediaPlayer.create(activity, R.raw.start)
                } else {
                    ListActivity.sound = 2

                    activity.tick = MediaPlayer.create(activity, R.raw.light)


                    activity.endTick = MediaPlayer.create(activity, R.raw.end)
                }
                // Both values are stored as strings, under the keys "tag" and "tag2".
                soundPrefs?.edit()?.putString("tag", ListActivity.sound.toString())?.apply()

                volumePrefs?.edit()?.putString("tag2", volume.progress.toString())?.apply()
                ListActivity.volume = volume.progress


                val maxVolume = 10f

                val currentVolume = volume.progress.toFloat()

                // Logarithmic volume curve over the 0..10 slider range, capped at full volume
                // (log(0) at 10 would make it infinite)
                val log1 = Math.log(maxVolume.toDouble() - currentVolume) / Math.log(maxVolume.toDouble())
                // Slider 5 gives log(5)/log(10) ≈ 0.699, so the volume is ≈ 0.301. Slider 0 gives
                // 1 - 1 = 0, which is silent.
                val volume = (1 - log1).toFloat().coerceAtMost(1f)

                activity.endTick.setVolume(volume, volume)
                activity.tick?.setVolume(volume, volume)
                // sec must be non-null here. The same gain goes to both channels of all three
                // players.
                activity.sec!!.setVolume(volume, volume)

            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
