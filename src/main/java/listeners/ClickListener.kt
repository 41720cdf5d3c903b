/*
 * Routes clicks from several screens through one View.OnClickListener: kind picks a branch, and
 * that branch casts target to its screen type so it can call the screen's members directly. Kinds
 * 0 to 3 first check and set the shared ClickGuard.locked flag and post a delayed task on the main
 * looper before doing their work. Every other kind goes to the rating-dialog branch, which has no
 * such gate.
 */
package listeners

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.screens.u1e63ettings.MoreSettingsFragment
import com.example.voicerecorder.services.AudioRecorderService
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.rate.RateDialog
import com.zipoapps.premiumhelper.util.rateSourceAction
import app.recordings.postDelayedClick
import app.analytics.hasAllPermissions
import kotlinx.coroutines.launch
import app.playfragment.callbacks.PlayFragment
import app.recording.ClickGateResetTask
import app.utils.ClickGuard

/**
 * kind decides which cast applies to target, so a mismatched pair throws
 * ClassCastException on the first click.
 */
class ClickListener(private val target: Any,private val kind: Int):View.OnClickListener{
    override fun onClick(view: View?) {

        // ClickGuard.locked is one flag read by kinds 0 to 3 across all ClickListener instances,
        // so a guarded click on one screen makes guarded clicks on the others do nothing until the
        // flag is cleared, and nothing in this method clears it.
        when(kind){
            1->{
                (target as PlayFragment).apply {
                    if (!ClickGuard.locked){
                        ClickGuard.locked = true
                        val mainHandler = Handler(Looper.getMainLooper())
                        postDelayedClick(mainHandler, 1000)
                        val havePermissions =
                            hasAllPermissions(parentActivity)
                        // When permissions are granted, hasPendingAction is set before tab 0 is
                        // selected. Otherwise the permission request is made and no tab changes.
                        if (havePermissions) {
                            parentActivity.hasPendingAction = true
                            parentActivity.selectTab(0)

                        }else{
                            parentActivity.requestPermissions()
                        }
                    }
                }
            }
            0->{
                (target as MainActivity).apply {
                    if (!ClickGuard.locked){
                        ClickGuard.locked = true
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.postDelayed(ClickGateResetTask(),
                            500)
                        // The player is stopped on every guarded click. The search is cleared and
                        // the list refreshed only while resumeFlag is set, and the flag is then
                        // reset, so this refresh runs once each time the flag is raised.
                        showRecordingUi()
                        playerFragment.stop()
                        if (playerFragment.resumeFlag){
                            clearSearch()
                            playerFragment.refresh()
                            playerFragment.resumeFlag = false
                        }
                    }
                }
            }
            2->{
                (target as RecorderActivity).apply {
                    if (!ClickGuard.locked){
                        ClickGuard.locked = true
                        postDelayedClick(Handler(Looper.getMainLooper()),1000)
                        // Only the three state strings below do anything. Any other state leaves
                        // the gate set and has no other effect.
                        when(viewModel.currentState()){
                            "paused_x"->{
                                var start = binding.player.currentDurationForPlayer.toInt()
                                // A position within 200 of the end restarts from zero. With
                                // maxDuration 10000, a position of 9850 gives start 0 and resets
                                // currentIndex, while 5000 resumes at 5000 and keeps the index. A
                                // position already at 0 also resets the index.
                                if (start>binding.player.maxDuration-200){
                                    start = 0
                                }
                                if (start ==0){
                                    binding.player.currentIndex = 0
                                }
                                viewModel.resumeFrom(start)
                                viewModel.timer?.start()
                                viewModel.resumeRequested = true
                                viewModel.isPlaying = false
                                binding.playButton.setImageResource(R.drawable.play)
                                binding.player.isPaused = false
                            }
                            "playing_x"->{
                                viewModel.pause()
                                binding.playButton.setImageResource(R.drawable.pause)
                                binding.player.isPaused = true
                            }
                            "player_idle"->{
                                // loadingSheet is shown before the service is started and is not
                                // dismissed in this listener. The intent names the command in
                                // COMMAND_HEADER and puts the current duration under that same
                                // command key.
                                loadingSheet.show()
                                val intent = Intent(this,AudioRecorderService::class.java)
                                intent.putExtra("COMMAND_HEADER","get_rec_file_to_play")
                                intent.putExtra("get_rec_file_to_play",binding.player.currentDuration)
                                ContextCompat.startForegroundService(applicationContext, intent)

                                val bundle = Bundle()
                                bundle.putString(
                                    "PlayInProgressRecording",
                                    "Recording Screen Play Recording Button Press"
                                )
                                //Logs an app event.
                                analytics?.logEvent("PlayInProgressRecording", bundle)
                            }
                        }
                    }
                }
            }
            3->{
                (target as MoreSettingsFragment).apply {
                    if (!ClickGuard.locked){
                        ClickGuard.locked = true
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.postDelayed(ClickGateResetTask(),
                            500)
                        findNavController().navigateUp()
                    }
                }
            }

            else ->{
                (target as RateDialog).apply {
                    // fromRelaunch is true only when the argument equals "relaunch". Missing
                    // arguments or a missing key give false.
                    val fromRelaunch =
                        arguments?.getString("arg_rate_source", null) == "relaunch"
                    val hostActivity = requireActivity()
                    // The coroutine runs in the host activity's scope rather than the dialog's, so
                    // the dismissal a few lines below does not cancel it.
                    hostActivity.lifecycleScope.launch {
                        rateSourceAction(fromRelaunch, hostActivity)
                    }
                    val analyticsHelper =
                        PremiumHelper.getInstance().h
                    analyticsHelper.n("positive")
                    PremiumHelper.getInstance().j.q(
                        "Rate_us_positive",
                        *arrayOf()
                    )
                    d = true
                    // dismissAllowingStateLoss lets the dialog close even after the activity has
                    // saved its state.
                    dismissAllowingStateLoss()
                }
            }
        }
    }
}
