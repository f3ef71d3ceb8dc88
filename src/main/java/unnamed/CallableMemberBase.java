/*
 * Gives the shared answers for an accessor that belongs to a property. Container, type parameters
 * and bound receiver come straight from getProperty. Visibility, external and inline are read from
 * getDescriptorSource first, when that returns a descriptor. Open, abstract and operator are
 * always false, and no default caller is given.
 */
package unnamed;

import java.util.List;

public abstract class CallableMemberBase extends CallableBase implements AccessorSpec, ContainerMember {
    @Override
    public final PropertyContainer getContainer() {
        return getProperty().container;
    }

    @Override
    public final VisibilityValue getVisibility() {
        // Uses the descriptor's visibility when there is a descriptor and it holds one. In every
        // other case the property's visibility is used.
        Descriptor descriptorSource = getDescriptorSource();
        if (descriptorSource != null) {
            VisibilityValue visibility = (VisibilityValue) DescriptorProps.VISIBILITY.read(DescriptorProps.PROPS[45], descriptorSource);
            if (visibility != null) {
                return visibility;
            }
        }
        return getProperty().getVisibility();
    }

    public abstract Descriptor getDescriptorSource();

    public abstract PropertyImplBase getProperty();

    @Override
    public final boolean isOpen() {
        return false;
    }

    @Override
    public final boolean isExternal() {
        Descriptor descriptorSource = getDescriptorSource();
        // With no descriptor the accessor is reported as not external. isInline follows the same
        // rule.
        return descriptorSource != null && DescriptorProps.EXTERNAL.test(DescriptorProps.PROPS[48], descriptorSource);
    }

    @Override
    public final List getTypeParameters() {
        return getProperty().getTypeParameters();
    }

    @Override
    public final boolean isInline() {
        Descriptor descriptorSource = getDescriptorSource();
        return descriptorSource != null && DescriptorProps.INLINE.test(DescriptorProps.PROPS[47], descriptorSource);
    }

    @Override
    public final boolean isAbstract() {
        return false;
    }

    @Override
    public final boolean isOperator() {
        return false;
    }

    @Override
    public final Object getBoundReceiver() {
        return getProperty().rawBoundReceiver;
    }

    @Override
    public final CallerHandle getDefaultCaller() {
        return null;
    }
}
