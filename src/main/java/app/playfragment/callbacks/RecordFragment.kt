/*
 * Hosts the recording screen inside MainActivity: it starts a recording flow, reflects a running
 * recorder service and animates its status views. onAttach gets the activity-scoped view model and
 * the host activity, onCreateView inflates the binding, and onViewCreated starts two looping
 * animations. onResume then re-syncs with the service's static idleState, the keep-screen-on
 * preference and any action the activity left pending. The screen-on flag is set in onResume and
 * cleared in onPause, so it is decided again on each resume.
 */
package app.playfragment.callbacks

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService
import app.analytics.hasAllPermissions
import app.analytics.isServiceRunning
import app.analytics.showInfoDialog
import app.recording.viewmodel.PlayViewModelFactory
import app.recording.viewmodel.RecordingViewModel
import clicklisteners.ActionClickListener
import data.RecordingRepository
import databinding.FragmentRecorderBinding
import androidx.activity.result.contract.ActivityResultContracts
import results.RecordPermissionResultHandler
import app.dialogs.ConfirmDialog
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.recorder.DiscardConfirmListener

class RecordFragment: Fragment() {
    lateinit var binding: FragmentRecorderBinding
    lateinit var parentActivity: MainActivity
    lateinit var viewModel: RecordingViewModel
    /**
     * Backs recorderState. Both names return this same LiveData object, so a value set through
     * either is seen by observers of the other.
     */
    val messages = MutableLiveData<String>()

    /** The recorder's state as the main screen sets it, e.g. "IDLE" after a recorder error. */
    val recorderState: MutableLiveData<String> get() = messages

    /**
     * Discards the recording in progress: stops the recording service if it runs. [confirmed]
     * says the user already agreed; otherwise the discard confirmation is asked first. [from]
     * names the caller in the log.
     */
    fun discardRecording(confirmed: Boolean, from: String) {
        Log.d("RECORD_FRAGMENT", "DISCARD_RECORDING from $from")
        // One listener serves both paths: it is called directly when the user already agreed, or
        // handed to the dialog to run on the user's choice.
        val listener = DiscardConfirmListener(parentActivity)
        if (confirmed) {
            listener.onConfirm()
        } else {
            ConfirmDialog(
                parentActivity, layoutInflater,
                getString(R.string.discard_recording), getString(R.string.discard_recording_message),
                getString(R.string.discard), getString(R.string.cancel), listener
            ).show()
        }
        // Set in both branches, right after the listener runs or the dialog is shown.
        recorderState.value = "IDLE"
    }

