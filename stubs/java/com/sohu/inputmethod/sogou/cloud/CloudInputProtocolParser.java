// Stand-in for the vendor's cloud input request builder (com.sohu.inputmethod.sogou.cloud): turns a
// CloudRequestInfo into the protobuf request body InternetConnection sends.
package com.sohu.inputmethod.sogou.cloud;

import android.content.Context;
import android.os.Bundle;

import com.sohu.inputmethod.cloud.CloudRequestInfo;
import com.sohu.inputmethod.sogou.cloud.nano.CloudAssocData;

public class CloudInputProtocolParser {
    public static CloudAssocData.ClientRequestBody parseRequestBody(CloudRequestInfo info, Context context, Bundle extra) {
        CloudAssocData.ClientRequestBody body = new CloudAssocData.ClientRequestBody();
        body.input = info.input == null ? "" : info.input;
        return body;
    }
}
