/*
 * Converts LocalDateTime values to and from ISO_DATE_TIME strings for Moshi; an offset or zone in
 * the input is parsed but dropped, not applied to the time.
 */
package zendesk.guidekit.android.internal.rest.adapter

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

internal class LocalDateTimeJsonAdapter {

    private val formatter: DateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME

    @ToJson
    fun toJson(dateTime: LocalDateTime): String {
        return dateTime.format(formatter)
    }

    @FromJson
    fun fromJson(dateTimeString: String): LocalDateTime =
        LocalDateTime.parse(dateTimeString, formatter)
}
