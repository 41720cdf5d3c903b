/*
 * Builds, once per context, every Paint and the flag drawable that the waveform views draw with,
 * so colours and sizes match across them. The paint helper takes colours from resources and turns
 * on anti-aliasing. Sizes given in dp and sp are converted to pixels with the context's display
 * metrics. Several getters return the same objects under other names, so changing one paint
 * changes it everywhere that paint is used.
 */
package paints

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.example.voicerecorder.R

/**
 * The paints and the flag drawable shared by the waveform views: the editor trimmer, the player
 * graph and the live recording wave.
 */
class WaveformPaints(private val context: Context) {

    /**
     * Declared before onePixelDp and the text size because both read it, and property initializers
     * run from top to bottom.
     */
    private val displayMetrics = context.resources.displayMetrics

    private fun paint(colorRes: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, colorRes)
    }

    /**
     * One dp in pixels, for example 3 on a screen of density 3. It is the stroke width of the
     * ticks and the flag lines.
     */
    private val onePixelDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, displayMetrics)

    /** Ordinary amplitude bars. */
    val barPaint = paint(R.color.white)

    /** Bars that stand out from the rest, e.g. samples recorded over. */
    val highlightedBarPaint = paint(R.color.theme_red)

    /** Placeholder bars where no sample exists yet. */
    val emptyBarPaint = paint(R.color.tab_text_color_gray)

    /** Player bars before the playhead. */
    val playedPaint = paint(R.color.theme_red)

    /** Player bars from the playhead on. */
    val unplayedPaint = paint(R.color.tab_text_color_gray)

    /** The editor's playback pointer. */
    val pointerPaint = paint(R.color.theme_red)

    /** Time labels under the bars, centred on their x. */
    val timeTextPaint = paint(R.color.tab_text_color_gray).apply {
        textAlign = Paint.Align.CENTER
        // Sized in sp, so the labels follow the user's font size setting as well as the screen
        // density.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, displayMetrics)
    }

    /** The short tick above each time label. */
    val timeTickPaint = paint(R.color.tab_text_color_gray).apply {
        strokeWidth = onePixelDp
    }

    // The same two paints under the names the editor waveform uses.
    val labelPaint: Paint get() = timeTextPaint
    val tickPaint: Paint get() = timeTickPaint

    /** The vertical line through a flagged bar. */
    val markerLinePaint = paint(R.color.theme_red).apply {
        strokeWidth = onePixelDp
    }

    /** The head drawn on top of a flag's line. */
    val markerDrawable: Drawable? = ResourcesCompat.getDrawable(context.resources, R.drawable.dot_shape_white, null)

    // The flag's head and line, the time label and its tick under the names the player graph uses.
    val drawable: Drawable? get() = markerDrawable
    val linePaint: Paint get() = markerLinePaint
    val textPaint: Paint get() = timeTextPaint
    /**
     * markerPaint is the tick paint, not the flag's line paint.
     */
    val markerPaint: Paint get() = timeTickPaint

    /** The horizontal line through the middle of the live wave. */
    val centerLinePaint = paint(R.color.tab_text_color_gray)

    /** The live wave's position indicator. */
    val indicatorPaint = paint(R.color.theme_red)
}
