package com.ralrano.rn.payment.bridge

/** The cashier page's native module, once the page's React instance has created it. */
object BridgeMgr {
    private var bridgeModule: BridgeModule? = null

    fun getBridgeModule(): BridgeModule? = bridgeModule

    fun setBridgeModule(module: BridgeModule?) {
        bridgeModule = module
    }
}
