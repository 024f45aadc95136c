// Stand-in for the views that the Kotlin Android Extensions plugin generates for
// layout/activity_create_work_rest.xml; that plugin runs only inside the Android Gradle build.
package kotlinx.android.synthetic.main.activity_create_work_rest

import android.app.Activity
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import hr.mp.smarttimebygabudizator.R

val Activity.work_rest: TextView get() = findViewById(R.id.work_rest)
val Activity.create_workrest_m: NumberPicker get() = findViewById(R.id.create_workrest_m)
val Activity.create_workrest_s: NumberPicker get() = findViewById(R.id.create_workrest_s)
val Activity.workrest_cancel: ImageView get() = findViewById(R.id.workrest_cancel)
val Activity.workrest_save: ImageView get() = findViewById(R.id.workrest_save)
