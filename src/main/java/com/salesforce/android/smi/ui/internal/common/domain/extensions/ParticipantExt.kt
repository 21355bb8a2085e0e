package com.salesforce.android.smi.ui.internal.common.domain.extensions

import com.salesforce.android.smi.network.data.domain.participant.Participant

/**
 * The roles a participant can have, named as the server names them.
 */
internal enum class ParticipantRoleType {
    Agent,
    Chatbot,
    EndUser,
    System,
}

/** A missing or unknown role, such as a supervisor's, counts as Agent. */
internal val Participant.roleType: ParticipantRoleType
    get() = enumValueOfOrDefault(role, ParticipantRoleType.Agent) ?: ParticipantRoleType.Agent
