/*
 * Provides one class that implements many small service interfaces, mostly as empty results, fixed
 * values or thrown errors, together with a companion holding shared instances, alignment bias
 * constants and static text renderers. The renderers build signatures for reflected Kotlin
 * functions: renderFunction calls appendContextParameters, appendReceivers and appendName, then
 * renders parameter and return types through renderType. renderType recurses through
 * appendClassType and appendArguments, passing the raw flag down so nested arguments render the
 * same way. parseJvmType and descriptorOf convert between JVM field descriptor strings and the
 * JvmTypeDesc tree. The class has no fields, so every method depends only on its arguments.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KParameter
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.KTypeProjection

/**
 * Shared stateless implementation of several small services, plus helpers that render reflected
 * Kotlin types and JVM descriptors as text.
 */
class TypeRenderer :
    WindowBoundsCalculator,
    ModuleLoader,
    ClientPlugin,
    ArgumentsProvider,
    OptionalFlag,
    DensityProvider,
    ClassPartsProvider,
    OrderedEntry,
    WordBoundaryFinder,
    RendererComponent,
    ReflectionComponent,
    LayoutComponent,
    HierarchyErrorReporter {

    companion object {
        @JvmField val INSTANCE = TypeRenderer()

        /**
         * In each BiasPoint the first value is horizontal and the second vertical: -1 is the start
         * or top edge, 0 the center and 1 the end or bottom edge, so BOTTOM_END is (1, 1).
         */
        @JvmField val TOP_START = BiasPoint(-1.0f, -1.0f)
        @JvmField val TOP_CENTER = BiasPoint(0.0f, -1.0f)
        @JvmField val TOP_END = BiasPoint(1.0f, -1.0f)
        @JvmField val CENTER_START = BiasPoint(-1.0f, 0.0f)
        @JvmField val CENTER = BiasPoint(0.0f, 0.0f)
        @JvmField val CENTER_END = BiasPoint(1.0f, 0.0f)
        @JvmField val BOTTOM_START = BiasPoint(-1.0f, 1.0f)
        @JvmField val BOTTOM_CENTER = BiasPoint(0.0f, 1.0f)
        @JvmField val BOTTOM_END = BiasPoint(1.0f, 1.0f)
        @JvmField val TOP = VerticalBias(-1.0f)
        @JvmField val CENTER_VERTICALLY = VerticalBias(0.0f)
        @JvmField val START = HorizontalBias(-1.0f)
        @JvmField val CENTER_HORIZONTALLY = HorizontalBias(0.0f)

        /**
         * Each of these is a separate instance. Because the class holds no state they all behave
         * the same and differ only by identity.
         */
        @JvmField val WINDOW_BOUNDS_CALCULATOR = TypeRenderer()
        @JvmField val MODULE_LOADER = TypeRenderer()
        @JvmField val CLIENT_PLUGIN = TypeRenderer()
        @JvmField val ARGUMENTS_PROVIDER = TypeRenderer()
        @JvmField val OPTIONAL_FLAG = TypeRenderer()
        @JvmField val DENSITY_PROVIDER = TypeRenderer()
        @JvmField val CLASS_PARTS_PROVIDER = TypeRenderer()
        @JvmField val ORDERED_ENTRY = TypeRenderer()

        /**
         * NaN on all four sides marks the bounds as not given, not as zero.
         */
        @JvmField val UNSPECIFIED_BOUNDS = FloatBounds(Float.NaN, Float.NaN, Float.NaN, Float.NaN)

        @JvmField val WORD_BOUNDARY_FINDER = TypeRenderer()
        @JvmField val RENDERER_COMPONENT = TypeRenderer()
        @JvmField val REFLECTION_COMPONENT = TypeRenderer()
        @JvmField val LAYOUT_COMPONENT = TypeRenderer()
        @JvmField val ERROR_REPORTER = TypeRenderer()
        @JvmField val EMPTY_CLASS_PARTS = TypeRenderer()
        @JvmField val THROWING_REPORTER = TypeRenderer()
        @JvmField val DEFAULT_DENSITY = TypeRenderer()
        @JvmField val DEFAULT_ORDER = TypeRenderer()
        @JvmField val NO_ARGUMENTS = TypeRenderer()
        @JvmField val NO_FLAG = TypeRenderer()
        @JvmField val WINDOW_BOUNDS = TypeRenderer()
        @JvmField val WORD_BOUNDARY = TypeRenderer()
        @JvmField val RECEIVE_PLUGIN = TypeRenderer()
        @JvmField val MODULE_RUNNER = TypeRenderer()
        @JvmField val DESCRIPTOR_PARSER = TypeRenderer()
        @JvmField val TYPE_RENDERER = TypeRenderer()
        @JvmField val FUNCTION_RENDERER = TypeRenderer()

        @JvmStatic
        fun align(modifier: UiModifier, alignment: BiasPoint): UiModifier =
            modifier.then(AlignmentElement(alignment))

        @JvmStatic
        fun appendContextParameters(builder: StringBuilder, callable: KCallable<*>) {
            // Only CONTEXT parameters are kept. For two of them the builder gets "context(A, B) ",
            // and the trailing space separates it from the "fun " that renderFunction appends
            // next.
            val contextParameters = callable.parameters.filter { it.kind == KParameter.Kind.CONTEXT }
            if (contextParameters.isEmpty()) {
                return
            }
            contextParameters.joinTo(builder, prefix = "context(", postfix = ") ") { renderType(it.type) }
        }

        @JvmStatic
        fun appendName(builder: StringBuilder, name: String) {
            builder.append(NameRenderer.renderName(SimpleName.identifier(name)))
        }

        @JvmStatic
        fun appendReceivers(builder: StringBuilder, callable: KCallable<*>) {
            // The cast throws ClassCastException for any KCallable that is not a
            // ReflectCallableImpl. allParameters is read because it includes the receivers, which
            // valueParameters leaves out.
            val receivers = (callable as ReflectCallableImpl).allParameters.filter {
                it.kind == KParameter.Kind.INSTANCE || it.kind == KParameter.Kind.EXTENSION_RECEIVER
            }
            val first = receivers.getOrNull(0)
            if (first != null) {
                builder.append(renderType(first.type, false))
                builder.append(".")
            }
            // A second receiver is wrapped in parentheses with its own dot, so a class A and an
            // extension receiver String give "A.(String.)" ahead of the name.
            val second = receivers.getOrNull(1)
            if (second != null) {
                builder.append("(")
                builder.append(renderType(second.type, false))
                builder.append(".")
                builder.append(")")
            }
        }

        @JvmStatic
        fun toMutableCollection(declaration: ClassDeclaration): ClassDeclaration? {
            val fqName = DescriptorNames.fqNameOf(declaration)
            val mutableName = CollectionMapping.readOnlyToMutable(fqName)
            if (mutableName != null) {
                return BuiltInsLookup.builtInsOf(declaration).classByFqName(mutableName)
            }
            // null is returned only if Preconditions.fail returns instead of throwing.
            Preconditions.fail("Given class ", declaration, " is not a read-only collection")
            return null
        }

        /** Parses a JVM field descriptor such as `I`, `[J` or `Ljava/lang/String;`. */
        @JvmStatic
        fun parseJvmType(descriptor: String): JvmTypeDesc {
            // An empty descriptor throws here. Primitive kinds are matched on the first character
            // before any other case is tried.
            val first = descriptor[0]
            val primitive = PrimitiveKind.values().firstOrNull { it.descriptor[0] == first }
            if (primitive != null) {
                return PrimitiveDesc(primitive)
            }
            if (first != 'V') {
                if (first != '[') {
                    if (first == 'L') {
                        descriptor.endsWith(';')
                    }
                    // Any first character that is not a primitive, V or [ falls through to here.
                    // The first and last characters are removed, so "Ljava/lang/String;" becomes
                    // "java/lang/String".
                    return ObjectDesc(descriptor.substring(1, descriptor.length - 1))
                }
                // Each leading [ adds one array level: "[[J" gives ArrayDesc(ArrayDesc(descriptor
                // J)).
                return ArrayDesc(parseJvmType(descriptor.substring(1)))
            }
            // A null primitive stands for V. descriptorOf maps it back to "V".
            return PrimitiveDesc(null)
        }

        @JvmStatic
        fun renderFunction(function: KFunction<*>): String {
            val builder = StringBuilder()
            appendContextParameters(builder, function)
            builder.append("fun ")
            appendReceivers(builder, function)
            appendName(builder, function.name)
            CallableParameters.valueParameters(function)
                .joinTo(builder, ", ", "(", ")") { renderType(it.type) }
            // The parts are joined in a fixed order: context parameters, "fun ", receivers, name,
            // parenthesized parameter types, then ": " and the return type.
            return builder.append(": ").append(renderType(function.returnType, false)).toString()
        }

        @JvmStatic
        fun appendClassType(
            builder: StringBuilder,
            kClass: KClass<*>,
            fqName: QualifiedName,
            arguments: List<KTypeProjection>,
            nullable: Boolean,
            raw: Boolean,
        ) {
            // Arguments of an inner class come first, followed by those of its outer class.
            if (kClass.typeParameters.size < arguments.size && kClass.java.declaringClass != null) {
                // The outer class receives only the arguments left after this class's own count,
                // and its nullability is fixed to false because only the full type can carry "?".
                // For Outer<A>.Inner<B> the arguments are [B, A]. Inner takes [B] and Outer gets
                // [A], which renders as Outer<A>.Inner<B>.
                val declaringClass = kClass.java.declaringClass
                appendClassType(
                    builder,
                    declaringClass.kotlin,
                    fqName.parent(),
                    arguments.drop(kClass.typeParameters.size),
                    false,
                    raw,
                )
                builder.append(".")
                builder.append(NameRenderer.renderName(fqName.shortName()))
            } else {
                // Without a declaring class, or without surplus arguments, the full dotted path is
                // written.
                builder.append(NameRenderer.renderPath(fqName.pathSegments()))
            }
            appendArguments(builder, arguments.take(kClass.typeParameters.size), nullable, raw)
        }

        @JvmStatic
        fun renderType(type: KType, raw: Boolean): String {
            val impl = type as ReflectTypeImpl
            if (impl.isRawType) {
                // A raw type renders as its lower bound with raw set to true, and that flag is
                // passed on to every nested argument.
                return renderType(impl.lowerBound!!, true)
            }
            val lower = impl.lowerBound
            val upper = impl.upperBound
            if (lower != null && upper != null) {
                // Flexible types whose bounds differ only in nullability render as `T!`.
                val lowerRendered = renderType(lower)
                val upperRendered = renderType(upper)
                // Every "?" is removed before comparing. A lower bound of kotlin.String and an
                // upper bound of kotlin.String? give kotlin.String!.
                if (lowerRendered == upperRendered.replace("?", "")) {
                    return upperRendered.replace("?", "!")
                }
                // This catches cases the check above misses when the lower bound holds a "?" of
                // its own. Lower A<B?> with upper A<B?>? fails the first test but renders here as
                // A<B?>!.
                if (upperRendered.endsWith("?") && "$lowerRendered?" == upperRendered) {
                    return "$lowerRendered!"
                }
                // This matches nullable function types, which this method wraps as "(…)?". Lower
                // (X) -> Y with upper ((X) -> Y)? gives ((X) -> Y)!.
                if ("($lowerRendered)?" == upperRendered) {
                    return "(" + lowerRendered + ")!"
                }
                val folded = NameRenderer.renderFlexible(
                    lowerRendered,
                    upperRendered,
                    { lowerRendered },
                    { lowerRendered },
                    { it },
                )
                if (folded == null) {
                    // When no shorter form applies, both bounds are shown as (lower..upper).
                    return "($lowerRendered..$upperRendered)"
                }
                return folded
            }
            val builder = StringBuilder()
            val abbreviation = impl.abbreviation
            if (abbreviation != null) {
                builder.append(abbreviation)
                builder.append(" /* = ")
            }
            val classifier = type.classifier
            if (classifier is KTypeParameter) {
                appendName(builder, classifier.name)
                if (type.isMarkedNullable) {
                    builder.append("?")
                } else if (impl.isDefinitelyNotNull) {
                    builder.append(" & Any")
                }
            } else if (classifier is KClass<*>) {
                // Nothing gets a fixed name, and a mutable collection class is preferred over the
                // classifier when one is set.
                var fqName: QualifiedName? = if (impl.isNothingType) {
                    KnownFqNames.NOTHING
                } else {
                    val name = (impl.mutableCollectionClass ?: classifier).qualifiedName
                    if (name != null) QualifiedName(name) else null
                }
                if (fqName == null) {
                    // When qualifiedName is null, the JVM class name from the ClassReference is
                    // used instead. This cast throws for other KClass implementations.
                    fqName = QualifiedName((classifier as ClassReference).jClass.name)
                }
                // Only plain kotlin function types with no star argument take the arrow form.
                // Star-projected ones render as ordinary classes with type arguments.
                if (fqName.startsWith(BuiltinPackages.KOTLIN) &&
                    FunctionTypes.kindOf(fqName) == FunctionKind.FUNCTION &&
                    !type.arguments.contains(KTypeProjection.STAR)
                ) {
                    if (impl.isMarkedNullable) {
                        builder.append("(")
                    }
                    if (impl.isSuspendFunctionType) {
                        builder.append("suspend ")
                    }
                    // The last argument is the return type and the others are parameters. All of
                    // them are written with the projections' own toString, not with renderType.
                    impl.arguments.dropLast(1).joinTo(builder, prefix = "(", postfix = ") -> ")
                    builder.append(impl.arguments.last())
                    if (impl.isMarkedNullable) {
                        builder.append(")?")
                    }
                } else {
                    appendClassType(builder, classifier, fqName, type.arguments, type.isMarkedNullable, raw)
                }
            } else if (classifier is AliasClassifier) {
                val fqName = classifier.alias.fqName
                fqName.pathSegments().joinTo(builder, ".") { NameRenderer.renderName(it) }
                appendArguments(builder, type.arguments, type.isMarkedNullable, raw)
            } else {
                // Classifiers that are not type parameters, classes or aliases render as "???".
                builder.append("???")
            }
            if (impl.abbreviation != null) {
                builder.append(" */")
            }
            return builder.toString()
        }

        @JvmStatic
        fun renderType(type: KType): String = renderType(type, false)

        @JvmStatic
        fun appendArguments(builder: StringBuilder, arguments: List<KTypeProjection>, nullable: Boolean, raw: Boolean) {
            if (arguments.isNotEmpty()) {
                // A star projection has no type and renders as "*".
                arguments.joinTo(builder, prefix = "<", postfix = ">") { projection ->
                    projection.type?.let { renderType(it, raw) } ?: "*"
                }
            }
            // The "?" follows the closing ">", and it is added even when there are no arguments.
            if (nullable) {
                builder.append("?")
            }
        }

        @JvmStatic
        fun descriptorOf(type: JvmTypeDesc): String = when (type) {
            is ArrayDesc -> "[" + descriptorOf(type.element)
            is PrimitiveDesc -> type.primitive?.descriptor ?: "V"
            is ObjectDesc -> "L" + type.internalName + ';'
        }
    }

    /** Adds the navigation bar back when it sits at the bottom or right edge of a full-screen window. */
    override fun computeWindowBounds(activity: Activity): Rect {
        // getRectSize gives the usable area, while getRealSize gives the full display. The
        // navigation bar height bridges the two.
        val rect = Rect()
        val defaultDisplay = activity.windowManager.defaultDisplay
        defaultDisplay.getRectSize(rect)
        if (!activity.isInMultiWindowMode) {
            val point = Point()
            defaultDisplay.getRealSize(point)
            val resources = activity.resources
            // A missing resource gives identifier 0, so the height is 0 and neither edge is
            // extended unless it already matches the real size.
            val identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val navigationBarHeight = if (identifier > 0) {
                resources.getDimensionPixelSize(identifier)
            } else {
                0
            }
            val bottom = rect.bottom + navigationBarHeight
            // With a real size of 1080x2400, a bottom of 2274 and a bar of 126, 2274 + 126 = 2400
            // matches, so the bottom is extended and the right edge is left alone.
            if (bottom == point.y) {
                rect.bottom = bottom
                return rect
            }
            // This is reached only when the bottom did not match, which covers a bar on the right
            // edge.
            val right = rect.right + navigationBarHeight
            if (right == point.x) {
                rect.right = right
            }
        }
        return rect
    }

    override fun isEnabled(): Boolean? = null

    override suspend fun loadModules(host: AppHost, loader: ClassLoader, modules: ArrayList<ModuleEntry>) {
        // STARTING is raised before any module loads. Modules then load in list order with the
        // same loader, and an exception from one stops the rest.
        host.monitor.raise(HostEvents.STARTING, host)
        for (module in modules) {
            module.load(host, loader)
        }
    }

    override fun argumentsOf(source: ArgumentSource?): Map<*, *> = emptyMap<Any?, Any?>()

    override fun supertypesOf(declaration: ClassDeclaration?): Collection<Nothing> = emptyList()

    override fun reportCannotInferVisibility(member: CallableMember?) {
        // This is the reporter that throws for every call instead of recording the problem.
        throw IllegalStateException("Cannot infer visibility for $member")
    }

    override fun functionsNamed(name: SimpleName?, declaration: ClassDeclaration): Collection<Nothing> = emptyList()

    override fun density(context: Context): Float = context.resources.displayMetrics.density

    override fun wordRangeAt(source: TextSource, offset: Int): Long {
        val text = (source.layout as LayoutSnapshot).input.text.value
        // The cast throws if the layout is not a LayoutSnapshot. The word's start and end offsets
        // are packed into one Long.
        return TextRanges.pack(WordBoundaries.wordStart(text, offset), WordBoundaries.wordEnd(text, offset))
    }

    override fun reportIncompleteHierarchy(declaration: ClassDeclaration, unresolved: ArrayList<String>) {
        throw IllegalStateException(
            "Incomplete hierarchy for class " + declaration.name + ", unresolved classes " + unresolved
        )
    }

    override fun functionNamesOf(declaration: ClassDeclaration?): Collection<Nothing> = emptyList()

    override fun constructorsOf(declaration: ClassDeclaration): Collection<Nothing> = emptyList()

    override fun order(): Int = 2

    /** Inserts a "BeforeReceive" phase and runs the given handler in it. */
    @Suppress("UNCHECKED_CAST")
    override fun install(client: ClientHost, handler: PluginBlock) {
        val block = handler as suspend (Any?, Any?) -> Unit
        val phase = Phase("BeforeReceive")
        val pipeline = client.receivePipeline
        // The new phase sits just before RECEIVE, so the handler runs ahead of interceptors
        // registered on the receive phase.
        pipeline.insertPhaseBefore(ReceivePhases.RECEIVE, phase)
        // The handler receives the pipeline context as its first argument and the subject as its
        // second.
        pipeline.intercept(phase) { block(this, it) }
    }
}
