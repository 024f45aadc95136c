/*
 * Runs one workout timer on screen: onCreate splits the TimerInfo extra on '¨' into a name, a
 * type, a total time and a procedure, and from the procedure it builds a list of phase strings.
 * Every distinct Chronometer tick then counts the shown phase time and the overall remaining time
 * down by one second, plays the matching sound, advances the circle, and switches to the next
 * phase when a phase reaches zero. The phase list, lastPhase, the remaining-time counters and the
 * three MediaPlayers are shared by the tick listener, the play and replay buttons and the
 * lifecycle methods. While the timer runs, onStop schedules alarms and per-second notification
 * updates and saves the wall-clock time. onStart cancels those and, after the first start,
 * subtracts the time spent away so the timer resumes in the right phase. The sound dialogs swap,
 * re-volume and persist the players and the sound settings.
 */
package hr.mp.smarttimebygabudizator

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.github.lzyzsd.circleprogress.CircleProgress
import kotlin.math.ln

/**
 * Timer state lives only in these fields and is not restored from savedInstanceState; across a
 * stop and start only the wall-clock time saved in onStop is read back, by onStart.
 */
class ClockActivity: AppCompatActivity() {
    /**
     * Set in onCreate and used only by onKeyDown to step the music stream volume.
     */
    private lateinit var audioManager: AudioManager
    /**
     * Posts and cancels the single notification with id 0 that shows timer progress while the
     * activity is stopped.
     */
    private lateinit var notification_manager: NotificationManagerCompat
    /**
     * Assigned only inside createNotificationChannel on API 26 and above, so it stays
     * uninitialised on older devices and must not be read there.
     */
    private lateinit var notificationManager: NotificationManager
    /**
     * Rebuilt in every onStart, which always runs before onStop, so the delayed updates posted in
     * onStop always find a configured builder.
     */
    private lateinit var notification: NotificationCompat.Builder
    /**
     * All delayed notification updates go through this one Handler, so onStart can drop every
     * pending one with a single removeCallbacksAndMessages(null).
     */
    private lateinit var myHandler: Handler
    private lateinit var orientationListener: OrientationEventListener
    /**
     * Generation counter for the posts made in onStop: onStop increments it and copies it into
     * last_background_code, and each posted runnable acts only while the two are equal. Because it
     * starts at 1 and only grows, onStart setting last_background_code to 0 makes every leftover
     * post do nothing.
     */
    private var inBackground_code = 1
    /**
     * Copy of inBackground_code taken at the last stop; onStart resets it to 0.
     */
    private var last_background_code = 1

    //Functions
    //print time of the timer, if value is 1 digit it adds a 0
    //example: "3" -> "03"
    private fun clockPrint(status: String) : String {
            // Only strings of length 1 are padded, so "100" or an empty string come back
            // unchanged; callers pass whole numbers of minutes or seconds as text.
            return if (status.length == 1)
                "0$status"
            else
                status
    }

    //timers current time in "00:00" format
    var countdownCurrentTimer: String = "00:00"

    /**
     * The text of this view is the working value of the current phase: the tick listener parses it
     * as "MM:SS", decrements it and writes it back, and onStop and onStart read it to compute
     * remaining time.
     */
    var currentTimer: TextView? = null
    /**
     * Serves only as a one-second tick source; its own elapsed time is never used, and its text is
     * compared with the previous tick's text only to skip repeated callbacks.
     */
    lateinit var chronometer: Chronometer
    /**
     * Overall remaining time, held as hours, minutes and seconds. Each counted tick decrements it
     * with borrowing, onStart subtracts the time away, and the result is rendered into
     * timeLeftTimer.
     */
    private var totalCounterH: Int=0
    private var totalCounterM: Int=0
    private var totalCounterS: Int=0
    /**
     * Set to true at the start of the phase-end block and back to false at its end.
     */
    private var nula=false
    /**
     * Set in onCreate to the procedure's last element plus one; the tick sound plays while the
     * shown phase time is within this many seconds of zero in its last minute.
     */
    private var countdown=0
    /**
     * Index into phases of the phase on screen. It is 0 at creation, because phases[0] is always
     * the first phase shown, and it advances at each phase end and during onStart's catch-up.
     */
    private var lastPhase=0
    /**
     * Raw timer settings. For basic timers these are comma fields, and the phases entries hold
     * indices into them; for custom timers these are '°' entries. In both forms the last element
     * is read as a number.
     */
    private var procedure : List<String> = listOf()
    /**
     * True until the end of the first onStart, so the away-time catch-up is skipped for the start
     * that directly follows onCreate.
     */
    private var first=true
    /**
     * Counted ticks plus time away; onStop subtracts this from totalSeconds to time the finish
     * notice.
     */
    private var seconds_passed=0

    //timers details including training time, rest time, how many rounds, breaks...
    private var phases : List<String> = listOf()
    /**
     * Split form of a phase string; assigned only when a custom phase starts and during onStart's
     * catch-up.
     */
    private lateinit var currentPhase: List<String>

    //rounds for BASIC TIMER
    private var rounds=""
    /**
     * True once the timer has finished, or when back or replay is leaving the activity. It blocks
     * the play button and stops onStop from scheduling notifications and saving state.
     */
    var totalEnd = false
    /**
     * Shows the overall remaining time as "HH:MM:SS" or "MM:SS"; the tick listener and onStart
     * parse its text back into seconds.
     */
    private lateinit var timeLeftTimer: TextView
    /**
     * Whole-timer length in seconds from the time token. It is the denominator of the circle
     * progress and, minus seconds_passed, the delay of the finish notification.
     */
    private var totalSeconds = 0
    /**
     * 0 while paused and 1 while running; it gates the countdown sounds, onStop's notifications
     * and onStart's catch-up.
     */
    var playPauseBtnVal = 0

    //sound
    var tick: MediaPlayer? = null
    /**
     * Played on ordinary ticks that play no other sound.
     */
    lateinit var sec: MediaPlayer
    /**
     * Played on the tick where the shown phase time is 00:01.
     */
    lateinit var endTick: MediaPlayer

    //true if its Timer with THH:MM:SS, false if its Timer with MM:SS
    private var postojiH=false

    //Button which starts/pauses the game
    var playBtn: Button? = null
    /**
     * "basic" selects index-based phase strings; any other value makes onCreate parse the
     * procedure as a custom timer.
     */
    private lateinit var type: String

    //View which tells us if we are in Rest or Work phase
    private var workrest: TextView? = null

    /**
     * Handles volume keys itself, moving the music stream exactly one step clamped to 0..max, and
     * shows the system volume UI. For example, at max 15, volume up sets 15 again. Other keys
     * reach super.onKeyDown, but its result is dropped and true is returned for every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        //If volume down key is pressed
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            //If the decreased line position is less than 0
            if (currVolume - 1 < 0)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI)
            else
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume - 1, AudioManager.FLAG_SHOW_UI)
        }
        //If volume up key is pressed
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            //If the increased line position is grater than max volume key is pressed
            if (currVolume + 1 > maxVolume)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI)
            else
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume + 1, AudioManager.FLAG_SHOW_UI)
        }else
            super.onKeyDown(keyCode, event)


        return true
    }

    /**
     * Order matters here: the views are looked up before parsing because parsing writes the first
     * phase into them, and the Handler and notification manager exist before onStart and onStop
     * use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clock)

        // Created on the main thread, so every notification update posted in onStop runs on the UI
        // thread.
        myHandler = Handler()
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Registers the channel id "channel_id" that the builder in onStart uses.
        createNotificationChannel()
        notification_manager = NotificationManagerCompat.from(this)

        //resets the progress circle on orientation change if the timer is over
        orientationListener = object : OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            // It stays enabled until onDestroy. It empties a full circle on any orientation change.
            override fun onOrientationChanged(orientation: Int){
                val circle = findViewById<CircleProgress>(R.id.circle_progress)
                //if timer is over
                if (circle.progress == 100)
                    circle.progress=0
            }
        }
        // Stays enabled for the life of the activity; onDestroy disables it.
        orientationListener.enable()

        /*CONFIG*/
        val preferencesSound = getSharedPreferences("sound", Context.MODE_PRIVATE)
        val preferencesVolume = getSharedPreferences("volume", Context.MODE_PRIVATE)
        // The volume is stored as a string under "tag2" and parsed with toInt, so the stored value
        // must be numeric; "10" is the fallback when nothing is saved.
        val savedVolume = preferencesVolume.getString("tag2","10")

        /*XML*/
        val clockTitle = findViewById<TextView>(R.id.clock_title)
        val clockListButton = findViewById<Button>(R.id.clock_list_btn)
        workrest = findViewById(R.id.clock_work_rest)
        currentTimer = findViewById(R.id.clock_current_timer)
        chronometer = findViewById(R.id.chronometer)
        timeLeftTimer = findViewById(R.id.clock_time_left_timer)
        playBtn = findViewById(R.id.clock_play_btn)
        val replayBtn = findViewById<Button>(R.id.clock_replay_btn)
        //progress circle
        val circle = findViewById<CircleProgress>(R.id.circle_progress)
        // The circle always starts empty; it fills as the overall remaining time shrinks.
        circle.progress=0

