/*
 * Generates a share password. The TPShareContent fields are copied into an mtop generate request,
 * with the URL signed first when the share config enables it. The request is sent through
 * RemoteBusiness. Each of the three callbacks builds a TPOutputData holding the original content
 * and the server's message and hands it to the listener. Only the success path also reads
 * passwordKey and password from the answer's string map.
 */
package com.taobao.taopassword.generate;

import android.content.Context;

import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.RemoteBusiness;
import com.taobao.taopassword.config.TPShareConfig;
import com.taobao.taopassword.data.TPOutputData;
import com.taobao.taopassword.data.TPShareContent;
import com.taobao.taopassword.listener.TPShareHandler;
import com.taobao.taopassword.listener.TPShareListener;
import com.taobao.taopassword.request.MtopSharePasswordGenerateRequest;
import com.taobao.taopassword.response.MtopTaobaoWirelessSharePasswordGetResponse;
import com.taobao.taopassword.type.TPAction;

import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * Asks the server for a password of the shared content. The URL is signed first when the share
 * config says so. The listener gets the password key and its marked text, or the error message.
 */
public class TaoPasswordGenerate implements TPShareHandler {
    private static final TaoPasswordGenerate instance = new TaoPasswordGenerate();

    public static TaoPasswordGenerate getInstance() {
        return instance;
    }

    /**
     * content must not be null, since its fields are read at once; ttid is handed to
     * RemoteBusiness.build.
     */
    public void generate(Context context, final TPShareContent content, TPAction action,
            final TPShareListener listener, String ttid) {
        MtopSharePasswordGenerateRequest request = new MtopSharePasswordGenerateRequest();
        request.bizId = content.bizId;
        request.title = content.title;
        request.content = content.text;
        // When signing is on, encryptURL appends sm=<32 hex digit MD5> after ? or &, whichever the
        // URL needs. It also stores that sign in the shared adapter, so a later getSign returns
        // it. With signing off the URL is sent unchanged.
        request.url = TPShareConfig.isUrlEncryptEnabled()
                ? TPShareConfig.getUrlEncryptAdapter().encryptURL(content.url) : content.url;
        request.picUrl = content.picUrl;
        request.contentType = content.contentType;
        request.sourceType = content.sourceType;
        request.templateId = content.templateId;
        // The answer is parsed as MtopTaobaoWirelessSharePasswordGetResponse, whose data is a map
        // of strings.
        RemoteBusiness.build(context, request, ttid).registeListener(new IRemoteBaseListener() {
            @Override
            public void onSuccess(int requestType, MtopResponse response, BaseOutDo outDo, Object context) {
                TPOutputData output = finish(response);
                // A null map leaves passwordKey and passwordText null, so the listener gets output
                // with an empty key and only errorMsg to go on.
                Map<String, String> data = (Map<String, String>) outDo.getData();
                if (data != null) {
                    output.passwordKey = data.get("passwordKey");
                    output.passwordText = data.get("password");
                }
                listener.didPasswordRequestFinished(TaoPasswordGenerate.this, output);
            }

            @Override
            public void onError(int requestType, MtopResponse response, Object context) {
                listener.didPasswordRequestFinished(TaoPasswordGenerate.this, finish(response));
            }

            @Override
            public void onSystemError(int requestType, MtopResponse response, Object context) {
                listener.didPasswordRequestFinished(TaoPasswordGenerate.this, finish(response));
            }

            // Shared by all three callbacks so every result carries the content that was sent; a
            // null response gives a null errorMsg.
            private TPOutputData finish(MtopResponse response) {
                TPOutputData output = new TPOutputData();
                output.content = content;
                output.errorMsg = response == null ? null : response.getRetMsg();
                return output;
            }
        }).startRequest(0, MtopTaobaoWirelessSharePasswordGetResponse.class);
    }
}
