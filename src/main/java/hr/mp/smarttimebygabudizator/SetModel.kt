/*
 * Holds a process-wide, in-memory list of set entries that lives as long as the app process.
 */
package hr.mp.smarttimebygabudizator

import java.util.ArrayList

object SetModel {
    data class Timer(var advancedTimerType: String? = null,var advancedTimerTime: String? = null, var advancedTimerIndend: Int? = null, var membersInSet: Int = 0)

    var setTimerList: MutableList<Timer> = ArrayList()
}
