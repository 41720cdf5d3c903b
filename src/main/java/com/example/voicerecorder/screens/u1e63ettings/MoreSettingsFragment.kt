/*
 * Shows one of three settings lists, chosen by the "mode_x" argument, with each row's subtitle or
 * switch state read from the shared preferences held by AppPreferences. onCreateView creates the
 * binding, then onViewCreated creates prefs, sets the section title, builds the rows and installs
 * a SettingsListAdapter whose click handler depends on the mode. When a rate or bitrate is picked,
 * the picker listener or RecordingSettingsUpdater writes the preference and calls
 * updateRowSubtitle, so the visible row changes without rebuilding the list. Both prefs and
 * binding are lateinit, so these update paths work only after both lifecycle methods have run.
 */
package com.example.voicerecorder.screens.u1e63ettings

import app.recordings.GenericItem
import app.recordings.SettingsListAdapter
import app.recordings.subtitle
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.fragment.app.Fragment
import clicklisteners.SettingsClickListener
import com.example.voicerecorder.R
import databinding.MoreSettingsBinding
import dialogs.SamplingPickerListener
import settings.listeners.SavingOptionsHandler
import settings.listeners.SettingsDialogHandler
import settings.listeners.ToggleSettingHandler
import listeners.ClickListener
import app.models.SheetOption
import preferences.AppPreferences
import app.analytics.getBitrateLabel
import app.analytics.getFormatDescription
import utils.getQualityLabel
import app.analytics.getSampleRateLabel
import app.analytics.getSourceLabel
import utils.getAudioTrackLabel

class MoreSettingsFragment : Fragment() {
    /**
     * Created in onViewCreated. The picker callbacks and RecordingSettingsUpdater reach it through
     * the fragment, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: AppPreferences

    /**
     * Assigned in onCreateView. updateRowSubtitle finds the list adapter through binding.list.
     */
    lateinit var binding: MoreSettingsBinding

    /**
     * Each callback stores the value under "sampling_rate" or "encoder_bitrate", then sets the
     * subtitle of row 3 (sampling rate) or row 4 (bitrate) from the argument, not from a fresh
     * read of the preferences. apply() writes in the background, so the label changes before the
     * write is guaranteed to be on disk.
     */
    val samplingPickerListener = object : SamplingPickerListener {
        // Uses two separate edits. For example, (44100, 128000) stores both values, gives row 3
        // getSampleRateLabel(44100) and gives row 4 getBitrateLabel(128000). requireContext throws
        // if the fragment is no longer attached.
        override fun onRateAndBitrateSelected(samplingRate: Int, bitrate: Int) {
            prefs.sharedPreferences.edit().putInt("sampling_rate", samplingRate).apply()
            val context = requireContext()
            updateRowSubtitle(this@MoreSettingsFragment, 3, context.getSampleRateLabel(samplingRate))

            prefs.sharedPreferences.edit().putInt("encoder_bitrate", bitrate).apply()
            updateRowSubtitle(this@MoreSettingsFragment, 4, getBitrateLabel(bitrate))
        }

        override fun onSamplingRateSelected(samplingRate: Int) {
            prefs.sharedPreferences.edit().putInt("sampling_rate", samplingRate).apply()
            val context = requireContext()
            updateRowSubtitle(this@MoreSettingsFragment, 3, context.getSampleRateLabel(samplingRate))
        }

        override fun onBitrateSelected(bitrate: Int) {
            prefs.sharedPreferences.edit().putInt("encoder_bitrate", bitrate).apply()
            updateRowSubtitle(this@MoreSettingsFragment, 4, getBitrateLabel(bitrate))
        }
    }

    /** The picker listener under the name the settings dialog handler passes to the rate dialog. */
    val listener: SamplingPickerListener get() = samplingPickerListener

    /**
     * Pairs each rate in Hz with its string resource label, and passes -1 and null for the other
     * two arguments of every entry. It calls getString, so it needs an attached fragment.
     */
    fun getSamplingRateOptions(): ArrayList<SheetOption> {
        return arrayListOf(
            SheetOption(8000, -1, getString(R.string.rate_8khz), null),
            SheetOption(16000, -1, getString(R.string.rate_16khz), null),
            SheetOption(12000, -1, getString(R.string.rate_12khz), null),
            SheetOption(24000, -1, getString(R.string.rate_24khz), null),
            SheetOption(32000, -1, getString(R.string.rate_32khz), null),
            SheetOption(44100, -1, getString(R.string.rate_44khz), null),
            SheetOption(48000, -1, getString(R.string.rate_48khz), null),
        )
    }

