/*
 * Works out nullability and mutability qualifiers for Kotlin types, and the nullability of Java
 * type parameters from their upper bounds. The two static readers inspect the lower bound of a
 * flexible type first and the upper bound second, falling back to the plain simple type when the
 * type is not flexible. `enhanceBoundsNullability` uses `getNullability` to decide whether
 * declared bounds already carry an answer, or whether lazily enhanced bounds must be used.
 * `collectAnnotations` merges default qualifiers with the type's own annotations, then flattens
 * the type and its nested parts into a list, root first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TypeQualifierResolver {

    public final boolean isMarked;

    public final ResolverContext typeEnhancement;

    public final ApplicabilityType qualifierConfig;

    public final boolean isForWarnings;

    public final Annotated context;

    public TypeQualifierResolver(Annotated context, boolean isMarked, ResolverContext typeEnhancement, ApplicabilityType qualifierConfig, boolean isForWarnings) {
        super();
        this.isMarked = isMarked;
        this.typeEnhancement = typeEnhancement;
        this.qualifierConfig = qualifierConfig;
        this.isForWarnings = isForWarnings;
        this.context = context;
    }

    /**
     * The lower bound is tested first, so a flexible type whose lower bound is a read-only
     * collection returns READ_ONLY even if its upper bound is mutable. A type matching neither map
     * returns null.
     */
    public static MutabilityQualifier getMutability(KotlinTypeMarker type) {
        FlexibleType collectionDescriptor = TypeSystemUtils.asFlexibleType(type);
        KotlinType type2;
        // Non-flexible types have no bounds, so both checks below run against the same simple
        // type.
        if (collectionDescriptor == null || (type2 = TypeSystemUtils.lowerBound(collectionDescriptor)) == null) {
            type2 = TypeSystemUtils.asSimpleType(type);
        }
        ClassifierDescriptor classifier = type2.getConstructor().getDeclarationDescriptor();
        ClassDescriptor f = classifier instanceof ClassDescriptor ? (ClassDescriptor) classifier : null;
        FqNameUnsafe name = f != null ? DescriptorUtils.getFqName(f) : null;
        if (ClassMapping.readOnlyToMutable.containsKey(name)) {
            return MutabilityQualifier.READ_ONLY;
        }

        collectionDescriptor = TypeSystemUtils.asFlexibleType(type);
        if (collectionDescriptor == null || (type2 = TypeSystemUtils.upperBound(collectionDescriptor)) == null) {
            type2 = TypeSystemUtils.asSimpleType(type);
        }
        classifier = type2.getConstructor().getDeclarationDescriptor();
        f = classifier instanceof ClassDescriptor ? (ClassDescriptor) classifier : null;
        name = f != null ? DescriptorUtils.getFqName(f) : null;
        if (ClassMapping.mutableToReadOnly.containsKey(name)) {
            return MutabilityQualifier.MUTABLE;
        }
        return null;
    }

    /**
     * Returns NULLABLE if the lower bound is marked nullable, NOT_NULL if the upper bound is not,
     * and null otherwise. For example, a flexible `T..T?` gives null, and a plain `String?` gives
     * NULLABLE.
     */
    public static NullabilityQualifier getNullability(KotlinTypeMarker type) {
        FlexibleType collectionDescriptor = TypeSystemUtils.asFlexibleType(type);
        UnwrappedType type1;
        if (collectionDescriptor == null || (type1 = TypeSystemUtils.lowerBound(collectionDescriptor)) == null) {
            type1 = TypeSystemUtils.asSimpleType(type);
        }
        if (TypeSystemUtils.isMarkedNullable(type1)) {
            return NullabilityQualifier.NULLABLE;
        }

        collectionDescriptor = TypeSystemUtils.asFlexibleType(type);
        if (collectionDescriptor == null || (type1 = TypeSystemUtils.upperBound(collectionDescriptor)) == null) {
            type1 = TypeSystemUtils.asSimpleType(type);
        }
        if (!TypeSystemUtils.isMarkedNullable(type1)) {
            return NullabilityQualifier.NOT_NULL;
        }

        return null;
    }

    /**
     * Returns null unless the parameter is a Java type parameter with at least one upper bound
     * that is not an error type.
     */
    public final QualifierWithMigrationStatus enhanceBoundsNullability(TypeParameterMarker typeParameter) {

        if (typeParameter instanceof JavaTypeParameterDescriptor) {
            List upperBounds = ((TypeParameterDescriptor) typeParameter).getUpperBounds();

            if (!upperBounds.isEmpty()) {
                // When every bound is an error type there is nothing to enhance.
                Iterator boundIterator = upperBounds.iterator();
                // The whole computation runs once, the first time a non-error bound is found; the
                // loop never continues past that point.
                while (boundIterator.hasNext()) {
                    if (!TypeSystemUtils.isError((KotlinTypeMarker) boundIterator.next())) {
                        // Keeps the declared bounds whose nullability is already decided by
                        // `getNullability`.
                        ArrayList foreignBounds = new ArrayList<>();
                        for (Object bound : upperBounds) {
                            if (getNullability((KotlinTypeMarker) bound) != null) {
                                foreignBounds.add(bound);
                            }
                        }

                        // The enhanced bounds are computed only when no declared bound carries
                        // nullability, and NONE mode suffices because this lazy never leaves the
                        // call.
                        Lazy allUpperBounds = LazyUtils.lazy(LazyThreadSafetyMode.NONE, new EnhancedBoundsLambda(upperBounds, this));
                        List typeBounds;
                        NullabilityQualifier nullability;

                        if (!foreignBounds.isEmpty()) {
                            if (!foreignBounds.iterator().hasNext()) {
                                return new QualifierWithMigrationStatus(NullabilityQualifier.FORCE_FLEXIBILITY, false);
                            }
                            typeBounds = upperBounds;
                        } else {
                            // No enhanced bounds means nothing can be inferred, so the result is
                            // null.
                            if (((List) allUpperBounds.getValue()).isEmpty()) {
                                return null;
                            }
                            if (!((List) allUpperBounds.getValue()).iterator().hasNext()) {
                                return new QualifierWithMigrationStatus(NullabilityQualifier.FORCE_FLEXIBILITY, true);
                            }
                            typeBounds = (List) allUpperBounds.getValue();
                        }

                        // NULLABLE only if every chosen bound is nullable; for example, bounds
                        // [A?, B] give NOT_NULL.
                        nullability = NullabilityQualifier.NULLABLE;
                        for (Object bound : typeBounds) {
                            if (!TypeSystemUtils.isNullableType((KotlinTypeMarker) bound)) {
                                nullability = NullabilityQualifier.NOT_NULL;
                                break;
                            }
                        }

                        // The migration flag is true exactly when the enhanced bounds were used in
                        // place of the declared ones.
                        return new QualifierWithMigrationStatus(nullability, typeBounds != upperBounds);

                    }
                }
            }
        }

        return null;
    }

    /**
     * Depth-first pre-order walk: each node is added before its children, and a null child list
     * marks a leaf. Recursion depth equals the depth of the tree.
     */
    public static void collectRecursively(Object value, ArrayList list, ChildSelector childrenGetter) {
        list.add(value);
        Iterable children = (Iterable) childrenGetter.invoke(value);
        if (children != null) {
            for (Object child : children) {
                collectRecursively(child, list, childrenGetter);
            }
        }
    }

    public final ArrayList collectAnnotations(KotlinTypeMarker type) {
        ResolverContext resolverContext = this.typeEnhancement;
        // Merges the context's default qualifiers with any found in this type's own annotations,
        // so nested parts inherit them.
        DefaultQualifiers defaultQualifiers = (DefaultQualifiers) ((Lazy) resolverContext.defaultTypeQualifiers).getValue();
        AnnotationQualifierResolver qualifierResolver = ((ResolverComponents) resolverContext.components).annotationTypeQualifierResolver;
        DefaultQualifiers mergedQualifiers = AnnotationQualifierResolver.extractAndMergeDefaultQualifiers(qualifierResolver, defaultQualifiers, ((KotlinType) type).getAnnotations());
        TypeAndDefaultQualifiers annotatedType = new TypeAndDefaultQualifiers(type, mergedQualifiers, null);

        ArrayList result = new ArrayList<>(1);
        collectRecursively(annotatedType, result, new ChildSelector(3, this));
        return result;
    }
}
