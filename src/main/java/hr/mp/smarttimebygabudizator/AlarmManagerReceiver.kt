/*
 * Schedules exact wake-up alarms that broadcast to this receiver, and plays a spoken countdown
 * when one arrives. setAlarms registers one one-shot broadcast per requested time and moves each
 * alarm countdown seconds earlier. It also records every PendingIntent in a shared list, which
 * cancelAlarms later walks to cancel them. onReceive plays the tick sound three times, then the
 * start sound, then releases both players.
 */
package hr.mp.smarttimebygabudizator

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Handler
import java.util.Calendar

class AlarmManagerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val timer = MediaPlayer.create(context, R.raw.odbrojavanje)
        val start = MediaPlayer.create(context, R.raw.start)

        // Posts the tick at 0, 1000 and 2000 ms after the broadcast, so three ticks come before
        // the start sound.
        for (i in 0..2) {
            Handler().postDelayed(Runnable {

                AsyncTask.execute {
                    timer.start()
                }
            }, i * 1000.toLong())
        }
        Handler().postDelayed(Runnable {
            AsyncTask.execute {
                start.start()
            }
        }, 3*1000.toLong())
        // Releases both players at 4 s, one second after the last scheduled playback starts at 3
        // s.
        Handler().postDelayed(Runnable {
            timer.release()
            start.release()
        }, 4*1000.toLong())
    }


    companion object {
        private val alarm_pending_intents: MutableList<PendingIntent> = ArrayList()

        fun setAlarms(context: Context, alarm_times: List<Int>, countdown: Int) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarmReceiverIntent = Intent(context, AlarmManagerReceiver::class.java)
            for (time in alarm_times) {
                // The alarm time is the request code, so each distinct time gets its own
                // PendingIntent for the same Intent.
                val pendingIntent = PendingIntent.getBroadcast(context, time, alarmReceiverIntent, PendingIntent.FLAG_ONE_SHOT)
                alarm_pending_intents.add(pendingIntent)
                val calendar = Calendar.getInstance()
                // Fires countdown seconds early. For example, time 60 with countdown 3 sets the
                // alarm 57 s from now, so ticks play at 57, 58 and 59 s and the start sound at 60
                // s.
                calendar.add(Calendar.SECOND, time - countdown)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
            }
        }

        fun cancelAlarms(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancels every PendingIntent that setAlarms has added to the shared list.
            for (pendingIntent in alarm_pending_intents) {
                alarmManager.cancel(pendingIntent)
            }
        }
    }
}
