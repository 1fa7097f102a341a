// Stand-in for the Phenix image loader's URL schemes: a drawable resource as a loadable URL.
package com.taobao.phenix.request;

public class SchemeInfo {

    public static final String RES = "res";

    /** The URL of a drawable resource of the app, e.g. res://2131230720. */
    public static String a(int resId) {
        return RES + "://" + resId;
    }
}
