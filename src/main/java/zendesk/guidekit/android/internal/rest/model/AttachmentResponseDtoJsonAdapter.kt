/*
 * Reads and writes AttachmentResponseDto, an object whose article_attachments key holds a list of
 * attachments. Each element is decoded by the AttachmentDto adapter that Moshi returns for the
 * parameterized List type. No key is required, so a missing key and a JSON null both leave
 * articleAttachments null.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * GeneratedJsonAdapter for [AttachmentResponseDto]
 */
@Suppress("unused", "UNCHECKED_CAST", "SpellCheckingInspection")
internal class AttachmentResponseDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AttachmentResponseDto>() {
  public override fun fromJson(reader: JsonReader): AttachmentResponseDto {
    var _name_articleAttachments: MutableList<AttachmentDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          0 -> {
          _name_articleAttachments =
              this@AttachmentResponseDtoJsonAdapter.articleAttachmentsAdapter.fromJson(reader)
        }
          -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Other keys are skipped along with their full values.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An error in any single element propagates out of the list adapter and fails the whole
    // response.
    return AttachmentResponseDto(
        articleAttachments = _name_articleAttachments)
  }

  /**
   * A null value_ is refused. The list goes under article_attachments, and whether a null list
   * appears depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: AttachmentResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("article_attachments")
    this@AttachmentResponseDtoJsonAdapter.articleAttachmentsAdapter.toJson(writer,
        value_.articleAttachments)
    writer.endObject()
  }

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("AttachmentResponseDto").append(')')
    }

  private val options: JsonReader.Options = JsonReader.Options.of("article_attachments")

  private val articleAttachmentsAdapter: JsonAdapter<MutableList<AttachmentDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AttachmentDto::class.java), emptySet(),
      "articleAttachments")
}
