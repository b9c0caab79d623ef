// Stand-in for the vendor input-engine SDK: result of a cell dictionary import (words imported, files read).
package com.sohu.inputmethod.sdk.base;

import java.util.ArrayList;

public interface OnImportCellBinCallback {
    void onResult(int result, ArrayList<String> results);
}
