package app.conversationlist

import com.squareup.moshi.Moshi
import storage.Serializer

/**
 * A JSON serializer that uses Moshi as the serialization mechanism.
 */
internal class MoshiJsonStorage(private val moshi: Moshi) : Serializer {

    /**
     * Malformed JSON or a type Moshi can't adapt yields null instead of an exception.
     */
    override fun <T> deserialize(source: String, type: Class<T>): T? =
        try {
            moshi.adapter(type).fromJson(source)
        } catch (e: Exception) {
            null
        }

    /**
     * Unlike deserialize, any serialization error propagates to the caller.
     */
    override fun <T> serialize(data: T, type: Class<T>): String = moshi.adapter(type).toJson(data)
}
