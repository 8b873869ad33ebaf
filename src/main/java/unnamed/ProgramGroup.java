package unnamed;

/** A favourite group of the channel database. */
public class ProgramGroup implements ServiceGroup {

    public final int id;
    public final String name;

    public ProgramGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String describe() {
        return id + ":" + name;
    }
}
