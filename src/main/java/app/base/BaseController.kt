/*
 * Common base of the app's controllers (LabelPrintController and the use cases built on it); it
 * holds no state of its own.
 */
package app.base

abstract class BaseController
