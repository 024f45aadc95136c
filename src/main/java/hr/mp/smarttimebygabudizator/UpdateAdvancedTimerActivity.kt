/*
 * Edits a saved advanced timer chosen by position from TimerModel.timerList. onCreate parses the
 * timer's stored data string into AdvancedTimerModel.advancedTimerList, the shared list that the
 * inner adapter, updateTime and onActivityResult all read and change. The adapter's context
 * constructor replaces that list with an empty one, so it must run before the parsing. The add
 * buttons and the row edit buttons open other screens with request codes 1, 2 and 3, and their
 * results change the list; updateTime then recomputes the total and the list view refreshes. Save
 * turns the list back into a string, updates the matching database row and swaps the in-memory
 * timer.
 */
package hr.mp.smarttimebygabudizator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

class UpdateAdvancedTimerActivity : AppCompatActivity() {
    /**
     * Loaded on first use only, when saving with an empty title shakes the title field and its
     * label.
     */
    private val shake: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.shake)
    }
    /**
     * Set in onCreate; onActivityResult later uses the adapter with !!, so results are only
     * handled after onCreate has run.
     */
    private  var advancedListView: ListView? = null
    private var advancedTimersAdapter:  AdvancedListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_advanced_timer)

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Tapping the background layout hides the soft keyboard.
        findViewById<RelativeLayout>(R.id.view_advanced)?.setOnClickListener { view -> imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
        advancedListView  =  findViewById<ListView>(R.id.advanced_list_view)
        // Must come before the parsing below, because this constructor resets
        // AdvancedTimerModel.advancedTimerList to a new empty list.
        advancedTimersAdapter = AdvancedListAdapter(this)
        advancedListView?.adapter = advancedTimersAdapter

        val bundle: Bundle? = intent.extras
        // The caller must pass a "position" extra that indexes TimerModel.timerList. It is read
        // through toString, so both a number and its text parse.
        val pos = bundle?.get("position").toString().toInt()
        val timer = TimerModel.timerList[pos]
        val time: String = timer.timerTotalTime!!
        // The total is stored as words separated by spaces. For example, "1 h 2 min 3 s" gives 6
        // tokens, "2 min 3 s" gives 4 and "3 s" gives 2, which picks the branch below.
        val times : List<String> = time.split(" ")

        if(times.size == 6){
            findViewById<TextView>(R.id.create_advanced_total_time_h).setText(times[0])
            findViewById<TextView>(R.id.create_advanced_total_time_m).setText(times[2])
            findViewById<TextView>(R.id.create_advanced_total_time_s).setText(times[4])
        } else if( times.size == 4){
            findViewById<TextView>(R.id.create_advanced_total_time_m).setText(times[0])
            findViewById<TextView>(R.id.create_advanced_total_time_s).setText(times[2])
        }  else{
            findViewById<TextView>(R.id.create_advanced_total_time_s).setText(times[0])
        }

        findViewById<EditText>(R.id.advanced_timer_title).setText(timer.timerTitle)

        val timerString: String = timer.timerData!!
        // timerData holds entries ending in "°", each "type|indent|time|members|rounds", followed
        // by the countdown. For example, "PREP|0|0:10|0|0°5" gives ["PREP|0|0:10|0|0", "5"].
        val timerStringList : List<String> = timerString.split("°")
        // Stops at size-2, so the last element, the countdown, is not parsed as an entry.
        for(index in 0..timerStringList.size-2){
            val timerStringParsed: List<String> = timerStringList[index].split("|")
            // The stored order is type, indent, time, but the Timer constructor takes type, time,
            // indent, so fields 2 and 1 are swapped here.
            AdvancedTimerModel.advancedTimerList.add(AdvancedTimerModel.Timer(timerStringParsed[0],timerStringParsed[2],timerStringParsed[1].toInt(),timerStringParsed[3].toInt(), timerStringParsed[4].toInt()))
        }
        AdvancedListAdapter().notifyDataSetChanged()
        // Recomputes the h/m/s fields from the parsed entries, overwriting the values just split
        // from timerTotalTime.
        updateTime()

        // The last "°"-separated field is the countdown, shown on the seek bar and in the counter
        // label.
        val countdownNumber = timerStringList[timerStringList.size-1].toInt()
        findViewById<SeekBar>(R.id.advanced_seekBar).progress = countdownNumber
        findViewById<TextView>(R.id.counter).setText("countdown : " + timerStringList[timerStringList.size-1])



        findViewById<ImageView>(R.id.save).setOnClickListener{
            if(findViewById<EditText>(R.id.advanced_timer_title).text.toString() == ""){
                findViewById<EditText>(R.id.advanced_timer_title).startAnimation(shake)
                findViewById<TextView>(R.id.advanced_timer_title_text).startAnimation(shake)
                findViewById<EditText>(R.id.advanced_timer_title).error = "timer title required"
            } else {
                var data = ""
                // With an empty list nothing is written and the screen just closes.
                if(AdvancedTimerModel.advancedTimerList.size != 0){
                    for (i in 0..AdvancedTimerModel.advancedTimerList.size-1) {
                        // Writes each entry in the same "type|indent|time|members|rounds°" layout
                        // that onCreate parses.
                        data += AdvancedTimerModel.advancedTimerList[i].advancedTimerType + '|' + AdvancedTimerModel.advancedTimerList[i].advancedTimerIndend + '|' + AdvancedTimerModel.advancedTimerList[i].advancedTimerTime + '|' + AdvancedTimerModel.advancedTimerList[i].membersInSet + '|' + AdvancedTimerModel.advancedTimerList[i].roundsInSet + '°'
                    }
                    val countdown = findViewById<SeekBar>(R.id.advanced_seekBar).progress
                    data += countdown.toString()

                    // Rebuilds the total in the spaced format onCreate expects. For example, h
                    // "0", m "5", s "30" gives "5 min 30 s". A nonzero hour always gives all three
                    // parts, such as "1 h 0 min 0 s".
                    val time = if (findViewById<TextView>(R.id.create_advanced_total_time_h).text.toString() == "0") {
                        if (findViewById<TextView>(R.id.create_advanced_total_time_m).text.toString() == "0") {
                            findViewById<TextView>(R.id.create_advanced_total_time_s).text.toString() + " s"
                        } else {
                            findViewById<TextView>(R.id.create_advanced_total_time_m).text.toString() + " min " + findViewById<TextView>(R.id.create_advanced_total_time_s).text.toString() + " s"
                        }
                    } else {
                        findViewById<TextView>(R.id.create_advanced_total_time_h).text.toString() + " h " + findViewById<TextView>(R.id.create_advanced_total_time_m).text.toString() + " min " + findViewById<TextView>(R.id.create_advanced_total_time_s).text.toString() + " s"
                    }

                    // The type is always saved as "custom", whatever the old timerType was.
                    val timer = TimerModel.Timer(findViewById<EditText>(R.id.advanced_timer_title).text.toString(), "custom", time, data)
                    val databaseHelper = DatabaseHelper(this)
                    val builder = databaseHelper.getDao(TimerModel.Timer::class.java).updateBuilder()
                    // Finds the old row by matching all four columns against the in-memory timer
                    // at pos, since the update goes by these values rather than by an id.
                    builder.where().eq("timerTitle", (TimerModel.timerList[pos]).timerTitle)
                        .and().eq("timerType", (TimerModel.timerList[pos]).timerType)
                        .and().eq("timerTotalTime", (TimerModel.timerList[pos]).timerTotalTime)
                        .and().eq("timerData", (TimerModel.timerList[pos]).timerData)
                    builder.updateColumnValue("timerTitle",timer.timerTitle)
                    builder.updateColumnValue("timerType",timer.timerType)
                    builder.updateColumnValue("timerTotalTime",timer.timerTotalTime)
                    builder.updateColumnValue("timerData",timer.timerData)
                    builder.update()
                    databaseHelper.close()
                    // Replaces the in-memory entry at the same index so the list order stays the
                    // same.
                    TimerModel.timerList.removeAt(pos)
                    TimerModel.timerList.add(pos,timer)

                }
                finish()
            }
        }

        findViewById<ImageView>(R.id.cancel).setOnClickListener{
            finish()
        }

        // The prep, cool-down and training screens all use request code 1, so their results go
        // through the first branch of onActivityResult.
        findViewById<Button>(R.id.advanced_prep_btn).setOnClickListener {
            val intent= Intent(this, CreateWorkRest::class.java)
            intent.putExtra("data", "PREP")
            startActivityForResult(intent, 1)
        }

        findViewById<Button>(R.id.advanced_cool_btn).setOnClickListener {
            val intent= Intent(this, CreateWorkRest::class.java)
            intent.putExtra("data", "COOL DOWN")
            startActivityForResult(intent, 1)
        }

        findViewById<Button>(R.id.advanced_training_btn).setOnClickListener {
            val intent= Intent(this, CreateTraining::class.java)
            startActivityForResult(intent, 1)
        }

        val seekbar = findViewById<SeekBar>(R.id.advanced_seekBar);
        // Updates the counter label live while the bar moves. The value is only read back from the
        // bar on save.
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                findViewById<TextView>(R.id.counter).setText("countdown : " + i.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })


    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Add results: TimersInfo holds one or more "exercise|time|indent|members|rounds" entries
        // joined by "°", and each one is appended to the end of the list.
        if(requestCode==1 && resultCode== Activity.RESULT_OK && data!=null) {
            val bundle: Bundle? = data.extras
            val timerInfo = bundle?.get("TimersInfo").toString()
            val timersList = timerInfo.split("°")
            for(i in 0..timersList.size-1){
            val timerInfoParsed = timersList[i].split("|")
            val exercise = timerInfoParsed[0]
            val time = timerInfoParsed[1]
            // The stored indent is one more than received. For example, "2" is stored as 3.
            val indent = timerInfoParsed[2].toInt() + 1
            val members =  timerInfoParsed[3].toInt()
            val rounds = timerInfoParsed[4].toInt()
                AdvancedTimerModel.advancedTimerList.add(AdvancedTimerModel.Timer(exercise,time,indent,members,rounds))
             }
            updateTime()

            advancedTimersAdapter!!.notifyDataSetChanged()
            // Scrolls to the last row so the newly appended entries are visible.
            advancedListView?.setSelection(advancedTimersAdapter!!.count - 1)
        }

        // Edit results from UpdateWorkRest: a single field means delete at that position;
        // otherwise the first field is "exercise|time|indent|members" and the second is the
        // position to replace.
        if(requestCode==2 && resultCode== Activity.RESULT_OK && data!=null) {
            val bundle: Bundle? = data.extras
            val timerInfo = bundle?.get("TimersInfo").toString()
            val timersList = timerInfo.split("°")

            if(timersList.size==1){
                val pos = timersList[0].toInt()
                AdvancedTimerModel.advancedTimerList.removeAt(pos)
            }  else {
                val pos = timersList[1].toInt()
                val timerInfoParsed = timersList[0].split("|")

                val exercise = timerInfoParsed[0]
                val time = timerInfoParsed[1]
                val indent = timerInfoParsed[2].toInt() + 1
                val members =  timerInfoParsed[3].toInt()
                AdvancedTimerModel.advancedTimerList.removeAt(pos)
                // Uses the four-argument Timer constructor, so rounds is not passed from the
                // result.
                AdvancedTimerModel.advancedTimerList.add(pos,AdvancedTimerModel.Timer(exercise,time,indent,members))
            }
            updateTime()

            advancedTimersAdapter!!.notifyDataSetChanged()
            advancedListView?.setSelection(advancedTimersAdapter!!.count - 1)
        }

        // Training edits read nothing from the Intent. This branch only refreshes the rows and the
        // total, whatever the result code.
        if(requestCode==3){
            advancedTimersAdapter!!.notifyDataSetChanged()
            updateTime()
            advancedListView?.setSelection(advancedTimersAdapter!!.count - 1)
        }
    }

    /**
     * Sums the times of all entries whose type is not "work", "rest" or "Set". Times are "h:m:s"
     * or "m:s". The sum is then carried into minutes and hours and shown in the three total
     * fields.
     */
    fun updateTime(){
        var hours = 0;
        var min = 0;
        var sec = 0;
        for (i in AdvancedTimerModel.advancedTimerList){
            // equals is case-sensitive, so only these exact spellings are left out of the total.
            if(!(i.advancedTimerType.equals("work")) && !(i.advancedTimerType.equals("rest")) && !(i.advancedTimerType.equals("Set"))){
                if (i.advancedTimerTime?.split(":")?.size == 3) {
                    val time: List<String> = i.advancedTimerTime!!.split(":")
                    hours += time[0].toInt()
                    min += time[1].toInt()
                    sec += time[2].toInt()
                } else {
                    val time: List<String> = i.advancedTimerTime!!.split(":")
                    sec += time[1].toInt()
                    min += time[0].toInt()
                }
            }
        }
        // For example, 0:50 plus 1:20 gives sec 70 and min 1. That becomes 1 extra minute and sec
        // 10, so the result is 0 h 2 min 10 s.
        val extraMin  = (sec/60).toInt()
        sec = sec % 60

        min += extraMin

        val extraHour = (min/60).toInt()
        min = min % 60

        hours+= extraHour
        findViewById<TextView>(R.id.create_advanced_total_time_h).setText(hours.toString())
        findViewById<TextView>(R.id.create_advanced_total_time_m).setText(min.toString())
        findViewById<TextView>(R.id.create_advanced_total_time_s).setText(sec.toString())
    }

    /**
     * Rows are read straight from AdvancedTimerModel.advancedTimerList by position, so any change
     * to that list shows after notifyDataSetChanged.
     */
    inner class AdvancedListAdapter : BaseAdapter{


        constructor(): super(){

        }

        private var advancedTimersList: List<AdvancedTimerModel.Timer> = AdvancedTimerModel.advancedTimerList
        var context: Context? = null

        /**
         * Calls the no-argument constructor first, then replaces the shared list with a new empty
         * one. This is the reset that onCreate relies on.
         */
        constructor(context: Context): this(){
            this.context = context
            AdvancedTimerModel.advancedTimerList = ArrayList<AdvancedTimerModel.Timer>()
        }

        override fun getItem(position: Int): Any {
            return AdvancedTimerModel.advancedTimerList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return AdvancedTimerModel.advancedTimerList.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

                // A new row is inflated on every call, and its ViewHolder is stored as the view
                // tag.
                var view = layoutInflater.inflate(R.layout.advanced_list_element, parent, false)
                val viewHolder = ViewHolder(view)
                view.tag = viewHolder
                val screen_px = view.context.resources.displayMetrics.widthPixels.toDouble()
                // Indents the edit/delete buttons by 27% of the screen width minus 5 px. For
                // example, 1080 px gives 291 - 5 = 286.
                viewHolder.listButtonsView.setPadding((screen_px*0.27).toInt() - 5 ,0,0,0)


            var time = ""
            // Formats the time for display. "1:00:30" gives "1 h 30 s"; "0:45" gives "45 s";
            // "2:00" gives "2 min " with zero seconds left out.
            if(AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':').size==3){
                time += AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[0] + " h "
                if (AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[1].toInt() != 0) {
                    time += AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[1] + " min "
                    if (AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[2].toInt() != 0) {
                        time += AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[2] + " s"
                    }
                }
                else{
                    if (AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[2].toInt() != 0) {
                        time += AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[2] + " s"
                    }
                }
            }
            else{
                if(AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':').size == 2){
                    if(AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[0].toInt() != 0){
                        time += AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[0] + " min "
                        if(AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[1].toInt() != 0){
                            time += AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[1] + " s"
                        }
                    }
                    else{
                        time += AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[1] + " s"
                    }
                }
                else{
                    time += AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(':')[1] + " s"
                }
            }

            // Rows with a positive indent are nested. "Set" rows show "Set  x" and the rounds;
            // other rows are shifted by four spaces per indent level. Both are followed by many
            // spaces and an "a".
            if(AdvancedTimerModel.advancedTimerList[position].advancedTimerIndend!!>0){
                //indend list
               if(AdvancedTimerModel.advancedTimerList[position].advancedTimerType == "Set"){
                    viewHolder.advancedTimerType.setText("    Set  x" + AdvancedTimerModel.advancedTimerList[position].roundsInSet + "   ".repeat(100) + "a")
                    viewHolder.advancedTimerTime.setText("     " + time + "    ".repeat(100) + "a")
               } else {
                    viewHolder.advancedTimerType.setText("    ".repeat(AdvancedTimerModel.advancedTimerList[position].advancedTimerIndend!!) + AdvancedTimerModel.advancedTimerList[position].advancedTimerType + "   ".repeat(100) + "a")
                    viewHolder.advancedTimerTime.setText("    ".repeat(AdvancedTimerModel.advancedTimerList[position].advancedTimerIndend!!) + " " + time + "    ".repeat(100) + "a")
               }
            } else {
                // Rows with an indent of zero or less are top-level and drawn in yellow. A type of
                // "prep" in any case is shown as "PREPARATION".
                viewHolder.advancedTimerType.setTextColor(resources.getColor(R.color.yellow) );
                if (AdvancedTimerModel.advancedTimerList[position].advancedTimerType?.toUpperCase()=="PREP"){
                    viewHolder.advancedTimerType.setText("PREPARATION")
                }
                else{
                    viewHolder.advancedTimerType.setText(AdvancedTimerModel.advancedTimerList[position].advancedTimerType)
                }
                viewHolder.advancedTimerTime.setText(time)
            }
                // The position is captured when the row is bound. PREP and COOL DOWN send
                // "TYPE|first|second|position" built from the first two colon fields of the time;
                // for example, "0:10" at row 0 gives "PREP|0|10|0". Other types start no screen.
                viewHolder.editBtn.setOnClickListener {
                    if (AdvancedTimerModel.advancedTimerList[position].advancedTimerType == "PREP") {
                        val data = "PREP|" +
                                AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(
                                    ":"
                                ).get(0) + "|" +
                                AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(
                                    ":"
                                ).get(1) +
                                "|" + position.toString();
                        val intent = Intent(context, UpdateWorkRest::class.java)
                        intent.putExtra("data", data)
                        // Runs on the outer activity, so the result comes back through request
                        // code 2 in onActivityResult.
                        startActivityForResult(intent, 2)
                    }

                    if (AdvancedTimerModel.advancedTimerList[position].advancedTimerType == "COOL DOWN") {
                        val data = "COOL DOWN|" +
                                AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(
                                    ":"
                                ).get(0) + "|" +
                                AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(
                                    ":"
                                ).get(1) +
                                "|" + position.toString();
                        val intent = Intent(context, UpdateWorkRest::class.java)
                        intent.putExtra("data", data)
                        startActivityForResult(intent, 2)
                    }

                    if (AdvancedTimerModel.advancedTimerList[position].advancedTimerType == "TRAINING") {
                        // For example, a training at row 4 with 3 members sends "4|3" under
                        // request code 3.
                        val data =
                            (position).toString() + "|" + AdvancedTimerModel.advancedTimerList[position].membersInSet;
                        val intent = Intent(context, UpdateTraining::class.java)
                        intent.putExtra("data", data)
                        startActivityForResult(intent, 3)
                    }

                }

            viewHolder.deleteBtn.setOnClickListener {
                val builder = AlertDialog.Builder(this@UpdateAdvancedTimerActivity, R.style.AlertDialogCustom)
                builder.setTitle("Delete")

                builder.setIcon(android.R.drawable.ic_menu_help)

                builder.setNegativeButton("No"){ _, _ -> }

                // A training entry is removed together with its members
                builder.setPositiveButton("Yes"){_, _ ->
                    if(AdvancedTimerModel.advancedTimerList[position].advancedTimerType == "TRAINING"){
                        // Counts down from membersInSet to 0, so later indices are removed first
                        // and earlier ones stay valid. For example, position 2 with 3 members
                        // removes 5, 4, 3, then 2.
                        for ( i in AdvancedTimerModel.advancedTimerList[position].membersInSet downTo 0) {
                            AdvancedTimerModel.advancedTimerList.removeAt(position+i)
                        }
                    }
                    else{
                        AdvancedTimerModel.advancedTimerList.removeAt(position)
                    }
                    notifyDataSetChanged()
                    // The total is recalculated after the removal so the header matches the rows
                    // that remain.
                    updateTime()
                }


                // Finally, make the alert dialog using builder
                val dialog = builder.create()

                // Display the alert dialog on app interface
                dialog.show()
            }


                return view




        }




    }

    /**
     * Looks up the row's child views once per inflated row so getView can fill and wire them.
     */
    private class ViewHolder constructor(view: View) {

        val advancedTimerType: TextView =view.findViewById(R.id.advanced_timer_type)
        val advancedTimerTime: TextView =view.findViewById(R.id.advanced_timer_time)
        val editBtn:ImageView=view.findViewById(R.id.ivAdvancedEdit)
        val deleteBtn:ImageView=view.findViewById(R.id.ivAdvancedDelete)
        val listElementView: View = view.findViewById(R.id.list_element_view)
        val listButtonsView: View = view.findViewById(R.id.list_buttons)

    }
}
