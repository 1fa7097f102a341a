package com.taobao.taopassword.listener;

import com.taobao.taopassword.data.TPOutputData;

/**
 * Receives the result of a password generation.
 */
public interface TPShareListener extends TPListener {
    void didPasswordRequestFinished(TPShareHandler shareHandler, TPOutputData outputData);
}
