/*
 * Builds a basic interval timer from minute and second pickers for prep, work, rest and cool-down,
 * a rounds picker and a countdown seek bar, shows its total length, and saves it. onCreate binds
 * the views, sets the picker ranges and wires five tabs that each show one clock panel and
 * highlight their labels. Every picker value change calls update(), which reads the pickers again
 * by id and writes hours, minutes and seconds into three text views. The save button reads those
 * three text views back as the total, so the saved total is whatever update() last wrote there. A
 * save needs a non-empty title and a nonzero total, and stores the timer through a DAO and in
 * TimerModel.timerList.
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

class CreateBasicTimerActivity : AppCompatActivity(){

    /**
     * Loaded lazily, so the resource lookup waits until the first save with an empty title, when
     * the activity already has its context.
     */
    private val shake: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.shake)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_basic_timer)


        // hide soft keys
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Tapping the background hides the soft keyboard; the safe call skips the listener if the
        // layout has no view_basic.
        findViewById<ConstraintLayout>(R.id.view_basic)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        })

        // find views
        val timerTitleEditText       = findViewById<EditText>(R.id.create_basic_timer_title)

        // Written by update() and read back as strings when saving, so their text format is shared
        // by both methods.
        val totalTimeH               = findViewById<TextView>(R.id.create_basic_total_time_h)
        val totalTimeM               = findViewById<TextView>(R.id.create_basic_total_time_m)
        val totalTimeS               = findViewById<TextView>(R.id.create_basic_total_time_s)

        // Each section has a tab view, a clock panel shown only while its tab is selected, and its
        // pickers; rounds has a single count picker instead of minute and second pickers.
        val prepView                 = findViewById<View>(R.id.create_basic_prep_view)
        val prepClockView            = findViewById<View>(R.id.create_basic_prep_clock_view)
        val prepTimeMPick            = findViewById<NumberPicker>(R.id.create_basic_prep_time_m)
        val prepTimeSPick            = findViewById<NumberPicker>(R.id.create_basic_prep_time_s)

        val roundsView               = findViewById<View>(R.id.create_basic_rounds_view)
        val roundsClockView          = findViewById<View>(R.id.create_basic_rounds_clock_view)
        val rounds                   = findViewById<NumberPicker>(R.id.create_basic_rounds)

        val workView                 = findViewById<View>(R.id.create_basic_work_view)
        val workClockView            = findViewById<View>(R.id.create_basic_work_clock_view)
        val workTimeMPick            = findViewById<NumberPicker>(R.id.create_basic_work_time_m)
        val workTimeSPick            = findViewById<NumberPicker>(R.id.create_basic_work_time_s)

        val restView                 = findViewById<View>(R.id.create_basic_rest_view)
        val restClockView            = findViewById<View>(R.id.create_basic_rest_clock_view)
        val restTimeMPick            = findViewById<NumberPicker>(R.id.create_basic_rest_time_m)
        val restTimeSPick            = findViewById<NumberPicker>(R.id.create_basic_rest_time_s)

        val coolView                 = findViewById<View>(R.id.create_basic_cool_view)
        val coolClockView            = findViewById<View>(R.id.create_basic_cool_clock_view)
        val coolTimeMPick            = findViewById<NumberPicker>(R.id.create_basic_cool_time_m)
        val coolTimeSPick            = findViewById<NumberPicker>(R.id.create_basic_cool_time_s)

        val counterTextView          = findViewById<TextView>(R.id.create_basic_counter)
        val seekBar                  = findViewById<SeekBar>(R.id.create_basic_seekBar)
        val saveButton               = findViewById<Button>(R.id.create_basic_save_btn)

        // The two lists share index order: tabViews[i] shows clockViewList[i]. The tab listeners
        // below rely on this pairing.
        val clockViewList            = listOf (prepClockView, roundsClockView, workClockView, restClockView, coolClockView)
        val tabViews                 = listOf (prepView, roundsView, workView, restView, coolView)

        // setup num picks
        prepTimeMPick.maxValue       = 59
        prepTimeMPick.minValue       = 0
        prepTimeSPick.maxValue       = 59
        prepTimeSPick.minValue       = 0
        // rounds starts at 1 so that the roundCount-1 rest factor in update() is never negative.
        rounds.maxValue              = 100
        rounds.minValue              = 1
        // Every minute and second picker runs 0..59, so one section is at most 3599 s. With 100
        // rounds the largest total is 3599 + 3599 + 3599*100 + 3599*99 = 723399 s, which update()
        // shows as 200 h 56 min 39 s.
        workTimeMPick.maxValue       = 59
        workTimeMPick.minValue       = 0
        workTimeSPick.maxValue       = 59
        workTimeSPick.minValue       = 0
        restTimeMPick.maxValue       = 59
        restTimeMPick.minValue       = 0
        restTimeSPick.maxValue       = 59
        restTimeSPick.minValue       = 0
        coolTimeMPick.maxValue       = 59
        coolTimeMPick.minValue       = 0
        coolTimeSPick.maxValue       = 59
        coolTimeSPick.minValue       = 0

        findViewById<ConstraintLayout>(R.id.view_basic).animate()

        // tab labels
        val prepText                 = findViewById<TextView>(R.id.prep_text)
        val trainText                = findViewById<TextView>(R.id.train_text)
        val workText                 = findViewById<TextView>(R.id.work_text)
        val roundsText               = findViewById<TextView>(R.id.rounds_text)
        val restText                 = findViewById<TextView>(R.id.rest_text)
        val coolText                 = findViewById<TextView>(R.id.cool_text)

        // A set of every tab label. The rounds, work and rest tabs also highlight train_text,
        // while the prep and cool tabs highlight only their own label.
        val texts                    = setOf(prepText, trainText, workText, roundsText, restText, coolText)

        // set default values
        findViewById<TextView>(R.id.toolbar_txt).requestFocus()
        // Starts in the state the prep tab sets: its panel is visible and prep_text is yellow. The
        // other panels keep their layout visibility until some tab is tapped.
        clockViewList[0].visibility = View.VISIBLE
        findViewById<TextView>(R.id.prep_text).setTextColor(getResources().getColor(R.color.yellow))
        for (e in texts.minus(findViewById<TextView>(R.id.prep_text))) e.setTextColor(getResources().getColor(R.color.background))

        // listeners
        tabViews[0].setOnClickListener( object : View.OnClickListener {
            // minus() removes the selected panel by equality, so every other panel is set to GONE.
            // The labels follow the same pattern: the unselected ones get the background color and
            // the selected one turns yellow.
            override fun onClick(v:View) {
                clockViewList[0].visibility = View.VISIBLE
                for  (clockView in clockViewList.minus(clockViewList[0])) {
                    clockView.visibility = View.GONE
                }
                // setTextViewColors
                for (e in texts.minus(findViewById<TextView>(R.id.prep_text))) e.setTextColor(getResources().getColor(R.color.background))
                findViewById<TextView>(R.id.prep_text).setTextColor(getResources().getColor(R.color.yellow))
                imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        })

        tabViews[1].setOnClickListener( object : View.OnClickListener {
            // Both rounds_text and train_text are removed from the set before the reset, so
            // neither loses its yellow.
            override fun onClick(v:View) {
                clockViewList[1].visibility = View.VISIBLE
                for  (clockView in clockViewList.minus(clockViewList[1])) {
                    clockView.visibility = View.GONE
                }
                // setTextViewColors
                for (e in texts.minus(findViewById<TextView>(R.id.rounds_text)).minus(findViewById<TextView>(R.id.train_text))) e.setTextColor(getResources().getColor(R.color.background))
                findViewById<TextView>(R.id.rounds_text).setTextColor(getResources().getColor(R.color.yellow))
                findViewById<TextView>(R.id.train_text).setTextColor(getResources().getColor(R.color.yellow))
                // hide keyboard
                imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            }
        })

        tabViews[2].setOnClickListener( object : View.OnClickListener {
            // Same as the rounds tab, but it highlights work_text together with train_text.
            override fun onClick(v:View) {
                clockViewList[2].visibility = View.VISIBLE
                for  (clockView in clockViewList.minus(clockViewList[2])) {
                    clockView.visibility = View.GONE
                }
                // setTextViewColors
                for (e in texts.minus(findViewById<TextView>(R.id.work_text)).minus(findViewById<TextView>(R.id.train_text))) e.setTextColor(getResources().getColor(R.color.background))
                findViewById<TextView>(R.id.work_text).setTextColor(getResources().getColor(R.color.yellow))
                findViewById<TextView>(R.id.train_text).setTextColor(getResources().getColor(R.color.yellow))
                // hide keyboard
                imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        })

        tabViews[3].setOnClickListener( object : View.OnClickListener {
            // Same as the rounds tab, but it highlights rest_text together with train_text.
            override fun onClick(v:View) {
                clockViewList[3].visibility = View.VISIBLE
                for  (clockView in clockViewList.minus(clockViewList[3])) {
                    clockView.visibility = View.GONE
                }
                // setTextViewColors
                for (e in texts.minus(findViewById<TextView>(R.id.rest_text)).minus(findViewById<TextView>(R.id.train_text))) e.setTextColor(getResources().getColor(R.color.background))
                findViewById<TextView>(R.id.rest_text).setTextColor(getResources().getColor(R.color.yellow))
                findViewById<TextView>(R.id.train_text).setTextColor(getResources().getColor(R.color.yellow))
                // hide keyboard
                imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        })

        tabViews[4].setOnClickListener( object : View.OnClickListener {
            // Like the prep tab, it highlights only its own label, cool_text.
            override fun onClick(v:View) {
                clockViewList[4].visibility = View.VISIBLE
                for  (clockView in clockViewList.minus(clockViewList[4])) {
                    clockView.visibility = View.GONE
                }
                // setTextViewColors
                for (e in texts.minus(findViewById<TextView>(R.id.cool_text))) e.setTextColor(getResources().getColor(R.color.background))
                findViewById<TextView>(R.id.cool_text).setTextColor(getResources().getColor(R.color.yellow))
                // hide keyboard
                imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        })

        // A change in round count changes both the work and the rest multipliers in update(), so
        // the total is recomputed.
        rounds.setOnValueChangedListener(object: NumberPicker.OnValueChangeListener {
            override fun onValueChange(numberPicker: NumberPicker, old: Int, new:Int) {
                update()
            }
        })

        // Scroll state changes when a fling starts or stops. The keyboard is hidden then so it
        // does not cover the pickers while the user scrolls.
        rounds.setOnScrollListener(object: NumberPicker.OnScrollListener {
            override fun onScrollStateChange(numberPicker: NumberPicker, i:Int) {
                // hide keyboard
                imm.hideSoftInputFromWindow(numberPicker.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        })

        // The four loops attach identical listeners. update() rereads every picker, so the
        // grouping into pairs does not affect the total.
        for (numberPicker in listOf(prepTimeMPick, coolTimeMPick)) {

            numberPicker.setOnValueChangedListener(object: NumberPicker.OnValueChangeListener {
                override fun onValueChange(numberPicker: NumberPicker, old: Int, new:Int) {
                    update()
                }
            })

            numberPicker.setOnScrollListener(object: NumberPicker.OnScrollListener {
                override fun onScrollStateChange(numberPicker: NumberPicker, i:Int) {
                    // hide keyboard
                    imm.hideSoftInputFromWindow(numberPicker.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            })
        }

        for (numberPicker in listOf(workTimeMPick, restTimeMPick)) {

            numberPicker.setOnValueChangedListener(object: NumberPicker.OnValueChangeListener {
                override fun onValueChange(numberPicker: NumberPicker, old: Int, new:Int) {
                    update()
                }
            })

            numberPicker.setOnScrollListener(object: NumberPicker.OnScrollListener {
                override fun onScrollStateChange(numberPicker: NumberPicker, i:Int) {
                    // hide keyboard
                    imm.hideSoftInputFromWindow(numberPicker.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            })
        }

        for (numberPicker in listOf(prepTimeSPick, coolTimeSPick)) {

            numberPicker.setOnValueChangedListener(object: NumberPicker.OnValueChangeListener {
                override fun onValueChange(numberPicker: NumberPicker, old: Int, new:Int) {
                    update()
                }
            })

            numberPicker.setOnScrollListener(object: NumberPicker.OnScrollListener {
                override fun onScrollStateChange(numberPicker: NumberPicker, i:Int) {
                    // hide keyboard
                    imm.hideSoftInputFromWindow(numberPicker.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            })
        }

        for (numberPicker in listOf(workTimeSPick, restTimeSPick)) {

            numberPicker.setOnValueChangedListener(object: NumberPicker.OnValueChangeListener {
                override fun onValueChange(numberPicker: NumberPicker, old: Int, new:Int) {
                    update()
                }
            })

            numberPicker.setOnScrollListener(object: NumberPicker.OnScrollListener {
                override fun onScrollStateChange(numberPicker: NumberPicker, i:Int) {
                    // hide keyboard
                    imm.hideSoftInputFromWindow(numberPicker.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            })
        }



        // Only the label follows the bar. The progress itself is read directly when saving and
        // becomes the last field of the settings string. Until the bar moves, the label keeps its
        // layout text.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, p: Int, b: Boolean) {
                counterTextView.text = "countdown : " + p
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        //save timer
        saveButton.setOnClickListener(object: View.OnClickListener {
            // Hides the keyboard first, so it is closed whether the save is rejected or the
            // activity finishes.
            override fun onClick(view: View) {

                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                // timer title required
                if (timerTitleEditText.text.toString().equals("")){
                    // Only an exactly empty title is rejected, so a title of spaces passes. On
                    // rejection nothing is stored and the activity stays open.
                    timerTitleEditText.startAnimation(shake)
                    findViewById<TextView>(R.id.timer_title_text).startAnimation(shake)
                    timerTitleEditText.error = "timer title required"
                } else{

                    // get values from pickers
                    val prepT       = prepTimeMPick.value.toString() + "," +prepTimeSPick.value.toString()
                    // Pickers are read at tap time, not taken from update(), so the settings
                    // always match what is on screen.
                    val roundsT     = rounds.value.toString()
                    val workT       = workTimeMPick.value.toString() +"," + workTimeSPick.value.toString()
                    val restT       = restTimeMPick.value.toString() +"," + restTimeSPick.value.toString()
                    val coolT       = coolTimeMPick.value.toString() +"," + coolTimeSPick.value.toString()
                    val countdown   = seekBar.getProgress().toString()

                    // Ten comma-separated numbers in the order prepM, prepS, rounds, workM, workS,
                    // restM, restS, coolM, coolS, countdown. Example: prep 0:10, 3 rounds, work
                    // 1:00, rest 0:30, cool 0:20 and countdown 5 give "0,10,3,1,0,0,30,0,20,5".
                    val settingsString = ("$prepT,$roundsT,$workT,$restT,$coolT,$countdown")

                    // get total time
                    val totalTimeTvH = totalTimeH.text.toString()
                    val totalTimeTvM = totalTimeM.text.toString()
                    val totalTimeTvS = totalTimeS.text.toString()

                    val totalTimeString : String
                    // Zero units are dropped only from the front. H "0", M "4", S "30" gives "4
                    // min 30 s"; H "0", M "0", S "5" gives "5 s"; H "1", M "0", S "0" gives "1 h 0
                    // min 0 s". A total of zero therefore reads exactly "0 s".
                    if (totalTimeTvH.equals("0")){
                        if (totalTimeTvM.equals("0")){
                            totalTimeString = "$totalTimeTvS s"
                        }else{
                            totalTimeString = "${totalTimeTvM} min $totalTimeTvS s"
                        }
                    }else {
                        totalTimeString = "${totalTimeTvH} h $totalTimeTvM min $totalTimeTvS s"
                    }

                    // get title
                    val title       = timerTitleEditText.text.toString()


                    // Built with the type tag "basic" before the zero check. The object is used
                    // only if the total is not "0 s".
                    var timer = TimerModel.Timer(title,
                            "basic",
                            totalTimeString,
                            settingsString)

                    // do not save empty timer
                    if (totalTimeString != "0 s" ){
                        //in db
                        val helper = DatabaseHelper(this@CreateBasicTimerActivity)
                        // The same Timer instance is first persisted through the DAO, then added
                        // to TimerModel.timerList, so the list entry is the object that was
                        // written.
                        val timerDao = helper.getDao(TimerModel.Timer::class.java)
                        timerDao.create(timer)
                        helper.close()

                        //in local storage
                        TimerModel.timerList.add(timer)
                    }


                    // Reached both after a save and when the total was "0 s", so a zero-length
                    // timer closes the screen without being stored.
                    finish()
                }
            }
        })
    }

    /**
     * Leaving by back closes the screen without saving anything.
     */
    public override fun onBackPressed() {

        this.finish()
    }

    /**
     * Looks the views up again by id instead of capturing onCreate's locals. It runs only from
     * picker listeners, which fire after setContentView.
     */
    private fun update () {
        val rounds           = findViewById<NumberPicker>(R.id.create_basic_rounds)
        val roundCount     = rounds.value

        val prepTimeMPick    = findViewById<NumberPicker>(R.id.create_basic_prep_time_m)
        val prepTimeSPick    = findViewById<NumberPicker>(R.id.create_basic_prep_time_s)

        val coolTimeMPick    = findViewById<NumberPicker>(R.id.create_basic_cool_time_m)
        val coolTimeSPick    = findViewById<NumberPicker>(R.id.create_basic_cool_time_s)

        val workTimeMPick    = findViewById<NumberPicker>(R.id.create_basic_work_time_m)
        val workTimeSPick    = findViewById<NumberPicker>(R.id.create_basic_work_time_s)

        val restTimeMPick    = findViewById<NumberPicker>(R.id.create_basic_rest_time_m)
        val restTimeSPick    = findViewById<NumberPicker>(R.id.create_basic_rest_time_s)


        // Rest is counted roundCount-1 times because no rest follows the last round. Since
        // rounds.minValue is 1, the factor is never negative. Example: prep 0:10, cool 0:20, work
        // 1:00, rest 0:30 and 3 rounds give 10 + 20 + 60*3 + 30*2 = 270 s.
        val totalTime : Int = (  (prepTimeMPick.value*60 + prepTimeSPick.value)
                + (coolTimeMPick.value*60 + coolTimeSPick.value)
                + (workTimeMPick.value*60 + workTimeSPick.value)*roundCount
                + (restTimeMPick.value*60 + restTimeSPick.value)*(roundCount-1)
                )

        // Integer division splits the seconds. 270 gives h 0, min 4, sec 30; 3725 gives h 1, min
        // (3725-3600)/60 = 2, sec 3725-3720 = 5.
        val h               = totalTime/3600
        val min             = (totalTime-(3600*h))/60
        val sec             = totalTime-(h*3600+(min*60))

        val totalTimeTvH    = findViewById<TextView>(R.id.create_basic_total_time_h)
        val totalTimeTvM    = findViewById<TextView>(R.id.create_basic_total_time_m)
        val totalTimeTvS    = findViewById<TextView>(R.id.create_basic_total_time_s)

        // Plain unpadded numbers, because the save handler compares H and M against the exact
        // string "0" to decide which units to show.
        totalTimeTvH.text = h.toString()
        totalTimeTvM.text = min.toString()
        totalTimeTvS.text = sec.toString()

    }
}
