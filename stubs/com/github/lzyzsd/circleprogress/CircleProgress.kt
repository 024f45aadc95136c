// Stand-in for com.github.lzyzsd:circleprogress, which no registry here serves: the progress ring
// of the clock screen, written from ClockActivity's calls (progress, read and set, 0 to 100).
package com.github.lzyzsd.circleprogress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, 100)
            invalidate()
        }

    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.LTGRAY }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.rgb(255, 193, 7) }
    private val box = RectF()

    /**
     * The colours here are fixed and no layout attributes are read, while the library's
     * CircleProgress takes its colours and text from XML attributes.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = minOf(width, height) / 12f
        track.strokeWidth = stroke
        fill.strokeWidth = stroke
        box.set(stroke, stroke, width - stroke, height - stroke)
        canvas.drawArc(box, 0f, 360f, false, track)
        canvas.drawArc(box, -90f, 360f * progress / 100, false, fill)
    }
}
