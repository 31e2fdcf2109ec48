/*
 * Printer connection state; PrinterSettingViewModel sets Disconnect after a communication error.
 */
package com.epson.labeleditorcore.viewmodel

enum class PrinterConnectStatus {
    Connect,
    Disconnect,
}
