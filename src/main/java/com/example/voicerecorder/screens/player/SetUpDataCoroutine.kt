/*
 * Loads the stored amplitude entries for the player's recording and turns them into waveform bars
 * and flag models. It then sizes the waveform view and attaches the flags list on the main
 * dispatcher. If no entries exist, it shows an action dialog and stops before touching the view
 * model. Bars are assigned to the waveform before the switch to Main. If anything inside the Main
 * block throws, the loading sheet is hidden and a non-cancelable error dialog shows the exception
 * message.
 */
package com.example.voicerecorder.screens.player

import waveform.WaveBar
import app.analytics.showActionDialog
import android.app.Dialog
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.example.voicerecorder.R
import com.example.voicerecorder.models.FlagModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listeners2.AmplitudesNotFoundDialogListener
import listeners2.FinishDialogClickListener
import app.recordings.FlagAdapter

suspend fun setUpDataCoroutine(activity: PlayerActivity) {
    val viewModel=activity.viewModel
    val recording=activity.args

    val entries = viewModel.repository.recordingDao.getAmplitudes(recording.id)
    // On empty data this returns before viewModel.entries is cleared, so earlier entries stay.
    if(entries.isEmpty()){withContext(Dispatchers.Main) {
        activity.showActionDialog("Amplitudes Not Found!", AmplitudesNotFoundDialogListener(activity))
    };return}
    viewModel.entries.clear()
    viewModel.entries.addAll(entries)

    // Init flag model
    val flags = ArrayList<FlagModel>()
    // Each flag keeps its entry index, the entry duration and its description, which becomes an
    // empty string when null.
    for(i in entries.indices)if(entries[i].isFlag)flags.add(
        FlagModel(i, entries[i].duration, entries[i].description ?: "")
    )

    // Initialize data required for calculation
    val windowWidth = activity.resources.displayMetrics.widthPixels.toFloat()

    val maxGraphHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 120f, activity.resources.displayMetrics)

    // The bar width is 1/250 of the screen width and the step is twice that, so each bar advances
    // three widths. For example, a 1000px screen gives bars 4px wide whose left edges sit at 500 +
    // 12i.
    val barWidth = windowWidth/250
    val barStep = barWidth*2
    val minBarHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 3f, activity.resources.displayMetrics)

    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        50f, activity.resources.displayMetrics)

    // This maps an amplitude of Short.MAX_VALUE to 80% of the graph height. For example, a 360px
    // graph gives a scale of 288/32767 per amplitude unit.
    val scale = (maxGraphHeight - maxGraphHeight*0.2f) / Short.MAX_VALUE

    val bars = ArrayList<WaveBar>()
    for(i in entries.indices){
        // The first bar starts at half the screen width.
        val leftEdge = windowWidth/2 + i * (barWidth + barStep)
        // The bar's vertical center is half the graph height plus 12px.
        val centerVertical = maxGraphHeight/2+12
        var topEdge = centerVertical - entries[i].amplitude/2f * scale
        var bottomEdge = centerVertical  + entries[i].amplitude/2f  * scale
        // Each half of a bar is clamped to at least minBarHeight, so a zero amplitude still draws
        // a bar 2*minBarHeight tall.
        if (centerVertical-topEdge<minBarHeight)topEdge = centerVertical - minBarHeight
        if (bottomEdge-centerVertical<minBarHeight)bottomEdge =  centerVertical + minBarHeight

        bars.add(
            WaveBar(
                RectF(leftEdge, topEdge, leftEdge + barWidth, bottomEdge),
                entries[i].duration,
                entries[i].isFlag
            )
        )
    }
    activity.binding.waveForm.bars = bars


    withContext(Dispatchers.Main)
    {
        try {
            val waveForm = activity.binding.waveForm
            // These sizes come from the view's own barWidth, barStep and screenWidth, not from the
            // local values computed above.
            val barSum = waveForm.barWidth + waveForm.barStep
            val graphWidth = bars.size * barSum
            val startEndPadding = waveForm.screenWidth / 2
            // Because graphWidth is bars.size times barSum, the scale equals barSum. The list is
            // never empty here because empty entries returned early.
            waveForm.scale = graphWidth / bars.size
            val layoutParams = waveForm.layoutParams
            // The total width adds half the screen width as padding on each side of the graph.
            layoutParams.width =
                (startEndPadding + graphWidth + startEndPadding).toInt()// total width
            layoutParams.height = waveForm.viewHeight.toInt()
            waveForm.layoutParams = layoutParams
            waveForm.invalidate()

            // Set flag adapter
                val flagAdapter= FlagAdapter(flags,activity.flagListener)
            activity.flagsAdapter = flagAdapter
            activity.binding.flagsList.adapter = flagAdapter

            activity.loadingSheet.hide()


        }catch (e:Exception){
            activity.loadingSheet.hide()
            e.printStackTrace()
            // When the exception has no message, this yields the text "null".
            val message=e.message.toString()
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_finish, null, false)
            val dialog=Dialog(activity)
            val title=dialogView.findViewById<TextView>(R.id.dialogTitle)
            val desc=dialogView.findViewById<TextView>(R.id.descriptionTv)
            val okButton=dialogView.findViewById<TextView>(R.id.yesButton)
            title.text=activity.getString(R.string.error)
            desc.text=message
            okButton.setOnClickListener(FinishDialogClickListener(activity,dialog))
            dialog.setContentView(dialogView)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            dialog.show()
        }


    }

}
