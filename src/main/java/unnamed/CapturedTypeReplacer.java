/*
 * Replaces types with approximations according to mode: mode 0 returns the type unchanged, and any
 * other mode rewrites captured and nullable intersection parts. approximateType unwraps the type
 * through r0. It approximates a simple type directly, or the two bounds of a ze1 separately. It
 * then recurses into the related type from CursorUtil.related and rebuilds the result from both.
 * approximateIntersection does the work for each simple type and caches on the captured type the
 * constructor it creates, so repeated calls share it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class CapturedTypeReplacer extends Common {

    public final int mode;

    public static final CapturedTypeReplacer IDENTITY = new CapturedTypeReplacer(0);
    public static final CapturedTypeReplacer APPROXIMATING = new CapturedTypeReplacer(1);

    public CapturedTypeReplacer(int mode) {
        this.mode = mode;
    }

    @Override
    public final TypeMarker approximate(TypeMarker type) {
        // IDENTITY uses mode 0 and APPROXIMATING uses mode 1; every nonzero mode approximates. In
        // mode 0, getClass only serves to reject a null type.
        switch(mode) {
            case 0:
                type.getClass();
                return type;
            default:
                return approximateType(type);
        }
    }
    
    public qb5 approximateType(TypeMarker type) {
        type.getClass();
        // Precondition: the marker must be an hi2, otherwise the requirement failure is raised
        // before null could be returned.
        if (!(type instanceof hi2)) {

            Errors.require("Failed requirement.");
            return null;
        }
        qb5 parent = ((hi2) type).r0();
        qb5 approx = null;

        if (parent instanceof SimpleTypeBase) {

            approx = approximateIntersection((SimpleTypeBase) parent);
        } else {
            if (!(parent instanceof ze1)) {
                Errors.fail();
                return null;
            }

            ze1 flex = (ze1) parent;

            SimpleTypeBase upper = flex.Z;
            SimpleTypeBase lower = flex.Y;
            SimpleTypeBase approx2 = approximateIntersection(lower);

            SimpleTypeBase approximateIntersection = approximateIntersection(upper);

            // Reference equality: when neither bound changed, the original ze1 is kept instead of
            // building a new intersection of the same bounds.
            if (approx2 == lower && approximateIntersection == upper) {

                approx = parent;
            } else {

                approx = StreamCloser.intersect(approx2, approximateIntersection);
            }
        }

        // The recursion ends when related returns null, so a chain of related types is
        // approximated one link at a time.
        hi2 arguments = CursorUtil.related(parent);

        return CursorUtil.rebuild(approx, arguments != null ? approximateType(arguments) : null);
    }

    public static SimpleTypeBase approximateIntersection(SimpleTypeBase type) {
        TypeBase unwrap = type.unwrap();
        p42 intersection = null;


        if (unwrap instanceof a80) {

            a80 captured = (a80) unwrap;
            u75 projection = captured.X;

            u75 projection2 = null;

            // Only an IN_VARIANCE projection contributes its bound, unwrapped with r0, as the
            // capture type; any other variance leaves capture null.
            if (projection.a() == ne5.IN_VARIANCE) {
                projection2 = projection;
            }
            qb5 capture = null;
            hi2 bound;

            if (projection2 != null && (bound = projection2.b()) != null) {
                capture = bound.r0();
            }
            q53 newConstructor = captured.Y;


            // The constructor is built once from the unwrapped supertypes and stored in
            // captured.Y. Later calls reuse it, so every approximation of this captured type
            // shares one constructor.
            if (newConstructor == null) {
                Iterable supertypes = (Iterable) captured.c();

                ArrayList unwrappedSupertypes = new ArrayList(ce0.s0(supertypes, 10));

                for (hi2 supertype : (Iterable<hi2>) supertypes) {
                    unwrappedSupertypes.add(supertype.r0());
                }

                ny0 lambda = new ny0(1, unwrappedSupertypes);
                newConstructor = new q53(projection, lambda, null, 8);
                captured.Y = newConstructor;
            }


            // The approximation keeps the original type's attributes and its nullable mark.
            o65 attributes = type.getAttributes();
            boolean nullable = type.isMarkedNullable();
            t70 status = t70.FOR_SUBTYPING;
            return new ApproximatedType(status, newConstructor, capture, attributes, nullable, 32);
        }
        // For a nullable intersection, each member and the alternative type are passed through
        // bc3.s. The LinkedHashSet then drops duplicates while keeping member order.
        if (unwrap instanceof p42 && type.isMarkedNullable()) {

            p42 inter = (p42) unwrap;

            Iterable members = inter.Y;

            ArrayList nullableMembers = new ArrayList(ce0.s0(members, 10));

            boolean hasChanged = false;

            for (hi2 member : (Iterable<hi2>) members) {
                nullableMembers.add(bc3.s(member));
                // hasChanged turns true once there is at least one member, so an empty
                // intersection is returned as its original a().
                hasChanged = true;
            }

            if (hasChanged) {
                hi2 alternative = inter.X;
                qb5 alternativeType = alternative != null ? bc3.s(alternative) : null;

                nullableMembers.isEmpty();

                LinkedHashSet theTypes = new LinkedHashSet(nullableMembers);
                theTypes.hashCode();

                intersection = new p42(theTypes);
                intersection.X = alternativeType;
            }

            type = (intersection != null ? intersection : inter).a();
        }
        // A type that is neither captured nor a nullable intersection comes back unchanged.
        return type;
    }

}
