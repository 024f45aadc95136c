/*
 * Shows an edit screen for one timer segment's minutes and seconds, prefilled from the "data"
 * extra, and hands the edited segment back to the calling activity as a result string. The title
 * shows the segment type, with "PREP" written out as "PREPARATION".
 */
package hr.mp.smarttimebygabudizator

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView

class UpdateWorkRest: AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_work_rest)
        // "data" holds type|minutes|seconds|position
        val odabir = intent.extras.get("data").toString()
        // The type is reused in the saved result, and the position is passed back unchanged so the
        // caller can match the result to its entry.
        val selectedItem = odabir.split("|")[0]
        val position = odabir.split("|")[3]

        if(selectedItem.toUpperCase() == "PREP"){
            findViewById<TextView>(R.id.work_rest).text = "PREPARATION"
        } else {
            findViewById<TextView>(R.id.work_rest).text = selectedItem
        }

        // The ranges are set before the values below, since a picker keeps its value within its
        // current range.
        findViewById<NumberPicker>(R.id.create_workrest_m).maxValue = 59
        findViewById<NumberPicker>(R.id.create_workrest_s).maxValue = 59

        findViewById<NumberPicker>(R.id.create_workrest_m).minValue = 0
        findViewById<NumberPicker>(R.id.create_workrest_s).minValue = 0

        findViewById<NumberPicker>(R.id.create_workrest_m).value = odabir.split("|")[1].toInt()
        findViewById<NumberPicker>(R.id.create_workrest_s).value = odabir.split("|")[2].toInt()

        findViewById<ImageView>(R.id.workrest_cancel).setOnClickListener {
            // Cancel finishes without calling setResult, so the caller gets the default cancelled
            // result.
            finish()
        }

        findViewById<ImageView>(R.id.workrest_save).setOnClickListener {

            // Both pickers are non-negative, so the sum is zero only at 0:00.
            if(findViewById<NumberPicker>(R.id.create_workrest_m).value + findViewById<NumberPicker>(R.id.create_workrest_s).value != 0){
                // For example, type WORK, 1 minute 5 seconds and position 3 give
                // "WORK|1:5|-1|0|0°3", with the seconds not zero-padded.
                var naziv = selectedItem + "|" + findViewById<NumberPicker>(R.id.create_workrest_m).value.toString() + ":" + findViewById<NumberPicker>(R.id.create_workrest_s).value + "|-1|0|0°" + position
                val intent = Intent(this, CreateAdvancedTimerActivity::class.java)
                intent.putExtra("TimersInfo", naziv)
                setResult(AppCompatActivity.RESULT_OK, intent)
            } else {
                // A zero duration returns only the position
                val intent = Intent(this, CreateAdvancedTimerActivity::class.java)
                intent.putExtra("TimersInfo", position)
                setResult(AppCompatActivity.RESULT_OK, intent)
            }
            finish()

        }

    }


}
