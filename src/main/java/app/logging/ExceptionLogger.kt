/*
 * Singleton reporter that logs the fixed Fallback exception, with its own message, under the
 * Zendesk tag each time report runs.
 */
package app.logging

import android.content.Context
import errors.ZendeskException
import logger.Logger
import reporting.LogReporter

/**
 * Logs [ZendeskException.Fallback] when asked to report.
 */
object ExceptionLogger : LogReporter {
    override fun report(context: Context) {
        Logger.logException("Zendesk", ZendeskException.Fallback.message, ZendeskException.Fallback)
    }
}
