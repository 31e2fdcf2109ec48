/*
 * Matches only the one label part given at construction, compared with equals.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

class MoveToBackPredicate(
    private val labelParts: LabelParts
) : (LabelParts) -> Boolean {
    override fun invoke(it: LabelParts) = it == labelParts
}
