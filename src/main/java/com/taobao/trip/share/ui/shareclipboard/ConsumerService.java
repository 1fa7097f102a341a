/*
 * Declares consume, the single entry point that starts clipboard handling.
 */
package com.taobao.trip.share.ui.shareclipboard;

public abstract class ConsumerService {

    public abstract void consume();

}
