/*
 * Obtains the remote data source by building help center components from the config and context,
 * then asking them for it.
 */
package app.remote

import android.content.Context
import helpcenter.HelpCenterComponents
import model.HelpCenterConfig

internal object RemoteDataSourceFactory {
    fun createRemoteDataSource(
        settings: HelpCenterConfig,
        context: Context
    ): ConversationsRemoteDataSource = HelpCenterComponents.builder()
        .create(settings, context)
        .remoteDataSource()
}
