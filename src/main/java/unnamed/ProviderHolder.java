/*
 * Holds one ServiceProvider, a DefaultServiceProvider unless the public static field is
 * reassigned.
 */
package unnamed;

public final class ProviderHolder {
    public static ServiceProvider provider = new DefaultServiceProvider();

    public static ServiceProvider getProvider() {
        return provider;
    }
    
}
