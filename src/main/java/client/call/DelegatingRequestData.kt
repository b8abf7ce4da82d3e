package client.call

import client.call.f_2
import kotlin.coroutines.CoroutineContext
import t9.f1_2
import t9.o_2
import t9.z_2

/**
 * Forwards every request property to origin except the owning call, which becomes the wrapping
 * call.
 */
class DelegatingRequestData(
    private val call: f_2,
    private val origin: p9.b_2
) : p9.b_2 {

    override fun V(): f_2 = call

    override fun n(): x9.b_2 = origin.n()

    override val coroutineContext: CoroutineContext
        get() = origin.coroutineContext

    override val headers: o_2
        get() = origin.headers

    override val method: z_2
        get() = origin.method

    override val url: f1_2
        get() = origin.url
}
