/*
 * Holds the numeric error codes, the endpoint addresses built on one user-server base, and a few
 * numeric values the network code shares. Every address is concatenated when the class loads, so
 * changing USER_SERVER_URL or READING_URL moves every endpoint built from them.
 */
package app.net;

public class ApiConstants {

    /**
     * Each error code's name restates its value, giving call sites one shared constant to compare
     * against.
     */
    public static final int ERROR_CODE_MINUS_2 = -2;
    public static final int ERROR_CODE_MINUS_1 = -1;
    public static final int ERROR_CODE_MINUS_3 = -3;
    public static final int ERROR_CODE_MINUS_4 = -4;
    public static final int ERROR_CODE_MINUS_7 = -7;
    public static final int ERROR_CODE_MINUS_1001 = -1001;
    public static final int ERROR_CODE_MINUS_1002 = -1002;


    /**
     * The base ends with a slash so the relative paths below can be appended directly; without it
     * the host would run straight into the path.
     */
    public static final String USER_SERVER_URL = "https://user.vendor.example/";

    /**
     * 获取云转发
     */
    public static final String GET_CLOUD_TXT_TRANSMIT_URL = USER_SERVER_URL + "VendorUserStorage/Api/GetCloudTxtTransmit";

    /**
     * 上传本地存储转发到云存储
     */
    public static final String SET_CLOUD_TXT_TRANSMIT_URL = USER_SERVER_URL + "VendorUserStorage/Api/SetCloudTxtTransmit";

    /**
     * 添加云收藏
     */
    public static final String ADD_CLOUD_TXT_COLLECTION_URL = USER_SERVER_URL + "VendorUserStorage/Api/AddCloudTxtCollection";

    /**
     * 获取文本转发记录列表(云)
     */
    public static final String GET_CLOUD_TXT_TRANSMIT_LIST_URL = USER_SERVER_URL + "VendorUserStorage/Api/GetCloudTxtTransmitList";

    /**
     * 删除云文本转发
     */
    public static final String DELETE_CLOUD_TXT_TRANSMIT_URL = USER_SERVER_URL + "VendorUserStorage/Api/DeleteCloudTxtTransmit";

    /**
     * 删除所有云文本转发
     */
    public static final String DELETE_ALL_CLOUD_TXT_TRANSMIT_URL = USER_SERVER_URL + "VendorUserStorage/Api/DeleteAllCloudTxtTransmit";

    /**
     * 获取云收藏
     */
    public static final String GET_CLOUD_TXT_COLLECTION_URL = USER_SERVER_URL + "VendorUserStorage/Api/GetCloudTxtCollection";

    /**
     * 删除云收藏
     */
    public static final String DELETE_CLOUD_TXT_COLLECTION_URL = USER_SERVER_URL + "VendorUserStorage/Api/DeleteCloudTxtCollection";

    /**
     * 删除所有云收藏
     */
    public static final String DELETE_ALL_CLOUD_TXT_COLLECTION_URL = USER_SERVER_URL + "VendorUserStorage/Api/DeleteAllCloudTxtCollection";


    /**
     * 阅读相关接口地址前缀
     */
    public static final String READING_URL = USER_SERVER_URL + "VendorReading/";

    /**
     * 获取我的积分接口
     */
    public static final String GET_MY_INTEGRAL_URL = READING_URL + "GetMyIntegral";

    /**
     * 积分支付接口
     */
    public static final String INTEGRAL_PAYMENT_URL = READING_URL + "IntegralPayment";

    /**
     * 获取收费项目
     */
    public static final String GET_CHARGING_ITEM_URL = READING_URL + "GetChargingItem";


    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;

    /**
     * A count of seconds, not milliseconds: compare it with timestamps in seconds, or multiply by
     * 1000 before using it with System.currentTimeMillis().
     */
    public static final long EPOCH_2000_SECONDS = 946656000L;

}
