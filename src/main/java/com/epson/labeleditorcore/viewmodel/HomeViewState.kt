/*
 * Lists the home screen states, from license check to home.
 */
package com.epson.labeleditorcore.viewmodel

public enum class HomeViewState {
    LicenseCheck,
    IdleLicenseToSendLog,
    SendLogCheck,
    Home,
}
