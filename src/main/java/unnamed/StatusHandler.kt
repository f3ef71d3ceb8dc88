/*
 * Defines two server pipeline interceptors: one answers with a status for calls nothing has
 * responded to yet, and the other just calls U().
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.PipelineCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

// 响应尚未提交时，按响应已有状态、调用属性中记录的状态或默认状态作答。
internal val respondPendingStatus: suspend PipelineContext<Unit, PipelineCall>.(Unit) -> Unit = {
    val call = context
    if (!call.response.isCommitted) {
        // A status already set on the response takes precedence over the attribute, and the
        // attribute takes precedence over the fallback.
        val status = call.response.status()
            ?: call.attributes.getOrNull(w64.a)
            ?: HttpStatusCode.k0
        call.respond(status)
    }
}

internal val delegatingInterceptor: suspend PipelineContext<Unit, PipelineCall>.(Unit) -> Unit = {
    U()
}