        /*GET SOUND*/
        //setting sounds
        //sec=Sound of a single second
        sec = MediaPlayer.create(this, R.raw.tick)
        // ListActivity.sound == 1 picks one countdown/end pair and every other value picks the
        // other; replay and onStart repeat this same choice when they recreate the players.
        if (ListActivity.sound==1){
            tick = MediaPlayer.create(this, R.raw.odbrojavanje)
            endTick = MediaPlayer.create(this, R.raw.start)
        }else{
            tick = MediaPlayer.create(this, R.raw.light)
            endTick = MediaPlayer.create(this, R.raw.end)
        }

        //read saved volume from "preferencesVolume" initial val =10
        ListActivity.volume=savedVolume!!.toInt()
        //Code which sets the correct volume
        //This formula uses a logarithm to calculate how loud the clip should be,
        //because hearing is logarithmic
        val volumes = (1.0-(ln(10.0 - ListActivity.volume) / ln(10.0))).toFloat().coerceAtMost(1f)

        //volumes variable has a range of 0 to 1, it sets the volume for each mediaplayer accordingly
        endTick.setVolume(volumes, volumes)
        tick?.setVolume(volumes, volumes)
        sec.setVolume(volumes, volumes)

        //If timer is not on play timer will not be started and total Time will not be saved
        playPauseBtnVal = 0
        // A newly created activity therefore starts paused and unfinished, whatever state an
        // earlier instance ended in.
        totalEnd=false

        //receive the timer info from ListActivity on item click
        val bundle = intent.extras
        //NR1: Timer name ¨ NR2: Timer type ¨ NR3: Hours Minutes and Seconds ¨ NR4: Timer procedure

        //Timer info
        val timerInfo = bundle?.get("TimerInfo")?.toString()?.split("¨")!!
        //timer countdown
        val totalCounter = timerInfo[2].split(" ")
        // Six space-separated tokens include hours, with the numbers at tokens 0, 2 and 4; values
        // 1, 2 and 3 give totalSeconds 3723.
        postojiH = totalCounter.size==6
        // The time token decides the display format: six tokens mean hours are shown; a second
        // token "s" means seconds only, shown as "00:SS"; anything else is minutes at token 0 and
        // seconds at token 2.
        if (postojiH){
            //if timer has THH:MM:SS
            //totalCounterH=hours, M=minutes, S=seconds
            totalCounterH=totalCounter[0].toInt()
            totalCounterM=totalCounter[2].toInt()
            totalCounterS=totalCounter[4].toInt()
            //print total time on timer
            timeLeftTimer.text=clockPrint( totalCounter[0]) + ':' + clockPrint( totalCounter[2]) +':'+ clockPrint( totalCounter[4])

            //totalSeconds + converting H into seconds
            totalSeconds+=totalCounter[0].toInt()*60*60+totalCounter[2].toInt()*60+totalCounter[4].toInt()
        } else if (totalCounter[1]=="s") {
            //if timer has ONLY seconds
            //totalCounterM = 0
            totalCounterM = 0
            totalCounterS = totalCounter[0].toInt()
            //print total time on timer
            timeLeftTimer.text = "00:" + clockPrint(totalCounter[0])


            totalSeconds += totalCounter[0].toInt()

        }else {
            //if timer has MM:SS
            totalCounterM=totalCounter[0].toInt()
            // For example, tokens 0 = 2 and 2 = 30 display "02:30" and add 150 to totalSeconds.
            totalCounterS=totalCounter[2].toInt()
            //print total time on timer
            timeLeftTimer.text=clockPrint( totalCounter[0]) + ':' + clockPrint( totalCounter[2])

            //totalSeconds + running timers seconds
            totalSeconds+=totalCounter[0].toInt()*60+totalCounter[2].toInt()
        }

        //Timers name
        clockTitle.text=(timerInfo[0].capitalize())
        // Opens the list without finishing this activity, so onStop runs and, if the timer is
        // playing, notifications are scheduled.
        clockListButton.setOnClickListener {
            val mIntent2 = Intent(this@ClockActivity, ListActivity::class.java)
            startActivity(mIntent2)
        }

        //Timer type
        type=timerInfo[1]

        //procedure of the timer
        procedure = listOf()

