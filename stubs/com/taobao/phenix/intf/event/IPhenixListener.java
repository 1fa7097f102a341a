// Stand-in for the Phenix image loader's event listener.
package com.taobao.phenix.intf.event;

public interface IPhenixListener<T> {

    /** Called on the main thread; true means the event was handled. */
    boolean onHappen(T event);
}
