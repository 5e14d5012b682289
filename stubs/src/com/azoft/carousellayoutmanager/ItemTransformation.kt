/*
 * Stand-in for the carousel layout manager library (com.azoft.carousellayoutmanager), which no
 * registry serves here: the scale and translation that a post-layout listener gives one child.
 */
package com.azoft.carousellayoutmanager

class ItemTransformation(val scaleX: Float, val scaleY: Float, val translationX: Float, val translationY: Float)
