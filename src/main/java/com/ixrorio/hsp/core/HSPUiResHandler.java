package com.ixrorio.hsp.core;

/**
 * An {@link HSPResHandler} whose answer is delivered on the UI thread.
 */
public abstract class HSPUiResHandler implements HSPResHandler {
}
