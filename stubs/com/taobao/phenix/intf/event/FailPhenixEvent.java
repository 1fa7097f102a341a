// Stand-in for the Phenix image loader's failure event.
package com.taobao.phenix.intf.event;

public class FailPhenixEvent {
}
