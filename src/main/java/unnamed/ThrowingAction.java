package unnamed;

/**
 * Represents an operation that accepts a single {@link ActionInput} argument
 * and performs an action that may throw an exception.
 */
public interface ThrowingAction {

    /**
     * Accepts the specified argument and performs an action.
     *
     * @param t the argument to the action
     *
     * @throws Exception the exception thrown by the action
     */
    void accept(ActionInput t) throws Exception;

}
