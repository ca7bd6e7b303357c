/*
 * Lists the three states a Resource can report.
 */
package com.ixreria.api

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
