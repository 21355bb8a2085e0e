/*
 * Declares the log tag used by the messaging module in this package.
 */
@file:JvmName("SfMessagingModuleKt")

package com.f2m.sfmessaging

const val TAG = "SfMessaging"
