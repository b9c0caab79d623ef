/*
 * Holds the base address for VIP endpoints as a static field.
 */
package app.vip;

public abstract class VipConstants implements Cloneable {
    public static final String VIP_BASE_URL = "https://vip.vendor.example/";
}
