/*
 * Edits one training block inside AdvancedTimerModel.advancedTimerList. The block's member timers
 * are copied into the shared TrainingModel.trainingList and shown through TrainListAdapter. The
 * user can add sets through CreateSet (request 1), edit a set through UpdateSet (request 2) or
 * delete a set. Times are kept as "m:s" or "h:m:s" strings, and the running total sits in three
 * TextViews that updateTime and the request 1 branch rewrite. On save, the old block is removed
 * and, if anything is left, a new header and its members are written back at the same position
 * before RESULT_OK is returned.
 */
package hr.mp.smarttimebygabudizator

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import hr.mp.smarttimebygabudizator.TrainingModel.trainingList

class UpdateTraining : AppCompatActivity() {
    private var trainListView:ListView? = null
    private var trainAdapter: TrainListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training)
        // Tapping the background layout hides the soft keyboard.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val tView = findViewById<RelativeLayout>(R.id.view_training)
        tView?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                imm.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        })

        this.trainListView = findViewById(R.id.advanced_list_view)
        // The TrainListAdapter constructor replaces trainingList with a new empty list, so it has
        // to run before the copy loop below; building it later would throw away the copied timers.
        this.trainAdapter = TrainListAdapter(this)
        if (trainListView != null)
            trainListView!!.adapter = trainAdapter
        // "data" holds the training's position and its number of timers as "pos|count"
        val data= intent.extras!!["data"].toString().split("|")
        val pos = data[0].toInt()
        val len = data[1].toInt()
        // Copies the len entries that follow the header at pos and lowers each indent by one, so
        // members sit at this screen's top level. For "4|3", indices 5, 6 and 7 are copied.
        for (q in 1.. len){
            val e = AdvancedTimerModel.advancedTimerList[pos + q]
            TrainingModel.trainingList.add(TrainingModel.Timer(e.advancedTimerType, e.advancedTimerTime, e.advancedTimerIndend!!-1, e.membersInSet, e.roundsInSet ))
        }
        trainAdapter!!.notifyDataSetChanged()

        // Fills the total from the Set entries just copied.
        updateTime()
        val confirmed = findViewById<ImageView>(R.id.saveT)
        confirmed.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val timersList = TrainingModel.trainingList
                // Removes the header and its len members (len + 1 entries) from the highest index
                // down, so earlier indices stay valid. With pos 4 and len 3 it removes 7, 6, 5,
                // then 4.
                for (q in len downTo 0){
                    AdvancedTimerModel.advancedTimerList.removeAt(pos + q)
                }
                // An empty block is not written back, so the header and its members simply
                // disappear from advancedTimerList.
                if(timersList.size != 0) {
                    // A zero hour field produces an "m:s" header time, otherwise "h:m:s". Each
                    // field passes through toInt, so leading zeros drop: 0, 05, 07 gives "5:7".
                    if (findViewById<TextView>(R.id.create_total_time_h).text.toString().toInt() == 0) {
                        // The header has type TRAINING, indent 0, the member count and 0 rounds.
                        AdvancedTimerModel.advancedTimerList.add(pos, AdvancedTimerModel.Timer(
                            "TRAINING", findViewById<TextView>(R.id.create_total_time_m).text.toString().toInt().toString() + ":" + findViewById<TextView>(R.id.create_total_time_s).text.toString().toInt().toString(),
                            0, timersList.size, 0))
                    } else {
                        AdvancedTimerModel.advancedTimerList.add(pos, AdvancedTimerModel.Timer("TRAINING",
                        findViewById<TextView>(R.id.create_total_time_h).text.toString().toInt().toString() + ":" + findViewById<TextView>(R.id.create_total_time_m).text.toString().toInt().toString() + ":" + findViewById<TextView>(R.id.create_total_time_s).text.toString().toInt().toString(
                        ), 0, timersList.size, 0))
                    }
                // Members are inserted directly after the header, from pos + 1 onward, with their
                // indent raised by one to undo the lowering done on load.
                for (q in 0.. timersList.size - 1) {
                    val e = TrainingModel.trainingList[q]
                    AdvancedTimerModel.advancedTimerList.add(pos + q + 1, AdvancedTimerModel.Timer(
                        e.advancedTimerType,
                        e.advancedTimerTime,
                        e.advancedTimerIndend!! + 1,
                        e.membersInSet,
                        e.roundsInset
                    ))
                }
                // The result carries an empty TimersInfo, because the edited data already lives in
                // AdvancedTimerModel.
                val returnIntent = Intent(this@UpdateTraining, CreateAdvancedTimerActivity::class.java)
                returnIntent.putExtra("TimersInfo", "")
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
                } else {
                    val returnIntent = Intent(this@UpdateTraining, CreateAdvancedTimerActivity::class.java)
                    returnIntent.putExtra("TimersInfo", "")
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        })
        // Cancel leaves advancedTimerList untouched; only trainingList has changed.
        findViewById<ImageView>(R.id.cancelT)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })

        // Add the on-click listener to the set button
        findViewById<Button>(R.id.advanced_set_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Launch the create set activity on click of the set button
                    startActivityForResult(Intent(this@UpdateTraining, CreateSet::class.java), 1)
                }
            })

    }

    /**
     * Both requests read TimersInfo as elements separated by "°", where each timer record is
     * "type|time|indent|setSize". Request 1 appends a new set and request 2 replaces or deletes an
     * existing one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1  && resultCode == Activity.RESULT_OK && data != null) {

            val extras = data.extras
            // The final element is not a record but the round count, which is read when a Set
            // record is met.
            var timers  = extras!!["TimersInfo"].toString().split("°")
            var h : Int = 0
            var m : Int = 0
            var s : Int = 0
            // Records are every element except the last; with fewer than two elements nothing is
            // added.
            var lastRecord=timers.size - 2
            var numRounds = 0

            if(lastRecord >= 0) {
                for (i in 0.. lastRecord) {
                    val elements = timers[i].split("|")
                    val timer = elements[0]
                    val timerValue = elements[1]
                    // Incoming indents are raised by one, so new entries nest one level below this
                    // list's top level.
                    val indentLevel = elements[2].toInt() + 1
                    val setSize = elements[3].toInt()

                    if(timer == "Set") {
                        // Records after a Set take its round count; records before any Set keep 0.
                        numRounds = timers[(timers.size - 1)].toInt()
                    }

                    // Non-set timers are read as "m:s" and multiplied by the rounds. For example,
                    // "1:30" with 3 rounds adds 3 minutes and 90 seconds before the carry below.
                    if (timer != "Set") {
                        s += (timerValue.split(":")[1].toInt() * numRounds)
                        m += (timerValue.split(":")[0].toInt() * numRounds)
                    }

                    // Appended at the end, so a new set always lands after the existing entries.
                    trainingList.add(TrainingModel.Timer(timer, timerValue, indentLevel, setSize, numRounds))

                }
            }

            // The totals already shown are added first, then overflow carries upward. For
            // example, 130 s becomes 2 min 10 s, and 75 min becomes 1 h 15 min.
            h += findViewById<TextView>(R.id.create_total_time_h).text.toString().toInt()
            m += findViewById<TextView>(R.id.create_total_time_m).text.toString().toInt()
            s += findViewById<TextView>(R.id.create_total_time_s).text.toString().toInt()
            m = m + s/60
            s = s % 60
            h = h + m/60
            m = m % 60

            findViewById<TextView>(R.id.create_total_time_h).text = h.toString()
            findViewById<TextView>(R.id.create_total_time_m).text = m.toString()
            findViewById<TextView>(R.id.create_total_time_s).text = s.toString()

            // Update the timers list view
            trainAdapter!!.notifyDataSetChanged()
            if (trainListView != null)
                // Scrolls to the last row so the appended set is visible.
                trainListView!!.setSelection(trainAdapter!!.count - 1)
        }
        if (requestCode == 2  && resultCode == Activity.RESULT_OK && data != null) {

            val extras = data.extras
            val timers  = extras!!["TimersInfo"].toString().split("°")
            var numRounds = 0

            // More than one element means an edited set; a single element carries only the index
            // of a set to delete.
            if(timers.size > 1) {
                // The last element is read as a|b: textIndex is a minus one and setLen is b. For
                // example, "4|7" gives textIndex 3 and setLen 7.
                val textIndex=timers[timers.size - 1].split("|")[0].toInt() - 1
                var setLen= timers[timers.size - 1].split("|")[1].toInt()

                // Removes indices setLen down to textIndex + 1 and keeps the entry at textIndex;
                // for "4|7", indices 7, 6, 5 and 4 are removed.
                while(setLen != textIndex){
                    trainingList.removeAt(setLen)
                    setLen--
                }

                // New records are inserted in order from textIndex + 1, filling the gap just
                // cleared.
                var i : Int = textIndex + 1
                // The last two elements are the round count and the a|b pair, so records run from
                // index 0 to size - 3.
                val lastRecord=timers.size - 3

                for (q in 0.. lastRecord) {
                    val elements = timers[q].split("|")
                    val timer = elements[0]
                    val timerValue = elements[1]
                    val indentLevel = elements[2].toInt() + 1
                    val setSize = elements[3].toInt()

                    if(timer == "Set") {
                        numRounds = timers[(timers.size - 2)].toInt()
                    }
                    trainingList.add(i, TrainingModel.Timer(timer, timerValue, indentLevel, setSize, numRounds))
                    i++
                }


                // Walks back from the last inserted entry to the nearest Set, counting the entries
                // passed, and stores that count as the Set's membersInSet. A Set followed by three
                // inserted timers gets 3.
                i -= 1
                var memb : Int = 0

                while (trainingList[i].advancedTimerType != "Set"){
                    i--
                    memb++
                }

                trainingList[i].membersInSet = memb

            }
            else{
                // A lone element is the index of the set to delete. The set and its membersInSet
                // members are removed from the highest index down, so a set at 2 with 3 members
                // removes 5, 4, 3 and 2.
                val textIndex=timers[0].toInt()
                var setLen= trainingList[textIndex].membersInSet


                while(setLen >= 0){
                    trainingList.removeAt(textIndex + setLen)
                    setLen-- }
        }

            // Request 2 recomputes the total from the list rather than adding to the displayed
            // one.
            updateTime()
            // Update the timers list view
            trainAdapter!!.notifyDataSetChanged()
            if (trainListView != null)
                trainListView!!.setSelection(trainAdapter!!.count - 1)
        }
    }

    /**
     * Sums only entries of type Set, reading a time as "h:m:s" when it has three fields and as
     * "m:s" otherwise, then carries seconds into minutes and minutes into hours. For example,
     * "1:50" plus "0:20" gives 0 h 2 min 10 s.
     */
    fun updateTime (){
        var s : Int = 0
        var m : Int = 0
        var h : Int = 0
        for(i in trainingList) {
            if (i.advancedTimerType == "Set") {
                if (i.advancedTimerTime!!.split(":").size == 3) {
                    h += i.advancedTimerTime!!.split(":")[0].toInt()
                    m += i.advancedTimerTime!!.split(":")[1].toInt()
                    s += i.advancedTimerTime!!.split(":")[2].toInt()
                }else {
                    m += i.advancedTimerTime!!.split(":")[0].toInt()
                    s += i.advancedTimerTime!!.split(":")[1].toInt()
                }
            }
        }
        m += s/60
        s %= 60
        h += m/60
        m %= 60
        findViewById<TextView>(R.id.create_total_time_h).text = h.toString()
        findViewById<TextView>(R.id.create_total_time_m).text = m.toString()
        findViewById<TextView>(R.id.create_total_time_s).text = s.toString()

    }
    /**
     * Converts each list of one to three time fields (h:m:s, m:s or s) into seconds and subtracts
     * t2 from t1. The result is formatted as "h:m:s" when hours are non-zero, otherwise "m:s", and
     * "0:s" under a minute. For example, ["1","0","5"] minus ["30","0"] is 3605 − 1800 = 1805 s,
     * which gives "30:5".
     */
    private  fun Oduzmi(t1: List<String>, t2: List<String>): String {
        var t1v: Int = 0
        var t2v: Int = 0

        if (t1.size == 3)
            t1v += t1[0].toInt() * 3600 + t1[1].toInt() * 60 + t1[2].toInt()

        if (t1.size == 2)
            t1v += t1[0].toInt() * 60 + t1[1].toInt()

        if (t1.size == 1)
            t1v += t1[0].toInt()

        if (t2.size == 3)
            t2v += t2[0].toInt() * 3600 + t2[1].toInt() * 60 + t2[2].toInt()

        if (t2.size == 2)
            t2v += t2[0].toInt() * 60 + t2[1].toInt()

        if (t2.size == 1)
            t2v += t2[0].toInt()

        val diff: Int = t1v - t2v

        // Integer division truncates toward zero, so a negative difference gives negative fields:
        // −70 s becomes "-1:-10".
        var h: Int = diff / 3600
        val remainder = diff % 3600

        var m: Int = remainder / 60
        var s: Int = remainder % 60


        if (h != 0)
            return h.toString() + ":" + m.toString() + ":" + s.toString()

        if (m != 0)
            return m.toString() + ":" + s.toString()

        return "0:" + s.toString()
    }

    /**
     * Serves rows straight from TrainingModel.trainingList, so a change made anywhere in the
     * activity shows after notifyDataSetChanged.
     */
    inner class TrainListAdapter() : BaseAdapter() {
        var context: Context? = null
        /**
         * Set by the primary constructor before the secondary constructor swaps in a new list, so
         * it holds the earlier list; the overrides below read trainingList directly.
         */
        private var advancedTimersList = trainingList

        constructor(context: Context) : this() {
            this.context = context
            // Every adapter built through this constructor starts from an empty shared
            // trainingList.
            trainingList = ArrayList()
        }



        override fun getItem(i: Int): Any {
            return trainingList[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getCount(): Int {
            return trainingList.size
        }

        /**
         * Each row is inflated afresh, and its listeners capture position i, so a row's buttons
         * act on the index it was drawn for.
         */
        override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup?): View? {
            val view = layoutInflater.inflate(R.layout.advanced_list_element, viewGroup, false)
            val viewHolder = ViewHolder(view)
            view.tag = viewHolder
            val display = view.context.resources.displayMetrics
            val width = display.widthPixels.toDouble()
            // Shifts the row buttons right by 27% of the screen width less 5 px; a 1080 px screen
            // gives 291 − 5 = 286.
            viewHolder.listButtonsView.setPadding(
                    (0.27 * width).toInt()-5, 0, 0, 0)
            val time = trainingList[i].advancedTimerTime!!
            val timerValue = time.split(":")
            // For "h:m:s", hours always show and minutes or seconds only when non-zero. For "m:s",
            // minutes show when non-zero and seconds when non-zero or when minutes are zero, so
            // "0:45" reads "45 s" and "2:0" reads "2 min ".
            var timerValueText=""
            if (timerValue.size == 3) {
                timerValueText += timerValue[0] + " h "
                if (timerValue[1].toInt() != 0) {
                    timerValueText += timerValue[1] + " min "
                    if (timerValue[2].toInt() != 0)
                        timerValueText += timerValue[2] + " s"
                } else if (timerValue[2].toInt() != 0)
                    timerValueText += timerValue[2] + " s"
            } else if (timerValue.size == 2) {
                if (timerValue[0].toInt() != 0) {
                    timerValueText += timerValue[0] + " min "
                    if (timerValue[1].toInt() != 0)
                        timerValueText += timerValue[1] + " s"
                } else {
                    timerValueText += timerValue[1] + " s"
                }
            } else
                timerValueText += timerValue[1] + " s"
            // Nested entries get four spaces per indent level plus trailing padding. Top-level
            // entries show plain text, and a Set adds its round count, as in "Set  x3".
            if (trainingList[i].advancedTimerIndend!! > 0) {
                viewHolder.advancedTimerType.text = "    ".repeat(trainingList[i].advancedTimerIndend!!) + trainingList[i].advancedTimerType + "   ".repeat(100)
                viewHolder.advancedTimerTime.text = "    ".repeat(trainingList[i].advancedTimerIndend!!) + timerValueText + "    ".repeat(100)
            } else {
                if (trainingList[i].advancedTimerType == "Set") {
                    viewHolder.advancedTimerType.text = trainingList[i].advancedTimerType + "  x" + trainingList[i].roundsInset
                } else {
                    viewHolder.advancedTimerType.text = trainingList[i].advancedTimerType
                }
                viewHolder.advancedTimerTime.text = timerValueText
            }

            viewHolder.editBtn.setOnClickListener(object: View.OnClickListener{

                override fun onClick(v: View?) {
                    val selectedIndex = i
                    val selectedItem = trainingList[i]

                    // Only Set entries react to the edit button.
                    if (selectedItem.advancedTimerType == "Set") {
                        var timers: String = ""
                        // Each member becomes "type|time|membersInSet|indent" followed by "°",
                        // since q never reaches membersInSet + 1. The round count and the set's
                        // index close the string, so one member gives "Run|1:0|0|1°3°2".
                        for (q in 1..selectedItem.membersInSet) {
                            timers += trainingList[selectedIndex + q].advancedTimerType + "|" + trainingList[selectedIndex + q].advancedTimerTime + "|" + trainingList[selectedIndex + q].membersInSet + "|" + trainingList[selectedIndex + q].advancedTimerIndend
                            if(q != selectedItem.membersInSet + 1)
                                timers += "°"
                        }
                        timers += selectedItem.roundsInset.toString() + "°" + selectedIndex.toString()
                        val intent = Intent(context, UpdateSet::class.java)
                            intent.putExtra("data", timers)

                        // The reply arrives in onActivityResult with request code 2.
                        startActivityForResult(intent, 2)
                    }

                }

            })

            viewHolder.deleteBtn.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {

                    AlertDialog.Builder(this@UpdateTraining, R.style.AlertDialogCustom)
                            .setTitle("Delete")
                            .setIcon(android.R.drawable.ic_menu_help)
                            .setNegativeButton("No", object: DialogInterface.OnClickListener{
                                override fun onClick(di: DialogInterface?, which: Int) {
                                }
                            })
                            .setPositiveButton("Yes", object: DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface?, which: Int) {
                                    // Confirming on a Set removes it and its members from the
                                    // highest index down; other entry types stay in place and the
                                    // list is only redrawn.
                                    if (trainingList[i].advancedTimerType == "Set") {
                                        for (q in trainingList[i].membersInSet downTo 0)
                                            trainingList.removeAt(i + q)
                                        updateTime()
                                    }
                                    notifyDataSetChanged()
                                }
                            }).show()
                }
            })

            return view
        }
    }

    /**
     * Holds views looked up once from an inflated row; the row passed in must not be null.
     */
    private class ViewHolder(view: View?) {
        val advancedTimerType: TextView
        val advancedTimerTime: TextView
        val editBtn: ImageView
        val deleteBtn: ImageView
        val listElementView: View
        val listButtonsView: View

        init {
            this.advancedTimerType = view!!.findViewById(R.id.advanced_timer_type)
            this.advancedTimerTime = view.findViewById(R.id.advanced_timer_time)
            this.editBtn = view.findViewById(R.id.ivAdvancedEdit)
            this.deleteBtn  = view.findViewById(R.id.ivAdvancedDelete)
            this.listElementView = view.findViewById(R.id.list_element_view)
            this.listButtonsView = view.findViewById(R.id.list_buttons)
        }
    }
}
