/*
 * Holds a mutable two-component float vector, dx and dy.
 */
package com.epson.labeleditorcore.common.util

class CGVector(var dx: Float, var dy: Float)
