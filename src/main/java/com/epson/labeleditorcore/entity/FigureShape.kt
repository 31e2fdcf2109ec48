/*
 * Enumerates the three drawable figure kinds: line, rectangle and ellipse.
 */
package com.epson.labeleditorcore.entity

/**
 * 図形オブジェクトの種類
 */
enum class FigureShape {
    line,
    rectangle,
    ellipse,
    ;
}
