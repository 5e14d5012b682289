/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids), which no registry serves here.
 * Written from this app's callers: one particle, its place, speed, age and alpha.
 */
package com.plattysoft.leonids

class Particle(var x: Float, var y: Float, private val speedX: Float, private val speedY: Float) {
    var mAlpha = 255
    var age = 0L

    fun advance(milliseconds: Long) {
        age += milliseconds
        x += speedX * milliseconds
        y += speedY * milliseconds
    }
}
