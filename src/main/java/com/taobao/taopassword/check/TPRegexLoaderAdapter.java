package com.taobao.taopassword.check;

/**
 * Supplies the password regexes of plan A and plan B and the plan in use.
 */
public interface TPRegexLoaderAdapter {
    String loadPlanARegex();

    String loadPlanBRegex();

    String getReflowPlan();
}
