/*
 * Keeps one process-wide mutable list of timer entries, each with optional type, time and indent
 * values plus per-set member and round counts.
 */
package hr.mp.smarttimebygabudizator

object AdvancedTimerModel {

    var advancedTimerList: MutableList<Timer> = ArrayList()

    data class Timer(
        var advancedTimerType: String? = null,
        var advancedTimerTime: String? = null,
        var advancedTimerIndend: Int? = null,
        var membersInSet: Int = 0,
        var roundsInSet: Int = 0
    )
}
