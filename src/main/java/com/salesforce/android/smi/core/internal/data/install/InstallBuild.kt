package com.salesforce.android.smi.core.internal.data.install

import com.salesforce.android.smi.core.internal.InternalCoreClientFactory

internal object InstallBuild {
    /** What this build of the client can do; a new version makes the device register again. */
    fun getCapabilitiesVersion(): String = InternalCoreClientFactory.sdkVersion
}
