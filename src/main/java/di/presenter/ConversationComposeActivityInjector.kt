/*
 * Dagger subcomponent scoped to ConversationComposeActivityScope that wires
 * ConversationComposeActivity using ConversationComposeContentPresenterModule. The factory has to
 * be given the activity, the messaging dependencies and the saved state bundle, which may be null.
 * These become instances that the module can request, and inject then populates the activity's
 * injected fields.
 */
package di.presenter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dagger.BindsInstance
import dagger.Subcomponent
import app.injection.MessagingDependencies
import zendesk.messaging.android.internal.conversationscreen.ConversationComposeActivity

/**
 * Injects the dependencies of a [ConversationComposeActivity].
 */
@Subcomponent(
    modules = [
        ConversationComposeContentPresenterModule::class
    ]
)
@ConversationComposeActivityScope
interface ConversationComposeActivityInjector {
    fun inject(activity: ConversationComposeActivity)

    @Subcomponent.Factory
    interface ConversationComposeActivityFactory {
        fun create(
            @BindsInstance activity: AppCompatActivity,
            @BindsInstance dependencies: MessagingDependencies,
            @BindsInstance savedInstanceState: Bundle?,
        ): ConversationComposeActivityInjector
    }
}
