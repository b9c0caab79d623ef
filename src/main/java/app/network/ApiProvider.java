/*
 * Contract for obtaining a typed service instance from a service interface class.
 */
package app.network;

public interface ApiProvider {
    <T> T getService(Class<T> service);
}
