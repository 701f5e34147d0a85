package app.messaging

import app.conversation.ConversationState
import app.privaren.KeyEventMetaData
import com.milalia.eptt.android.messaging.ComposeState
import kotlinx.coroutines.flow.Flow

/**
 * The open conversation of the compose screen: its loaded messages, paging through the thread,
 * sending, and the compose and loading states.
 */
interface MessageRepository {
    fun stop()

    fun cancel()

    fun reset()

    fun loadingState(): Flow<LoadingMoreMessages>

    fun messageList(): Flow<List<KeyEventMetaData>>

    fun conversationState(): Flow<ConversationState>

    fun unloadedPrevMessages(): ConvLoadResult

    fun setActiveThread(threadId: Long)

    fun getThreadId(): Long

    fun messUiState(): Flow<ComposeState>

    suspend fun setCompUiState(state: ComposeState)

    suspend fun sendMessage(message: ComposedMessage)

    suspend fun loadNext(): ConvLoadResult

    suspend fun loadConversation(loadParam: ConvLoadParam): ConvLoadResult

    suspend fun loadFrom(loadKey: PreviousMessageLoad): ConvLoadResult
}
