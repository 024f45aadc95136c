/*
 * Defines the timer row saved through ORMLite and keeps a shared in-memory list of timers.
 */
package hr.mp.smarttimebygabudizator

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.ArrayList

object TimerModel {

    @DatabaseTable(tableName = "table")
    data class Timer(@DatabaseField var timerTitle: String? = null,@DatabaseField var timerType: String? = null, @DatabaseField var timerTotalTime: String? = null, @DatabaseField var timerData: String? = null)

    var timerList: MutableList<Timer> = ArrayList()

}
