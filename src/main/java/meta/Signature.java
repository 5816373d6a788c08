/*
 * Combines a Kotlin property with a two-argument function, exposing modifier options and a
 * two-value transform.
 */
package meta;

import kotlin.jvm.functions.Function2;

public interface Signature extends kotlin.reflect.KProperty, Function2 {

    public interface Options extends FunctionModifiers, Function2 {
    }

    public abstract Options get();

    public abstract Object transform(Object first, Object second);
}
