package meta;

/**
 * Adds a name, a label and a match test to KDeclarationContainer and KAnnotatedElement.
 */
public interface Named extends kotlin.reflect.KDeclarationContainer, kotlin.reflect.KAnnotatedElement {
    public abstract String name();

    public abstract String label();

    public abstract boolean matches(Object value);
}