        //WORK REST TIMER
        if (type=="basic"){
            // Comma fields: 0/1 prep minutes and seconds, 2 rounds, 3/4 work, 5/6 rest, 7/8 cool
            // down. Example: prep 0:10, two rounds of work 0:30 and rest 0:15, no cool down, gives
            // ["Prep:0:1", "Work:3:4:1", "Rest:5:6:1", "Work:3:4:2"]. The numbers are field
            // indices, and the fourth part is the round.
            procedure=timerInfo[3].split(",")

            rounds=procedure[2]
            //if timer has prep it takes it into variable "phases"
            if (procedure[0].toInt()==0 && procedure[1].toInt()==0){
                if (procedure[3].toInt()==0 && procedure[4].toInt()==0){
                    //PREP = 00:00
                    //WORK = 00:00
                    if (procedure[5].toInt()==0 && procedure[6].toInt()==0){
                        //PREP = 00:00
                        //WORK = 00:00
                        //REST = 00:00
                        if (procedure[7].toInt()==0 && procedure[8].toInt()==0){
                            //PREP = 00:00
                            //WORK = 00:00
                            //REST = 00:00
                            //COOL-DOWN = 00:00

                            //No time is set for PREP,WORK, REST and COOL DOWN
                            //setting the currentTimer and workRest views
                            countdownCurrentTimer = "00:00"
                            // Nothing is added to phases, and the "Blank timer" label makes the
                            // play button ignore presses.
                            currentTimer?.text= "00:00"
                            workrest?.text="Blank timer"

                        }
                        else{
                            //PREP = 00:00
                            //WORK = 00:00
                            //REST = 00:00
                            //COOL DOWN != 00:00

                            //Time is set for COOL DOWN
                            //setting the currentTimer, workRest views and changing
                            //workRest background view to green
                            countdownCurrentTimer = clockPrint( procedure[7]) + ':' + clockPrint( procedure[8])
                            currentTimer?.text= countdownCurrentTimer
                            workrest?.text="COOL DOWN"
                            val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                            rr.setBackgroundResource(R.drawable.work_rest_shape_green)

                            // The only phase, so the timer ends when it reaches zero.
                            phases += "Cool down:7:8"
                        }
                    }else{
                        //PREP = 00:00
                        //WORK = 00:00
                        //REST != 00:00

                        //Time is set for REST
                        //setting the currentTimer, workRest views and changing
                        //workRest background view to green
                        //Timer has rounds
                        countdownCurrentTimer = clockPrint( procedure[5]) + ':' + clockPrint( procedure[6])
                        currentTimer?.text= countdownCurrentTimer

                        // On screen the label says "Training 1/rounds", while later phase changes
                        // build "Round x/rounds" labels.
                        workrest?.text="REST " + '\n' + "Training " + "1/" + rounds
                        val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                        rr.setBackgroundResource(R.drawable.work_rest_shape_green)
                        // 1 until rounds yields rounds − 1 rest entries, so rounds 3 gives two
                        // rests and rounds 1 gives none.
                        for (x in 1 until rounds.toInt()) {

                            phases += "Rest:5:6:0$x"
                        }
                        if (procedure[7].toInt()!=0 || procedure[8].toInt()!=0) {
                            phases += "Cool down:7:8"
                        }
                    }
                }
                else{
                    //PREP = 00:00
                    //WORK != 00:00

                    //Time is set for WORK
                    //setting the currentTimer, workRest views and changing
                    //workRest background view to red
                    //Timer has rounds
                    countdownCurrentTimer = clockPrint( procedure[3]) + ':' + clockPrint( procedure[4])
                    currentTimer?.text= countdownCurrentTimer
                    workrest?.text="WORK " + '\n' + "Training " + "1/" + rounds
                    val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                    rr.setBackgroundResource(R.drawable.work_rest_shape_red)

                    // With rest zero, each round is a single work entry, numbered 1..rounds.
                    if (procedure[5].toInt()==0 && procedure[6].toInt()==0){
                        //PREP = 00:00
                        //WORK != 00:00
                        //REST = 00:00

                        for (x in 1 .. procedure[2].toInt()) {
                            phases += "Work:3:4:$x"

                        }

                    }else{
                        //PREP = 00:00
                        //WORK != 00:00
                        //REST != 00:00
                        for (x in 1 .. procedure[2].toInt()) {
                            // A rest follows every round except the last: rounds 3 gives W1 R1 W2
                            // R2 W3.
                            phases += "Work:3:4:$x"
                            //adding rest, if its not the last round (devices rest calculations)
                            if (x!=procedure[2].toInt())
                                phases += "Rest:5:6:$x"

                        }

                    }
                    if (procedure[7].toInt()!=0 || procedure[8].toInt()!=0) {
                        phases += "Cool down:7:8"
                    }

                }
            }
            else{

                //PREP != 00:00
                phases += "Prep:0:1"
                // Prep is always phases[0] when present, so later lookups of phases[lastPhase]
                // with lastPhase ≥ 1 never land on it.
                countdownCurrentTimer = clockPrint( procedure[0]) + ':' + clockPrint( procedure[1])
                currentTimer?.text= countdownCurrentTimer
                workrest?.text="PREPARATION"
                val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                rr.setBackgroundResource(R.drawable.work_rest_shape_green)
                // With work and rest both zero, only prep and a possible cool down are in the
                // list.
                if (procedure[3].toInt()==0 && procedure[4].toInt()==0){
                    //PREP != 00:00
                    //WORK = 00:00
                    if (procedure[5].toInt()==0 && procedure[6].toInt()==0){
                        //PREP != 00:00
                        //WORK = 00:00
                        //REST = 00:00
                    }else{
                        //PREP != 00:00
                        //WORK = 00:00
                        //REST != 00:00
                        for (x in 1 until rounds.toInt()) {

                            // Same rest-only expansion as the zero-prep branch: rounds − 1 entries
                            // after the prep entry.
                            phases += "Rest:5:6:$x"
                        }
                    }

                }else{
                    //PREP != 00:00
                    //WORK != 00:00
                    if (procedure[5].toInt()==0 && procedure[6].toInt()==0){
                        //PREP != 00:00
                        //WORK != 00:00
                        //REST = 00:00
                        for (x in 1 .. procedure[2].toInt()) {
                            phases += "Work:3:4:$x"

                        }
                    }else{
                        //PREP != 00:00
                        //WORK != 00:00
                        //REST != 00:00
                        for (x in 1 .. procedure[2].toInt()) {

                            phases += "Work:3:4:$x"
                            //adding rest, if its not the last round (devices rest calculations)
                            if (x!=procedure[2].toInt())
                                phases += "Rest:5:6:$x"

                        }
                    }
                }
                //cool down
                if (procedure[7].toInt()!=0 || procedure[8].toInt()!=0) {
                    phases += "Cool down:7:8"
                }
            }
        }
        else {
            //CUSTOM TIMER
            procedure = timerInfo[3].split("°")

            for (x in 0 until procedure.size-1) {
                // Fields are separated by '|', and field 0 is the tag that selects how the entry
                // is expanded; unknown tags add nothing.
                val setSplit = procedure[x].split("|")
                //TRAINING
                if (setSplit[0] == "TRAINING") {
                    // The first walk counts the Set rows that follow this TRAINING row. It passes
                    // over "work" and "rest" rows (matched in lower case) and stops at any other
                    // tag or before the final entry.
                    var i = x + 1
                    //counting how many sets are there
                    var Brojset = 0
                    //how many sets done until now
                    var setovi = 0
                    while (i!=procedure.size-1){
                        val tmp2 = procedure[i]
                        val tmp3 = tmp2.split("|")
                        if (tmp3[0]=="Set"){
                            Brojset++
                        }else{
                            if (tmp3[0]=="Set" || tmp3[0]=="work" || tmp3[0]=="rest" ){
                                //do nothing
                            }else
                            {
                                break
                            }
                        }
                        i++
                    }
                    var j = x + 1
                    // The second walk visits the same rows and expands each Set, until all counted
                    // Sets are done.
                    while (j<procedure.size-1 && setovi < Brojset){
                        val tmp_set = procedure[j]
                        val setSplit4 = tmp_set.split("|")
                        if (setSplit4[0]=="Set"){
                            //setSplit[4] = broj ponavljanja
                            setovi++
                            for (y in 1 ..  setSplit4[4].toInt()) {
                                //setSplit[3]= broj recrea
                                for (z in 1 ..  setSplit4[3].toInt()) {
                                    val tmps= procedure[z + j]
                                    val step2=tmps.split("|")
                                    // The label holds a line break but no colon, so splitting on
                                    // ':' later yields the label, then minutes and seconds; field
                                    // 2 of the step row is therefore expected to carry both,
                                    // separated by a colon.
                                    phases += step2[0].toUpperCase() + "\n" + "Set " + setovi + "/" + Brojset + "  " + "Round "+ y + "/" + setSplit4[4].toInt() + ":" + step2[2]

                                }
                            }
                        }
                        j++
                    }
                }
                //PREPARATION
                if (setSplit[0] == "PREP") {
                    //setSplit[2]= sekunde
                    phases += "PREPARATION:" + setSplit[2]
                }
                //COOL-DOWN
                if (setSplit[0] == "COOL DOWN") {
                    //setSplit[2]= sekunde
                    phases += "COOL DOWN:" + setSplit[2]
                }
            }
            //if array has array elements
            if (phases.isNotEmpty()){
                // The first custom phase is shown straight away, so lastPhase 0 again matches
                // phases[0].
                val workRest=phases[0].split(":")
                workrest?.text=workRest[0]
                //current phase is Work, turn background red
                if(workRest[0].startsWith("WORK")){
                    val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                    rr.setBackgroundResource(R.drawable.work_rest_shape_red)
                }
                else{
                    val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                    rr.setBackgroundResource(R.drawable.work_rest_shape_green)
                }
                countdownCurrentTimer = clockPrint( workRest[1]) + ':' + clockPrint( workRest[2])
                currentTimer?.text= countdownCurrentTimer
            }else{
                //"Blank timer" TEXT-ovi
                workrest?.text="Blank timer"
                currentTimer?.text="00:00"
                countdownCurrentTimer="00:00"
            }
        }

        // While true, the next counted tick plays no per-second sound; it is set when play starts
        // the countdown sound, so that first second plays only that sound.
        var secNot = true
        //start/pause functionality
        playBtn?.setOnClickListener {
            //check if task name is "Blank timer"
            if (workrest?.text.toString()!="Blank timer"){

                // Pressing play after the timer has finished does nothing; only replay starts it
                // again.
                if(playPauseBtnVal==0 && !totalEnd) {
                    playPauseBtnVal=1
                    playBtn?.setBackgroundResource(R.drawable.pause)
                    val timer= currentTimer?.text.toString().split(":")
                    // Example: with a last procedure value of 3, a shown 00:02 starts no sound on
                    // play, while 01:00 starts the countdown sound and suppresses the first
                    // per-second sound.
                    if (timer[0] == "00" && timer[1].toInt() <= procedure[procedure.size-1].toInt())
                        //do nothing
                        secNot = secNot
                    else {
                        tick?.start()
                        secNot = true
                    }

                    // Restores the shown phase time from the value saved at pause, or from the
                    // first phase time set during parsing.
                    currentTimer?.text=countdownCurrentTimer
                    chronometer.start()
                    // Orientation is locked while running and unlocked when the timer finishes or
                    // is replayed.
                    lock_orientation()
                }else if (!totalEnd){
                    //if timer is paused
                    playPauseBtnVal=0
                    playBtn?.setBackgroundResource(R.drawable.play_button)
                    chronometer.stop()
                    // Keeps the paused phase time so the next play resumes from it.
                    countdownCurrentTimer=currentTimer?.text.toString()
                }
            }
        }

        // Example: a last value of 3 gives countdown 4, so the countdown sound plays while 00:04
        // to 00:02 are shown, and the end sound plays at 00:01.
        countdown=procedure[procedure.size-1].toInt()+1

