/*
 * Dagger module that assembles a MessageLog from a label provider and a timestamp formatter. Both
 * of these are built from the AppCompatActivity that the subcomponent's factory binds. No provider
 * here is scoped, so each injection request constructs fresh instances.
 */
package di.presenter

import androidx.appcompat.app.AppCompatActivity
import app.conversation.inject.MessageLog
import app.conversation.inject.MessageLogLabelProvider
import app.conversation.inject.MessageLogTimestampFormatter
import dagger.Module
import dagger.Provides

@Module
class MessageLogModule {

    @Provides
    fun provideMessageLog(
        messageLogLabelProvider: MessageLogLabelProvider,
        messageLogTimestampFormatter: MessageLogTimestampFormatter,
    ): MessageLog = MessageLog(
        messageLogLabelProvider = messageLogLabelProvider,
        messageLogTimestampFormatter = messageLogTimestampFormatter
    )

    /**
     * Both this provider and provideTimestampFormatter feed provideMessageLog, so every MessageLog
     * gets its own activity-backed helpers.
     */
    @Provides
    fun provideMessageLabelProvider(activity: AppCompatActivity): MessageLogLabelProvider =
        MessageLogLabelProvider(activity)

    @Provides
    fun provideTimestampFormatter(activity: AppCompatActivity): MessageLogTimestampFormatter =
        MessageLogTimestampFormatter(activity)
}
