/*
 * Matches only the label part passed in at construction, using equals.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

class MoveToFrontPredicate(
    private val labelParts: LabelParts
) : (LabelParts) -> Boolean {

    override fun invoke(it: LabelParts) = it == labelParts
}
