// Stand-in for the Phenix image loader's request: one URL, its listeners and options.
package com.taobao.phenix.intf;

import com.taobao.phenix.bitmap.BitmapProcessor;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

public class PhenixCreator {

    final String url;
    IPhenixListener<SuccPhenixEvent> succListener;
    IPhenixListener<FailPhenixEvent> failListener;
    int priority;
    BitmapProcessor[] processors;

    PhenixCreator(String url) {
        this.url = url;
    }

    /** Success listener. */
    public PhenixCreator b(IPhenixListener<SuccPhenixEvent> listener) {
        succListener = listener;
        return this;
    }

    /** Failure listener. */
    public PhenixCreator a(IPhenixListener<FailPhenixEvent> listener) {
        failListener = listener;
        return this;
    }

    public PhenixCreator priority(int priority) {
        this.priority = priority;
        return this;
    }

    public PhenixCreator bitmapProcessors(BitmapProcessor[] processors) {
        this.processors = processors;
        return this;
    }

    /** Starts the load. */
    public void e() {
        Phenix.a().fetch(this);
    }
}
