// Stand-in for the views that the Kotlin Android Extensions plugin generates for
// layout/activity_logo.xml; that plugin runs only inside the Android Gradle build.
package kotlinx.android.synthetic.main.activity_logo

import android.app.Activity
import android.widget.ImageView
import hr.mp.smarttimebygabudizator.R

val Activity.logo: ImageView get() = findViewById(R.id.logo)
val Activity.logo2: ImageView get() = findViewById(R.id.logo2)
