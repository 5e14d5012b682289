/*
 * Pins ParticleAlphaModifier(1000, 255) as a triangle: alpha 0 at age 0, 255 at 500 ms, 0 at 1000
 * ms, and 127 (255/2 truncated) at the quarters.
 */
package at.tripwire.cardsetapp.utils

import com.plattysoft.leonids.Particle
import org.junit.Assert.assertEquals
import org.junit.Test

class ParticleAlphaModifierTest {

    @Test
    fun alphaRisesToItsMaximumAtHalfTheDurationAndFallsBackToZero() {
        val modifier = ParticleAlphaModifier(1000, 255)
        val particle = Particle(0f, 0f, 0f, 0f)
        val alpha = listOf(0L, 250L, 500L, 750L, 1000L).map {
            modifier.apply(particle, it)
            particle.mAlpha
        }
        assertEquals(listOf(0, 127, 255, 127, 0), alpha)
    }
}
