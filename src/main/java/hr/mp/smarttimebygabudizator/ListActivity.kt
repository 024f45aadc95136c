/*
 * Shows the saved timers in a scrolling list, loading them from the ORMLite database into the
 * shared TimerModel.timerList and seeding five sample timers on first run or when nothing is
 * stored. onCreate reads the sound and volume settings, wires the floating buttons that open the
 * create screens, builds ListAdapter (whose constructor fills the list from the database), adds a
 * parallax header and then decides whether to seed. ListAdapter binds each row through ViewHolder
 * and handles opening, editing and deleting a timer; deleting removes matching database rows and
 * the in-memory entry. The back flag, set before leaving for a create or edit screen, makes
 * onResume jump toward the end of the list once.
 */
package hr.mp.smarttimebygabudizator

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.getbase.floatingactionbutton.FloatingActionButton
import com.getbase.floatingactionbutton.FloatingActionsMenu
import com.j256.ormlite.dao.Dao

class ListActivity : AppCompatActivity() {

    private var listView : ListView? = null
    private var timersAdapter : ListAdapter? = null
    private var headerImage : ImageView? = null
    /**
     * Collapsed by the row buttons and on every scroll callback, so an open menu never stays over
     * the list while the user works with a row.
     */
    var mFab: FloatingActionsMenu? = null
    /**
     * Last header top seen by the scroll listener; it starts at 0 and lets onScroll skip
     * repositioning when the header has not moved.
     */
    private var lastTopValue = 0
    /**
     * Set just before starting a create or edit screen and cleared in onResume after it has been
     * used, so only the first resume after such a screen scrolls the list.
     */
    var back = false

    /**
     * Companion fields are shared by every instance of the activity and outlive any single one;
     * onCreate overwrites sound and volume from preferences each time it runs.
     */
    companion object {
        var sound = 1
        var volume = 10
        var zvuk1 = ""
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        // Only on API 28 and later, the root layout gets a top padding of 15 dp converted to
        // pixels and rounded by the +0.5f; for example, at density 2.0 this is 15*2+0.5 = 30.5,
        // truncated to 30 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val scale = resources.displayMetrics.density
            val mDpPadding = (15 * scale + 0.5f).toInt()
            val rlView = findViewById<RelativeLayout>(R.id.main_list_view)
            rlView.setPadding(0, mDpPadding, 0, 0)
        }

        // Sound and volume are kept as strings in two separate preference files and parsed here; a
        // stored value that is not an integer makes parseInt throw NumberFormatException and
        // onCreate fails.
        val sf = getSharedPreferences("sound", Context.MODE_PRIVATE)
        val sfVolume = getSharedPreferences("volume", Context.MODE_PRIVATE)
        val savedSound = sf.getString("tag", "1")!!
        sound = Integer.parseInt(savedSound)
        val savedVolume = sfVolume.getString("tag2", "10")!!
        volume = Integer.parseInt(savedVolume)

        mFab = findViewById(R.id.fab)
        mFab?.animate()

        val addBasic = findViewById<FloatingActionButton>(R.id.addBasic)
        addBasic.setOnClickListener {
            val intent =
                Intent(this@ListActivity, CreateBasicTimerActivity::class.java)
            startActivityForResult(intent, 1)
            mFab?.collapseImmediately()
            back = true
        }

        val addAdvanced = findViewById<FloatingActionButton>(R.id.addAdvanced)
        addAdvanced.setOnClickListener {
            val intent =
                Intent(this@ListActivity, CreateAdvancedTimerActivity::class.java)
            startActivityForResult(intent, -1)
            mFab?.collapseImmediately()
            back = true
        }

        listView = findViewById(R.id.list_view)


        // Building the adapter must come before the seeding check below, because its constructor
        // is what loads stored timers into TimerModel.timerList.
        timersAdapter =
            ListAdapter(
                this
            )
        listView?.adapter = timersAdapter

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val headerClock = inflater.inflate(
            R.layout.header_custom,
            listView,
            false
        ) as ViewGroup
        // The header is added as non-selectable, so it occupies list position 0 ahead of the timer
        // rows while getCount still counts only timers.
        listView!!.addHeaderView(headerClock, null, false)
        headerImage = headerClock.findViewById(R.id.listHeaderImage)
        listView!!.setOnScrollListener(scrollListener)

