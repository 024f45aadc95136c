/*
 * Builds a training as a flat list of timers held in the shared TrainingModel.trainingList, where
 * each "Set" entry is followed by its member entries at a deeper indent. New sets come back from
 * CreateSet (request 1) and edited sets from UpdateSet (request 2) as strings of "°"-separated
 * records with "|"-separated fields. onActivityResult splices those records into the list,
 * refreshes the hour, minute and second TextViews and redraws TrainListAdapter. The save button
 * serialises the list behind a TRAINING header and returns it under "TimersInfo". The adapter's
 * context constructor empties the shared list, so onCreate reads the list before building the
 * adapter.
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

class CreateTraining : AppCompatActivity() {

    private var trainListView: ListView? = null
    private var trainAdapter: TrainListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training)

        val inputMethodManager:InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view: View? = findViewById<RelativeLayout>(R.id.view_training)
        // Tapping the root layout hides the soft keyboard for the tapped view's window.
        view?.setOnClickListener{
            inputMethodManager.hideSoftInputFromWindow(it.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }

        this.trainListView = findViewById<ListView>(R.id.advanced_list_view)
        // Read before the adapter is built, because TrainListAdapter(this) replaces
        // TrainingModel.trainingList with a new empty list; on a first start that empty list is
        // kept.
        val added = TrainingModel.trainingList
        this.trainAdapter = TrainListAdapter(this)
        // A screen recreated after a rotation keeps the sets added before it, and their total.
        if (savedInstanceState != null) { TrainingModel.trainingList = added; updateTime() }
        trainListView?.adapter = trainAdapter

        findViewById<ImageView>(R.id.saveT).setOnClickListener{
            var str = ""
            val trainList = TrainingModel.trainingList
            // With nothing added the screen closes without setting a result, so the caller gets
            // RESULT_CANCELED.
            if(trainList.size==0){
                this@CreateTraining.finish()
            }
            else {
                var time = 0
                for (i in 0..trainList.size - 1) {
                    // Each timer becomes type|time|indend|membersInSet|roundsInset, and records
                    // are joined by "°" with none after the last.
                    str += trainList[i].advancedTimerType + "|" + trainList[i].advancedTimerTime + "|" + trainList[i].advancedTimerIndend + "|" + trainList[i].membersInSet+"|"+trainList[i].roundsInset
                    if (i != trainList.size - 1)
                        str += "°"
                    // Only Set entries count toward the total; their time is read as h:m:s, m:s or
                    // plain seconds, so "1:02:03" adds 3723.
                    if (trainList[i].advancedTimerType == "Set") {
                        if (trainList[i].advancedTimerTime!!.split(":").size == 3)
                            time += trainList[i].advancedTimerTime!!.split(":")[0].toInt() * 3600 + trainList[i].advancedTimerTime!!.split(":")[1].toInt() * 60 + trainList[i].advancedTimerTime!!.split(":")[2].toInt()
                        else
                            if (trainList[i].advancedTimerTime!!.split(":").size == 2)
                                time += trainList[i].advancedTimerTime!!.split(":")[0].toInt() * 60 + trainList[i].advancedTimerTime!!.split(":")[1].toInt()
                            else
                                time += trainList[i].advancedTimerTime!!.split(":")[0].toInt()
                    }
                }
                var fullTime=""
                // No zero padding: 3723 seconds gives "1:2:3", 125 gives "2:5" and 45 gives
                // "0:45".
                if (time>=3600)
                    fullTime=(time / 3600).toString() + ":" + ((time % 3600) / 60).toString() + ":" + ((time % 3600) % 60).toString()
                else
                    if (time>=60)
                        fullTime=(time/60).toString() + ":" + ((time %60).toString())
                    else
                        fullTime="0:" +time.toString()


                if (TrainingModel.trainingList.size != 0)
                    // The header record uses the same five fields (TRAINING, the summed time, -1,
                    // the record count and 0) and is placed before all the others.
                    str = "TRAINING|" + fullTime + "|-1|" + TrainingModel.trainingList.size.toString()+"|0" + "°" + str
                val intent = Intent(this@CreateTraining, CreateAdvancedTimerActivity::class.java)
                intent.putExtra("TimersInfo", str)
                // setResult hands this Intent back to whichever activity started this screen.
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        findViewById<ImageView>(R.id.cancelT).setOnClickListener {
            this@CreateTraining.finish()
        }

        val btnSavedTrainings = findViewById<Button>(R.id.advanced_set_btn)
        btnSavedTrainings.setOnClickListener {
            val createSetIntent = Intent(this@CreateTraining, CreateSet::class.java)

            // Request code 1 routes the returned set to the first branch of onActivityResult.
            startActivityForResult(createSetIntent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Running minute and second sums for the request 1 branch; the request 2 branch recomputes
        // through updateTime instead.
        var tM=0
        var tS=0


        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Every record but the last is type|time|indent|members; the last segment is a
                // single count.
                val timers = data.extras.get("TimersInfo").toString().split("°")
                var membersInSet = 0
                for (i in 0..timers.size - 2) {
                    val t = timers[i].split("|")
                    val timerType = t[0]
                    val timerTime = t[1]
                    // Entries are nested one level deeper than they arrived.
                    val indend = t[2].toInt() + 1
                    val members = t[3].toInt()
                    if (t[0] == "Set")
                        // The trailing count is passed with every entry from the first Set onward;
                        // entries before any Set get 0.
                        membersInSet = timers[timers.size - 1].toInt()


                    // Non-Set times are read as minutes:seconds and multiplied by that count, so
                    // "1:30" with a count of 3 adds 3 minutes and 90 seconds; the Set entry's own
                    // time is not added here.
                    if (timerType != "Set") {
                        val second = timerTime.split(":")[1].toInt()
                        val minute = timerTime.split(":")[0].toInt()
                        tS += second*membersInSet
                        tM += minute*membersInSet
                    }
                    TrainingModel.trainingList.add(TrainingModel.Timer(timerType, timerTime, indend, members,membersInSet))
                }
                // The totals already shown are added before carrying, so those TextViews must hold
                // integer text.
                tS+=findViewById<TextView>(R.id.create_total_time_s).text.toString().toInt()
                tM+=findViewById<TextView>(R.id.create_total_time_m).text.toString().toInt()
                // Carries seconds into minutes and minutes into hours, so 130 s becomes 2 min 10
                // s.
                tM+=tS/60
                tS=tS%60
                var tH=findViewById<TextView>(R.id.create_total_time_h).text.toString().toInt()
                tH+=tM/60
                tM=tM%60

                findViewById<TextView>(R.id.create_total_time_h).text= tH.toString()
                findViewById<TextView>(R.id.create_total_time_m).text= tM.toString()
                findViewById<TextView>(R.id.create_total_time_s).text= tS.toString()

                trainAdapter!!.notifyDataSetChanged()
                // Scrolls to the last row, where the new entries were appended.
                trainListView?.setSelection(trainAdapter?.count!! - 1)
            }
        }


        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                var membersInSet = 0;
                // More than one segment means an edited set: the last segment holds two numbers
                // (one past the Set's index, then the last index to replace), the one before it a
                // count, and the rest are the new records.
                val timers = data.extras.get("TimersInfo").toString().split("°")
                if (timers.size > 1) {
                    val pomTT = timers[timers.size - 1].split("|")
                    val pomIndex = pomTT[0].toInt() - 1
                    var deleteTimer = pomTT[1].toInt()
                    // Removes from the highest index down to just after pomIndex so lower indexes
                    // stay valid; with pomIndex 4 and 7 it removes 7, 6, 5. The second number must
                    // be at least pomIndex for the loop to stop.
                    while (deleteTimer != pomIndex) {
                        TrainingModel.trainingList.removeAt(deleteTimer)
                        deleteTimer--
                    }
                    var insertTimer = pomIndex + 1
                    for (i in 0..timers.size - 3) {
                        val t = timers[i].split("|")
                        val timerType = t[0]
                        val timerTime = t[1]
                        val indend = t[2].toInt() + 1
                        val members = t[3].toInt()
                        if (t[0] == "Set")
                            membersInSet = timers[timers.size - 2].toInt()


                        // New records go in order right after pomIndex, one level deeper, and the
                        // second-to-last segment is passed with entries from the first Set on.
                        TrainingModel.trainingList.add(insertTimer, TrainingModel.Timer(timerType, timerTime, indend, members,membersInSet))
                        insertTimer++
                    }
                    // Walks back from the last inserted entry to the nearest Set and stores how
                    // many entries lie between; a Set at 4 with entries at 5 to 7 gets 3. A Set
                    // must exist at or before that point.
                    var ii = insertTimer-1
                    membersInSet =0
                    while(TrainingModel.trainingList[ii].advancedTimerType!="Set"){
                        ii--
                        membersInSet++

                    }
                    TrainingModel.trainingList[ii].membersInSet=membersInSet
                } else {
                    // A single segment is the index of a Set to drop together with its
                    // membersInSet following entries, highest first; index 3 with 2 members
                    // removes 5, 4, then 3.
                    val pomTT = timers[0].toInt()
                    membersInSet =TrainingModel.trainingList[pomTT].membersInSet
                    for(i in membersInSet downTo 0)
                        TrainingModel.trainingList.removeAt(pomTT+i)
                }

                // Totals are rebuilt from the whole list rather than adjusted.
                updateTime()

                trainAdapter!!.notifyDataSetChanged()
                trainListView?.setSelection(trainAdapter?.count!! - 1)
            }
        }

    }

    /**
     * Rebuilds the totals from the Set entries' own times only (h:m:s, otherwise minutes:seconds)
     * and carries upward, so 59 min 75 s becomes 1 h 0 min 15 s. Called on recreation and after
     * every removal or splice.
     */
    fun updateTime(){
        var tH=0
        var tS=0
        var tM=0
        for(timer in TrainingModel.trainingList){
            if(timer.advancedTimerType=="Set"){
                if(timer.advancedTimerTime!!.split(":").size==3){
                    tH+=timer.advancedTimerTime!!.split(":")[0].toInt()
                    tM+=timer.advancedTimerTime!!.split(":")[1].toInt()
                    tS+=timer.advancedTimerTime!!.split(":")[2].toInt()
                }
                else{
                    tM+=timer.advancedTimerTime!!.split(":")[0].toInt()
                    tS+=timer.advancedTimerTime!!.split(":")[1].toInt()
                }
            }
        }

        tM+=tS/60
        tS=tS%60
        tH+=tM/60
        tM=tM%60

        findViewById<TextView>(R.id.create_total_time_h).text = tH.toString()
        findViewById<TextView>(R.id.create_total_time_m).text = tM.toString()
        findViewById<TextView>(R.id.create_total_time_s).text = tS.toString()

    }

    /**
     * Converts two split times (h:m:s, m:s or seconds) to seconds and formats the first minus the
     * second. Each when block fires only for its own size, so other sizes count as 0. For example,
     * ["1","00","05"] minus ["30"] is 3605 - 30 = 3575, giving "59:35".
     */
    private fun Oduzmi(t1 : List<String>, t2:List<String>):String{
        var timer1=0
        var timer2=0
        var sum =0



        when (t1.size){
            3-> timer1+=(t1[0].toInt()*3600+t1[1].toInt()*60+t1[2].toInt())
            else->{
            }
        }
        when (t1.size){
            2-> timer1+=(t1[0].toInt()*60+t1[1].toInt())
            else->{
            }
        }
        when (t1.size){
            1-> timer1+=t1[0].toInt()
            else->{
            }
        }

        //DRUGI TIMER ZA USPORDEBU
        when (t2.size){
            3-> timer2+=(t2[0].toInt()*3600+t2[1].toInt()*60+t2[2].toInt())
            else->{
            }
        }
        when (t2.size){
            2-> timer2+=(t2[0].toInt()*60+t2[1].toInt())
            else->{
            }
        }
        when (t2.size){
            1-> timer2+=t2[0].toInt()
            else->{
            }
        }
        sum = timer1-timer2

        val hours = sum / 3600
        val minutes=(sum % 3600)/60
        val seconds = ((sum % 3600)%60)

        // Hours appear only when nonzero, and minutes only when nonzero or when hours are shown;
        // otherwise "0:" precedes the seconds.
        if(hours!=0)
            return hours.toString()+":"+minutes.toString()+":"+seconds.toString()
        else
            if(minutes!=0)
                return minutes.toString()+":"+seconds.toString()
            else
                return "0:"+seconds.toString()

    }

    /**
     * Reads the shared TrainingModel.trainingList afresh in every call, so both reassignments and
     * in-place edits show after notifyDataSetChanged.
     */
    inner class TrainListAdapter : BaseAdapter {
        private var advancedTimersList = TrainingModel.trainingList
        var context: Context? = null

        constructor() : super() {
        }

        /**
         * Replaces TrainingModel.trainingList with a new empty ArrayList, which is why onCreate
         * reads the list before constructing the adapter.
         */
        constructor(context: Context) : this() {
            this.context = context
            TrainingModel.trainingList = ArrayList()
        }

        override fun getItem(position: Int): Any {
            return TrainingModel.trainingList[position]
        }

        override fun getCount(): Int {
            return TrainingModel.trainingList.size;
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Each call inflates a fresh row and ViewHolder.
            val view: View = layoutInflater.inflate(R.layout.advanced_list_element, parent, false)
            val vh = ViewHolder(view)
            view.tag = vh

            // The buttons are pushed right by 27% of the screen width, less 5 pixels.
            vh.listButtonsView.setPadding((view.context.resources.displayMetrics.widthPixels*0.27).toInt()-5,0,0,0)

            var timeText = ""

            // Builds readable text from the stored parts as written, so "1:00:05" shows "1 h 05 s"
            // and "0:45" shows "45 s". Zero minutes are skipped, and zero seconds appear only when
            // the minutes of an m:s time are zero.
            if(TrainingModel.trainingList[position].advancedTimerTime!!.split(":").size == 3) {
                timeText += TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[0] + " h "
                if(TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[1].toInt() != 0) {
                    timeText += TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[1] + " min "
                    if(TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[2].toInt() != 0)
                        timeText += TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[2] + " s"
                }
                else
                    if(TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[2].toInt() != 0)
                        timeText += TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[2] + " s"

            }
            else
                if(TrainingModel.trainingList[position].advancedTimerTime!!.split(":").size == 2 ) {
                    if (TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[0].toInt() != 0) {
                        timeText += TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[0] + " min "
                        if (TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[1].toInt() != 0)
                            timeText += TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[1] + " s"
                    } else
                        timeText += TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[1] + " s"
                }
                else
                    timeText += TrainingModel.trainingList[position].advancedTimerTime!!.split(":")[1] + " s"

            // Nested rows are indented four spaces per level and padded with trailing spaces;
            // top-level Set rows add "  x" and roundsInset.
            if (TrainingModel.trainingList[position].advancedTimerIndend!! > 0) {
                vh.advancedTimerType.text = "    ".repeat(TrainingModel.trainingList[position].advancedTimerIndend!!) +  TrainingModel.trainingList[position].advancedTimerType + "   ".repeat(100)
                vh.advancedTimerTime.text = "    ".repeat(TrainingModel.trainingList[position].advancedTimerIndend!!) +  timeText + "    ".repeat(100)
            } else {
                if(TrainingModel.trainingList[position].advancedTimerType=="Set"){
                    vh.advancedTimerType.text = TrainingModel.trainingList[position].advancedTimerType+"  x"+TrainingModel.trainingList[position].roundsInset
                }
                else
                    vh.advancedTimerType.text = TrainingModel.trainingList[position].advancedTimerType
                vh.advancedTimerTime.text = timeText
            }

            vh.editBtn.setOnClickListener {
                // Only Set rows respond. The Set's following membersInSet entries go out as
                // type|time|membersInSet|indend, each followed by "°", then roundsInset, "°" and
                // the Set's position, under request code 2.
                if(TrainingModel.trainingList[position].advancedTimerType=="Set"){
                    val membersInSet = TrainingModel.trainingList[position].membersInSet
                    var str =""
                    for(i in 1..membersInSet)
                        str+= TrainingModel.trainingList[position+i].advancedTimerType +"|"+TrainingModel.trainingList[position+i].advancedTimerTime+"|"+TrainingModel.trainingList[position+i].membersInSet+"|"+TrainingModel.trainingList[position+i].advancedTimerIndend +(if(i!=membersInSet+1)"°" else "")
                    str+=TrainingModel.trainingList[position].roundsInset.toString()+"°"
                    str+=position.toString()
                    val updateSetIntent = Intent(this@TrainListAdapter.context, UpdateSet::class.java)
                    updateSetIntent.putExtra("data",str)
                    startActivityForResult(updateSetIntent, 2)
                }
            }

            vh.deleteBtn.setOnClickListener {
                // Yes removes a Set together with its members, highest index first, then refreshes
                // the totals; for other rows it only redraws the list.
                AlertDialog.Builder(this@CreateTraining, R.style.AlertDialogCustom)
                        .setTitle("Delete")
                        .setIcon(android.R.drawable.ic_menu_help)
                        .setNegativeButton("No", DialogInterface.OnClickListener { _, _ ->
                        })
                        .setPositiveButton("Yes") { _, _ ->
                            if(TrainingModel.trainingList[position].advancedTimerType=="Set"){
                                for(i in TrainingModel.trainingList[position].membersInSet downTo 0)
                                    TrainingModel.trainingList.removeAt(position+i)
                                updateTime()
                            }
                            this@TrainListAdapter.notifyDataSetChanged()
                        }
                        .show()
            }
            return view
        }
    }

    /**
     * Looks up the row's child views once; the view passed in must not be null.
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
            this.deleteBtn = view.findViewById(R.id.ivAdvancedDelete)
            this.listElementView = view.findViewById(R.id.list_element_view)
            this.listButtonsView = view.findViewById(R.id.list_buttons)
        }
    }


}
