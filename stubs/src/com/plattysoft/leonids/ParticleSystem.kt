/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids), which no registry serves here.
 * Written from this app's callers: emits particles from one point at a given rate into a view that is
 * added to the parent view group. Each particle moves in a random direction at a speed within the
 * range (px per ms), lives timeToLive ms, gets every modifier applied each frame and is drawn with the
 * drawable at its alpha. At most maxParticles live at once.
 */
package com.plattysoft.leonids

import android.app.Activity
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.plattysoft.leonids.modifiers.ParticleModifier
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin

class ParticleSystem(
    activity: Activity,
    private val maxParticles: Int,
    drawableRedId: Int,
    private val timeToLive: Long,
    parentViewId: Int
) {
    private val parent: ViewGroup = activity.findViewById<ViewGroup>(parentViewId)!!
    private val drawable: Drawable = ContextCompat.getDrawable(activity, drawableRedId)!!.mutate()
    private val particles = mutableListOf<Particle>()
    private val modifiers = mutableListOf<ParticleModifier>()
    private val random = Random()
    private var minSpeed = 0f
    private var maxSpeed = 0f
    private var emitX = 0f
    private var emitY = 0f
    private var particlesPerSecond = 0
    private var toEmit = 0f

    private val field: View = object : View(activity) {
        override fun onDraw(canvas: Canvas) {
            val halfWidth = drawable.intrinsicWidth / 2
            val halfHeight = drawable.intrinsicHeight / 2
            for (particle in particles) {
                drawable.setBounds(particle.x.toInt() - halfWidth, particle.y.toInt() - halfHeight,
                    particle.x.toInt() + halfWidth, particle.y.toInt() + halfHeight)
                drawable.alpha = particle.mAlpha.coerceIn(0, 255)
                drawable.draw(canvas)
            }
        }

        override fun onDetachedFromWindow() {
            removeCallbacks(frame)
            super.onDetachedFromWindow()
        }
    }

    private val frame: Runnable = object : Runnable {
        override fun run() {
            update(FRAME_MILLISECONDS)
            field.invalidate()
            field.postDelayed(this, FRAME_MILLISECONDS)
        }
    }

    fun setSpeedRange(speedMinValue: Float, speedMaxValue: Float): ParticleSystem {
        minSpeed = speedMinValue
        maxSpeed = speedMaxValue
        return this
    }

    fun addModifier(modifier: ParticleModifier): ParticleSystem {
        modifiers.add(modifier)
        return this
    }

    fun emit(emitterX: Int, emitterY: Int, particlesPerSecond: Int) {
        emitX = emitterX.toFloat()
        emitY = emitterY.toFloat()
        this.particlesPerSecond = particlesPerSecond
        parent.addView(field, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        field.postDelayed(frame, FRAME_MILLISECONDS)
    }

    private fun update(milliseconds: Long) {
        toEmit += particlesPerSecond * milliseconds / 1000f
        while (toEmit >= 1f) {
            toEmit -= 1f
            if (particles.size < maxParticles) {
                val speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed)
                val angle = random.nextDouble() * 2 * Math.PI
                particles.add(Particle(emitX, emitY, (speed * cos(angle)).toFloat(), (speed * sin(angle)).toFloat()))
            }
        }
        val iterator = particles.iterator()
        while (iterator.hasNext()) {
            val particle = iterator.next()
            particle.advance(milliseconds)
            if (particle.age > timeToLive) {
                iterator.remove()
            } else {
                modifiers.forEach { it.apply(particle, particle.age) }
            }
        }
    }

    companion object {
        private const val FRAME_MILLISECONDS = 33L
    }
}
