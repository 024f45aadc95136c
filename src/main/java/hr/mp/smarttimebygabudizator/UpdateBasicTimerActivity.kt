/*
 * Edits an existing basic interval timer chosen by its position in TimerModel.timerList, reusing
 * the create-basic-timer layout. onCreate fills the title, total-time labels, pickers and
 * countdown bar from the stored timer, then wires header taps that switch the visible clock panel
 * and every picker change to update(), which recomputes the total from the picker values. Save
 * rebuilds the comma-separated data string and the spaced total-time text from the screen,
 * rewrites the database rows whose four columns equal the old entry, replaces the list entry at
 * the same position and finishes.
 */
package hr.mp.smarttimebygabudizator

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView

class UpdateBasicTimerActivity : AppCompatActivity() {
    /**
     * Loaded lazily because loading needs the activity as a Context; in practice it is first built
     * when save is pressed with an empty title.
     */
    private val shake: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.shake) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The create layout is shared, so all ids carry the create_basic prefix and the save
        // button is relabeled below.
        setContentView(R.layout.activity_create_basic_timer)

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //hide virtual keyboard on sreen
        findViewById<ConstraintLayout>(R.id.view_basic)?.setOnClickListener {
            // Tapping the background hides the soft keyboard opened by the title field.
            imm.hideSoftInputFromWindow(it.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }

        val timerTitleTxt = findViewById<EditText>(R.id.create_basic_timer_title)

        val totalTimeH = findViewById<TextView>(R.id.create_basic_total_time_h)
        val totalTimeM = findViewById<TextView>(R.id.create_basic_total_time_m)
        val totalTimeS = findViewById<TextView>(R.id.create_basic_total_time_s)

        val prep = findViewById<View>(R.id.create_basic_prep_view)
        val clockPrep = findViewById<View>(R.id.create_basic_prep_clock_view)
        val prepTimeM = findViewById<NumberPicker>(R.id.create_basic_prep_time_m)
        val prepTimeS = findViewById<NumberPicker>(R.id.create_basic_prep_time_s)

        val rounds = findViewById<View>(R.id.create_basic_rounds_view)
        val clockRounds = findViewById<View> (R.id.create_basic_rounds_clock_view)
        val roundsPick = findViewById<NumberPicker>(R.id.create_basic_rounds)

        val work = findViewById<View>(R.id.create_basic_work_view)
        val clockWork = findViewById<View>(R.id.create_basic_work_clock_view)
        val workTimeM = findViewById<NumberPicker>(R.id.create_basic_work_time_m)
        val workTimeS = findViewById<NumberPicker>(R.id.create_basic_work_time_s)

        val rest = findViewById<View>(R.id.create_basic_rest_view)
        val clockRest = findViewById<View>(R.id.create_basic_rest_clock_view)
        val restTimeM = findViewById<NumberPicker>(R.id.create_basic_rest_time_m)
        val restTimeS = findViewById<NumberPicker>(R.id.create_basic_rest_time_s)

        val cool = findViewById<View>(R.id.create_basic_cool_view)
        val clockCool = findViewById<View>(R.id.create_basic_cool_clock_view)
        val coolTimeM = findViewById<NumberPicker>(R.id.create_basic_cool_time_m)
        val coolTimeS = findViewById<NumberPicker>(R.id.create_basic_cool_time_s)

        val countdownTxt = findViewById<TextView>(R.id.create_basic_counter)
        val countdownBar = findViewById<SeekBar>(R.id.create_basic_seekBar)
        val saveBtn = findViewById<Button>(R.id.create_basic_save_btn)

        // clocks and views are parallel lists in the order prep, rounds, work, rest, cool; the
        // header at views[i] shows clocks[i], and the listeners below rely on that index match.
        val clocks = listOf<View>(
                clockPrep, clockRounds, clockWork, clockRest, clockCool
        )
        val views = listOf<View>(prep, rounds, work, rest, cool)

        //Sets maximum values for some buttons and minimum for every button
        prepTimeM.maxValue = 59
        // Ranges are set before the stored values are assigned further down, so those values fall
        // inside the configured range: minutes and seconds 0–59, rounds 1–100.
        prepTimeM.minValue = 0
        prepTimeS.maxValue = 59
        prepTimeS.minValue = 0

        // A minimum of 1 keeps rest time times (rounds - 1) in update() from going negative.
        roundsPick.maxValue = 100
        roundsPick.minValue = 1

        workTimeM.maxValue = 59
        workTimeM.minValue = 0
        workTimeS.maxValue = 59
        workTimeS.minValue = 0

        restTimeM.maxValue = 59
        restTimeM.minValue = 0
        restTimeS.maxValue = 59
        restTimeS.minValue = 0

        coolTimeM.maxValue = 59
        coolTimeM.minValue = 0
        coolTimeS.maxValue = 59
        coolTimeS.minValue = 0

        val extras = intent.extras
        // The caller must pass a "position" extra that parses as an integer index into
        // TimerModel.timerList.
        var pos = Integer.parseInt(extras.get("position").toString())
        // This entry's old values are read again at save time to find the database row, so it must
        // not change before then.
        var timerFromList = TimerModel.timerList[pos]

        //Sets title text
        timerTitleTxt.setText(timerFromList.timerTitle)

        //Gives total time text a format
        var text = timerFromList.timerTotalTime!!.split(" ")
        // The text is split on spaces and its token count selects the format built at save: "1 h 2
        // min 3 s" gives 6 tokens (1, 2, 3), "2 min 3 s" gives 4, and "3 s" gives 2 and lands in
        // the else branch. Labels not set here keep their layout text.
        if (text.size == 6) {
            totalTimeH.setText(text[0])
            totalTimeM.setText(text[2])
            totalTimeS.setText(text[4])
        } else if (text.size == 4) {
            totalTimeM.setText(text[0])
            totalTimeS.setText(text[2])
        } else {
            totalTimeS.setText(text[0])
        }

        //Sets values of pickers to match values of timer
        var data = timerFromList.timerData!!.split(",")
        // Field order is prep min, prep s, rounds, work min, work s, rest min, rest s, cool min,
        // cool s, countdown; it must match the order the save handler builds.
        prepTimeM.value = Integer.parseInt(data[0])
        prepTimeS.value = Integer.parseInt(data[1])
        roundsPick.value = Integer.parseInt(data[2])
        workTimeM.value = Integer.parseInt(data[3])
        workTimeS.value = Integer.parseInt(data[4])
        restTimeM.value = Integer.parseInt(data[5])
        restTimeS.value = Integer.parseInt(data[6])
        coolTimeM.value = Integer.parseInt(data[7])
        coolTimeS.value = Integer.parseInt(data[8])
        countdownBar.progress = Integer.parseInt(data[9])
        // The label is set by hand because the seek bar listener is attached only later, so
        // setting progress here does not update it.
        countdownTxt.setText("countdown : " + data[9])
        saveBtn.setText("Update")


        findViewById<ConstraintLayout>(R.id.view_basic).animate()

        // The six header labels; train_text is highlighted together with the rounds, work and rest
        // labels.
        val textViews = setOf(
                findViewById<TextView>(R.id.prep_text),
                findViewById<TextView>(R.id.train_text),
                findViewById<TextView>(R.id.work_text),
                findViewById<TextView>(R.id.rounds_text),
                findViewById<TextView>(R.id.rest_text),
                findViewById<TextView>(R.id.cool_text))

        //first display page
        findViewById<TextView>(R.id.timer_total_time).requestFocus()
        // Only the prep panel is forced visible at start; the other panels keep their layout
        // visibility until a header is tapped.
        clocks[0].visibility = View.VISIBLE
        findViewById<TextView>(R.id.prep_text).setTextColor(resources.getColor(R.color.yellow))
        for (text in textViews subtract setOf(findViewById<TextView>(R.id.prep_text))) {
            text.setTextColor(resources.getColor(R.color.background))
        }
        // Each header handler shows its own clock, hides the other four through set subtraction,
        // colors its labels yellow and the rest with the background color, then hides the
        // keyboard.
        views[0].setOnClickListener {
            clocks[0].visibility = View.VISIBLE
            val notPressed = clocks subtract listOf(clocks[0])
            for (text in textViews subtract setOf(findViewById<TextView>(R.id.prep_text))) {
                text.setTextColor(resources.getColor(R.color.background))
            }
            findViewById<TextView>(R.id.prep_text).setTextColor(resources.getColor(R.color.yellow))
            for (i in notPressed) {
                i.visibility = View.GONE
            }
            imm.hideSoftInputFromWindow(it.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }

        // Rounds, work and rest also light train_text; the prep and cool handlers leave it in the
        // background color.
        views[1].setOnClickListener {
            clocks[1].visibility = View.VISIBLE
            for (i in clocks subtract listOf(clocks[1])) {
                i.visibility = View.GONE
            }
            for (text in textViews subtract setOf(findViewById<TextView>(R.id.rounds_text), findViewById<TextView>(R.id.train_text))) {
                text.setTextColor(resources.getColor(R.color.background))
            }
            findViewById<TextView>(R.id.rounds_text).setTextColor(resources.getColor(R.color.yellow))
            findViewById<TextView>(R.id.train_text).setTextColor(resources.getColor(R.color.yellow))
            imm.hideSoftInputFromWindow(it.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }

        views[2].setOnClickListener {
            clocks[2].visibility = View.VISIBLE
            for (i in clocks subtract listOf(clocks[2])) {
                i.visibility = View.GONE
            }
            for (text in textViews subtract setOf(findViewById<TextView>(R.id.work_text), findViewById<TextView>(R.id.train_text))) {
                text.setTextColor(resources.getColor(R.color.background))
            }
            findViewById<TextView>(R.id.work_text).setTextColor(resources.getColor(R.color.yellow))
            findViewById<TextView>(R.id.train_text).setTextColor(resources.getColor(R.color.yellow))
            imm.hideSoftInputFromWindow(it.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }

        views[3].setOnClickListener {
            clocks[3].visibility = View.VISIBLE
            for (i in clocks subtract listOf(clocks[3])) {
                i.visibility = View.GONE
            }
            for (text in textViews subtract setOf(findViewById<TextView>(R.id.rest_text), findViewById<TextView>(R.id.train_text))) {
                text.setTextColor(resources.getColor(R.color.background))
            }
            findViewById<TextView>(R.id.rest_text).setTextColor(resources.getColor(R.color.yellow))
            findViewById<TextView>(R.id.train_text).setTextColor(resources.getColor(R.color.yellow))
            imm.hideSoftInputFromWindow(it.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }

        views[4].setOnClickListener {
            clocks[4].visibility = View.VISIBLE
            for (i in clocks subtract listOf(clocks[4])) {
                i.visibility = View.GONE
            }
            for (text in textViews subtract setOf(findViewById<TextView>(R.id.cool_text))) {
                text.setTextColor(resources.getColor(R.color.background))
            }
            findViewById<TextView>(R.id.cool_text).setTextColor(resources.getColor(R.color.yellow))
            imm.hideSoftInputFromWindow(it.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }

        //Updates the total time on every change of a picker value
        roundsPick.setOnValueChangedListener { numberPicker, i, i1 -> update() }

        //hide virtual keyboard if user scrolls picker
        roundsPick.setOnScrollListener { view, _ ->
            imm.hideSoftInputFromWindow(view.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }

        // The pickers are grouped only for wiring; each group gets identical value and scroll
        // listeners.
        for (picker in listOf(prepTimeM, coolTimeM)) {
            picker.setOnValueChangedListener { numberPicker, i, i1 -> update() }
            picker.setOnScrollListener { view, _ ->
                imm.hideSoftInputFromWindow(view.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }


        for (picker in listOf(workTimeM, restTimeM)) {
            picker.setOnValueChangedListener { numberPicker, i, i1 -> update() }
            picker.setOnScrollListener { view, _ ->
                imm.hideSoftInputFromWindow(view.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }


        for (picker in listOf(prepTimeS, coolTimeS)) {
            picker.setOnValueChangedListener { numberPicker, i, i1 -> update() }
            picker.setOnScrollListener { view, _ ->
                imm.hideSoftInputFromWindow(view.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        for (picker in listOf(workTimeS, restTimeS)) {
            picker.setOnValueChangedListener{ numberPicker, i, i1 -> update() }
            picker.setOnScrollListener { view, _ ->
                imm.hideSoftInputFromWindow(view.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        //Sets text of counter depending on seekbar progress
        countdownBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Fires for both user drags and programmatic progress changes, keeping the label equal
            // to the bar value.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, p2: Boolean) {
                countdownTxt.setText("countdown : $progress")
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // On save the keyboard is hidden first, then the title decides whether anything is stored.
        saveBtn.setOnClickListener {
            imm.hideSoftInputFromWindow(it.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
            //If title is empty apply animation and warning
            if (timerTitleTxt.text.toString() == "") {
                timerTitleTxt.startAnimation(shake)
                findViewById<TextView>(R.id.timer_title_text).startAnimation(shake)
                timerTitleTxt.setError("timer title required")
            } else {
                //holds values which will be stored
                val prepTimeMV = prepTimeM.value.toString() + ","
                val prepTimeSV = prepTimeS.value.toString() + ","
                val roundsV = roundsPick.value.toString() + ","
                val workTimeMV = workTimeM.value.toString() + ","
                val workTimeSV = workTimeS.value.toString() + ","
                val restTimeMV = restTimeM.value.toString() + ","
                val restTimeSV = restTimeS.value.toString() + ","
                val coolTimeMV = coolTimeM.value.toString() + ","
                val coolTimeSV = coolTimeS.value.toString() + ","
                val progressV = countdownBar.progress.toString()
                // Example: prep 0:10, 3 rounds, work 0:30, rest 0:15, cool 0:20 and countdown 5
                // give "0,10,3,0,30,0,15,0,20,5", the same layout parsed at load.
                val timerData = prepTimeMV + prepTimeSV + roundsV + workTimeMV + workTimeSV +
                        restTimeMV + restTimeSV + coolTimeMV + coolTimeSV + progressV

                var totalTime = ""
                //Builds total time text from the shown units
                if (totalTimeH.text.toString() == "0") {
                    if (totalTimeM.text.toString() == "0") {
                        totalTime = totalTimeS.text.toString() + " s"
                    } else {
                        totalTime = totalTimeM.text.toString() + " min " +
                                totalTimeS.text.toString() + " s"
                    }
                } else {
                    totalTime = totalTimeH.text.toString() + " h " + totalTimeM.text.toString() +
                            " min " + totalTimeS.text.toString() + " s"
                }
                val title = timerTitleTxt.text.toString()

                val timer = TimerModel.Timer(title, "basic", totalTime, timerData)
                // A zero total skips the database and list update, yet the activity still
                // finishes, so the stored timer stays as it was.
                if (totalTime != "0 s") {

                    var databaseHelper = DatabaseHelper(this)
                    val updateBuilder = databaseHelper.getDao(TimerModel.Timer::class.java).updateBuilder()

                    // Rows are found by content: every row whose title, type, total time and data
                    // all equal the old list entry is updated. The where clause reads the list
                    // before the entry is replaced below.
                    updateBuilder.where().eq("timerTitle", TimerModel.timerList.get(pos).timerTitle)
                            .and().eq("timerType", TimerModel.timerList.get(pos).timerType)
                            .and().eq("timerTotalTime", TimerModel.timerList.get(pos).timerTotalTime)
                            .and().eq("timerData", TimerModel.timerList.get(pos).timerData)

                    // The new column values are the same strings placed in the Timer object,
                    // keeping the database and the in-memory list equal.
                    updateBuilder.updateColumnValue("timerTitle", timer.timerTitle)
                    updateBuilder.updateColumnValue("timerType", timer.timerType)
                    updateBuilder.updateColumnValue("timerTotalTime", totalTime)
                    updateBuilder.updateColumnValue("timerData", timerData)

                    updateBuilder.update()
                    databaseHelper.close()


                    // Replacing in place keeps list order, so positions that callers pass as the
                    // "position" extra still point to the same timers.
                    TimerModel.timerList.removeAt(pos)
                    TimerModel.timerList.add(pos, timer)

                }


                //Moves back to main menu
                finish()

            }
        }
    }

    /**
     * Back leaves without saving, so any picker or title edits are discarded.
     */
    override fun onBackPressed() {
        finish()
    }

    //Calculates total time of a timer
    private fun update() {
        // Values are read straight from the views on every call, so the result always reflects the
        // current pickers.
        val rounds = findViewById<NumberPicker>(R.id.create_basic_rounds).value
        val prepTime = findViewById<NumberPicker>(R.id.create_basic_prep_time_s).value +
                60 * findViewById<NumberPicker>(R.id.create_basic_prep_time_m).value
        val coolTime = findViewById<NumberPicker>(R.id.create_basic_cool_time_s).value +
                60 * findViewById<NumberPicker>(R.id.create_basic_cool_time_m).value
        val workTime = findViewById<NumberPicker>(R.id.create_basic_work_time_s).value +
                60 * findViewById<NumberPicker>(R.id.create_basic_work_time_m).value
        val restTime = findViewById<NumberPicker>(R.id.create_basic_rest_time_s).value +
                60 * findViewById<NumberPicker>(R.id.create_basic_rest_time_m).value

        // Work runs every round and rest only between rounds. Example: prep 10 s, cool 20 s, work
        // 30 s, rest 15 s, 3 rounds gives 10 + 20 + 90 + 30 = 150 s.
        val totalTime = prepTime + coolTime + workTime * rounds + restTime * (rounds - 1)
        // 150 s becomes 0 h, remainder 150, 2 min, 30 s. The largest input, 3599 s × 201 = 723399
        // s, becomes 200 h 56 min 39 s and fits easily in an Int.
        var hours = totalTime / 3600
        var remainder = (totalTime % 3600)
        val minutes = remainder / 60
        val seconds = remainder % 60
        // The numbers are written without padding, so a zero unit reads exactly "0", which the
        // save handler compares against.
        findViewById<TextView>(R.id.create_basic_total_time_h).setText(hours.toString())
        findViewById<TextView>(R.id.create_basic_total_time_m).setText(minutes.toString())
        findViewById<TextView>(R.id.create_basic_total_time_s).setText(seconds.toString())
    }
}
