/*
 * Wraps a result with its status for observers. Each factory leaves message null, so only direct
 * construction fills it.
 */
package com.ixreria.api

data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun <T> error(data: T?): Resource<T> {
            return Resource(Status.ERROR, data, null)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data, null)
        }
    }
}