    init {
        // Registration happens during construction because the activity result API requires it
        // before the fragment reaches the created state. Permission results are delivered to
        // RecordPermissionResultHandler along with this fragment.
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), RecordPermissionResultHandler(this))
    }

    /**
     * Asks the recorder service to show amplitudes by sending an intent whose COMMAND_HEADER is
     * SHOW_AMPS. When the service is not running, nothing is sent, so no service is started just
     * for this.
     */
    private fun sendAmpsIntent(fragment: RecordFragment) {
        if (fragment.parentActivity.isServiceRunning(AudioRecorderService::class.java)) {
            val amplitudeIntent = Intent(
                fragment.requireContext(),
                AudioRecorderService::class.java
            ).apply {
                putExtra(
                    "COMMAND_HEADER",
                    "SHOW_AMPS"
                )
            }

            Log.d("RECORD_FRAGMENT", "SENDING_AMPS_INTENT")

            // The application context is used, so the start call does not depend on the fragment's
            // host.
            ContextCompat.startForegroundService(
                fragment.requireContext().applicationContext,
                amplitudeIntent
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val repository = RecordingRepository(context)
        val factory = PlayViewModelFactory(context, repository)
        // Scoped to the activity, so the view model outlives this fragment and is shared with any
        // other code that asks the same activity for this class. The factory is only consulted
        // when no instance exists yet.
        viewModel = ViewModelProvider(requireActivity(), factory)[RecordingViewModel::class.java]

        //Assuming parent activity is mainactivity.kt
        parentActivity = requireActivity() as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        // Inflated with the fragment's own layoutInflater and no parent. binding is lateinit, so
        // any code that reads it before this runs throws.
        binding = FragmentRecorderBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        try {
            // Cleared on every pause, whatever the recorder state; onResume adds it back only when
            // it is still wanted. requireActivity throws if the fragment is detached, and that
            // exception is printed and ignored.
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        //Assuming parent activity is mainactivity.kt
        if(!::parentActivity.isInitialized)
            parentActivity = requireActivity() as MainActivity

        // Registers this instance with the activity on every resume, so the activity can reach the
        // fragment that is currently visible.
        parentActivity.recordFragment = this

        // Only the three states below schedule an amplitude request; IDLE and any other value do
        // nothing here.
        if (AudioRecorderService.idleState != "IDLE") {
            when (AudioRecorderService.idleState) {
                "RECORDING" -> {
                    lifecycleScope.launch(Dispatchers.IO) {
                        // The 600 ms wait runs off the main thread, and the intent is then sent on
                        // Main. The coroutine belongs to lifecycleScope, so it is cancelled if the
                        // fragment is destroyed first, but not on pause. sendAmpsIntent checks
                        // again at send time that the service is running.
                        delay(600)
                        withContext(Dispatchers.Main) { sendAmpsIntent(this@RecordFragment) }
                    }
                }
                "PAUSED" -> {
                    lifecycleScope.launch(Dispatchers.IO) {
                        delay(600)
                        withContext(Dispatchers.Main) { sendAmpsIntent(this@RecordFragment) }
                    }
                }
                "CONTINUE_RECORDING" -> {
                    lifecycleScope.launch(Dispatchers.IO) {
                        delay(600)
                        withContext(Dispatchers.Main) { sendAmpsIntent(this@RecordFragment) }
                    }
                }
            }
        }

        // Simple one-line preference read
        val isKeepScreenOn = requireContext()
            .getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
            .getBoolean("keep_screen_on", false)

        // Both conditions are needed. For example, with the preference on but the state PAUSED,
        // the flag stays cleared as onPause left it.
        if (isKeepScreenOn && AudioRecorderService.idleState == "RECORDING") {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Handles an action the activity queued. With all permissions and a microphone,
        // RecorderActivity opens unless the recorder service already runs. Without a microphone,
        // an info dialog is shown. Without the permissions, they are requested instead.
        if (parentActivity.hasPendingAction) {
            if (parentActivity.hasAllPermissions()) {
                if (RecordingViewModel.hasMicrophone(parentActivity)) {
                    // permission ok, launch activity
                    if(!parentActivity.isServiceRunning(AudioRecorderService::class.java)){
                        startActivity(
                            Intent(
                                parentActivity,
                                RecorderActivity::class.java
                            )
                        )
                    }
                } else {
                    parentActivity.showInfoDialog(
                        "MIC NOT PRESENT",
                        "NO MIC ATTACHED TO DEVICE!"
                    )
                }
            } else {
                parentActivity.requestPermissions()
            }
            // Reset in every branch, so a queued action is handled once; after permissions are
            // requested, it is not retried by a later resume.
            parentActivity.hasPendingAction = false
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Float the status text 4dp down and back
        val startY = 0f
        // Converts 4dp to pixels for this screen, for example 8px at a density of 2.
        val endY = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4f,
            resources.displayMetrics)
        val middleY = 0f

        // With three evenly spaced values over 1200 ms and a linear interpolator, the text moves
        // from 0 to endY in the first 600 ms and back to 0 in the next 600 ms, then restarts.
        val waveAnim = ObjectAnimator.ofFloat(binding.statusText, "translationY", startY, endY, middleY)
        waveAnim.duration = 1200
        waveAnim.repeatCount = ValueAnimator.INFINITE
        waveAnim.repeatMode = ValueAnimator.RESTART
        waveAnim.interpolator = LinearInterpolator()
        waveAnim.start()
        // The endless loop ends with the view; a new view starts its own.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) waveAnim.cancel()
        })


        binding.animationView.addAnimatorListener(
            object: Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // Starting playback again on each end makes this view loop without a repeat count.
                override fun onAnimationEnd(animation: Animator) {
                    binding.animationView.playAnimation()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }
        )

        // attaching click listeners
        binding.animationView.setOnClickListener(
            ActionClickListener(
                this,
                2
            )
        )
    }
}
