package unnamed;

/** A named group of services (favourite list). */
public interface ServiceGroup {

    String describe();
}
