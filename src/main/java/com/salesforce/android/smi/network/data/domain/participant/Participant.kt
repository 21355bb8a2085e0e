/*
 * Declares who takes part in a conversation: identity, whether local, role, name and menu.
 */
package com.salesforce.android.smi.network.data.domain.participant

interface Participant {
    val subject: String
    val isLocal: Boolean
    val app: String?
    val role: String?
    val context: String?
    val displayName: String?
    val clientMenu: ParticipantClientMenu?
}
