package logging

import android.util.Log

/**
 * The app's one logger. Callers reach it under several spellings (AppLogger.log, debug, write,
 * and the sub-loggers logger, writer, logWriter and instance, which are this same object); every
 * message goes to the Android log under one tag, a Throwable with its stack trace.
 */
object AppLogger {
    private const val TAG = "LabelEditor"

    val logger: AppLogger get() = this
    val writer: AppLogger get() = this
    val logWriter: AppLogger get() = this
    val instance: AppLogger get() = this

    fun log(message: Any?) {
        Log.d(TAG, message.toString(), message as? Throwable)
    }

    fun d(message: Any?) = log(message)
    fun debug(message: Any?) = log(message)
    fun write(message: Any?) = log(message)
    fun out(message: Any?) = log(message)
    fun logMessage(message: Any?) = log(message)

    fun i(message: Any?) {
        Log.i(TAG, message.toString(), message as? Throwable)
    }

    fun info(message: Any?) = i(message)

    fun warn(message: Any?) {
        Log.w(TAG, message.toString(), message as? Throwable)
    }

    fun error(message: Any?) {
        Log.e(TAG, message.toString(), message as? Throwable)
    }

    fun logError(message: Any?) = error(message)
    fun logException(e: Throwable) = error(e)
    fun exception(e: Throwable) = error(e)

    // The source names the object that reports the error, e.g. an exception from its init block.
    fun logError(source: Any, message: String) {
        Log.e(TAG, "${source.javaClass.simpleName}: $message")
    }
}
