/*
 * Turns InputData into a pending request: it gets a new builder from the pool, attaches a
 * RequestCallback holding this creator, the input and that builder, then returns the builder.
 */
package unnamed;

public class SessionCreator implements Converter<InputData, OutputData> {
    public final SessionOptions options;
    public final RequestPool provider;

    public SessionCreator(SessionOptions options, RequestPool provider) {
        this.options = options;
        this.provider = provider;
    }

    @Override
    public OutputData transform(InputData inputData) {
        RequestPool.RequestBuilder requestBuilder = this.provider.newBuilder();
        requestBuilder.setCallback(new RequestCallback(this, inputData, requestBuilder));
        return requestBuilder;
    }
}
