/*
 * Hosts the intro flow: onCreate inflates the intro layout with view binding, sets its root as
 * content, and casts the application to MyVoiceRecorder.
 */
package com.example.voicerecorder.screens.intro

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.example.voicerecorder.myapplication.MyVoiceRecorder
import databinding.ActivityIntroBinding
import viewmodels.SharedViewModel

class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = application as MyVoiceRecorder

        // View binding
        val binding = ActivityIntroBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Viewmodel
        val viewModel = ViewModelProvider(this)[SharedViewModel::class.java]
    }
}
