/*
 * Stand-in for the Leonids particle library: a modifier is applied to every live particle each frame.
 */
package com.plattysoft.leonids.modifiers

import com.plattysoft.leonids.Particle

interface ParticleModifier {
    fun apply(particle: Particle?, miliseconds: Long)
}
