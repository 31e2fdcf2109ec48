/*
 * Builds a printer's identity from a discovery result map and a discovery string. Each field is
 * read by key with a safe cast, so a missing key or a non-string value becomes null. The whole map
 * is kept in originalHash. isEqual compares only bonjourName.
 */
package com.epson.labeleditorcore.entity

class PrinterInformation {
    companion object {
        fun build(printer: Map<String, Any>?, discover: String?): PrinterInformation {
            val information = PrinterInformation()

            information.bonjourName = printer?.get("name") as? String
            information.infoType = printer?.get("type") as? String
            information.mdl = printer?.get("Device Class") as? String
            information.product = printer?.get("product") as? String
            information.serialNumber = printer?.get("Serial Number") as? String
            information.discover = discover
            information.originalHash = printer

            return information
        }

   }
    var bonjourName: String? = null
    var infoType: String? = null
    var mdl: String? = null
    var product: String? = null
    var serialNumber: String? = null
    var discover: String? = null
    var originalHash: Map<String, Any>? = null

    fun isEqual(to: PrinterInformation): Boolean {
        // Two printers match when their bonjourName values are equal, including when both are
        // null. Every other field is ignored.
        return !(to.bonjourName != this.bonjourName)
    }
}
