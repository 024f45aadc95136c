/*
 * Builds an advanced timer from PREP, COOL DOWN and TRAINING entries held in the shared
 * AdvancedTimerModel.advancedTimerList, then saves it as a "custom" TimerModel.Timer. The buttons
 * open editor activities for a result, and onActivityResult parses the "°"-separated,
 * "|"-delimited strings they send back. It then changes the shared list, calls updateTime and
 * refreshes the adapter. The inner adapter reads the shared list directly on every call, so any
 * change to it only shows after notifyDataSetChanged. On save, the list and the seek bar value are
 * packed into one string, written through DatabaseHelper's DAO and appended to
 * TimerModel.timerList.
 */
package hr.mp.smarttimebygabudizator

import android.content.Context
import android.content.DialogInterface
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

class CreateAdvancedTimerActivity : AppCompatActivity() {

    /**
     * Used to close the soft keyboard when the background or a list row is tapped.
     */
    var imm: InputMethodManager? = null

    /**
     * Loaded lazily because the activity context is needed, and only when a save with an empty
     * title first shakes the fields.
     */
    private val shake:Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.shake)
    }

    private var advancedListView: ListView? = null

    private var advancedTimersAdapter: AdvancedListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_advanced_timer)

        //input metod manager to hide keyboard
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Tapping empty space in the root layout closes the keyboard left open by the title field.
        val main = findViewById<RelativeLayout>(R.id.view_advanced)
        main?.setOnClickListener { view -> imm?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }

        //lista unutar main layouta
        advancedListView = findViewById(R.id.advanced_list_view)

        //definiranje adaptera
        val added = AdvancedTimerModel.advancedTimerList
        // The adapter's constructor replaces the shared list with an empty one, so the previous
        // list is captured in added first.
        advancedTimersAdapter = AdvancedListAdapter(this)
        // A screen recreated after a rotation keeps the timers added before it, and their total.
        if (savedInstanceState != null) { AdvancedTimerModel.advancedTimerList = added; updateTime() }
        advancedListView?.adapter = advancedTimersAdapter

        //spremanje advanced timera u sql unutar liste timera
        findViewById<ImageView>(R.id.save).setOnClickListener {
            //provjera da li je unesen naslov za advanced timer, ako je do spremaj u sqlite
            if (findViewById<EditText>(R.id.advanced_timer_title).text.toString() == "" ) {
                // An empty title blocks the save: both title views shake and the field shows an
                // error, and the activity stays open.
                findViewById<EditText>(R.id.advanced_timer_title).startAnimation(shake)
                findViewById<TextView>(R.id.advanced_timer_title_text).startAnimation(shake)
                findViewById<EditText>(R.id.advanced_timer_title).error = "timer title required"
            } else {

                //spajanje podataka o timerima u jedan string (polja odvojena s "|", timeri s "°")
                var timerData: String = ""
                val list = AdvancedTimerModel.advancedTimerList
                // With no entries nothing is stored and the screen simply closes.
                if (list.size != 0) {
                    for (i in 0..list.size - 1) {
                        // Each entry is written as type|indent|time|members|rounds and closed with
                        // "°". This order differs from the type|time|indent order that
                        // onActivityResult reads from the editors.
                        timerData += list[i].advancedTimerType + "|" +
                                list[i].advancedTimerIndend + "|" +
                                list[i].advancedTimerTime + "|" +
                                list[i].membersInSet + "|" +
                                list[i].roundsInSet
                        timerData += "°"
                    }

                    val seekBar:SeekBar = findViewById<SeekBar>(R.id.advanced_seekBar)
                    val progress = seekBar.progress;
                    // The countdown value follows the last "°", so the string always ends in
                    // "°<progress>". For example, with two entries it reads "A°B°5", where A and B
                    // are the entry fields and 5 is the progress.
                    timerData += progress.toString()


                    //racunanje ukupnog trajanja timera kojeg ce prikazivati u listi timera
                    val h = findViewById<TextView>(R.id.create_advanced_total_time_h).text.toString()
                    val m = findViewById<TextView>(R.id.create_advanced_total_time_m).text.toString()
                    val s = findViewById<TextView>(R.id.create_advanced_total_time_s).text.toString()

                    var total = ""
                    // Uses the totals written by updateTime and drops leading zero units. For
                    // example, h "0", m "2", s "5" gives "2 min 5 s", h "0", m "0", s "5" gives "5
                    // s", and h "1" always shows all three units.
                    if (h == "0") {
                        total =
                            if (m == "0")
                                s + " s"
                            else
                                m + " min " + s + " s"
                    } else {
                        total = h + " h " + m + " min " + s + " s"
                    }


                    val advancedTimerTitle = findViewById<EditText>(R.id.advanced_timer_title).text.toString()

                    //add item u listu timers
                    val item: TimerModel.Timer = TimerModel.Timer(
                            advancedTimerTitle,
                            "custom",
                            total,
                            timerData)

                    //spremanje advanced timera
                    val databaseHelper = DatabaseHelper(this)
                    // The DAO inserts the row, and the helper is closed right after the single
                    // insert.
                    val timerDao = databaseHelper.getDao(TimerModel.Timer::class.java)
                    timerDao.create(item)
                    databaseHelper.close()

                    //dodavanje u listu timersList
                    TimerModel.timerList.add(item)

                    // The timer is also added to the in-memory TimerModel.timerList, so the list
                    // screen can show it without reading the database again.
                    finish()
                } else {
                    finish()
                }
            }
        }

        //izlazak iz activity-ja ako se pritisne tipka cancel
        findViewById<ImageView>(R.id.cancel).setOnClickListener {
            finish()
        }

        //kreiranje PREP timera
        findViewById<Button>(R.id.advanced_prep_btn).setOnClickListener {
            // PREP and COOL DOWN share the CreateWorkRest editor and differ only in the "data"
            // extra. All three create buttons use request code 1.
            val intent = Intent(this, CreateWorkRest::class.java)
            intent.putExtra("data", "PREP")
            startActivityForResult(intent, 1)

        }

        //kreiranje COOL DOWN timera
        findViewById<Button>(R.id.advanced_cool_btn).setOnClickListener {
            val intent = Intent(this, CreateWorkRest::class.java)
            intent.putExtra("data", "COOL DOWN")
            startActivityForResult(intent, 1)

        }

        //kreiranje TRAINING timera
        findViewById<Button>(R.id.advanced_training_btn).setOnClickListener {
            val intent = Intent(this, CreateTraining::class.java)
            startActivityForResult(intent, 1)
        }

        // The seek bar only updates its label here. Its progress is read again when saving.
        findViewById<SeekBar>(R.id.advanced_seekBar).setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                        val counterTextView:TextView = findViewById<TextView>(R.id.counter)
                        counterTextView.text = "countdown : " + progress
                    }

                    override fun onStartTrackingTouch(seek: SeekBar) {
                    }

                    override fun onStopTrackingTouch(seek: SeekBar) {

                    }
                }
        )



    }

    /**
     * Request code 1 appends new entries, 2 replaces or removes one entry, and 3 comes from the
     * training editor. Every branch ends by recomputing the total and scrolling to the last row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == 1 && resultCode == RESULT_OK && data != null) {

            // One result can hold several entries separated by "°", and every one is appended in
            // order.
            val result = data.extras!!.get("TimersInfo").toString()
            val list = result.split("°")

            for(i in 0..list.size - 1) {
                val fields = list[i].split("|")
                val type = fields[0]
                val time = fields[1]
                // The stored indent is one level deeper than the one sent back, so a returned -1 is
                // kept as 0.
                val indent = fields[2].toInt() + 1
                val members = fields[3].toInt()
                val rounds = fields[4].toInt()

                AdvancedTimerModel.advancedTimerList.add(AdvancedTimerModel.Timer(type, time, indent, members, rounds))
            }

            updateTime()

            advancedTimersAdapter!!.notifyDataSetChanged()

            // Scrolls to the last row so newly added entries are visible.
            advancedListView?.setSelection(advancedTimersAdapter?.count!! - 1)
        }

        if(requestCode == 2 && resultCode == RESULT_OK && data != null) {
            val result = data.extras!!.get("TimersInfo").toString()
            val selectedTimer = result.split("°")
            // A single element is only the index of an entry to delete. Two elements mean
            // "type|time|indent|members" followed by the index of the entry to replace in place.
            if(selectedTimer.size == 1){
                val index = selectedTimer[0].toInt()
                AdvancedTimerModel.advancedTimerList.removeAt(index)

            } else {
                val index = selectedTimer[1].toInt()

                val fields = selectedTimer[0].split("|")
                val type = fields[0]
                val time = fields[1]
                val indent = fields[2].toInt() + 1
                val members = fields[3].toInt()

                AdvancedTimerModel.advancedTimerList.removeAt(index)
                // The replacement is built without a rounds value, so only the four parsed fields
                // are set.
                AdvancedTimerModel.advancedTimerList.add(index, AdvancedTimerModel.Timer(type, time, indent, members))
            }

            updateTime()

            advancedTimersAdapter!!.notifyDataSetChanged()

            advancedListView?.setSelection(advancedTimersAdapter?.count!! - 1)
        }

        // The result intent is not read here. The entries are refreshed from the shared model as
        // the training editor left it, whatever the result code.
        if(requestCode == 3) {
            advancedTimersAdapter!!.notifyDataSetChanged()

            updateTime()

            advancedListView?.setSelection(advancedTimersAdapter?.count!! - 1)

        }
    }

    /**
     * Sums the times of every entry whose type is not "work", "rest" or "Set", then writes hours,
     * minutes and seconds to the three total views that the save handler reads.
     */
    fun updateTime() {
        var hs: Int = 0
        var ms: Int = 0
        var ss: Int = 0
        for(t in AdvancedTimerModel.advancedTimerList){
            if(t.advancedTimerType == "work" || t.advancedTimerType == "rest" || t.advancedTimerType == "Set"){

            } else{
                // A time with three parts is read as h:m:s. Any other time is read as m:s, so
                // "2:30" adds 2 minutes and 30 seconds.
                if(t.advancedTimerTime?.split(":")?.size == 3) {
                    val time = t.advancedTimerTime!!.split(":")
                    hs += time[0].toInt()
                    ms += time[1].toInt()
                    ss += time[2].toInt()
                } else {
                    val time = t.advancedTimerTime!!.split(":")
                    ss += time[1].toInt()
                    ms += time[0].toInt()
                }
            }
        }
        // Carries overflow upward. For example, ss 75 and ms 59 become ms 60 and ss 15, then hs 1
        // and ms 0.
        ms += ss / 60
        ss = ss % 60
        hs += ms / 60
        ms = ms % 60
        findViewById<TextView>(R.id.create_advanced_total_time_h).text = hs.toString()
        findViewById<TextView>(R.id.create_advanced_total_time_m).text = ms.toString()
        findViewById<TextView>(R.id.create_advanced_total_time_s).text = ss.toString()
    }

    /**
     * Every member reads AdvancedTimerModel.advancedTimerList itself, so replacing that list
     * object also changes what the adapter shows.
     */
    inner class AdvancedListAdapter : BaseAdapter {

        var context: Context? = null
        private var advancedTimersList: List<AdvancedTimerModel.Timer> = AdvancedTimerModel.advancedTimerList

        constructor()

        /**
         * Clears the shared list each time an adapter is built with a context. onCreate restores
         * the old list only when recreated from saved state.
         */
        constructor(context: Context) : this() {
            this.context = context
            AdvancedTimerModel.advancedTimerList = ArrayList()
        }

        override fun getItem(position: Int): Any {
            return AdvancedTimerModel.advancedTimerList[position]
        }

        override fun getCount(): Int {
            return AdvancedTimerModel.advancedTimerList.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

            // A new row is inflated on every call instead of reusing convertView, so the click
            // listeners below are always bound to this position.
            val view: View = layoutInflater.inflate(R.layout.advanced_list_element, parent, false)
            val viewHolder = ViewHolder(view)
            view.tag = viewHolder

            view.setOnClickListener { imm?.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }

            // The edit and delete buttons are indented by 27% of the screen width, less 5 px. For
            // example, 1080 px gives 291.6, which becomes 291 - 5 = 286 px of left padding.
            val width = view.context.resources.displayMetrics.widthPixels
            val offset = width * 0.27
            viewHolder.listButtonsView.setPadding(offset.toInt() - 5, 0, 0, 0)

            val t = AdvancedTimerModel.advancedTimerList
            var timeText = ""
            val time = t[position].advancedTimerTime!!
            val timer = time.split(":")
            // An h:m:s time always shows hours and adds minutes and seconds only when they are
            // non-zero, so "1:0:30" shows "1 h 30 s". An m:s time drops zero minutes, so "0:45"
            // shows "45 s" and "2:0" shows "2 min ".
            if(timer.size == 3) {
                timeText ="${timer[0]} h "
                if(timer[1].toInt() != 0){
                    timeText +="${timer[1]} min "
                    if(timer[2].toInt() != 0)
                        timeText += "${timer[2]} s"
                    else
                        timeText +=""
                } else {
                    if(timer[2].toInt() != 0)
                        timeText += "${timer[2]} s"
                    else
                        timeText +=""
                }
            } else if(timer.size == 2) {
                if(timer[0].toInt() != 0){
                    timeText = "${timer[0]} min "
                    if(timer[1].toInt() != 0) {
                        timeText += "${timer[1]} s"
                    } else {
                        timeText += ""
                    }
                } else {
                    timeText = "${timer[1]} s"
                }
            } else {
            timeText = "${timer[1]} s"}

            val item = AdvancedTimerModel.advancedTimerList[position]
            // Rows with a positive indent are entries nested inside a training. "Set" rows show
            // their round count, and other nested rows are shifted four spaces per indent level.
            if(item.advancedTimerIndend!! > 0) {
                if(item.advancedTimerType == "Set"){
                    viewHolder.advancedTimerType.text = "    Set" + "  x${item.roundsInSet}" + "   ".repeat(100) + "a"
                    viewHolder.advancedTimerTime.text = "     $timeText" + "    ".repeat(100) + "a"
                } else {
                    viewHolder.advancedTimerType.text = "    ".repeat(item.advancedTimerIndend!!) + item.advancedTimerType + "   ".repeat(100) + "a"
                    viewHolder.advancedTimerTime.text = "    ".repeat(item.advancedTimerIndend!!) + " $timeText" + "    ".repeat(100) + "a"
                }
            } else {
                // Rows with indent 0 or less are top-level entries, shown in yellow. Any case of
                // "prep" is labelled "PREPARATION".
                viewHolder.advancedTimerType.setTextColor(resources.getColor(R.color.yellow))
                if(item.advancedTimerType?.toUpperCase() == "PREP") {
                    viewHolder.advancedTimerType.text = "PREPARATION"
                } else {
                    viewHolder.advancedTimerType.text = AdvancedTimerModel.advancedTimerList[position].advancedTimerType
                }
                viewHolder.advancedTimerTime.text = timeText
            }

            viewHolder.editBtn.setOnClickListener {


                val item = AdvancedTimerModel.advancedTimerList[position]
                // PREP and COOL DOWN send "type|first|second|position" to UpdateWorkRest with code
                // 2, so the result can name the row to change. Only the exact upper-case names
                // match, and other types do nothing here.
                if(item.advancedTimerType == "PREP") {
                    val t = AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(":")
                    val data = "PREP|${t[0]}|${t[1]}|${position}"
                    val intent = Intent(context, UpdateWorkRest::class.java)
                    intent.putExtra("data", data)
                    startActivityForResult(intent, 2)
                }
                if(item.advancedTimerType == "COOL DOWN") {
                    val t = AdvancedTimerModel.advancedTimerList[position].advancedTimerTime!!.split(":")
                    val data = "COOL DOWN|${t[0]}|${t[1]}|${position}"
                    val intent = Intent(context, UpdateWorkRest::class.java)
                    intent.putExtra("data", data)
                    startActivityForResult(intent, 2)
                }
                // A training sends its position and member count. UpdateTraining's result comes
                // back as code 3, which only refreshes the list.
                if(item.advancedTimerType == "TRAINING") {
                    val data = "${position}|${AdvancedTimerModel.advancedTimerList[position].membersInSet}"
                    val intent = Intent(context, UpdateTraining::class.java)
                    intent.putExtra("data", data)
                    startActivityForResult(intent, 3)
                }
            }

            viewHolder.deleteBtn.setOnClickListener {
                AlertDialog.Builder(this@CreateAdvancedTimerActivity, R.style.AlertDialogCustom)
                        .setTitle("Delete")
                        .setIcon(android.R.drawable.ic_menu_help)
                        .setNegativeButton("No", DialogInterface.OnClickListener { dialog, which ->

                        })
                        .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, which ->
                            if(AdvancedTimerModel.advancedTimerList[position].advancedTimerType == "TRAINING") {
                                val members = AdvancedTimerModel.advancedTimerList[position].membersInSet
                                for(index in members downTo 0){
                                    AdvancedTimerModel.advancedTimerList.removeAt(position + index)
                                }
                            } else {
                                AdvancedTimerModel.advancedTimerList.removeAt(position)
                            }
                            // Refreshes the rows and recomputes the total after the removal.
                            notifyDataSetChanged()
                            updateTime()
                        }).show()
            }
            return view
        }


    }
    /**
     * Holds the views of one row so getView can fill them. It is stored in the row's tag.
     */
    private class ViewHolder(view: View) {
        val advancedTimerType: TextView = view.findViewById(R.id.advanced_timer_type)
        val advancedTimerTime: TextView = view.findViewById(R.id.advanced_timer_time)

        val editBtn: ImageView = view.findViewById(R.id.ivAdvancedEdit)
        val deleteBtn: ImageView = view.findViewById(R.id.ivAdvancedDelete)

        val listElementView: View = view.findViewById(R.id.list_element_view)
        val listButtonsView: View = view.findViewById(R.id.list_buttons)

    }

}
