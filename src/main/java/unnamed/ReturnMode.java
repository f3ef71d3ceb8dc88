/*
 * Enum with three constants, whose ordinals follow declaration order.
 */
package unnamed;

public enum ReturnMode {
    RETURNS_CONSTANT,
    CALLS,
    RETURNS_NOT_NULL
}
