package unnamed;

/**
 * A source of objects that can be polled.
 */
public interface PollSource<M> {
    
    /**
     * Polls the next object.
     * 
     * @return the polled object
     */
    M poll();
}
