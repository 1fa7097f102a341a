package com.taobao.taopassword.type;

/**
 * Templates of a lookup result, answered by the server as their lowercase id.
 */
public enum TemplateId {
    COMMON("common"), ITEM("item"), SHOP("shop"), COUPON("coupon"), WEEX("weex");

    private final String id;

    TemplateId(String id) {
        this.id = id;
    }

    /**
     * True when the given template id is this template's id.
     */
    public boolean equals(String templateId) {
        return id.equals(templateId);
    }

    @Override
    public String toString() {
        return id;
    }
}
