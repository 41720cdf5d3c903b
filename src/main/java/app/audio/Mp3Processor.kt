package app.audio

import android.util.Log

import androidx.concurrent.futures.CallbackToFutureAdapter

import app.context.ErrorContext
import app.descriptor.NamedDescriptor
import app.descriptor.WrappedSerializer
import app.error.ContextException
import app.serial.Serializer

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.time.WallTimeClock
import com.google.common.util.concurrent.ListenableFuture

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Arrays
import java.util.Collections
import java.util.HashSet

import javax.inject.Provider

import kotlinx.coroutines.Deferred

class Mp3Processor : Provider<Any> {
	companion object {
		@JvmStatic
		fun createNamedWrapper(
			callbackName: String,
			serializer: Serializer,
		): NamedDescriptor {
			return NamedDescriptor(
				callbackName,
				WrappedSerializer(serializer),
			)
		}

		@JvmStatic
		fun newException(
			error: ErrorContext,
			message: String,
			cause: ContextException?,
		): Exception {
			return ContextException(error, message).apply { initCause(cause) }
		}

		@JvmStatic
		fun toByteAlpha(value: Double): Int {
			if (value < 0 || value > 1) {
				throw IllegalArgumentException()
			}
			// Maps 0..1 onto 0..255, rounding half up: 0.5 gives 127.5 + 0.5, which is 128. Values
			// outside 0..1 throw.
			return ((value * 0xFF) + 0.5f).toInt()
		}

		@JvmStatic
		fun asListenableFuture(deferredValue: Deferred<Any?>): ListenableFuture<Any?> {
			return CallbackToFutureAdapter.getFuture<Any?> { completer ->
				// Completes the future once the deferred completes.
				deferredValue.invokeOnCompletion(
					DeferredCompletion(
						completer,
						deferredValue
					)
				)
				"Deferred.asListenableFuture"
			}
		}

		@JvmStatic
		fun checkArgument(
			message: String,
			condition: Boolean,
		) {
			if (!condition) {
				throw IllegalArgumentException(message)
			}
		}

		@JvmStatic
		fun checkNonNegative(value: Int) {
			if (value < 0) {
				throw IllegalArgumentException()
			}
		}

		@JvmStatic
		fun checkNotNull(
			value: Any?,
			message: String?,
		) {
			if (value == null) {
				throw NullPointerException(message)
			}
		}

		@JvmStatic
		fun calculateOffset(
			forTimeStamp: Long,
			totDur: Long,
			fileSize: Long,
		): Long {
			// Assumes a constant bytes-per-time rate. For example, fileSize 1,000,000 over totDur
			// 100,000 gives 10 per unit, so timestamp 2,500 lands at 25,000. A totDur of 0 gives
			// an infinite or NaN rate.
			val bytesPerMs = fileSize.toFloat() / totDur.toFloat()
			val offsetInFile = forTimeStamp * bytesPerMs

			Log.d("MP3_PROCESSOR",
				"totDur:$totDur,startDur:$forTimeStamp sizeof1ms:$bytesPerMs , size:$fileSize , res: $offsetInFile" );

			return offsetInFile.toLong()
		}

		@JvmStatic
		@Throws(IOException::class)
		fun concatFiles(
			audio1: String,
			audio2: String,
			output: String,
		) {
			val outputFile = File(output)
			// Output is truncated, then audio1 and audio2 are appended in that order.
			FileOutputStream(outputFile, false).use { outputStream ->
				val buffer = ByteArray(8192) // Adjust buffer size as needed

				val inputFilePaths = arrayOf(audio1, audio2)

				for (filePath in inputFilePaths) {
					val inputFile = File(filePath)
					FileInputStream(inputFile).use { inputStream ->
						var bytesRead: Int
						while ((inputStream.read(buffer).also { bytesRead = it }) > -1) {
							outputStream.write(buffer, 0, bytesRead)
						}
					}
				}
			}
		}

		@JvmStatic
		@Throws(Exception::class)
		fun mergeOverRecordedFile(
			backUp: String,
			temp: String,
			startDur: Long,
			blendingDuration: Long,
			output: String,
			totDur: Long,
			fileSize: Long,
		) {
			val startOff =
				calculateOffset(startDur, totDur,fileSize)
			val endOff =
				calculateOffset(startDur + blendingDuration,totDur, fileSize)

			if (startOff <= -1L) {
				throw Exception("MP3_PROCESSOR:mergeOverRecordedFile offset:$startOff")
			}

			if (startOff >= fileSize) {
				throw Exception("MP3_PROCESSOR:mergeOverRecordedFile:- overRecord offset exceeds total backup file size")
			}

			// The backup file itself is overwritten in place; output gets a copy afterwards.
			val backupFile = RandomAccessFile(File(backUp), "rw")
			val outputFos = FileOutputStream(output, false)
			val tempFis = FileInputStream(temp)
			// The three files are closed on every path, a failed merge included.
			try {
				var startOffSynced = startOff

				val mp3SyncWord = byteArrayOf(
					0xFF.toByte(), 0xFB.toByte()
				);
				var readBytes = 0

				// Search backwards for the nearest MP3 frame sync word
				val readBuffers = ByteArray(2)
				// Steps back one byte at a time from startOff to the nearest 0xFF 0xFB pair. If a
				// short read or stepping past 0 comes first, the method fails.
				while (startOffSynced >= 0) {

					backupFile.seek(startOffSynced)
					readBytes = backupFile.read(readBuffers)
					if (readBuffers.contentEquals(mp3SyncWord)) {
						break
					}

					if (readBytes < 2) {
						startOffSynced = -1
						break
					}

					startOffSynced--
				}

				if (startOffSynced == -1L) {

					throw Exception("startOffsetSynced is -1 , no sync word found")
				}

				var endOffSynced: Long = 0

				// The end frame is searched only when the blend finishes before totDur. Otherwise temp
				// is written from the start frame onward, growing the backup if temp is longer.
				if (startDur + blendingDuration < totDur) {

					if (endOff <= -1L) {
						throw Exception("MP3_PROCESSOR:mergeOverRecordedFile resumeOffset:$endOff")
					} else {
						endOffSynced = endOff;
					}

					readBytes=0

					while (true) {
						// The end search never goes below the start frame; when no pair is found, the
						// unaligned endOff is used.
						if (endOffSynced <= startOffSynced) {
							endOffSynced = -1
							break
						}

						backupFile.seek(endOffSynced)
						readBytes = backupFile.read(readBuffers)

						if (readBuffers.contentEquals(mp3SyncWord)) {
							break
						}

						if (readBytes < 2) {
							endOffSynced = -1
							break;
						}

						endOffSynced = endOffSynced-1
					}

					if (endOffSynced == -1L) {
						endOffSynced = endOff
						Log.d("MP3_PROCESSOR", "END_OFFSET_SYNCED IS -1");
					}

					backupFile.seek(startOffSynced)

					val bytesRead = ByteArray(64);
					var bytesCount = 0;
					var rsize = startOffSynced

					// Writes 64-byte chunks until rsize passes endOffSynced. The last chunk may run up
					// to 63 bytes beyond it, and writing stops early if temp ends.
					while (rsize <= endOffSynced) {
						bytesCount = tempFis.read(bytesRead)
						if (bytesCount == -1) break
						backupFile.write(bytesRead, 0, bytesCount)
						rsize+=bytesCount.toLong()
					}

					Log.d(
						"MP3_PROCESSOR", "over recording Inside : " +
								"startOff:$startOff " +
								"syncred_start_offset:$startOffSynced , " +
								"endOff:$endOff " +
								", endOffSynced: $endOffSynced " +
								", totDur:$totDur ," +
								" size:$fileSize"
					);

				}else{
					val fosArray = ByteArray(1024)
					backupFile.seek(startOffSynced)
					var read: Int = tempFis.read(fosArray)
					while (read >= 0) {
						backupFile.write(fosArray, 0, read)
						read = tempFis.read(fosArray)
					}

					Log.d(
						"MP3_PROCESSOR", "over recording Out : " +
								"startOff:$startOff " +
								"syncred_start_offset:$startOffSynced , " +
								"totDur:$totDur ," +
								" size:$fileSize"
					);
				}

				backupFile.seek(0)

				// Copy the whole file to the output until EOF is reached
				val buffer = ByteArray(2048)
				var bytesRead = backupFile.read(buffer)
				while (bytesRead > 0) {
					outputFos.write(buffer, 0, bytesRead)
					bytesRead = backupFile.read(buffer)
				}
			} finally {
				outputFos.close()
				tempFis.close()
				backupFile.close()
			}
		}
	}

	override fun get(): Any {
		// All times are in milliseconds: DEFAULT delta 30 s, HIGHEST 1 s, VERY_LOW one day and
		// only on DEVICE_IDLE; every priority caps delay at one day (86,400,000).
		val executionClock = WallTimeClock()
		return SchedulerConfig.builder()
			.addConfig(
				Priority.DEFAULT,
				SchedulerConfig.ConfigValue.builder()
					.setDelta(30000L)
					.setMaxAllowedDelay(86400000L)
					.build()
			)
			.addConfig(
				Priority.HIGHEST,
				SchedulerConfig.ConfigValue.builder()
					.setDelta(1000L)
					.setMaxAllowedDelay(86400000L)
					.build()
			)
			.addConfig(
				Priority.VERY_LOW,
				SchedulerConfig.ConfigValue.builder()
					.setDelta(86400000L)
					.setMaxAllowedDelay(86400000L)
					.setFlags(Collections.unmodifiableSet(HashSet(Arrays.asList(SchedulerConfig.Flag.DEVICE_IDLE))))
					.build()
			)
			.setClock(executionClock)
			.build()
	}
}
