package client.call

import client.call.f_2
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext
import t9.b0_2
import t9.c0_2
import t9.o_2

class ForwardingResponse(
    private val call: f_2,
    private val origin: q9.c,
    private val content: (q9.c) -> ByteReadChannel,
    override val headers: o_2
) : q9.c() {

    override val coroutineContext: CoroutineContext = origin.coroutineContext

    override fun V(): f_2 = call

    /**
     * Calls content on every access, so each read may yield a new channel built from origin.
     */
    override fun a(): ByteReadChannel = content(origin)

    override fun b(): aa.e = origin.b()

    override fun c(): aa.e = origin.c()

    override fun d(): c0_2 = origin.d()

    override fun e(): b0_2 = origin.e()
}
