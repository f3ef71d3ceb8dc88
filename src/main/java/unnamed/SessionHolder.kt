/*
 * Acquires the shared SessionSource, then wraps it in a new Session.
 */
package unnamed

class SessionHolder {
	val store = SessionSource()

	suspend fun openSession(): Session {
		store.acquire()
		return Session(store)
	}
}
