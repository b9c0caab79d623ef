// Stand-in for the vendor's cloud input request (com.sohu.inputmethod.cloud.CloudRequestInfo):
// the code typed so far, which the cloud request body carries.
package com.sohu.inputmethod.cloud;

public class CloudRequestInfo {
    public String input = "";
}
