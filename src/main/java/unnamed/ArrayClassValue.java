/*
 * Value object for an array class reference: a type name nested inside a given number of array
 * levels. Its text form is built once in the constructor and returned by toString.
 */
package unnamed;

public final class ArrayClassValue extends ClassValueBase {
    public final String typeName;
    public final int dimensions;
    public final String description;

    public ArrayClassValue(String typeName, int dimensions) {
        this.typeName = typeName;
        this.dimensions = dimensions;
        // Construction never completes for a zero or negative depth, because throw null aborts
        // even if fail returns.
        if (dimensions <= 0) {
            Errors.fail("ArrayKClassValue must have at least one dimension. For regular X::class argument, use KClassValue.");
            throw null;
        }
        // Example: typeName kotlin/Int with dimensions 2 gives
        // ArrayKClassValue(kotlin/Array<kotlin/Array<kotlin/Int>>).
        StringBuilder sb = new StringBuilder("ArrayKClassValue(");
        for (int i = 0; i < dimensions; i++) {
            sb.append("kotlin/Array<");
        }
        sb.append(this.typeName);
        for (int i2 = 0; i2 < dimensions; i2++) {
            sb.append(">");
        }
        sb.append(")");
        this.description = sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArrayClassValue)) {
            return false;
        }
        ArrayClassValue arrayClassValue = (ArrayClassValue) obj;
        // Equality and hashing use only typeName and dimensions, since description follows from
        // them.
        if (!CommonUtils.areEqual(this.typeName, arrayClassValue.typeName)) {
            return false;
        }
        return this.dimensions == arrayClassValue.dimensions;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.dimensions) + (this.typeName.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return this.description;
    }
}
