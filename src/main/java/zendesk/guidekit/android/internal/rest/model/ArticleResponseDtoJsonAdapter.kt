/*
 * Reads and writes ArticleResponseDto, a JSON object whose single article key wraps an article
 * decoded by the ArticleDto adapter obtained from Moshi. The article is required: a JSON null
 * fails at once with unexpectedNull, and a missing key fails with missingProperty once the object
 * has ended. Any other key is skipped.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [ArticleResponseDto]
 */
@Suppress("unused", "UNCHECKED_CAST", "SpellCheckingInspection")
internal class ArticleResponseDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ArticleResponseDto>() {
  public override fun fromJson(reader: JsonReader): ArticleResponseDto {
    var _name_article: ArticleDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {

          0 -> {
          _name_article = this@ArticleResponseDtoJsonAdapter.articleAdapter.fromJson(reader)
          if (_name_article == null) {
            throw Util.unexpectedNull("article", "article", reader)
          }
        }
          -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName and skipValue together pass over an unknown key and its entire value so the
          // loop reaches the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (_name_article == null) {
      throw Util.missingProperty("article", "article", reader)
    }
    return ArticleResponseDto(
        article = _name_article!!)
  }

  /**
   * Writes the one article key, and a null value_ is refused with a pointer to nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: ArticleResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("article")
    this@ArticleResponseDtoJsonAdapter.articleAdapter.toJson(writer, value_.article)
    writer.endObject()
  }

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ArticleResponseDto").append(')')
    }

  private val options: JsonReader.Options = JsonReader.Options.of("article")

  private val articleAdapter: JsonAdapter<ArticleDto> = moshi.adapter(ArticleDto::class.java, emptySet(),
      "article")
}
