package app.print

import layout.Host

/** The label settings panel as the host of its printer status refresh. */
object PrinterHost : Host
