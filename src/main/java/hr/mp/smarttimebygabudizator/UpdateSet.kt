/*
 * Edits one set of timers in a list screen: the timers, rounds count and position arrive as a
 * '°'-separated "data" extra, and the edited set goes back as a "TimersInfo" result extra. The
 * timers live in the shared setTimerList from SetModel, which the adapter clears when it is built,
 * onCreate fills from the extra, and onActivityResult and the row buttons change. Work and rest
 * timers are added through CreateWorkRest (request 1) and edited or removed through UpdateWorkRest
 * (request 2). Each change to the list is followed by notifyDataSetChanged so the ListView redraws
 * from setTimerList.
 */
package hr.mp.smarttimebygabudizator

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import hr.mp.smarttimebygabudizator.SetModel.Timer
import hr.mp.smarttimebygabudizator.SetModel.setTimerList

class UpdateSet : AppCompatActivity() {

    private var setListView: ListView? = null
    private var setAdapter: AdvancedListAdapter? = null

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.activity_create_set)

        this.setListView = findViewById(R.id.advanced_list_view)
        // Building the adapter replaces setTimerList with an empty list, so it must happen before
        // the extra is parsed below; otherwise the parsed timers would be discarded.
        setAdapter = AdvancedListAdapter(this)
        this.setListView?.adapter = setAdapter

        //Receive TimerInformation
        // The "data" extra holds '°'-separated fields: zero or more "type|time|n|m" timer records,
        // then the rounds count, then a position. Fewer than three fields means it has no timer
        // records.
        if (intent.extras!!.get("data").toString().split("°").size - 3 >= 0) {
            // The do-while reads fields 0 to size-3, which is size-2 timer records; for example, 5
            // fields give 3 timers, leaving rounds and position as the last two fields.
            var index = 0

            do {
                val timerData = intent.extras!!.get("data").toString().split("°")[index].split("|")

                setTimerList.add(Timer(timerData[0], timerData[1], timerData[2].toInt(), timerData[3].toInt()))
            } while (index++ != intent.extras!!.get("data").toString().split("°").size-3)
        }

        // The position is always the last field and the rounds count is the one before it, whether
        // or not any timer records came first.
        val pozicija = intent.extras!!.get("data").toString().split("°")[intent.extras!!.get("data").toString().split("°").size - 1]
        val startNumberOfRounds = intent.extras!!.get("data").toString().split("°")[intent.extras!!.get("data").toString().split("°").size - 2]

        val numberOfRounds = findViewById<TextView>(R.id.number_of_rounds)
        numberOfRounds.text = startNumberOfRounds

        //Send data back to CreateTraining and finish
        findViewById<View>(R.id.saveS).setOnClickListener {
            var string = ""
            var setLength = 0

            // Each timer becomes "type|time|0|members" followed by '°'. The check on i is always
            // true inside the loop, so the last timer is also followed by '°' before the rounds
            // count.
            if (setTimerList.size != 0) {
                var i = 0
                while (i <= setTimerList.size - 1) {
                    string += setTimerList[i].advancedTimerType
                    string += "|"
                    string += setTimerList[i].advancedTimerTime
                    string += "|0|"
                    string += setTimerList[i].membersInSet

                    if (i != setTimerList.size)
                        string += "°"

                    //Lengths
                    setLength += setTimerList[i].advancedTimerTime!!.split(":")[0].toInt() * 60 + setTimerList[i].advancedTimerTime!!.split(":")[1].toInt()

                    // The time is read as "minutes:seconds", so "1:30" adds 90 to setLength; a
                    // value without ':' or with non-numeric parts throws here.
                    i++
                }

                string += findViewById<TextView>(R.id.number_of_rounds).text.toString()
                string += "°"
                // The end position is the start position plus the number of timer records that
                // arrived in the extra. For example, position 3 with 4 incoming fields (2 records)
                // gives "3|5", even if timers were added or removed since.
                string += "$pozicija|${pozicija.toInt() + intent.extras!!.get("data").toString().split("°").size - 2}"
            } else {
                // With no timers, only the position is returned and no "Set" header is added.
                string += pozicija
            }

            //Set length
            var setLengthOfTime = setLength * findViewById<TextView>(R.id.number_of_rounds).text.toString().toInt()
            // The set length in seconds is multiplied by the rounds and then formatted without
            // zero padding. For example, 95 s times 3 rounds is 285, which gives "4:45", and 3725
            // gives "1:2:5".
            var setLengthStringTime = ""
            if (setLengthOfTime >= 3600) {
                setLengthStringTime = "${(setLengthOfTime / 3600).toString()}:"
                setLengthOfTime %= 3600
                setLengthStringTime += "${(setLengthOfTime / 60).toString()}:"
                setLengthOfTime %= 60
                setLengthStringTime += setLengthOfTime.toString()
            } else if (setLengthOfTime >= 60) {
                setLengthStringTime = "${(setLengthOfTime / 60).toString()}:"
                setLengthOfTime %= 60
                setLengthStringTime += setLengthOfTime.toString()
            } else {
                setLengthStringTime = "0:$setLengthOfTime"
            }

            if (setTimerList.size != 0) {
                // The header record "Set|length|-1|count" is placed before the timer records, so a
                // full result reads "Set|4:45|-1|2°work|1:00|0|n°rest|0:35|0|n°3°pos|end".
                string = "Set|${setLengthStringTime}|-1|${setTimerList.size.toString()}°$string"
            }

            //Pass information
            val data = Intent(this, CreateTraining::class.java)

            // The caller reads this string from the "TimersInfo" extra together with RESULT_OK.
            data.putExtra("TimersInfo", string)
            setResult(Activity.RESULT_OK, data)

            finish()
        }

        //Go back
        findViewById<View>(R.id.cancelS).setOnClickListener {
            finish()
        }

        //Click on work
        findViewById<View>(R.id.advanced_work_btn).setOnClickListener {
            val i = Intent(this@UpdateSet, CreateWorkRest::class.java)
            i.putExtra("data", "work")
            startActivityForResult(i, 1)
        }

        //Click on rest
        findViewById<View>(R.id.advanced_rest_btn).setOnClickListener {
            val i = Intent(this@UpdateSet, CreateWorkRest::class.java)
            i.putExtra("data", "rest")
            startActivityForResult(i, 1)
        }

        findViewById<View>(R.id.btn_minus).setOnClickListener {
            val counter = findViewById<TextView>(R.id.number_of_rounds).text.toString().toInt()

            // The rounds count never goes below 1; the plus button has no upper bound.
            if (counter > 1) {
                findViewById<TextView>(R.id.number_of_rounds).text = (counter - 1).toString()
            }
        }

        findViewById<View>(R.id.btn_plus).setOnClickListener {
            val counter = findViewById<TextView>(R.id.number_of_rounds).text.toString().toInt()

            findViewById<TextView>(R.id.number_of_rounds).text = (counter + 1).toString()
        }
    }

    //Receive data back from start activities (WorkRest list)
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 1 comes from the work and rest buttons and request 2 from a row's edit button. A
        // reply with any other code or a non-OK result is ignored.
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {

            // Every '°'-separated field in the reply is a "type|time|n|m" timer. The do-while
            // covers indices 0 to size-1, and each timer is appended, after which the list scrolls
            // to the last row.
            var index = 0

            do {
                val timerData = data.extras!!.get("TimersInfo").toString().split("°")[index].split("|")

                // The third number is increased by one on receipt, while the save button always
                // writes it back as 0.
                val newTimer = Timer(timerData[0], timerData[1], timerData[2].toInt() + 1, timerData[3].toInt())

                setTimerList.add(newTimer)

                setAdapter!!.notifyDataSetChanged()

                setListView?.setSelection(setAdapter?.count!!.minus(1))

            } while (index++ != data.extras!!.get("TimersInfo").toString().split("°").size-1)
        }

        //Receive data after editting selected list item
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            //We got data
            if (data != null) {

                val receivedData = data.extras!!.get("TimersInfo").toString().split("°")

                // A single field means the edited timer at that position was deleted. Two fields
                // hold the replacement record and then its position, and the old timer is replaced
                // in place.
                if (receivedData.size == 1) {
                    val position = receivedData[0].toInt()
                    setTimerList.removeAt(position)
                } else {
                    val position = receivedData[1].toInt()
                    val timerString = receivedData[0].split("|")

                    val newTimer = Timer(timerString[0], timerString[1], timerString[2].toInt() + 1, timerString[3].toInt())

                    setTimerList.removeAt(position)
                    setTimerList.add(position, newTimer)
                }
            }

            // The adapter is refreshed even when the OK reply carries no data.
            setAdapter!!.notifyDataSetChanged()

            setListView?.setSelection(setAdapter?.count!!.minus(1))
        }
    }

    //Class which helps list
    inner class AdvancedListAdapter : BaseAdapter {

        internal var advancedTimersList = setTimerList

        lateinit var context :Context

        constructor() : super()

        /**
         * The context constructor also resets the shared setTimerList to a new empty list. The
         * adapter's count, items and rows all read setTimerList directly.
         */
        constructor(context: Context):this()
        {
            this.context = context
            setTimerList = ArrayList()
        }

        override fun getItem(position: Int): Any {
            return setTimerList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return setTimerList.size
        }

        /**
         * Builds one row by inflating a new element view on every call; convertView is not reused.
         */
        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val myView =layoutInflater.inflate(R.layout.advanced_list_element, parent, false)

            val viewHolder = ViewHolder(myView)

            //Set padding of layout of buttons
            val scale = myView.context.resources.displayMetrics.widthPixels //fullscreen width
            // The button area is indented by 27% of the screen width minus 5 pixels; for example,
            // a 1080 px screen gives 291 - 5 = 286 px.
            viewHolder.listButtonsView.setPadding((scale * 0.27).toInt() - 5, 0, 0, 0) //set padding for buttons

            //Text
            //Set proper timer type to item
            viewHolder.advancedTimerType.text = setTimerList[position].advancedTimerType

            //Set proper timer length to item
            if (setTimerList[position].advancedTimerTime!!.split(":")[0].toInt() != 0) {
                // "2:00" is shown as "2 min ", "2:15" as "2 min 15 s", and "0:30" as "30 s".
                viewHolder.advancedTimerTime.text = setTimerList[position].advancedTimerTime!!.split(":")[0] + " min "

                if (setTimerList[position].advancedTimerTime!!.split(":")[1].toInt() != 0) {
                    viewHolder.advancedTimerTime.text = viewHolder.advancedTimerTime.text.toString() + setTimerList[position].advancedTimerTime!!.split(":")[1] + " s"
                }
            } else {
                viewHolder.advancedTimerTime.text = setTimerList[position].advancedTimerTime!!.split(":")[1] + " s"
            }

            myView.tag = viewHolder

            //Edit button
            viewHolder.editBtn.setOnClickListener {

                // Only "work" and "rest" timers open the editor. It receives
                // "type|minutes|seconds|position", and the reply comes back as request 2 in
                // onActivityResult.
                val timer = setTimerList[position]

                //We are editting a work timer
                if (timer.advancedTimerType == "work") {
                    val intent = Intent(context, UpdateWorkRest::class.java)
                    //Prepare data for transfer
                    //timer type                                timer duration in minutes   timer duration in seconds           timer position in list
                    var string = "work" + "|" + setTimerList[position].advancedTimerTime!!.split(":")[0] + "|" + setTimerList[position].advancedTimerTime!!.split(":")[1] + "|" + position

                    intent.putExtra("data", string)

                    startActivityForResult(intent, 2)
                }

                //We are editting a rest timer
                if (timer.advancedTimerType == "rest") {
                    val intent_rest = Intent(context, UpdateWorkRest::class.java)
                    //Prepare data for transfer
                    //timer type                              timer duration in minutes  timer duration in seconds  timer position in list
                    var string_rest = "rest" + "|" + setTimerList[position].advancedTimerTime!!.split(":")[0] + "|" + setTimerList[position].advancedTimerTime!!.split(":")[1] + "|" + position

                    intent_rest.putExtra("data", string_rest)

                    startActivityForResult(intent_rest, 2)
                }
            }

            //Delete button
            viewHolder.deleteBtn.setOnClickListener {
                // Deletion happens only after "Yes" in the dialog; "No" closes it without a
                // change.
                val alertDialog = AlertDialog.Builder(
                    this@UpdateSet, R.style.AlertDialogCustom
                )

                alertDialog
                    .setTitle("Delete")
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setNegativeButton("No"
                    ) { dialog, which ->

                    }
                    .setPositiveButton("Yes"
                    ) { dialog, which ->
                        setTimerList.remove(setTimerList[position])
                        // Removal goes through the shared list, so this notify is what redraws the
                        // rows.
                        notifyDataSetChanged()
                    }.show()
            }

            return myView
        }

    }

    //Views in list
    private class ViewHolder(view :View)
    {
        /**
         * Looks up the row's views once so getView can fill the text and attach the button
         * listeners.
         */
        val advancedTimerType : TextView = view.findViewById(R.id.advanced_timer_type)
        val advancedTimerTime : TextView = view.findViewById(R.id.advanced_timer_time)
        val editBtn : ImageView = view.findViewById(R.id.ivAdvancedEdit)
        val deleteBtn : ImageView = view.findViewById(R.id.ivAdvancedDelete)
        val listElementView : View = view.findViewById(R.id.list_element_view)
        val listButtonsView : View = view.findViewById(R.id.list_buttons)
    }
}
