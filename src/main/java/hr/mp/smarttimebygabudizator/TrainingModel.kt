package hr.mp.smarttimebygabudizator

import java.util.ArrayList

/**
 * Holds a process-wide, in-memory list of training entries, each with a per-set round count.
 */
object TrainingModel {
    data class Timer(var advancedTimerType: String? = null,var advancedTimerTime: String? = null, var advancedTimerIndend: Int? = null, var membersInSet: Int = 0, var roundsInset: Int =0)

    var trainingList: MutableList<TrainingModel.Timer> = ArrayList()
}
