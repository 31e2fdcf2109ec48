/*
 * Implements a channel whose buffer reports as always empty and never full, so offers never wait.
 * offerInternal first lets the base class hand the element to a waiting receiver and, failing
 * that, links a BufferedElement node at the queue tail. On close, onCancelIdempotentList walks the
 * leftover send nodes, giving buffered elements to the undelivered-element callback and resuming
 * real senders with the closed token.
 */
package channels

import concurrent.UndeliveredElementException
import undelivered.callUndeliveredElementCatchingException

/**
 * Channel whose sends never wait: an element that no waiting receiver takes at once
 * is appended to the queue, so the buffer is never full.
 */
internal open class UnbufferedChannel<E>(
    /**
     * Called for buffered elements that are dropped when the channel is closed
     */
    onUndeliveredElement: ((E) -> Unit)?
) : AbstractChannel<E>(onUndeliveredElement) {
    final override val isBufferFull: Boolean get() = false
    @Suppress("OVERRIDE_BY_INLINE")
    final override inline val isBufferAlwaysFull: Boolean get() = false
    final override val isBufferEmpty: Boolean get() = true
    @Suppress("OVERRIDE_BY_INLINE")
    final override inline val isBufferAlwaysEmpty: Boolean get() = true

    // list holds null, a single Send or an ArrayList of them
    override fun onCancelIdempotentList(list: Any?, closed: Closed<*>) {
        // Holds the latest result of the undelivered callbacks; each call is given the value so
        // far, and its return replaces it.
        var undeliveredElementException: UndeliveredElementException? = null
        if (list != null) {
            if (list !is ArrayList<*>) {
                val send = list as Send
                // Buffered elements have no suspended sender to wake, so they go to the callback,
                // while other Send nodes are resumed with the close.
                if (send is SendChannelBase.BufferedElement<*>) {
                    @Suppress("UNCHECKED_CAST")
                    undeliveredElementException =
                        onUndeliveredElement?.callUndeliveredElementCatchingException(send.element as E, null)
                } else {
                    send.resumeSendClosed(closed)
                }
            } else {
                // the sends are handled in reverse order
                for (i in list.size - 1 downTo 0) {
                    val send = list[i] as Send
                    if (send is SendChannelBase.BufferedElement<*>) {
                        @Suppress("UNCHECKED_CAST")
                        undeliveredElementException =
                            onUndeliveredElement?.callUndeliveredElementCatchingException(send.element as E, undeliveredElementException)
                    } else {
                        send.resumeSendClosed(closed)
                    }
                }
            }
        }
        // Thrown only after every send has been handled, so a failing callback does not leave
        // later senders suspended.
        undeliveredElementException?.let { throw it }
    }

    public override fun offerInternal(element: E): Any {
        while (true) {
            val result = super.offerInternal(element)
            when {
                result === OFFER_SUCCESS -> return OFFER_SUCCESS
                result === OFFER_FAILED -> {
                    // no receiver took the element, so append it to the queue
                    val queue = this.queue
                    val node = SendChannelBase.BufferedElement(element)
                    var receive: ReceiveOrClosed<*>? = null
                    // Repeats until the node is linked after the current tail or a receiver or
                    // close token is found there; addNext returning false sends the loop round to
                    // read the tail again.
                    while (true) {
                        val prev = queue.prevNode
                        if (prev is ReceiveOrClosed<*>) {
                            receive = prev
                            break
                        }
                        if (prev.addNext(node, queue)) {
                            break
                        }
                    }
                    // Example: with an empty queue the node is linked and OFFER_SUCCESS returned;
                    // a Closed tail is returned as is; any other receiver falls through, so the
                    // outer loop calls super.offerInternal again and it can hand the element over.
                    when (receive) {
                        null -> return OFFER_SUCCESS
                        is Closed<*> -> return receive
                    }
                    // a receiver is waiting now, so offer again
                }
                result is Closed<*> -> return result
                else -> error("Invalid offerInternal result $result")
            }
        }
    }
}
