// Stand-in for the vendor input-engine SDK: result of an engine request (contact dictionary sync).
package com.sohu.inputmethod.sdk.base;

import android.os.Bundle;

public interface OnResultListener {
    void onResult(BaseCommons.REQUEST_TYPE requestType, Bundle bundle, BaseCommons.RESPONSE_CODE responseCode);
}
