/*
 * A BaseCallable under its own type name; it adds no members.
 */
package unnamed;

public interface BaseChannel extends BaseCallable {}
