// Stand-in for the host app's actor annotation: an actor name and its class.
package com.taobao.trip.common.api.annotation;

import com.taobao.trip.common.api.FusionActor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Actor {
    String name();

    Class<? extends FusionActor> value();
}
