/*
 * Concrete data class for Participant; only subject and isLocal are required, every other field
 * defaults to null.
 */
package com.salesforce.android.smi.network.data.domain.participant

data class CoreParticipant(
    override val subject: String,
    override val isLocal: Boolean,
    override val app: String? = null,
    override val role: String? = null,
    override val context: String? = null,
    override val displayName: String? = null,
    override val clientMenu: ParticipantClientMenu? = null,
) : Participant
