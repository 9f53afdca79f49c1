/*
 * Turns each waveform byte, read as unsigned, into a sample between 0 and 1.
 */
package app.wave

class WaveForm(waveFormBytes: ByteArray) {
    /*
	 * 波形数据
	 */
    val samples: FloatArray

    init {
        samples = FloatArray(waveFormBytes.size)
        val len = waveFormBytes.size
        for (i in 0 until len) {
            // A byte of -1 (0xff) gives 255 / 255 = 1f, and 0 gives 0f.
            samples[i] = (waveFormBytes[i].toInt() and 0x000000ff) / 255f
        }
    }
}