    companion object {
        // Replaces the subtitle of the list row with the given id, if that row is shown.
        fun updateRowSubtitle(fragment: MoreSettingsFragment, row: Int, subtitle: String){
            // Returns without doing anything when the list has no SettingsListAdapter, as happens
            // when the mode is unknown and no adapter was set.
            val adapter = fragment.binding.list.adapter as? SettingsListAdapter ?: return
            // Row ids are only unique per content row. Divider items also carry id 0, so a lookup
            // of id 0 depends on which match findItemById returns.
            val item = adapter.findItemById(row) as GenericItem<*>? ?:return
            item.subtitle = subtitle
            // The subtitle is changed on the found item, and the item is then handed back under
            // the same id.
            adapter.replaceItemById(row, item)
        }

        /**
         * Values are in bits per second, listed highest first. The labels are literal strings
         * rather than resources, so building the list needs no context.
         */
        fun getBitrateOptions(): ArrayList<SheetOption> {
            return arrayListOf<SheetOption>(
                SheetOption(256000, -1, "256kbps", null),
                SheetOption(160000, -1, "160kbps", null),
                SheetOption(128000, -1, "128kbps", null),
                SheetOption(96000, -1, "96kbps", null),
                SheetOption(64000, -1, "64kbps", null),
                SheetOption(32000, -1, "32kbps", null),
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        // Inflates with no parent and wraps the view in the generated binding. The returned root
        // becomes the fragment's view.
        binding = MoreSettingsBinding.bind(layoutInflater.inflate(R.layout.more_settings, null, false))

        return binding.root
    }



    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        // Created here rather than in a field initializer because requireContext needs the
        // fragment to be attached.
        prefs = AppPreferences(requireContext())
        val b = binding


        val clickListener = ClickListener(this, 3)
        b.section.back.setOnClickListener(clickListener)

        // replaces the listener set just above
        val settingsHandler = SettingsClickListener(this, 2)
        b.section.back.setOnClickListener(settingsHandler)

        // A missing or unknown mode leaves the title as the layout defines it.
        when (arguments?.getString("mode_x")) {
            "recording_Saving" -> b.section.title.text = requireContext().getString(R.string.recording_and_saving)
            "audio_setup" -> b.section.title.text = requireContext().getString(R.string.audio_setup)
            "advanced_prefs" -> b.section.title.text = requireContext().getString(R.string.advanced_preferences)
        }

        val ctx = requireActivity()
        // Row ids are local to each list: id 3 is the sampling rate in audio_setup but
        // keep-screen-on in advanced_prefs. The fixed ids 3 and 4 used by the picker callbacks
        // therefore match rate and bitrate only in the audio_setup list.
        when (arguments?.getString("mode_x")) {
            "audio_setup" -> {
                // Content rows with ids 0 to 5 alternate with divider items (viewType 1). Unset
                // preferences fall back to quality 102, format "audio/m4a", microphone 0, 16000
                // Hz, 128000 bps and track 1. The elvis operator also covers a stored null format.
                val items = listOf(
                    GenericItem(
                        id = 0,
                        title = ctx.getString(R.string.recording_qty),
                        subtitle = getQualityLabel(
                            prefs.sharedPreferences.getInt("recording_qty", 102),
                            ctx,
                        ),
                        viewType = 0,
                    ),
                    GenericItem(id = 0, showSwitch = false, viewType = 1),
                    GenericItem(
                        id = 1,
                        title = ctx.getString(R.string.format),
                        subtitle = getFormatDescription(
                            prefs.sharedPreferences.getString("recording_format", "audio/m4a") ?: "audio/m4a"
                        ),
                        viewType = 0,
                    ),
                    GenericItem(id = 0, showSwitch = false, viewType = 1),
                    GenericItem(
                        id = 2,
                        title = ctx.getString(R.string.audio_source),
                        subtitle = getSourceLabel(ctx, prefs.sharedPreferences.getInt("microphone", 0)),
                        viewType = 0,
                    ),
                    GenericItem(id = 0, showSwitch = false, viewType = 1),
                    GenericItem(
                        id = 3,
                        title = ctx.getString(R.string.sampling_rate),
                        subtitle = ctx.getSampleRateLabel(prefs.sharedPreferences.getInt("sampling_rate", 16000)),
                        viewType = 0,
                    ),
                    GenericItem(id = 0, showSwitch = false, viewType = 1),
                    GenericItem(
                        id = 4,
                        title = ctx.getString(R.string.bitrate),
                        subtitle = getBitrateLabel(prefs.sharedPreferences.getInt("encoder_bitrate", 128000)),
                        viewType = 0,
                    ),
                    GenericItem(id = 0, showSwitch = false, viewType = 1),
                    GenericItem(
                        id = 5,
                        title = ctx.getString(R.string.audio_track),
                        subtitle = ctx.getAudioTrackLabel(prefs.sharedPreferences.getInt("audio_track", 1)),
                        viewType = 0,
                    ),
                )

                // The handler receives the fragment, which gives it prefs and the picker listener
                // for the dialogs it opens.
                val adapter = SettingsListAdapter(
                    items = items,
                    click = SettingsDialogHandler(
                        fragment = this,
                    ),
                )
                b.list.adapter = adapter
            }

            "advanced_prefs" -> {
                // Every switch defaults to off when unset, except show_notification, which
                // defaults to on. The noise reduction and echo cancellation rows have no subtitle.
                val items = listOf(
                    GenericItem(
                        id = 0,
                        title = ctx.getString(R.string.auto_gain),
                        subtitle = ctx.getString(R.string.auto_gain_desc),
                        checked = prefs.sharedPreferences.getBoolean("auto_gain_ctrl", false),
                        viewType = 0,
                    ),
                    GenericItem(id = 0, showSwitch = false, viewType = 1),
                    GenericItem(
                        id = 1,
                        title = ctx.getString(R.string.noise_reduction),
                        subtitle = null,
                        checked = prefs.sharedPreferences.getBoolean("noise_suppression", false),
                        viewType = 0,
                    ),
                    GenericItem(id = 0, showSwitch = false, viewType = 1),
                    GenericItem(
                        id = 2,
                        title = ctx.getString(R.string.echo_cancellation),
                        subtitle = null,
                        checked = prefs.sharedPreferences.getBoolean("echo cancellation", false),
                        viewType = 0,
                    ),
                    GenericItem(id = 0, showSwitch = false, viewType = 1),
                    GenericItem(
                        id = 3,
                        title = ctx.getString(R.string.keep_screen_on),
                        subtitle = ctx.getString(R.string.keep_screen_on_desc),
                        checked = prefs.sharedPreferences.getBoolean("keep_screen_on", false),
                        viewType = 0,
                    ),
                    GenericItem(id = 0, showSwitch = false, viewType = 1),
                    GenericItem(
                        id = 4,
                        title = ctx.getString(R.string.show_notification),
                        subtitle = ctx.getString(R.string.show_notification_desc),
                        checked = prefs.sharedPreferences.getBoolean("show_notification", true),
                        viewType = 0,
                    ),
                )

                // The toggle icon pair is passed here and in the saving list, but not to the
                // audio_setup adapter.
                val adapter = SettingsListAdapter(
                    items = items,
                    icons = Pair(R.drawable.toggle_off_icon, R.drawable.toggle_on_icon),
                    click = ToggleSettingHandler(
                        fragment = this,
                    ),
                )

                b.list.adapter = adapter
            }

            "recording_Saving" -> {
                // ask_before_Saving defaults to true. The default-title row shows the stored
                // title, or "recording_" when none is stored, and has its switch hidden.
                val items = listOf(
                    GenericItem(
                        id = 0,
                        title = ctx.getString(R.string.ask_before_saving),
                        subtitle = ctx.getString(R.string.ask_before_saving_desc),
                        showSwitch = true,
                        checked = prefs.sharedPreferences.getBoolean("ask_before_Saving", true),
                        viewType = 0,
                    ),
                    GenericItem(id = 0, showSwitch = false, viewType = 1),
                    GenericItem(
                        id = 1,
                        title = ctx.getString(R.string.default_title),
                        subtitle = prefs.sharedPreferences.getString("default_title", "recording_"),
                        showSwitch = false,
                        viewType = 0,
                    ),
                )

                val adapter = SettingsListAdapter(
                    items = items,
                    icons = Pair(R.drawable.toggle_off_icon, R.drawable.toggle_on_icon),
                    click = SavingOptionsHandler(
                        fragment = this,
                    ),
                )
                b.list.adapter = adapter

            }

            else -> {
                // No adapter is set in this case, so the list stays empty and any later
                // updateRowSubtitle call returns early.
                Toast.makeText(ctx.applicationContext, "no mode provided!", Toast.LENGTH_SHORT).show()
            }

        }

    }
}
