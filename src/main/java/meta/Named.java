package meta;

/**
 * Adds a name, a label and a match test to Container and Annotated.
 */
public interface Named extends Container, Annotated {
    public abstract String name();

    public abstract String label();

    public abstract boolean matches(Object value);
}
