package expo.modules.captureaudio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer

import java.io.File
import java.nio.ByteBuffer

/**
 * Concatenates audio recording parts into one MP4 file via MediaExtractor and
 * MediaMuxer, copying the samples without re-encoding.
 */
object AudioConcat {

  private const val BUFFER_BYTES = 1 shl 20 // 1 MB sample buffer
  private const val AAC_FRAME_SAMPLES = 1024L // samples per AAC frame

  data class Output(val durationMs: Long, val used: List<Int>)

  /**
   * Concatenates [inputs] in order into [output]. Each part's samples are re-based
   * onto a running offset so the output starts at 0, and each part's span is
   * extended by one AAC frame. Parts without a readable audio track are skipped;
   * the indices of the parts that were written are returned in [Output.used].
   *
   * @throws IllegalStateException if none of the parts could be read; the output
   * file is deleted on any failure.
   */
  fun concat(inputs: List<String>, output: String): Output {
    val outFile = File(output)
    /**
     * Delete first so no earlier file survives this call. mkdirs creates a missing parent
     * directory.
     */
    outFile.delete()
    outFile.parentFile?.mkdirs()

    val muxer = MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    val buffer = ByteBuffer.allocateDirect(BUFFER_BYTES)
    val info = MediaCodec.BufferInfo()
    var writeTrack = -1
    var writeOffsetUs = 0L
    val used = mutableListOf<Int>()

    try {
      inputs.forEachIndexed { idx, p ->
        val ex = MediaExtractor()
        var firstSampleUs = -1L
        var lastSampleUs = -1L
        var frameUs = 0L
        var audioFmt: MediaFormat? = null
        try {
          ex.setDataSource(p)
          var audio = -1
          for (i in 0 until ex.trackCount) {
            val fmt = ex.getTrackFormat(i)
            val mime = fmt.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith("audio/")) {
              audio = i; audioFmt = fmt; break
            }
          }
          // Skips to the next part, and finally still releases the extractor.
          if (audio < 0) return@forEachIndexed // not an audio recording
          audioFmt!!
          frameUs = frameDurationUs(audioFmt)
          ex.selectTrack(audio)

          // A read or write error ends this part; the samples written so far are kept.
          try {
            while (true) {
              val size = ex.readSampleData(buffer, 0)
              if (size < 0) break
              val sampleUs = ex.sampleTime
              if (firstSampleUs < 0) firstSampleUs = sampleUs
              // The track is added and the muxer started only on the first sample, using the first
              // readable part's format. Later parts write to that same track.
              if (writeTrack < 0) {
                writeTrack = muxer.addTrack(audioFmt)
                muxer.start()
              }
              // Example: part 0 spans 500000–2500000 µs at 44.1 kHz, so the next part's first
              // sample lands at 2023219 µs.
              val pts = writeOffsetUs + (sampleUs - firstSampleUs)
              info.set(0, size, pts, MediaCodec.BUFFER_FLAG_KEY_FRAME)
              muxer.writeSampleData(writeTrack, buffer, info)
              lastSampleUs = sampleUs
              ex.advance()
            }
          } catch (e: Exception) {
          }
        } catch (e: Exception) {
          // one unreadable part is skipped; keep the rest
        } finally {
          ex.release()
        }

        // Advance the running offset by this part's span plus one frame.
        if (lastSampleUs >= 0) {
          val partDurationUs = (lastSampleUs - firstSampleUs) + frameUs
          writeOffsetUs += partDurationUs
          used.add(idx)
        }
      }
      if (writeTrack < 0) throw IllegalStateException("None of the recording parts could be read.")
      muxer.stop()
    } catch (e: Throwable) {
      try { muxer.release() } catch (releaseError: Exception) { }
      outFile.delete()
      throw e
    }

    try { muxer.release() } catch (e: Exception) { }

    /**
     * Truncates to whole milliseconds, e.g. 2023219 µs gives 2023.
     */
    return Output(durationMs = writeOffsetUs / 1000, used = used)
  }

  private fun frameDurationUs(format: MediaFormat): Long {
    val sampleRate =
      if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) format.getInteger(MediaFormat.KEY_SAMPLE_RATE) else 44100
    // At 44100 Hz this is 1024 × 1000000 / 44100 = 23219 µs with integer division. The floor of 1
    // avoids dividing by zero.
    return AAC_FRAME_SAMPLES * 1_000_000L / sampleRate.coerceAtLeast(1)
  }
}
