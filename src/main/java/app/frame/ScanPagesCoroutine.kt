/*
 * Reads scanned page numbers from the printer repository's channel, suspending until it closes,
 * and forwards each page to the callback.
 */
package app.frame

import kotlinx.coroutines.Dispatchers
import channels.consumeEach
import app.text.CoroutineScopeFactory
import tasks.CoroutineLauncher
import kotlinx.coroutines.launch

class ScanPagesCoroutine(private val controller: LabelPrintController, private val onPage: (Int) -> Unit) {

    suspend fun run() {
        val receiver = controller.printerRepository.scanPageNumber()
        // Each scanned page number is handed to the callback on the main dispatcher
        receiver.consumeEach { page ->
            CoroutineScopeFactory.create(Dispatchers.Main).launch {
                onPage(page)
            }
        }
    }
}
