package com.galsanix.vividruntime.ticketloader;

/**
 * What a TicketLoaderDialog belongs to: the loader's handler.
 */
interface LoaderCallback {
}
