/*
 * Lets the user assemble a set of work and rest timers plus a round count, then returns the whole
 * set to the calling screen as one delimited string. Timers live in the shared
 * SetModel.setTimerList. The inner adapter reads that list on every call, and onActivityResult
 * appends to it from CreateWorkRest (request 1) or replaces and removes entries from
 * UpdateWorkRest (request 2). Fields are joined with "|" and records with "°", both when reading
 * results and when saving under the "TimersInfo" extra.
 */
package hr.mp.smarttimebygabudizator

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.content.Context

class CreateSet : AppCompatActivity() {

    private var setListView: ListView? = null
    private var setAdapter: AdvancedListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_set)

        this.setListView = findViewById(R.id.advanced_list_view);
        // Keeps the list reference from before the adapter is built, because constructing the
        // adapter swaps an empty list into SetModel.
        val added = SetModel.setTimerList
        setAdapter = AdvancedListAdapter(this)
        // A screen recreated after a rotation keeps the timers added before it.
        if (savedInstanceState != null) SetModel.setTimerList = added
        this.setListView?.adapter = setAdapter

        findViewById<ImageView>(R.id.saveS).setOnClickListener {

            // Builds one "type|m:s|0|n°" record per timer and tracks the set's total length in
            // seconds.
            var timerInfo: String = ""
            val setList = SetModel.setTimerList
            var setLength = 0
            if(setList.size == 0) {
                // An empty set finishes without calling setResult, so the caller gets the default
                // cancelled result and no "TimersInfo" extra.
                finish()
            }
            else
            {
                for(i in 0..setList.size - 1) {
                    timerInfo = timerInfo + (setList.get(i).advancedTimerType + "|" + setList.get(i).advancedTimerTime + "|" + "0" + "|" + setList.get(i).membersInSet)
                    // Inside this loop i never reaches setList.size, so every record, the last
                    // included, ends with "°". The round count appended after the loop therefore
                    // forms its own final segment.
                    if (i != setList.size) {
                        timerInfo = timerInfo + ("°")
                    }
                    val time = setList.get(i).advancedTimerTime
                    // Converts "m:s" to seconds, for example "2:30" gives 2*60+30 = 150. A missing
                    // part throws through the !! or an index error, and a non-numeric part throws
                    // NumberFormatException.
                    setLength += (time?.split(":")?.get(0)?.toInt()!! * 60) + (time?.split(":")?.get(1)?.toInt()!!)
                }

                timerInfo = timerInfo + (findViewById<TextView>(R.id.number_of_rounds).text.toString())
                // Total seconds for all rounds. For example, timers of 0:30 and 0:15 over 3 rounds
                // give 45*3 = 135.
                val setTime = setLength * findViewById<TextView>(R.id.number_of_rounds).text.toString().toInt()
                var setTimeResult: String = ""
                // Formats without zero padding: 135 becomes "2:15", 3700 becomes "1:1:40" and 45
                // becomes "0:45".
                if (setTime >= 3600) {
                    setTimeResult = setTimeResult + (setTime / 3600).toString() + ":"
                    setTimeResult = setTimeResult + ((setTime % 3600) / 60).toString() + ":"
                    setTimeResult = setTimeResult + ((setTime % 3600) % 60).toString()
                }
                else if(setTime >= 60) {
                    setTimeResult = setTimeResult + (setTime / 60).toString() + ":"
                    setTimeResult = setTimeResult + (setTime % 60).toString()
                }
                else {
                    setTimeResult = "0:" + setTime.toString()
                }

                if (SetModel.setTimerList.size != 0) {
                    // Prefixes a header record "Set|total|-1|count". With the 135-second example
                    // this gives "Set|2:15|-1|2°work|0:30|0|…°rest|0:15|0|…°3".
                    timerInfo = "Set" + "|" + setTimeResult + "|" + "-1" + "|" + SetModel.setTimerList.size.toString() + "°" + timerInfo
                } else {
                    timerInfo = "Set" + "|" + setTimeResult + "|" + "-1" + "|" + SetModel.setTimerList.size.toString()
                }

                val intent = Intent(this, CreateTraining::class.java)
                intent.putExtra("TimersInfo", timerInfo)
                // Sends the encoded set back to the activity that started this screen for a
                // result.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        findViewById<ImageView>(R.id.cancelS).setOnClickListener {
                finish()
        }

        findViewById<Button>(R.id.advanced_work_btn).setOnClickListener{
            val intent = Intent(this, CreateWorkRest::class.java)
            intent.putExtra("data", "work")
            // Request code 1 sends the new timer into the append branch of onActivityResult.
            startActivityForResult(intent, 1)
        }

        findViewById<Button>(R.id.advanced_rest_btn).setOnClickListener{
            val intent = Intent(this, CreateWorkRest::class.java)
            intent.putExtra("data", "rest")
            startActivityForResult(intent, 1)
        }

        // Keeps the round count at 1 or more. The plus button below has no upper bound.
        findViewById<Button>(R.id.btn_minus).setOnClickListener{
            var roundNum = findViewById<TextView>(R.id.number_of_rounds).text.toString().toInt()
            if(roundNum > 1)
                findViewById<TextView>(R.id.number_of_rounds).text = (roundNum - 1).toString()
        }

        findViewById<Button>(R.id.btn_plus).setOnClickListener{
            var roundNum = findViewById<TextView>(R.id.number_of_rounds).text.toString().toInt()
            findViewById<TextView>(R.id.number_of_rounds).text = (roundNum + 1).toString()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    // Each "°" record must hold at least four "|" fields, with the third and
                    // fourth fields numeric.
                    val timersInfoList = data.extras!!.get("TimersInfo").toString().split("°")
                    for(i in 0..timersInfoList.size - 1) {
                        val timerInfo = timersInfoList[i].split("|")
                        SetModel.setTimerList.add(
                            SetModel.Timer(
                                timerInfo[0],
                                timerInfo[1],
                                timerInfo[2].toInt() + 1,
                                timerInfo[3].toInt()
                            )
                        )
                        // Refreshes and scrolls to the last row after each appended record, so
                        // several records cause several refreshes.
                        setAdapter!!.notifyDataSetChanged()
                        this.setListView?.setSelection(setAdapter?.count?.minus(1)!!)
                    }
                }
            }
        }
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    val timersInfoList = data.extras!!.get("TimersInfo").toString().split("°")
                    // A single segment carries only a row index and means delete that row. Two
                    // segments carry a new record and the index it replaces, and the new record
                    // keeps the same position.
                    if(timersInfoList.size == 1)
                    {
                        val position = timersInfoList[0].toInt()
                        SetModel.setTimerList.removeAt(position)
                    } else {
                        val position = timersInfoList[1].toInt()
                        val timerInfo = timersInfoList[0].split("|")
                        SetModel.setTimerList.removeAt(position)
                        SetModel.setTimerList.add(
                            position, SetModel.Timer(
                                timerInfo[0],
                                timerInfo[1],
                                timerInfo[2].toInt() + 1,
                                timerInfo[3].toInt()
                            )
                        )
                    }
                }
                // Runs whenever the result is OK, even if no data arrived. It scrolls to the last
                // row, not to the edited one.
                setAdapter!!.notifyDataSetChanged()
                this.setListView?.setSelection(setAdapter?.count?.minus(1)!!)
            }
        }
    }


    /**
     * Looks up one row's views once per inflation and is stored as the view's tag.
     */
    private class ViewHolder(view: View) {
        val advancedTimerType: TextView = view.findViewById(R.id.advanced_timer_type)
        val advancedTimerTime: TextView = view.findViewById(R.id.advanced_timer_time)
        val editBtn: ImageView = view.findViewById(R.id.ivAdvancedEdit)
        val deleteBtn: ImageView = view.findViewById(R.id.ivAdvancedDelete)
        val listElementView: View = view.findViewById(R.id.list_element_view)
        val listButtonsView: View = view.findViewById(R.id.list_buttons)
    }

    inner class AdvancedListAdapter(val context: Context) : BaseAdapter() {

        /**
         * init then points SetModel at a fresh empty list, and every override below reads
         * SetModel.setTimerList directly.
         */
        private val advancedTimersList: List<SetModel.Timer> = SetModel.setTimerList
        init{
            SetModel.setTimerList = ArrayList<SetModel.Timer>()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            // Inflates a new row on every call and does not reuse convertView.
            val view: View = layoutInflater.inflate(R.layout.advanced_list_element, parent, false)
            val holder = ViewHolder(view)
            view.tag = holder

            val currentContext = view.context
            val systemResources = currentContext.resources

            // Get the device screen width in pixels.
            val screenWidth =
                systemResources.getDisplayMetrics().widthPixels

            val width = screenWidth.toDouble()
            val listPaddingW = width * 0.27
            // Offsets the edit and delete buttons by 27% of the screen width, less 5 px. For
            // example, 1080 px gives 291.6, truncated to 291, less 5 = 286.
            holder.listButtonsView.setPadding(listPaddingW.toInt() - 5, 0, 0, 0)

            holder.advancedTimerType.text = SetModel.setTimerList.get(position).advancedTimerType
            // Shows "2:30" as "2 min 30 s", "2:0" as "2 min " and "0:45" as "45 s".
            if(SetModel.setTimerList.get(position).advancedTimerTime!!.split(":").get(0).toInt() != 0) {
                holder.advancedTimerTime.text = SetModel.setTimerList.get(position).advancedTimerTime!!.split(":").get(0) + " min "
                if(SetModel.setTimerList.get(position).advancedTimerTime!!.split(":").get(1).toInt() != 0) {
                    holder.advancedTimerTime.text =  holder.advancedTimerTime.text.toString() + SetModel.setTimerList.get(position).advancedTimerTime!!.split(":").get(1) + " s"
                }
            }
            else {
                holder.advancedTimerTime.text =  SetModel.setTimerList.get(position).advancedTimerTime!!.split(":").get(1) + " s"
            }

            // The position is captured when the row is bound. The edit sends "type|m|s|position"
            // so the result can name the row to replace.
            holder.editBtn.setOnClickListener {
                val timer = SetModel.setTimerList.get(position)
                if(timer.advancedTimerType.equals("work")) {
                    val timerInfo = "work|" + SetModel.setTimerList.get(position).advancedTimerTime!!.split(":").get(
                        0
                    ) + "|" + SetModel.setTimerList.get(position).advancedTimerTime!!.split(
                        ":"
                    ).get(1) + "|" + position.toString()
                    val intent = Intent(context, UpdateWorkRest::class.java)
                    intent.putExtra("data", timerInfo)
                    // Called on the enclosing activity, so the result arrives in
                    // CreateSet.onActivityResult under request code 2. A type other than "work" or
                    // "rest" starts nothing.
                    startActivityForResult(intent, 2)
                }
                if(timer.advancedTimerType.equals("rest")) {
                    val timerInfo = "rest|" + SetModel.setTimerList.get(position).advancedTimerTime!!.split(":").get(
                        0
                    ) + "|" + SetModel.setTimerList.get(position).advancedTimerTime!!.split(
                        ":"
                    ).get(1) + "|" + position.toString()
                    val intent = Intent(context, UpdateWorkRest::class.java)
                    intent.putExtra("data", timerInfo)
                    startActivityForResult(intent, 2)
                }
            }

            // Asks for confirmation first. "Yes" removes the element currently at the bound
            // position and refreshes the list. "No" does nothing.
            holder.deleteBtn.setOnClickListener {
                AlertDialog.Builder(this@CreateSet, R.style.AlertDialogCustom).setTitle("Delete")
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setNegativeButton("No") { _, _ ->

                    }
                    .setPositiveButton("Yes") { _, _ ->
                        SetModel.setTimerList.remove(SetModel.setTimerList.get(position))
                        notifyDataSetChanged()
                    }.show()
            }

            return view
        }
        override fun getItem(position: Int): Any {
            return SetModel.setTimerList.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Counts the shared list live, so the list view follows every change made through
         * SetModel.setTimerList.
         */
        override fun getCount(): Int {
            return SetModel.setTimerList.count()
        }
    }
}
