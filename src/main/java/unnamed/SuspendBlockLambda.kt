package unnamed

internal class SuspendBlockLambda(
    private val arity: Int,
    private val block: SuspendBlock,
) {
    suspend fun run(sink: FlowScope, value: Any?) {
        // Variant 0 only forwards Payload values; the other variant passes every value on.
        if (arity == 0 && value !is Payload) return
        // A null result returns without emitting anything.
        val result = block(sink.source, value) as Payload? ?: return
        sink.emit(result)
    }
}
