package com.galsanix.vividruntime.ticketloader;

/**
 * What an UpdateProgressDialog belongs to: the loader's handler.
 */
interface UpdateHost {
}
