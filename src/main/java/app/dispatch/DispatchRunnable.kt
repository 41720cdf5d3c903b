package app.dispatch

import android.os.Trace

import androidx.core.graphics.TypefaceCompat
import androidx.core.graphics.TypefaceCompatUtil
import androidx.emoji2.text.m_2
import androidx.emoji2.text.n_2
import androidx.emoji2.text.o_2
import androidx.lifecycle.D_2
import androidx.lifecycle.Lifecycle
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.y

import com.applovin.exoplayer2.ui.f_2

import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

import app.recorder.WavRecorder

/**
 * kind decides which type target is cast to, so a mismatched target throws ClassCastException; any
 * kind not listed runs the recorder branch.
 */
class DispatchRunnable(val target: Any?, val kind: Int): Runnable {

    override fun run() {
        when (kind) {
            0 -> (target as DashMediaSource).y()
            3 -> (target as f_2).b()
            1 -> {
                val loader = target as m_2.b_2
                // If loader.h is already null, nothing is loaded.
                synchronized(loader.d) {
                    if (loader.h == null) return
                }
                try {
                    val providerResult = loader.c()
                    val resultCode = providerResult.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.d) {
                        }
                    }
                    // Any non-zero code, 2 included, is thrown into the catch below, which reports
                    // it through loader.h and still calls loader.b().
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Each Trace.beginSection is closed in its own finally, so sections stay
                    // balanced when typeface or buffer creation throws.
                    val repo: o_2 = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = TypefaceCompat.createFromFontInfo(loader.a, null, arrayOf(providerResult), 0)
                        val buffer: ByteBuffer? = TypefaceCompatUtil.mmap(
                            loader.a,
                            null,
                            providerResult.uri
                        )
                        typeface ?: throw RuntimeException("Unable to open file.")
                        if (buffer == null) throw RuntimeException("Unable to open file.")

                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            o_2(typeface, n_2.a(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } catch (e: Throwable) {
                        throw e
                    } finally {
                        Trace.endSection()
                    }
                    // loader.h is read again under loader.d; when it is null the repo is dropped,
                    // but loader.b() still runs.
                    synchronized(loader.d) {
                        val currentLoader =
                            loader.h
                        currentLoader?.b(repo)
                    }
                    loader.b()
                } catch (t: Throwable) {
                    synchronized(loader.d) {
                        val callback = loader.h
                        callback?.a(t)
                    }
                    loader.b()
                }
            }

            2 -> {
                val provider = target as D_2
                val prevDropped = provider.d

                val registry = provider.h

                // ON_PAUSE is sent only when d is 0; ON_STOP then also needs c to be 0 and e set,
                // whether now or on an earlier run.
                if(prevDropped == 0){
                    provider.e = true

                    registry.f(Lifecycle.Event.ON_PAUSE)

                }
                if (provider.c == 0 && provider.e) {
                    registry.f(Lifecycle.Event.ON_STOP)
                    provider.f = true
                }
            }

            // The recorder branch: WavRecorder's capture loop, kept on the recorder.
            else -> (target as WavRecorder).captureLoop()
        }
    }
}
