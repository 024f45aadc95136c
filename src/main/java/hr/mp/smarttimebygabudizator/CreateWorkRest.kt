/*
 * Shows a screen for picking a minutes-and-seconds duration for a work, rest or preparation step,
 * then returns it to the caller as a pipe-separated string. The caller passes the step type in the
 * "data" extra, and the save button sends back a result only when the duration is not zero.
 */
package hr.mp.smarttimebygabudizator

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_create_work_rest.*

class CreateWorkRest : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_work_rest)

        // Both `!!` throw, and the screen crashes, if the intent has no extras or no "data" entry.
        val type = intent.extras!!.get("data")!!.toString()

        when (type.toUpperCase()) {
            "PREP" -> work_rest.text = "PREPARATION"
            else -> work_rest.text = type
        }

        create_workrest_m.maxValue = 59
        create_workrest_s.maxValue = 59
        create_workrest_m.minValue = 0
        create_workrest_s.minValue = 0

        workrest_cancel.setOnClickListener {
            finish()
        }

        workrest_save.setOnClickListener {
            // When both pickers are 0, no result is set, so the caller gets the default cancelled
            // result.
            if(create_workrest_m.value + create_workrest_s.value != 0) {
                // Seconds are not zero-padded, so type "WORK" with 1 min 5 s gives
                // "WORK|1:5|-1|0|0".
                val workRestInfo = type + "|" + create_workrest_m.value.toString() + ":" + create_workrest_s.value + "|" + (-1) + "|" + 0 + "|" + 0
                val resultIntent = Intent(this, CreateAdvancedTimerActivity::class.java)
                resultIntent.putExtra("TimersInfo", workRestInfo)
                setResult(Activity.RESULT_OK, resultIntent)
            }
            finish()
        }
    }
}
