/*
 * An IllegalStateException whose message, built once in the constructor, names the response
 * received twice; getMessage returns it.
 */
package unnamed;

public final class DuplicateResponseException extends IllegalStateException {
    public final String message;

    public DuplicateResponseException(Response response) {
        super();
        response.getClass();

        message = "Response already received: " +response;
    }
    @Override
    public final String getMessage() {
        return this.message;
    }
}
