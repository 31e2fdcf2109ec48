/*
 * Tells whether a label part is an ImportLabelParts instance or a subtype of it, so it can serve
 * as a filter or search over parts.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportLabelParts

object IsImportLabelPartPredicate : (LabelParts) -> Boolean {
    override fun invoke(v: LabelParts) = v is ImportLabelParts
}
