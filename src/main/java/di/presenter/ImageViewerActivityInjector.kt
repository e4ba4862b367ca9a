/*
 * Dagger subcomponent scoped to ImageViewerActivityScope that injects an ImageViewerActivity from
 * ImageViewerPresenterModule. Its factory binds the activity, the messaging dependencies and the
 * nullable saved state bundle as instances that the module's providers can take as parameters.
 */
package di.presenter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dagger.BindsInstance
import dagger.Subcomponent
import app.injection.MessagingDependencies
import zendesk.messaging.android.internal.conversationscreen.ImageViewerActivity

/**
 * Injects the dependencies of an [ImageViewerActivity].
 */
@ImageViewerActivityScope
@Subcomponent(modules = [ImageViewerPresenterModule::class])
interface ImageViewerActivityInjector {

    fun inject(activity: ImageViewerActivity)

    @Subcomponent.Factory
    interface ImageViewerActivityFactory {
        fun create(
            @BindsInstance activity: AppCompatActivity,
            @BindsInstance dependencies: MessagingDependencies,
            @BindsInstance savedInstanceState: Bundle?,
        ): ImageViewerActivityInjector
    }
}
