package at.tripwire.cardsetapp.utils

import com.plattysoft.leonids.Particle
import com.plattysoft.leonids.modifiers.ParticleModifier

class ParticleAlphaModifier(val duration: Int, val alphaMax: Int) : ParticleModifier {
    override fun apply(particle: Particle?, miliseconds: Long) {
        // Alpha rises linearly to alphaMax at half the duration, then falls back to 0
        val factor = miliseconds.toFloat() / duration
        // Example with duration 1000, alphaMax 255: at 250 ms alpha is 127, at 500 ms 255, at 750
        // ms 127, at 1000 ms 0.
        val value =
            (2 * factor - (if (factor > 0.5f) (factor - 0.5f) else 0f) * 4f) * alphaMax

        // Truncates toward zero, so the peak only reaches alphaMax exactly at half the duration.
        particle?.mAlpha = value.toInt()
    }
}
