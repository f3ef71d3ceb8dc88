/*
 * Abstract base for simple types. makeNullableAs and replaceAttributes route to the abstract
 * withNullability and withAttributes, so subclasses implement only those two. toString renders
 * annotations, constructor, type arguments and nullability marker, giving for example "[A]
 * List<String>?".
 */
package unnamed;

import java.util.Iterator;

public abstract class SimpleTypeBase extends KotlinType implements Marked, Typed {
    public abstract SimpleTypeBase withAttributes(TypeAttributes typeAttributes);

    public abstract SimpleTypeBase withNullability(boolean z);

    @Override
    public KotlinType makeNullableAs(boolean z) {
        return withNullability(z);
    }

    @Override
    public KotlinType replaceAttributes(TypeAttributes newAttributes) {
        return withAttributes(newAttributes);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator it = getAnnotations().iterator();
        while (it.hasNext()) {
            String rendered = Renderer.DEFAULT.renderAnnotation((Annotation) it.next(), null);
            // Each annotation is bracketed and followed by a space before the constructor.
            sb.append("[");
            sb.append(rendered);
            sb.append("] ");
        }
        sb.append(getConstructor());
        // Angle brackets are written only when there are arguments, so a type with no arguments
        // prints as its bare constructor.
        if (!getArguments().isEmpty()) {
            CollectionUtilsKt.joinTo(getArguments(), sb, ", ", "<", ">", null, 112);
        }
        if (isMarkedNullable()) {
            sb.append("?");
        }
        return sb.toString();
    }
}
