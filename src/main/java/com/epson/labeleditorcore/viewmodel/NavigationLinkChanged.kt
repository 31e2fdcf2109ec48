/*
 * Callback for navigation changes that always records the new screen as current. When neither the
 * new nor the old screen is PrinterConnect, it also stores the old screen as the default
 * navigation.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.Published

internal object NavigationLinkChanged : (NavigationLinks, NavigationLinks, Published<NavigationLinks>) -> Unit {
    override fun invoke(value: NavigationLinks, oldValue: NavigationLinks, p3: Published<NavigationLinks>) {
        ApplicationData.currentNavigation = value
        // Only remember screens outside the printer connection flow
        if (value != NavigationLinks.PrinterConnect && oldValue != NavigationLinks.PrinterConnect) {
            ApplicationData.defaultNavigation = oldValue
        }
    }
}
