package com.aldatix.managers

/**
 * The outcome of a basket change: the changed line's id, or why it failed.
 */
interface BasketCallback {
    fun onSuccess(lineId: String?)
    fun onFailure(failure: BasketManager.BasketFailure)
}
