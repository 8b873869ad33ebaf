/*
 * Turns an Observable into ResolvedData by calling ResolvedData.from, and keeps the ConverterHost
 * it was built with.
 */
package unnamed;

public class ConverterAdapter implements Converter<Observable, ResolvedData> {
    public final Converters.ConverterHost transformer;

    public ConverterAdapter(Converters.ConverterHost transformer) {
        this.transformer = transformer;
    }

    @Override
    public ResolvedData transform(Observable observable) {
        return ResolvedData.from(observable);
    }
}
