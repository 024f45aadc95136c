/*
 * Runs the splash screen: fades the two logo views in and out, then opens ListActivity.
 */
package hr.mp.smarttimebygabudizator

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import kotlinx.android.synthetic.main.activity_logo.*

class LogoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logo)

        /*Create pause and start logo animation*/
        Handler().postDelayed({
            val intent = Intent(this, ListActivity::class.java)
            startActivity(intent)
        }, 2100)
        ObjectAnimator.ofFloat(logo2, View.ALPHA, 0f, 1f).setDuration(1200).start()
        ObjectAnimator.ofFloat(logo, View.ALPHA, 0f, 1f).setDuration(1200).start()

        Handler().postDelayed({
            ObjectAnimator.ofFloat(logo2, View.ALPHA, 1f, 0f).setDuration(500).start()
            ObjectAnimator.ofFloat(logo, View.ALPHA, 1f, 0f).setDuration(500).start()
        }, 1600)
    }

    override fun onBackPressed() {
        /*Close app on back*/
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(1)
    }
}