        val shared = getSharedPreferences("initialDataReset", Context.MODE_PRIVATE)
        val initialFlag = shared.getString("initial", "True")

        // Because the adapter has already pulled every stored row into the list, an empty list
        // here means nothing was loaded; otherwise seeding still runs while the "initial" flag
        // reads "True", which is also its default when the preference is missing.
        if (TimerModel.timerList.size == 0) {
            dodajInicijalneTimere()
        } else {
            if (initialFlag == "True") {
                dodajInicijalneTimere()
                timersAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onBackPressed() {
        // Confirming moves the whole task to the background rather than finishing the activity, so
        // the list and its state stay in memory.
        AlertDialog.Builder(this, R.style.AlertDialogCustom)
            .setIcon(android.R.drawable.ic_menu_help)
            .setTitle("Exit")
            .setPositiveButton("Yes") { dialog, which -> moveTaskToBack(true) }
            .setNegativeButton("No", null)
            .show()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes rows on every return, because create, edit and delete screens change
        // TimerModel.timerList outside this adapter.
        timersAdapter!!.notifyDataSetChanged()
        if (back) {
            val lv = findViewById<ListView>(R.id.list_view)
            // Only after returning from a create or edit screen does this call setSelection with
            // getCount()-1, moving the list toward its end; with five timers the selected position
            // is 4.
            lv.setSelection(timersAdapter!!.getCount() - 1)
        }
        back = false
    }

    inner class ListAdapter() : BaseAdapter() {
        /**
         * Holds the same list object as TimerModel.timerList, so additions and removals made
         * through either name are visible to both.
         */
        var timersList: List<TimerModel.Timer> = TimerModel.timerList

        var context: Context? = null

        constructor(context: Context) : this() {
            this.context = context

            val dbManager =
                DatabaseHelper(this@ListActivity)
            val dao =
                dbManager.getDao<Dao<TimerModel.Timer, Int>, TimerModel.Timer>(TimerModel.Timer::class.java)

            // Stored rows are removed from the shared list before all are appended, which relies
            // on Timer equality to find entries already present from an earlier load.
            TimerModel.timerList.removeAll(dao.queryForAll())     //ne zelimo vise puta
            TimerModel.timerList.addAll(dao.queryForAll())
        }

        override fun getItem(position: Int): Any {
            return TimerModel.timerList.get(position)
        }

        override fun getItemId(position: Int): Long {
            // Items have no stable ids; the id is just the row position.
            return position.toLong()
        }

        override fun getCount(): Int {
            return TimerModel.timerList.size
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View? {
            // Standard view recycling: a new row is inflated and given a ViewHolder only when no
            // recycled view is offered, otherwise the holder saved in the view's tag is reused.
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                convertView =
                    layoutInflater.inflate(R.layout.list_element, parent, false)
                holder =
                    ViewHolder(
                        convertView
                    )
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            holder.timerTitle.text =
                timersList.get(position).timerTitle?.capitalize()
            holder.timerType.text = timersList.get(position).timerType
            holder.timerTotalTime.text =
                timersList.get(position).timerTotalTime


            // Listeners are reassigned on every bind so they capture the current position; only
            // types "basic" and "custom" open an editor, and any other type leaves the click with
            // just the row reset.
            holder.editBtn.setOnClickListener {
                if(timersList.get(position).timerType.toString() == "basic") {
                    val intent = Intent(
                        context,
                        UpdateBasicTimerActivity::class.java
                    )
                    // The editor receives a list position rather than a database id, so it depends
                    // on TimerModel.timerList keeping the same order while it is open.
                    intent.putExtra("position", position)
                    mFab?.collapseImmediately()
                    startActivity(intent)
                }
                if(timersList.get(position).timerType.toString() == "custom") {
                    val intent = Intent(
                        context,
                        UpdateAdvancedTimerActivity::class.java
                    )
                    intent.putExtra("position", position)
                    mFab?.collapseImmediately()
                    startActivity(intent)
                }
                holder.optionsBtn.visibility = View.VISIBLE
                holder.editDel.visibility = View.GONE
                back = true
            }

            // show() does not wait for an answer, so the menu collapse and row reset after it
            // happen at once; the database and list are changed only when "Yes" is pressed.
            holder.deleteBtn.setOnClickListener {

                AlertDialog.Builder(this@ListActivity, R.style.AlertDialogCustom)
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setTitle("Delete")
                    .setNegativeButton(
                        "No"
                    ) { dialog, which -> }
                    .setPositiveButton(
                        "Yes"
                    ) { dialog, which ->

                        val dbManager =
                            DatabaseHelper(this@ListActivity)
                        val dao =
                            dbManager.getDao<Dao<TimerModel.Timer, Int>, TimerModel.Timer>(TimerModel.Timer::class.java)
                        val builder = dao.deleteBuilder()
                        // all three fields must match so that no other timers get deleted
                        builder.where().eq("timerTitle", timersList.get(position).timerTitle)
                            .and().eq("timerType", timersList.get(position).timerType)
                            .and().eq("timerTotalTime", timersList.get(position).timerTotalTime)
                        builder.delete()
                        // Removing from the shared list and then notifying makes the row disappear
                        // without reloading from the database.
                        TimerModel.timerList.remove(timersList.get(position))
                        notifyDataSetChanged()

                    }.show()
                mFab?.collapse()
                holder.optionsBtn.visibility = View.VISIBLE
                holder.editDel.visibility = View.GONE
            }

            // Tapping the options icon swaps it for the edit and delete pair; tapping the press
            // space, edit, delete or the row itself restores the icon.
            holder.optionsBtn.setOnClickListener {
                it.visibility = View.GONE
                holder.editDel.visibility = View.VISIBLE
            }
            holder.pressSpace.setOnClickListener {
                holder.optionsBtn.visibility = View.VISIBLE
                holder.editDel.visibility = View.GONE
                mFab?.collapse()
            }
            convertView.setOnClickListener {
                val intent = Intent(
                    this@ListActivity,
                    ClockActivity::class.java
                )
                // Title, type, total time and data are joined with "¨" into one extra; for the
                // first sample this starts "MMA Rounds¨basic¨29 min 20 s¨" followed by its data
                // string.
                val timerInfo = timersList.get(position).timerTitle + "¨" + timersList.get(
                    position
                ).timerType + "¨" + timersList.get(position).timerTotalTime + "¨" + timersList.get(
                    position
                ).timerData
                intent.putExtra("TimerInfo", timerInfo)
                startActivity(intent)
                mFab?.collapseImmediately()

                holder.optionsBtn.visibility = View.VISIBLE
                holder.editDel.visibility = View.GONE
            }


            return convertView
        }
    }

    private val scrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(
            view: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
        ) {
            val r = Rect()
            // r.top is how many pixels of the header image are clipped at its top; moving the
            // image by half of that makes it scroll at half the list's speed, for example r.top =
            // 120 puts it at y = 60.
            headerImage!!.getLocalVisibleRect(r)
            if (lastTopValue != r.top) {
                //We will get current position(r.top) where our header top starts
                lastTopValue = r.top
                //Then we want to slow the transitions of our header moving by 2
                headerImage!!.setY((r.top / 2.0).toFloat())
            }
            mFab?.collapse()
        }

        override fun onScrollStateChanged(
            view: AbsListView,
            scrollState: Int
        ) {
        }
    }

    class ViewHolder(v: View?) {
        val timerTitle: TextView
        val timerType: TextView
        val timerTotalTime: TextView
        val editBtn: ImageView
        val deleteBtn: ImageView
        val optionsBtn: ImageView
        val editDel: View
        val pressSpace: View
        
        init {
            // If v is null, this throws at the first line.
            timerTitle = v!!.findViewById(R.id.timer_title)
            timerType = v.findViewById(R.id.timer_type)
            timerTotalTime = v.findViewById(R.id.timer_total_time)
            editBtn = v.findViewById(R.id.ivEdit)
            deleteBtn = v.findViewById(R.id.ivDelete)
            optionsBtn = v.findViewById(R.id.options)
            editDel = v.findViewById(R.id.edit_del)
            pressSpace = v.findViewById(R.id.press_space)
        }
    }

    /**
     * Clears every timer currently in the list from the database by matching title, type and total
     * time, empties the list, marks seeding as done and then writes three basic and two custom
     * sample timers to both the database and the list.
     */
    private fun dodajInicijalneTimere() {
        val dbManager =
            DatabaseHelper(this@ListActivity)
        val dao =
            dbManager.getDao<Dao<TimerModel.Timer, Int>, TimerModel.Timer>(TimerModel.Timer::class.java)

        // delete segment
        for (timer in TimerModel.timerList) {
            val builder = dao.deleteBuilder()
            builder.where().eq("timerTitle", timer.timerTitle)
                .and().eq("timerType", timer.timerType)
                .and().eq("timerTotalTime", timer.timerTotalTime)
            builder.delete()
        }
        TimerModel.timerList.clear()

        // The flag is saved as "False" before the samples are created, so later launches skip
        // seeding unless the stored list comes up empty.
        val shared = getSharedPreferences("initialDataReset", Context.MODE_PRIVATE)
        val editor = shared.edit()
        editor.putString("initial", "False")
        editor.apply()

        // The names, data strings and total-time labels are matched by index, so each pair of
        // lists must keep the same length and order; the basic lists hold three entries each.
        val names = listOf("MMA Rounds", "Wrestling Rounds", "Hypertrophy Workout")
        val basicTimers = listOf("0,10,5,5,0,1,0,0,10,3",
                                                    "0,10,2,3,0,0,30,0,10,3",
                                       "0,10,16,0,30,2,30,0,10,3")
        val times = listOf("29 min 20 s", "6 min 50 s", "45 min 50 s")

        for (i in basicTimers.indices) {
            val timer =
                TimerModel.Timer(
                    names[i],
                    "basic",
                    times[i],
                    basicTimers[i]
                )
            dao.create(timer)
            TimerModel.timerList.add(timer)
        }

        val advancedTimers =
            listOf("PREP|0|0:10|0|0°TRAINING|0|43:30|13|0°Set|1|16:30|4|3°work|2|3:0|0|3°rest|2|0:20|0|3°work|2|2:0|0|3°rest|2|0:10|0|3°Set|1|15:20|4|2°work|2|5:0|0|2°rest|2|1:0|0|2°work|2|1:30|0|2°rest|2|0:10|0|2°Set|1|11:40|2|5°work|2|2:0|0|5°rest|2|0:20|0|5°COOL DOWN|0|2:0|0|0°3",
                                       "PREP|0|0:10|0|0°TRAINING|0|22:30|6|0°Set|1|10:30|2|3°work|2|3:0|0|3°rest|2|0:30|0|3°Set|1|12:0|2|2°work|2|5:0|0|2°rest|2|1:0|0|2°" +
        "PREP|0|0:40|0|0°TRAINING|0|23:15|6|0°Set|1|11:15|2|5°work|2|2:0|0|5°rest|2|0:15|0|5°Set|1|12:0|2|2°work|2|5:0|0|2°rest|2|1:0|0|2°COOL DOWN|0|2:0|0|0°5")
        // The custom samples follow the same index pairing, with two names and two total times for
        // the two data strings above.
        val namesAdvanced = listOf("Circuit Training", "Multiple Training")
        val timesAdvanced = listOf("45 min 40 s", "48 min 35 s")

        for (i in advancedTimers.indices) {
            val timer =
                TimerModel.Timer(
                    namesAdvanced[i],
                    "custom",
                    timesAdvanced[i],
                    advancedTimers[i]
                )
            dao.create(timer)
            TimerModel.timerList.add(timer)
        }
    }
}
