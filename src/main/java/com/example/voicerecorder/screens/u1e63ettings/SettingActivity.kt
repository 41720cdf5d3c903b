package com.example.voicerecorder.screens.u1e63ettings

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import auth.SignInHelper
import auth.SignInRequest
import com.example.voicerecorder.R
import com.example.voicerecorder.myapplication.MyVoiceRecorder
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.auth.api.identity.Identity
import databinding.PageSettingsBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.analytics.readUiMode
import viewmodels.SettingsViewModel

class SettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = PageSettingsBinding.bind(layoutInflater.inflate(R.layout.page_settings, null, false))
        setContentView(binding.root)

        // The returned model is not kept. The call creates the activity-scoped SettingsViewModel
        // if none exists yet.
        ViewModelProvider(this)[SettingsViewModel::class.java]

        // the application object must be MyVoiceRecorder
        applicationContext as MyVoiceRecorder
        readUiMode(this)
    }

    override fun onDestroy() {
        // The activity's own scope is already cancelled here, so the sign-in runs in its own scope
        // on the application context.
        CoroutineScope(Dispatchers.IO).launch {
            SignInHelper(applicationContext).signIn(SignInRequest())
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 4373 is handled; other codes pass through super alone.
            // getAuthorizationResultFromIntent throws ApiException when the intent holds no
            // successful result, as after a cancelled or failed sign-in; the screen then stays as
            // it was.
            4373 -> {
                val client: AuthorizationClient = SignInHelper.getAuthorizationClient(this)
                try {
                    val result = client.getAuthorizationResultFromIntent(data)
                    result.toGoogleSignInAccount()
                } catch (e: ApiException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
