package com.taobao.taopassword.init;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state of the password library: the TTID sent with every request, and the result
 * classes of custom templates by template id.
 */
public class TaoPasswordInit {
    private static String ttid;
    private static final Map<String, Class> templateClassMap = new HashMap<String, Class>();

    public static String getTTID() {
        return ttid;
    }

    public static void setTTID(String value) {
        ttid = value;
    }

    public static Map<String, Class> getTemplateClassMap() {
        return templateClassMap;
    }
}
