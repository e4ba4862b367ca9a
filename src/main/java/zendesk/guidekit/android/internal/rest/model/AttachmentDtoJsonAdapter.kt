/*
 * Reads and writes AttachmentDto as a JSON object with snake_case keys through Moshi. fromJson
 * matches each key to its index in options and decodes the value with a delegate adapter resolved
 * at construction; toJson writes the same twelve keys in the same order. article_id and id are
 * required, and every other property is null when its key is absent or its value is JSON null.
 */
package zendesk.guidekit.android.internal.rest.model

import java.time.LocalDateTime
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [AttachmentDto]
 */
@Suppress("unused", "UNCHECKED_CAST", "SpellCheckingInspection")
internal class AttachmentDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AttachmentDto>() {
  /**
   * For example {"article_id": 5, "id": 9, "size": 2048} fills branches 0, 8 and 10 and returns an
   * AttachmentDto with those three values and the rest null; without "id" the read ends in
   * missingProperty.
   */
  public override fun fromJson(reader: JsonReader): AttachmentDto {
    var _name_articleId: Long? = null
    var _name_contentType: String? = null
    var _name_contentUrl: String? = null
    var _name_createdAt: LocalDateTime? = null
    var _name_displayFileName: String? = null
    var _name_fileName: String? = null
    var _name_relativePath: String? = null
    var _name_updatedAt: LocalDateTime? = null
    var _name_id: Long? = null
    var _name_inline: Boolean? = null
    var _name_size: Long? = null
    var _name_url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {

          0 -> {
          _name_articleId = this@AttachmentDtoJsonAdapter.articleIdAdapter.fromJson(reader)
          if (_name_articleId == null) {
            // Errors name both the Kotlin property and the JSON key, here articleId and
            // article_id, so a message can be traced to either side.
            throw Util.unexpectedNull("articleId", "article_id", reader)
          }
        }
          1 -> {
          _name_contentType = this@AttachmentDtoJsonAdapter.contentTypeAdapter.fromJson(reader)
        }
          2 -> {
          // content_url and the other string fields all reuse contentTypeAdapter, the one nullable
          // String adapter.
          _name_contentUrl = this@AttachmentDtoJsonAdapter.contentTypeAdapter.fromJson(reader)
        }
          3 -> {
          _name_createdAt = this@AttachmentDtoJsonAdapter.createdAtAdapter.fromJson(reader)
        }
          4 -> {
          _name_displayFileName =
              this@AttachmentDtoJsonAdapter.contentTypeAdapter.fromJson(reader)
        }
          5 -> {
          _name_fileName = this@AttachmentDtoJsonAdapter.contentTypeAdapter.fromJson(reader)
        }
          6 -> {
          _name_relativePath = this@AttachmentDtoJsonAdapter.contentTypeAdapter.fromJson(reader)
        }
          7 -> {
          _name_updatedAt = this@AttachmentDtoJsonAdapter.createdAtAdapter.fromJson(reader)
        }
          8 -> {
          // id shares articleIdAdapter, as both are non-null long values, and gets the same
          // immediate null check.
          _name_id = this@AttachmentDtoJsonAdapter.articleIdAdapter.fromJson(reader)
          if (_name_id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
          9 -> {
          _name_inline = this@AttachmentDtoJsonAdapter.inlineAdapter.fromJson(reader)
        }
          10 -> {
          _name_size = this@AttachmentDtoJsonAdapter.sizeAdapter.fromJson(reader)
        }
          11 -> {
          _name_url = this@AttachmentDtoJsonAdapter.contentTypeAdapter.fromJson(reader)
        }
          -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their whole values are skipped, so extra fields do not fail the read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // These checks run only after endObject and catch keys that never appeared, whereas the checks
    // inside the loop catch explicit nulls.
    if (_name_articleId == null) {
      throw Util.missingProperty("articleId", "article_id", reader)
    }
    if (_name_id == null) {
      throw Util.missingProperty("id", "id", reader)
    }
    return AttachmentDto(
        articleId = _name_articleId!!,
        contentType = _name_contentType,
        contentUrl = _name_contentUrl,
        createdAt = _name_createdAt,
        displayFileName = _name_displayFileName,
        fileName = _name_fileName,
        relativePath = _name_relativePath,
        updatedAt = _name_updatedAt,
        id = _name_id!!,
        inline = _name_inline,
        size = _name_size,
        url = _name_url)
  }

  /**
   * Writes all twelve keys in the options order; nullable properties reach their adapters as null,
   * and the writer's serializeNulls setting decides whether they appear.
   */
  public override fun toJson(writer: JsonWriter, value_: AttachmentDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("article_id")
    this@AttachmentDtoJsonAdapter.articleIdAdapter.toJson(writer, value_.articleId)
    writer.name("content_type")
    this@AttachmentDtoJsonAdapter.contentTypeAdapter.toJson(writer, value_.contentType)
    writer.name("content_url")
    this@AttachmentDtoJsonAdapter.contentTypeAdapter.toJson(writer, value_.contentUrl)
    writer.name("created_at")
    this@AttachmentDtoJsonAdapter.createdAtAdapter.toJson(writer, value_.createdAt)
    writer.name("display_file_name")
    this@AttachmentDtoJsonAdapter.contentTypeAdapter.toJson(writer, value_.displayFileName)
    writer.name("file_name")
    this@AttachmentDtoJsonAdapter.contentTypeAdapter.toJson(writer, value_.fileName)
    writer.name("relative_path")
    this@AttachmentDtoJsonAdapter.contentTypeAdapter.toJson(writer, value_.relativePath)
    writer.name("updated_at")
    this@AttachmentDtoJsonAdapter.createdAtAdapter.toJson(writer, value_.updatedAt)
    writer.name("id")
    this@AttachmentDtoJsonAdapter.articleIdAdapter.toJson(writer, value_.id)
    writer.name("inline")
    this@AttachmentDtoJsonAdapter.inlineAdapter.toJson(writer, value_.inline)
    writer.name("size")
    this@AttachmentDtoJsonAdapter.sizeAdapter.toJson(writer, value_.size)
    writer.name("url")
    this@AttachmentDtoJsonAdapter.contentTypeAdapter.toJson(writer, value_.url)
    writer.endObject()
  }

  /**
   * The capacity 35 equals "GeneratedJsonAdapter(" at 21 characters plus "AttachmentDto" at 13 and
   * ")" at 1.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("AttachmentDto").append(')')
    }

  /**
   * Branch indices in fromJson follow this order, from article_id at 0 to url at 11, so the two
   * lists must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("article_id", "content_type",
      "content_url", "created_at", "display_file_name", "file_name", "relative_path", "updated_at",
      "id", "inline", "size", "url")

  /**
   * Requested as primitive long because both articleId and id are non-null.
   */
  private val articleIdAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
      emptySet(), "articleId")

  private val contentTypeAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "contentType")

  private val createdAtAdapter: JsonAdapter<LocalDateTime?> = moshi.adapter(LocalDateTime::class.java,
      emptySet(), "createdAt")

  private val inlineAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "inline")

  /**
   * size is a boxed, nullable Long, so a missing size stays null rather than becoming 0.
   */
  private val sizeAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "size")
}