        //adds +1 seconds every chronometer tick
        var lastValue : List<String?> = listOf()
        // Written false on every counted tick, so the remaining-total decrement below runs on each
        // of them.
        var nula2 = false
        var end = false
        // Fires about once a second while the chronometer runs; comparing its text with lastValue
        // makes each distinct chronometer value count only once.
        chronometer.setOnChronometerTickListener {

            val shownTime= currentTimer?.text.toString().split(":")

            val tmp2 = chronometer.text.toString().split(":")
            if(lastValue!=tmp2) {

                val progressBarCircle = findViewById<CircleProgress>(R.id.circle_progress)

                // Once the timer has finished, the circle holds 100 and every later tick is
                // ignored.
                if (progressBarCircle.progress!=100) {
                    //skupi u jedno pa promjeni da je u sekundama
                    lastValue = tmp2
                    // Counts processed seconds so that onStop can time the finish notification.
                    seconds_passed++

                    if (shownTime[1] != "00") {
                        // Decrement with borrow: "01:00" goes through the minute branch to
                        // "00:59", "00:10" becomes "00:09", and "00:00" stays as it is.
                        currentTimer?.text =
                            shownTime[0] + ":" + clockPrint((shownTime[1].toInt() - 1).toString())
                    }
                    else
                        if (shownTime[0] != "00")
                            currentTimer?.text =
                                clockPrint((shownTime[0].toInt() - 1).toString()) + ":" + "59"
                            //End timer sound
                    if (shownTime[1] == "01" && shownTime[0] == "00" && playPauseBtnVal==1) {
                        // Sounds are chosen from the value before this tick's decrement. At 00:01
                        // the end sound plays, and end blocks the countdown sound on this tick.
                        // Within countdown seconds the countdown sound plays. Otherwise the
                        // per-second sound plays, except on the one tick right after play started
                        // the countdown sound.
                        end=true
                        endTick.start()
                    } else if (shownTime[1].toInt() <= countdown && shownTime[0] == "00" && playPauseBtnVal==1 && !end) {
                        tick?.start()
                    }else {
                        if (secNot==false)
                            sec.start()
                        else
                            secNot = false
                    }

                    // The overall remaining seconds minus one, which equals the value
                    // timeLeftTimer will show after this tick's decrement further down.
                    var pocetak=0

                    if (postojiH) {
                        val tmpH = timeLeftTimer.text.toString().split(":")
                        pocetak = tmpH[0].toInt()*60*60+tmpH[1].toInt()*60+tmpH[2].toInt()-1
                    }
                    else {
                        val tmpMS = timeLeftTimer.text.toString().split(":")
                        pocetak = tmpMS[0].toInt()*60+tmpMS[1].toInt()-1
                    }
                    //Progress circle
                    if(((pocetak/totalSeconds.toDouble())*100).toInt()!=0)
                        // Example: totalSeconds 120 with 01:00 left gives pocetak 59, 59/120 × 100
                        // truncates to 49, and progress becomes 51. When the truncated share is 0
                        // the circle keeps its last value until the finish code sets 100.
                        progressBarCircle.progress = 100-((pocetak/totalSeconds.toDouble())*100).toInt()
                    // Cleared on every counted tick, so it only blocks the countdown sound on the
                    // tick that played the end sound.
                    end=false

                    //if current timer is 00:00
                    if (shownTime[1] == "01" && shownTime[0] == "00" && !nula) {
                        // Phase end: the display showed 00:01 and now shows 00:00, so the next
                        // phase string is loaded.
                        nula = true
                        nula2 = true
                        countdownCurrentTimer = "00:00"
                        lastPhase++
                        //TIMER FINISHED
                        if (totalCounterH==0 && totalCounterM==0 && totalCounterS==0){
                            // The counters are checked as they stand before this tick's decrement
                            // further down.
                            totalEnd = true
                            playBtn?.setBackgroundResource(R.drawable.play_button)
                        }
                        // Stopped while the next phase is set up, and restarted once it is on
                        // screen.
                        chronometer.stop()
                        //if its basic timer
                        if (type=="basic"){

                            // Reading past the last phase throws, and the catch below treats that
                            // as the end of the whole timer.
                            try {
                                var tmp = phases[lastPhase].split(":")
                                // Four-part entries (Work or Rest with a round) get a round label,
                                // red for work and green for rest; any other entry, such as cool
                                // down, is labelled COOL DOWN.
                                if(tmp.size==4) {
                                    workrest?.text =
                                        tmp[0].toUpperCase() + '\n' + "Round " + tmp[3] + "/" + rounds
                                    if(tmp[0].toUpperCase()=="WORK"){
                                        val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                        rr.setBackgroundResource(R.drawable.work_rest_shape_red)
                                    }
                                    else{
                                        val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                        rr.setBackgroundResource(R.drawable.work_rest_shape_green)
                                    }
                                }
                                else {
                                    workrest?.text = "COOL DOWN"
                                    val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                    rr.setBackgroundResource(R.drawable.work_rest_shape_green)
                                }

                                // For basic timers these parts are indices: "Rest:5:6:1" shows
                                // procedure[5]:procedure[6] as the new phase time.
                                val min = tmp[1].toInt()
                                val sec = tmp[2].toInt()
                                currentTimer?.text =
                                    clockPrint(procedure[min]) + ':' + clockPrint(procedure[sec])

                                chronometer.start()

                            } catch (e: Exception) {

                                //Timer Finished
                                workrest?.text="FINISHED"
                                totalEnd=true
                                playBtn?.setBackgroundResource(R.drawable.play_button)
                                timeLeftTimer.text="00:00"
                                val circle = findViewById<CircleProgress>(R.id.circle_progress)
                                circle.progress=100

                                val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                rr.setBackgroundResource(R.drawable.work_rest_shape_yellow)
                                chronometer.stop()
                                unlock_orientation()
                            }
                            nula=false
                        }
                        else {
                            //IF ITS CUSTOM TIMER
                            try {
                                //if there are still phases
                                //currentPhase -> work:3:5
                                currentPhase = phases[lastPhase].split(":")
                                // For custom phases the whole label, including its Set and Round
                                // text, is shown, and parts 1 and 2 are the time itself.
                                workrest?.text = currentPhase[0]
                                val min = currentPhase[1]
                                val sec = currentPhase[2]
                                currentTimer?.text =
                                    clockPrint(min) + ':' + clockPrint(sec)
                                chronometer.start()

                                if(currentPhase[0].toUpperCase().startsWith("WORK")) {
                                    val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                    rr.setBackgroundResource(R.drawable.work_rest_shape_red)
                                }
                                else{
                                    val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                    rr.setBackgroundResource(R.drawable.work_rest_shape_green)
                                }
                            } catch (e: Exception) {

                                //if there are no more phases
                                //totalEnd
                                workrest?.text="Finished"
                                // Same finished state as for basic timers; only the label's case
                                // differs.
                                totalEnd=true
                                playBtn?.setBackgroundResource(R.drawable.play_button)
                                timeLeftTimer.text="00:00"
                                val circle = findViewById<CircleProgress>(R.id.circle_progress)
                                circle.progress=100
                                val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                rr.setBackgroundResource(R.drawable.work_rest_shape_yellow)
                                chronometer.stop()
                                unlock_orientation()
                            }
                            nula = false
                        }
                    }
                    nula2=false
                    if(!nula2) {

                        // Borrow examples: 1:00:00 becomes 0:59:59, and 0:02:00 becomes 0:01:59.
                        if (totalCounterS == 0) {

                            totalCounterS = 59
                            if (totalCounterM == 0) {
                                totalCounterM = 59
                                totalCounterH--
                            } else {
                                totalCounterM--
                            }


                        } else totalCounterS--
                        if (postojiH){
                            // Seconds-only timers are rendered here as "MM:SS", like the minutes
                            // form.
                            val tmph=clockPrint(totalCounterH.toString())
                            val tmpm=clockPrint(totalCounterM.toString())
                            timeLeftTimer.text = "$tmph:$tmpm:" + clockPrint(totalCounterS.toString())
                        }
                        else{
                            val tmpm=clockPrint(totalCounterM.toString())
                            timeLeftTimer.text = "$tmpm:" + clockPrint(totalCounterS.toString())
                        }
                    }
                    nula2=false
                }
            }

        }

        //Replay button functionality
        //starts the current activity again from the beginning (recreate)
        replayBtn.setOnClickListener {
            // Marking the timer as ended keeps this instance's onStop from scheduling
            // notifications or saving state before it goes away.
            totalEnd = true
            // The same intent is started again, so the timer reopens from its original extras; the
            // zero transitions stop the swap from animating.
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)

            circle.progress=0
            // This instance's players are released and recreated with the current sound choice and
            // saved volume; onDestroy releases them again when the finish completes.
            sec.release()
            tick?.release()
            endTick.release()

            sec = MediaPlayer.create(this, R.raw.tick)
            if (ListActivity.sound==1){
                tick = MediaPlayer.create(this, R.raw.odbrojavanje)
                endTick = MediaPlayer.create(this, R.raw.start)
            }else{
                tick = MediaPlayer.create(this, R.raw.light)
                endTick = MediaPlayer.create(this, R.raw.end)
            }

            //read saved volume from "preferencesVolume" initial val =10
            ListActivity.volume=savedVolume!!.toInt()
            //Code which sets the correct volume
            //This formula uses a logarithm to calculate how loud the clip should be,
            //because hearing is logarithmic
            val volumes = (1.0-(ln(10.0 - ListActivity.volume) / ln(10.0))).toFloat().coerceAtMost(1f)

