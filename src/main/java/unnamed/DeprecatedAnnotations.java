/*
 * Builds a Deprecated annotation from three strings: the message, a nested ReplaceWith annotation
 * whose imports array is always empty, and a level enum entry. The argument-name symbols are
 * created once as static constants and reused as map keys on every call.
 */
package unnamed;

public abstract class DeprecatedAnnotations {

    public static final SymbolName messageKey = SymbolName.identifier("message");
    public static final SymbolName replaceWithKey = SymbolName.identifier("replaceWith");
    public static final SymbolName levelKey = SymbolName.identifier("level");
    public static final SymbolName expressionKey = SymbolName.identifier("expression");
    public static final SymbolName importsKey = SymbolName.identifier("imports");

    public static final BuiltinAnnotation createDeprecatedAnnotation(BuiltinsProvider builtIns, String message, String replaceWith, String level) {
        ValuePair[] replaceWithArguments = new ValuePair[2];
        replaceWithArguments[0] = new ValuePair(expressionKey, new StringConstant(replaceWith));
        replaceWithArguments[1] = new ValuePair(importsKey, new ArrayConstant(EmptyItemList.INSTANCE, new ModuleFactory(builtIns, 0)));
        BuiltinAnnotation replaceWithAnnotation = new BuiltinAnnotation(builtIns, BuiltinNames.REPLACE_WITH, MapUtils.mapOf(replaceWithArguments));
        ValuePair[] deprecatedArguments = new ValuePair[3];
        deprecatedArguments[0] = new ValuePair(messageKey, new StringConstant(message));
        deprecatedArguments[1] = new ValuePair(replaceWithKey, new AnnotationConstant((Object) replaceWithAnnotation));
        QualifiedName levelName = BuiltinNames.DEPRECATION_LEVEL;
        // The enum's class id splits DEPRECATION_LEVEL into its parent name and its short name.
        ClassIdentifier levelClass = new ClassIdentifier(levelName.parent(), levelName.unsafe.shortName());
        // The level string becomes the enum entry name as given, for example WARNING, and is not
        // checked here.
        deprecatedArguments[2] = new ValuePair(levelKey, new EnumConstant(levelClass, SymbolName.identifier(level)));
        return new BuiltinAnnotation(builtIns, BuiltinNames.DEPRECATED, MapUtils.mapOf(deprecatedArguments));
    }
}
