/*
 * Numeric wallbox connection states, each carrying its integer in value.
 */
package com.brivanor.easywallboxmanager

import expo.modules.kotlin.types.Enumerable

enum class EasyWallboxStatus(val value: Int) : Enumerable {
    Interrogating(0),
    Disconnected(1),
    Connecting(2),
    Connected(3),
    Disconnecting(4)
}
