/*
 * Declares flag queries for the function modifiers of a type that is both a Kotlin callable and a
 * function.
 */
package meta;

public interface FunctionModifiers extends kotlin.reflect.KCallable, kotlin.Function {
    public abstract boolean isExternal();

    public abstract boolean isInfix();

    public abstract boolean isInline();

    public abstract boolean isOperator();

    public abstract boolean isSuspend();
}
