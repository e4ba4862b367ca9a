/*
 * Dagger subcomponent scoped to ConversationActivityScope that builds a ConversationActivity's
 * object graph from MessageLogModule. Its factory binds the activity, the messaging dependencies
 * and the nullable saved state bundle as instances, so modules can request them directly. Calling
 * inject then fills the activity's injected fields.
 */
package di.presenter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dagger.BindsInstance
import dagger.Subcomponent
import app.injection.MessagingDependencies
import zendesk.messaging.android.internal.conversationscreen.ConversationActivity

/**
 * Injects the dependencies of a [ConversationActivity].
 */
@Subcomponent(
    modules = [
        MessageLogModule::class
    ]
)
@ConversationActivityScope
interface ConversationActivityInjector {
    fun inject(activity: ConversationActivity)

    @Subcomponent.Factory
    interface ConversationActivityFactory {
        fun create(
            @BindsInstance activity: AppCompatActivity,
            @BindsInstance dependencies: MessagingDependencies,
            @BindsInstance savedInstanceState: Bundle?,
        ): ConversationActivityInjector
    }
}
