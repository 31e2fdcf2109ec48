package channels

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach as consumeEachOf

/**
 * The channel the printer repository hands out: found printers, printing information, tape
 * settings and page numbers.
 */
typealias DiscoverFlow<T> = Channel<T>

suspend inline fun <E> ReceiveChannel<E>.consumeEach(action: (E) -> Unit) = consumeEachOf(action)