            //volumes variable has a range of 0 to 1, it sets the volume for each mediaplayer accordingly
            endTick.setVolume(volumes, volumes)
            tick?.setVolume(volumes, volumes)
            sec.setVolume(volumes, volumes)
            unlock_orientation()
        }

        // The settings button is handled by a SoundSettingsClickListener built with this activity
        // and both preference files.
        findViewById<Button>(R.id.settings_btn).setOnClickListener(SoundSettingsClickListener(this, preferencesSound, preferencesVolume))

        //Changing sound on buttonclick
        val btn=findViewById<Button>(R.id.sound_settings)
        // Builds a new dialog on every press, so the view state below is always set from the
        // current ListActivity.sound and the saved volume.
        btn.setOnClickListener {

            //start alert dialog
            val alertDialog = AlertDialog.Builder(this)
            val view = LayoutInflater.from(this).inflate(R.layout.activity_sound, null)


            val slider = view.findViewById<SeekBar>(R.id.seekBar_1)
            val param = slider.layoutParams as ViewGroup.MarginLayoutParams
            // setMargins takes pixels, so the slider gets a 4-pixel bottom margin.
            param.setMargins(0, 0, 0, 4)

            //find views
            val seekbar=view.findViewById<SeekBar>(R.id.seekBar_1)
            //All 5 sound buttons
            val pb=view.findViewById<Button>(R.id.sound1)
            val pb2=view.findViewById<Button>(R.id.sound2)
            val pb3=view.findViewById<Button>(R.id.sound3)
            val pb4=view.findViewById<Button>(R.id.sound4)
            val pb5=view.findViewById<Button>(R.id.sound5)

            //Dialog view otherSounds
            //Text-view
            val ot =view.findViewById<TextView>(R.id.sound1_text)
            val sound_text=view.findViewById<TextView>(R.id.sound_text)
            //switches
            val swOld = view.findViewById<Switch>(R.id.switch_old)
            val swMusic = view.findViewById<Switch>(R.id.switch_music)

            //Top Layout
            val topLayout=view.findViewById<LinearLayout>(R.id.music_choice)
            //Mid Layout
            val midLayout=view.findViewById<LinearLayout>(R.id.music2)
            //Bot Layout
            val botLayout=view.findViewById<LinearLayout>(R.id.seekbar_layout)

            //icons
            pb5.background= ContextCompat.getDrawable(this, R.drawable.play)
            pb4.background= ContextCompat.getDrawable(this, R.drawable.play)
            pb3.background= ContextCompat.getDrawable(this, R.drawable.play)
            pb2.background= ContextCompat.getDrawable(this, R.drawable.play)
            pb.background= ContextCompat.getDrawable(this, R.drawable.play)

            //listener for changing sounds
            pb5.setOnClickListener {
                val player=MediaPlayer.create(this,R.raw.tmp)
                player.start()
                player.setOnCompletionListener { it.release() }

            }
            pb4.setOnClickListener {
                val player =MediaPlayer.create(this,R.raw.light)
                player.start()
                player.setOnCompletionListener { it.release() }

            }
            pb3.setOnClickListener {
                val player =MediaPlayer.create(this,R.raw.end)
                player.start()
                player.setOnCompletionListener { it.release() }
            }
            pb2.setOnClickListener {
                val player =MediaPlayer.create(this,R.raw.odbrojavanje)
                player.start()
                player.setOnCompletionListener { it.release() }
            }
            pb.setOnClickListener {
                val player=MediaPlayer.create(this,R.raw.start)
                player.start()
                player.setOnCompletionListener { it.release() }
            }


            // There are three states: 0 enables the slider and every preview button; 1 checks the
            // old-sound switch, hides the top row, removes the middle one and disables the
            // controls; any other value checks the music switch and disables the controls.
            if(ListActivity.sound==0){
                swOld.isChecked=false
                swMusic.isChecked=false
                seekbar.isEnabled=true
                topLayout.visibility=View.VISIBLE
                midLayout.visibility=View.VISIBLE
                pb.isEnabled=true
                pb2.isEnabled=true
                pb3.isEnabled=true
                pb4.isEnabled=true
                pb5.isEnabled=true
            }else if (ListActivity.sound==1){
                seekbar.isEnabled=false
                swOld.isChecked=true
                topLayout.visibility=View.INVISIBLE
                midLayout.visibility=View.GONE
                swMusic.isChecked=false
                pb.isEnabled=false
                pb2.isEnabled=false
                pb3.isEnabled=false
                pb4.isEnabled=false
                pb5.isEnabled=false
            }else{
                seekbar.isEnabled=false
                swMusic.isChecked=true
                midLayout.visibility=View.GONE
                swOld.isChecked=false
                pb.isEnabled=false
                pb2.isEnabled=false
                pb3.isEnabled=false
                pb4.isEnabled=false
                pb5.isEnabled=false
            }


            //init volume
            val volumeLevel= preferencesVolume.getString("tag2","10")!!.toInt()
            seekbar.progress=volumeLevel


            seekbar.setOnSeekBarChangeListener( object : SeekBar.OnSeekBarChangeListener {

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                @RequiresApi(Build.VERSION_CODES.O)
                override fun onStopTrackingTouch(seekBar: SeekBar) {

                    val volume=seekBar.progress
                    val editor = preferencesVolume.edit()
                    editor.putString("tag2", volume.toString())
                    editor.apply()
                    ListActivity.volume=volume


                    val volumes = (1.0-(ln(10.0 - ListActivity.volume) / ln(10.0))).toFloat().coerceAtMost(1f)
                    //set default sound
                    //default sound don't change volume
                    endTick.setVolume(volumes, volumes)
                    tick!!.setVolume(volumes, volumes)
                    if (tick!!.isPlaying){
                        tick!!.reset()
                        // The replacement countdown clip follows ListActivity.sound, the same
                        // choice made in onCreate.
                        tick =  MediaPlayer.create(this@ClockActivity, if (ListActivity.sound==1) R.raw.odbrojavanje else R.raw.light)

                        tick!!.setVolume(volumes, volumes)
                    }
                    sec.setVolume(volumes, volumes)
                    if (sec.isPlaying){
                        sec.reset()
                        sec= MediaPlayer.create(this@ClockActivity,R.raw.tick)
                        sec.setVolume(volumes,volumes)
                    }


                }
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                }

            })

            //if default sound is selected
            swOld.setOnClickListener{
                // Runs only when the switch is turned on; unchecking does nothing. The players
                // keep their clips, and the new ListActivity.sound takes effect where players are
                // next created, in onStart or replay.
                if (swOld.isChecked) {
                    seekbar.isEnabled=false
                    swMusic.isChecked=false
                    midLayout.background=resources.getDrawable(R.drawable.rect_selected)
                    topLayout.visibility=View.INVISIBLE
                    midLayout.visibility=View.GONE
                    ListActivity.sound=1
                    botLayout.foreground= ContextCompat.getDrawable(this, R.drawable.mask)
                    botLayout.isClickable=false
                    botLayout.isFocusable=false
                    sound_text.setTextColor(Color.parseColor("#B4B4B4"))


                    val volumes = (1.0-(ln(10.0 - ListActivity.volume) / ln(10.0))).toFloat().coerceAtMost(1f)
                    //set default sound
                    //default sound don't change volume
                    endTick.setVolume(volumes, volumes)
                    tick!!.setVolume(volumes, volumes)
                    sec.setVolume(volumes, volumes)

                }
            }
            //if music is selected
            swMusic.setOnClickListener {
                // The mirror of the old-sound switch: it selects sound 0, shows and unmasks the
                // music controls, and re-volumes the existing players.
                if (swMusic.isChecked){
                    seekbar.isEnabled=true
                    swOld.isChecked=false
                    midLayout.visibility=View.VISIBLE
                    midLayout.background=resources.getDrawable(R.drawable.rect_background_music)
                    topLayout.visibility=View.VISIBLE
                    ListActivity.sound=0
                    botLayout.foreground= ContextCompat.getDrawable(this, R.drawable.unmask_back)
                    botLayout.isClickable=true
                    botLayout.isFocusable=true
                    sound_text.setTextColor(Color.parseColor("#404040"))




                        val volumes = (1.0 -(ln(10.0 - ListActivity.volume) / ln(10.0))).toFloat().coerceAtMost(1f)
                        //set music sound
                        //default sound don't change volume
                        endTick.setVolume(volumes, volumes)
                        tick!!.setVolume(volumes, volumes)
                        sec.setVolume(volumes, volumes)

                }
            }

            //action when choosing only sounds from phone
            ot.setOnClickListener {

                val show_sound_alert = AlertDialog.Builder(this@ClockActivity)
                val view_dialog = LayoutInflater.from(this@ClockActivity).inflate(R.layout.custom_setting_actv, null)

                // Holds the string form of the player last created in this dialog; the contains
                // checks in the row, Cancel and Done handlers branch on it.
                var music:String=tick.toString()
                var naziv_zvuka:String=""
                // The order matches the four rows and the index saved under key "0".
                val zvukovi = arrayOf("start" , "end" , "tick" , "light")

                // Key "0" holds the selected row index 0–3, in the same order as zvukovi, with 1
                // as the default. Each row's child 0 is its Button and child 2 its ImageButton.
                val availableSound = preferencesSound.getInt("0",1)
                // Greys the row saved earlier, so the dialog opens showing the current choice.
                val soundview = view_dialog.findViewById<LinearLayout>(R.id.my_edittext).getChildAt(availableSound) as LinearLayout
                val button = soundview.getChildAt(0)
                            button.setBackgroundColor(resources.getColor(R.color.darker_gray));

                //Start sound
                (view_dialog.findViewById<LinearLayout>(R.id.my_edittext).getChildAt(0) as LinearLayout).getChildAt(0).setOnClickListener {

                    //soundview Layout of the selected sound
                    for(p in 0..3){

                        //set all backgrounds to white
                        val tmpView = view_dialog.findViewById<LinearLayout>(R.id.my_edittext).getChildAt(p) as LinearLayout
                        tmpView.getChildAt(2).setBackgroundResource(R.drawable.play)
                        tmpView.getChildAt(0).setBackgroundColor(resources.getColor(R.color.white))
                    }

                    //change the background of the selected sound to gray
                    it.setBackgroundColor(resources.getColor(R.color.darker_gray))

                    //save currently selected sound
                    val editor= preferencesSound.edit()
                    editor.putInt("0",0)
                    editor.apply()
                    naziv_zvuka=zvukovi[0]

                    //change sound if something is being played
                    val tmpSect: Int
                    if (music.contains("start"))
                        tmpSect=0
                    else tmpSect=6000+endTick.currentPosition%1000

                    endTick.release()
                    endTick= MediaPlayer.create(this@ClockActivity, R.raw.start)
                    // Division binds before subtraction, so this equals the parenthesised formula
                    // used elsewhere.
                    val volumes = (1.0 -ln(10.0 - ListActivity.volume) / ln(10.0)).toFloat().coerceAtMost(1f)

                    endTick.setVolume(volumes, volumes)

                    endTick.seekTo(tmpSect)
                    music=endTick.toString()

                }

                //end sound
                (view_dialog.findViewById<LinearLayout>(R.id.my_edittext).getChildAt(1) as LinearLayout).getChildAt(0).setOnClickListener {

                    //soundview Layout of the selected sound
                    for(p in 0..3){

                        //set all backgrounds to white
                        val tmpView = view_dialog.findViewById<LinearLayout>(R.id.my_edittext).getChildAt(p) as LinearLayout
                        tmpView.getChildAt(2).setBackgroundResource(R.drawable.play)
                        tmpView.getChildAt(0).setBackgroundColor(resources.getColor(R.color.white))
                    }

                    //change the background of the selected sound to gray
                    it.setBackgroundColor(resources.getColor(R.color.darker_gray))

                    //save currently selected sound
                    val editor= preferencesSound.edit()
                    editor.putInt("0",1)
                    editor.apply()
                    naziv_zvuka=zvukovi[1]

                    //change sound if something is being played
                    val tmpSect: Int
                    if (music.contains("end"))
                        tmpSect=0
                    else tmpSect=6000+endTick.currentPosition%1000

                    endTick.release()
                    endTick= MediaPlayer.create(this@ClockActivity, R.raw.end)
                    val volumes = (1.0 -  ln(10.0 - ListActivity.volume) / ln(10.0)).toFloat().coerceAtMost(1f)

                    endTick.setVolume(volumes, volumes)

                    endTick.seekTo(tmpSect)
                    music=endTick.toString()
                }

                //tick sound
                (view_dialog.findViewById<LinearLayout>(R.id.my_edittext).getChildAt(2) as LinearLayout).getChildAt(0).setOnClickListener {

                    //soundview Layout of the selected sound
                    for(p in 0..3){

                        //set all backgrounds to white
                        val tmpView = view_dialog.findViewById<LinearLayout>(R.id.my_edittext).getChildAt(p) as LinearLayout
                        tmpView.getChildAt(2).setBackgroundResource(R.drawable.play)
                        tmpView.getChildAt(0).setBackgroundColor(resources.getColor(R.color.white))
                    }

                    //change the background of the selected sound to gray
                    it.setBackgroundColor(resources.getColor(R.color.darker_gray))

                    //save currently selected sound
                    val editor= preferencesSound.edit()
                    editor.putInt("0",2)
                    editor.apply()
                    naziv_zvuka=zvukovi[2]

                    //change sound if something is being played
                    val tmpSect: Int
                    if (music.contains("tick"))
                        tmpSect=0
                    else tmpSect=6000+endTick.currentPosition%1000

                    // Rows 2 and 3 replace the countdown player. They use the volumes value
                    // computed once in onCreate, not the current ListActivity.volume, and their
                    // seek offset is still taken from endTick.
                    tick?.release()
                    tick= MediaPlayer.create(this@ClockActivity, R.raw.tick)
                    tick!!.setVolume(volumes, volumes)
                    tick!!.seekTo(tmpSect)
                    music=tick.toString()
                }

                //light sound
                (view_dialog.findViewById<LinearLayout>(R.id.my_edittext).getChildAt(3) as LinearLayout).getChildAt(0).setOnClickListener {

                    //soundview Layout of the selected sound
                    for(p in 0..3){

                        //set all backgrounds to white
                        val tmpView = view_dialog.findViewById<LinearLayout>(R.id.my_edittext).getChildAt(p) as LinearLayout
                        tmpView.getChildAt(2).setBackgroundResource(R.drawable.play)
                        tmpView.getChildAt(0).setBackgroundColor(resources.getColor(R.color.white))
                    }

                    //change the background of the selected sound to gray
                    it.setBackgroundColor(resources.getColor(R.color.darker_gray))

                    //save currently selected sound
                    val editor= preferencesSound.edit()
                    editor.putInt("0",3)
                    editor.apply()
                    naziv_zvuka=zvukovi[3]

                    //change sound if something is being played
                    val tmpSect: Int
                    if (music.contains("light"))
                        tmpSect=0
                    else tmpSect=6000+endTick.currentPosition%1000

                    tick?.release()
                    tick= MediaPlayer.create(this@ClockActivity, R.raw.light)
                    tick!!.setVolume(volumes, volumes)
                    tick!!.seekTo(tmpSect)
                    music=tick.toString()
                }

                show_sound_alert.setView(view_dialog)
                // Cancel recreates the player named by music, seeking to the old position modulo
                // 1000 ms. The checks run in sequence, so after one matches, music is updated and
                // the later checks test the new string.
                show_sound_alert.setNegativeButton(Html.fromHtml("<font color='#46b1ed'>Cancel</font>")) { dialog: DialogInterface, _: Int ->
                    if (music.contains("start"))
                    {
                        val initEndPos = endTick.currentPosition%1000
                        val volumess = (1.0 - (ln(10.0 - ListActivity.volume) / ln(10.0))).toFloat().coerceAtMost(1f)
                        endTick= MediaPlayer.create(this@ClockActivity, R.raw.start)
                        endTick.setVolume(volumess,volumess)
                        endTick.seekTo(initEndPos)
                        music=endTick.toString()
                    }
                    if (music.contains("end"))
                    {
                        val volumess = (1.0 - (ln(10.0 - ListActivity.volume) / ln(10.0))).toFloat().coerceAtMost(1f)
                        val initEndPos = endTick.currentPosition%1000
                        endTick= MediaPlayer.create(this@ClockActivity, R.raw.end)
                        endTick.setVolume(volumess, volumess)
                        endTick.seekTo(initEndPos)
                        music=endTick.toString()
                    }
                    if (music.contains("tick")){

                        val initEndPos = tick!!.currentPosition%1000
                        val volumess = (1.0 - (ln(10.0 - ListActivity.volume) / ln(10.0))).toFloat().coerceAtMost(1f)
                        tick= MediaPlayer.create(this@ClockActivity, R.raw.tick)
                        tick!!.setVolume(volumess, volumess)
                        tick!!.seekTo(initEndPos)
                        music=tick.toString()
                    }
                    if (music.contains("light")){
                        val initEndPos = tick!!.currentPosition%1000

                        val volumess = (1.0 -  ln(10.0 - ListActivity.volume) / ln(10.0)).toFloat().coerceAtMost(1f)
                        tick= MediaPlayer.create(this@ClockActivity, R.raw.light)
                        tick!!.setVolume(volumess, volumess)
                        tick!!.seekTo(initEndPos)
                        music=tick.toString()
                    }
                    dialog.cancel()

                }
                // Done sets endTick to the start clip when music names start or end, and recreates
                // the countdown player for tick or light. It then re-volumes all three players and
                // stores the chosen name in ListActivity.zvuk1 and under key "1".
                show_sound_alert.setPositiveButton(Html.fromHtml("<font color='#46b1ed'>Done</font>")) { dialog: DialogInterface?, _: Int ->
                    if (music.contains("start") || music.contains("end")){
                        endTick.release()
                        endTick= MediaPlayer.create(this, R.raw.start)
                    }
                    if (music.contains("tick")) {
                        tick= MediaPlayer.create(this, R.raw.tick)
                    }
                    if (music.contains("light")) {
                        tick= MediaPlayer.create(this, R.raw.light)
                    }
                    val volumess = (1.0 - (ln(10.0 - ListActivity.volume) / ln(10.0))).toFloat().coerceAtMost(1f)
                    endTick.setVolume(volumess, volumess)
                    tick!!.setVolume(volumess, volumess)
                    sec.setVolume(volumess, volumess)
                    ListActivity.zvuk1 = naziv_zvuka
                    sound_text.text = "My sound"
                    val editor = preferencesSound.edit()
                    editor.putString("1", ListActivity.zvuk1)
                    editor.apply()

                    dialog!!.cancel()
                }
                show_sound_alert.show()
            }

            alertDialog.setView(view)
            // The outer dialog has only Cancel, because every change in it is applied at once.
            alertDialog.setNegativeButton(Html.fromHtml("<font>Cancel</font>")) { dialog, _ -> dialog.cancel() }
            alertDialog.show()
            //end alert dialog

        }

    }



    override fun onBackPressed() {
        // Marked as ended before leaving, so onStop neither schedules notifications nor saves the
        // running state.
        totalEnd = true
        super.onBackPressed()
    }

    //notification
    override fun onStop() {
        super.onStop()
        // A new generation for this stop's posts; posts from an earlier stop were already removed
        // by onStart.
        inBackground_code++
        last_background_code=inBackground_code
        // Notifications and alarms are scheduled only while the timer runs and has not finished.
        if (playPauseBtnVal==1 && !totalEnd){

            // notifikacijeVremena collects the cumulative seconds from now to the end of each
            // remaining phase, and notifikacijeTekst collects "name:full length". Example: 00:20
            // shown, then phases of 30 and 15 seconds, gives [20, 50, 65].
            var notifikacijeVremena = arrayListOf<Int>()
            var notifikacijeTekst = arrayListOf<String>()
            if (type=="basic"){
                try {
                    var tmp =0
                    for (x in lastPhase until phases.size) {
                        //TIME & PROG_NAME:FIRST HALF
                        val phase = phases[x].split(":")
                        val tmp1 = phase[1]
                        val tmp2 = phase[2]

                        // Basic entries hold indices into procedure, so the length is
                        // procedure[min] × 60 + procedure[sec].
                        val vrijeme = procedure[tmp1.toInt()].toInt()*60 + procedure[tmp2.toInt()].toInt()
                        if (x == lastPhase) {

                            val s = currentTimer!!.text.split(":")
                            tmp += s[0].toInt()*60+s[1].toInt()
                        }else{
                            tmp += vrijeme
                        }
                        //current time - seconds passed
                        notifikacijeVremena.add(tmp)
                        //NAME (cool down, rest....) + time progress needs( time-passed)
                        notifikacijeTekst.add(phase[0]+":"+vrijeme.toString())

                    }

                }catch (e:java.lang.Exception){
                    //zavrsi dok tu
                }
                // The alarms get the cumulative end times and the countdown value.
                AlarmManagerReceiver.setAlarms(this, notifikacijeVremena, countdown)
                val shownTime=findViewById<TextView>(R.id.clock_current_timer).text.split(":")
                // Seconds left in the phase now on screen; the first phase gets exactly this many
                // updates.
                val curent_timer_progress=shownTime[0].toInt()*60+shownTime[1].toInt()
                var first_val=true
                var count=0
                for (z in notifikacijeTekst) {
                    val phase_name = z.split(":")[0]
                    val phase_length = z.split(":")[1].toInt()
                    // Progress step per one-second update. Example: a 30-second phase with 20
                    // seconds left starts at (30 − 20)/30 × 100 ≈ 33 and rises about 3.45 per
                    // update.
                    val inclination_rate = 1.0/(phase_length-1)*100
                    var progress_bar_count = 0.0
                    if(first_val){
                        progress_bar_count=((phase_length-curent_timer_progress).toDouble()/phase_length.toDouble()*100)
                        for (x in 1..curent_timer_progress) {
                            // count keeps running across phases, so the updates are queued one
                            // second apart in phase order; each one acts only while the generation
                            // check still holds.
                            myHandler.postDelayed({
                                if(inBackground_code==last_background_code) {
                                    notification.setProgress(100, progress_bar_count.toInt(), false)
                                    notification.setContentText(
                                        phase_name
                                    )
                                    notification_manager.notify(0, notification.build())
                                    progress_bar_count += inclination_rate
                                }
                            }, (count * 1000).toLong())
                            count++
                        }
                        first_val=false
                    }
                    else {
                        // Later phases get one update per second of their full length, rising from
                        // 0 by the same step.
                        for (x in 1..phase_length) {
                            myHandler.postDelayed({
                                if(inBackground_code==last_background_code) {
                                    notification.setProgress(100, progress_bar_count.toInt(), false)
                                    notification.setContentText(
                                        phase_name
                                    )
                                    notification_manager.notify(0, notification.build())
                                    progress_bar_count += inclination_rate
                                }

                            }, (count * 1000).toLong())
                            count++
                        }
                    }

                }
                // The finish notice fires after totalSeconds − seconds_passed seconds; for
                // example, 300 − 120 = 180 seconds.
                myHandler.postDelayed({
                    if(inBackground_code==last_background_code) {
                        notification.setContentTitle("Timer finished")
                            .setProgress(100, 100, false)
                            .setContentText("")
                            .setOngoing(false)
                        notification_manager.notify(0, notification.build())
                    }
                }, ((totalSeconds-seconds_passed)*1000).toLong())
            }else{

                try {
                    var tmp =0
                    for (x in lastPhase until phases.size) {
                        //TIME & PROG_NAME:FIRST HALF
                        val phase = phases[x].split(":")
                        val tmp1 = phase[1]
                        val tmp2 = phase[2]

                        // Custom entries carry the time itself in parts 1 and 2.
                        val vrijeme = tmp1.toInt()*60 + tmp2.toInt()
                        if (x == lastPhase) {

                            val s = currentTimer!!.text.split(":")
                            tmp += s[0].toInt()*60+s[1].toInt()
                        }else{
                            tmp += vrijeme
                        }
                        //current time - seconds passed
                        notifikacijeVremena.add(tmp)
                        //NAME (cool down, rest....) + time progress needs( time-passed)
                        notifikacijeTekst.add(phase[0]+":"+vrijeme.toString())

                    }
                }catch (e:java.lang.Exception){
                    //zavrsi dok tu
                }
                AlarmManagerReceiver.setAlarms(this, notifikacijeVremena, countdown)
                val shownTime=findViewById<TextView>(R.id.clock_current_timer).text.split(":")
                val curent_timer_progress=shownTime[0].toInt()*60+shownTime[1].toInt()
                var first_val=true
                var count=0
                for (z in notifikacijeTekst) {
                    val phase_name = z.split(":")[0]
                    val phase_length = z.split(":")[1].toInt()
                    val inclination_rate = 1.0/(phase_length-1)*100
                    var progress_bar_count = 0.0
                    if(first_val){
                        progress_bar_count=((phase_length-curent_timer_progress).toDouble()/phase_length.toDouble()*100)
                        for (x in 1..curent_timer_progress) {
                            myHandler.postDelayed({
                                if(inBackground_code==last_background_code) {
                                    notification.setProgress(100, progress_bar_count.toInt(), false)
                                    notification.setContentText(
                                        phase_name
                                    )
                                    notification_manager.notify(0, notification.build())
                                    progress_bar_count += inclination_rate
                                }
                            }, (count * 1000).toLong())
                            count++
                        }
                        first_val=false
                    }
                    else {
                        for (x in 1..phase_length) {
                            myHandler.postDelayed({
                                if(inBackground_code==last_background_code) {
                                    notification.setProgress(100, progress_bar_count.toInt(), false)
                                    notification.setContentText(
                                        phase_name
                                    )
                                    notification_manager.notify(0, notification.build())
                                    progress_bar_count += inclination_rate
                                }

                            }, (count * 1000).toLong())
                            count++
                        }
                    }

                }
                myHandler.postDelayed({
                    if(inBackground_code==last_background_code) {
                        notification.setContentTitle("Timer finished")
                            .setProgress(100, 100, false)
                            .setContentText("")
                            .setOngoing(false)
                        notification_manager.notify(0, notification.build())
                    }
                }, ((totalSeconds-seconds_passed)*1000).toLong())

        }
        
    }
        // Saves the running state and stops the sounds, but not for a blank, paused or finished
        // timer.
        if(workrest?.text.toString()!="Blank timer" && playPauseBtnVal==1 && totalEnd==false) {
            val prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
            prefs.putString("currentTimeLeft", currentTimer?.text.toString())
            prefs.putInt("currentPhase", lastPhase)
            //Time elapsed
            prefs.putLong("currentTime", System.currentTimeMillis() )
            prefs.apply()
            chronometer.stop()
            // The players are released on every running stop; onStart always recreates them before
            // use.
            sec.release()
            tick?.release()
            endTick.release()
        }
    }

    /**
     * Runs after onCreate and after every return from the background; it first cancels everything
     * onStop scheduled.
     */
    override fun onStart() {
        super.onStart()
        // No generation reaches 0, so any update still queued fails its check.
        last_background_code=0
        val circleProgressBar = findViewById<CircleProgress>(R.id.circle_progress)
        // Removes all pending notification updates and the finish notice in one call.
        myHandler.removeCallbacksAndMessages(null)

        // Clears the alarms set in onStop, since the activity now drives the timer again.
        AlarmManagerReceiver.cancelAlarms(this)
        val notif_channel_id = "channel_id"
        // Uses the same channel id that createNotificationChannel registers.
        notification = NotificationCompat.Builder(this, notif_channel_id)
        notification.setOngoing(false)
        // Clears any notification left from the last stop.
        notification_manager.cancel(0)
        notification.setContentTitle("Timer running ...")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, 0, false)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.gabudizator_logo))
        // Only the small-icon call depends on the API level; every statement after it runs on each
        // start.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            notification.setSmallIcon(R.drawable.gabudizator_logo)
        else
            notification.setSmallIcon(R.drawable.gabudizator_logo_black)
            // The players are released and recreated on every start. This includes the first start
            // right after onCreate and any start after onStop released them.
            sec.release()
            tick?.release()
            endTick.release()

            //read saved songs
            sec= MediaPlayer.create(this, R.raw.tick)
            circleProgressBar.progress=0
            if (ListActivity.sound==1){
                tick = MediaPlayer.create(this, R.raw.odbrojavanje)
                endTick = MediaPlayer.create(this, R.raw.start)
            }else{
                tick = MediaPlayer.create(this,R.raw.light)
                endTick =MediaPlayer.create(this,R.raw.end)
            }
            //volume

            val preferencesVolume = getSharedPreferences("volume", Context.MODE_PRIVATE)
            // Here the volume falls back to 5 when nothing is saved.
            val savedVolume = preferencesVolume.getString("tag2","5")
            ListActivity.volume=savedVolume!!.toInt()
            val volumes = (1.0-(ln(10.0 - ListActivity.volume) / ln(10.0))).toFloat().coerceAtMost(1f)

            endTick.setVolume(volumes, volumes);
            tick?.setVolume(volumes, volumes)
            sec.setVolume(volumes, volumes)

        // The catch-up runs only after a real stop, while the timer is running and unfinished.
        if(workrest?.text.toString()!="Blank timer" && playPauseBtnVal==1 && totalEnd==false && !first) {
            //look when absent
            val prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE)
            // Seconds spent away; an unsaved time reads as 0, which makes the difference the whole
            // current time.
            var time_passed= (System.currentTimeMillis()-prefs.getLong("currentTime", 0))/1000
            var current_timer:Long=0

            // The overall remaining seconds, read from timeLeftTimer in its "H:M:S" or "M:S" form.
            val timeLeft=if (postojiH) timeLeftTimer.text.toString().split(":")[0].toInt()*3600+timeLeftTimer.text.toString().split(":")[1].toInt()*60+timeLeftTimer.text.toString().split(":")[2].toInt() else timeLeftTimer.text.toString().split(":")[0].toInt()*60+timeLeftTimer.text.toString().split(":")[1].toInt()
            // The whole timer ran out while away, so the finished state is shown directly.
            if (timeLeft-time_passed<=0){
                workrest?.text="Finished"
                totalEnd=true
                playBtn?.setBackgroundResource(R.drawable.play_button)
                timeLeftTimer.text="00:00"
                currentTimer?.text="00:00"
                val circle = findViewById<CircleProgress>(R.id.circle_progress)
                circle.progress=100
                val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                rr.setBackgroundResource(R.drawable.work_rest_shape_yellow)
            }else {
                // The time away counts as passed for the finish notice of the next stop.
                seconds_passed+=time_passed.toInt()
                // Borrow example: total 0:05:10 and 75 seconds away give 1 minute and 15 seconds.
                // 10 − 15 < 0, so seconds become 55 and two minutes are taken, leaving 0:03:55,
                // which equals 310 − 75 = 235 seconds.
                var minutes_away=time_passed/60
                var seconds_away=time_passed%60
                // Phase time left after the absence; zero or below means the phase ended while
                // away.
                current_timer = (currentTimer!!.text.split(":")[0].toInt()*60+currentTimer!!.text.split(":")[1].toInt())-(minutes_away*60)-seconds_away
                if(totalCounterS-seconds_away<0){
                    totalCounterS=60+totalCounterS-seconds_away.toInt()
                    minutes_away++
                }
                else{
                    totalCounterS-=seconds_away.toInt()
                }
                // p is 1 when minutes had to borrow an hour, and that hour is taken from
                // totalCounterH below.
                val p=if (totalCounterM-minutes_away<0){
                    totalCounterM=60+totalCounterM-minutes_away.toInt()
                    1
                }else {
                    totalCounterM-=minutes_away.toInt()
                    0
                }

                if(p!=0)
                    totalCounterH-=p

                // Still in the same phase: only the shown phase time changes.
                if (current_timer>0){
                    var tmp1=clockPrint((current_timer/60).toString())
                    currentTimer?.text=tmp1+ ':' +clockPrint((current_timer%60).toString())
                }else{
                    //find current phase
                    var sek=0
                    var min=0
                    if (type=="basic") {
                        // Moves forward through phases, adding each full length until time is
                        // left. Example: 00:20 shown and 45 seconds away gives −25; a next phase
                        // of 30 seconds leaves 5, so 00:05 is shown in that phase.
                        while (current_timer <= 0) {
                            lastPhase++
                            val currentPhase = phases[lastPhase].split(":")
                            min = currentPhase[1].toInt()
                            sek = currentPhase[2].toInt()
                            current_timer += (procedure[min].toInt()*60 + procedure[sek].toInt()).toLong()

                        }
                    }
                    else {
                        var tmp5 : List<String> = listOf()
                        while (current_timer <= 0) {
                            lastPhase++
                            tmp5 = phases[lastPhase].split(":")
                            min = tmp5[1].toInt()
                            sek = tmp5[2].toInt()
                            current_timer += (min*60+sek).toLong()
                        }
                    }

                    if (type=="basic") {
                        try {
                            //if existuju jos uvijek phase
                            currentPhase = phases[lastPhase].split(":")
                            // Labels and colours follow the same rules the tick listener uses for
                            // basic phases.
                            if (currentPhase.size == 4) {
                                workrest?.text =
                                    currentPhase[0].toUpperCase() + '\n' + "Round " + currentPhase[3] + "/" + rounds

                                if(currentPhase[0].toUpperCase()=="WORK"){
                                    val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                    rr.setBackgroundResource(R.drawable.work_rest_shape_red)
                                }
                                else{
                                    val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                    rr.setBackgroundResource(R.drawable.work_rest_shape_green)
                                }
                            } else {
                                workrest?.text = "COOL DOWN"
                                val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                rr.setBackgroundResource(R.drawable.work_rest_shape_green)
                            }

                            val tmp = (current_timer / 60).toString()
                            currentTimer?.text =
                                clockPrint(tmp) + ':' + clockPrint((current_timer % 60).toString())
                            // Restarts the chronometer that onStop stopped, so the tick listener
                            // resumes from the recomputed time.
                            chronometer.start()
                            lock_orientation()

                        } catch (e: Exception) {


                            //kraj
                            workrest?.text="FINISHED"
                            totalEnd=true
                            playBtn?.setBackgroundResource(R.drawable.play_button)
                            timeLeftTimer.text="00:00"
                            currentTimer?.text="00:00"
                            val circle = findViewById<CircleProgress>(R.id.circle_progress)
                            circle.progress=100

                            val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                            rr.setBackgroundResource(R.drawable.work_rest_shape_yellow)
                            chronometer.stop()
                            unlock_orientation()
                        }
                    }else {
                        try {
                            //if existuju jos uvijek phase
                            currentPhase = phases[lastPhase].split(":")
                            // Custom phases show their full label, and red marks labels starting
                            // with WORK.
                            workrest?.text = currentPhase[0]
                            currentTimer?.text=clockPrint((current_timer/60).toString())+ ':' +clockPrint((current_timer%60).toString())
                            chronometer.start()
                            lock_orientation()
                            if(currentPhase[0].toUpperCase().startsWith("WORK")) {
                                val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                rr.setBackgroundResource(R.drawable.work_rest_shape_red)
                            }
                            else{
                                val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                                rr.setBackgroundResource(R.drawable.work_rest_shape_green)
                            }


                        } catch (e: Exception) {

                            workrest?.text="Finished"
                            totalEnd=true
                            playBtn?.setBackgroundResource(R.drawable.play_button)
                            timeLeftTimer.text="00:00"
                            currentTimer?.text="00:00"
                            val circle = findViewById<CircleProgress>(R.id.circle_progress)
                            circle.progress=100
                            val rr= findViewById<LinearLayout>(R.id.work_rest_view)
                            rr.setBackgroundResource(R.drawable.work_rest_shape_yellow)
                            chronometer.stop()
                            unlock_orientation()

                        }
                    }
                }

                // Runs for every non-finished catch-up, even when the catch below already stopped
                // the chronometer.
                chronometer.start()
                lock_orientation()

            }
        }
        // From now on, every return from the background is checked for time spent away.
        first=false

    }

    // The players and the orientation listener are let go whatever state the timer is left in.
    override fun onDestroy() {
        orientationListener.disable()
        sec.release()
        tick?.release()
        endTick.release()
        super.onDestroy()
    }



    /**
     * Pins the current orientation. Any value other than portrait, undefined included, is locked
     * as plain landscape.
     */
    private fun lock_orientation() {
        val currentOrientation = resources.configuration.orientation
        requestedOrientation = if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Called when the timer finishes and on replay; a running timer keeps its lock.
     */
    private fun unlock_orientation() {
        // Allow user to rotate screen freely.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    //CHANNEL_ID notification channel
    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the id given to NotificationCompat.Builder in onStart, or the
            // notifications would target a channel that does not exist on API 26 and above.
            val notif_channel_id="channel_id"
            val name = "notif_channel"
            val descriptionText = "Timer running ..."
            // High importance matches the high priority set on the builder for older versions.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(notif_channel_id,name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

        }
    }
}
