/*
 * Reads and writes ArticleDto as a JSON object with snake_case keys through Moshi. fromJson walks
 * the object once, matching each key against the options list by position and decoding its value
 * with one of the delegate adapters fetched from Moshi at construction; toJson writes the same
 * keys in the same order. Only id and locale are required, and every other property stays null
 * when its key is absent or its value is JSON null. The options order and the when branch indices
 * must stay in step, since a key is recognized solely by its index.
 */
package zendesk.guidekit.android.internal.rest.model

import java.time.LocalDateTime
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [ArticleDto]
 */
@Suppress("unused", "UNCHECKED_CAST", "SpellCheckingInspection")
internal class ArticleDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ArticleDto>() {
  /**
   * Each local starts null, meaning not yet seen, and a key that appears twice keeps its later
   * value. For example {"id": 7, "locale": "en-us", "extra": 1} sets id through branch 12 and
   * locale through branch 13, skips "extra" through branch -1, and yields an ArticleDto with id 7
   * and every other property null.
   */
  public override fun fromJson(reader: JsonReader): ArticleDto {
    var _name_author_id: Long? = null
    var _name_comments_disabled: Boolean? = null
    var _name_created_at: LocalDateTime? = null
    var _name_html_url: String? = null
    var _name_label_names: MutableList<String>? = null
    var _name_section_id: Long? = null
    var _name_source_locale: String? = null
    var _name_updated_at: LocalDateTime? = null
    var _name_vote_count: Int? = null
    var _name_vote_sum: Int? = null
    var _name_body: String? = null
    var _name_draft: Boolean? = null
    var _name_id: Long? = null
    var _name_locale: String? = null
    var _name_name: String? = null
    var _name_outdated: Boolean? = null
    var _name_position: Int? = null
    var _name_promoted: Boolean? = null
    var _name_title: String? = null
    var _name_url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the position of the key in options, or -1 without consuming the name
      // when it is not listed.
      when (reader.selectName(options)) {

          0 -> {
          _name_author_id = this@ArticleDtoJsonAdapter.authorIdAdapter.fromJson(reader)
        }
          1 -> {
          _name_comments_disabled =
              this@ArticleDtoJsonAdapter.commentsDisabledAdapter.fromJson(reader)
        }
          2 -> {
          _name_created_at = this@ArticleDtoJsonAdapter.createdAtAdapter.fromJson(reader)
        }
          3 -> {
          _name_html_url = this@ArticleDtoJsonAdapter.htmlUrlAdapter.fromJson(reader)
        }
          4 -> {
          _name_label_names = this@ArticleDtoJsonAdapter.labelNamesAdapter.fromJson(reader)
        }
          5 -> {
          // section_id shares authorIdAdapter because both are nullable Long values; in the same
          // way htmlUrlAdapter, commentsDisabledAdapter and voteCountAdapter each serve every
          // property of their type.
          _name_section_id = this@ArticleDtoJsonAdapter.authorIdAdapter.fromJson(reader)
        }
          6 -> {
          _name_source_locale = this@ArticleDtoJsonAdapter.htmlUrlAdapter.fromJson(reader)
        }
          7 -> {
          _name_updated_at = this@ArticleDtoJsonAdapter.createdAtAdapter.fromJson(reader)
        }
          8 -> {
          _name_vote_count = this@ArticleDtoJsonAdapter.voteCountAdapter.fromJson(reader)
        }
          9 -> {
          _name_vote_sum = this@ArticleDtoJsonAdapter.voteCountAdapter.fromJson(reader)
        }
          10 -> {
          _name_body = this@ArticleDtoJsonAdapter.htmlUrlAdapter.fromJson(reader)
        }
          11 -> {
          _name_draft = this@ArticleDtoJsonAdapter.commentsDisabledAdapter.fromJson(reader)
        }
          12 -> {
          _name_id = this@ArticleDtoJsonAdapter.idAdapter.fromJson(reader)
          // A JSON null for id fails here at once, naming the property and its key, instead of
          // waiting for the end of the object.
          if (_name_id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
          13 -> {
          _name_locale = this@ArticleDtoJsonAdapter.localeAdapter.fromJson(reader)
          // Any JsonAdapter's fromJson may return null, so this check is what keeps locale
          // non-null.
          if (_name_locale == null) {
            throw Util.unexpectedNull("locale", "locale", reader)
          }
        }
          14 -> {
          _name_name = this@ArticleDtoJsonAdapter.htmlUrlAdapter.fromJson(reader)
        }
          15 -> {
          _name_outdated = this@ArticleDtoJsonAdapter.commentsDisabledAdapter.fromJson(reader)
        }
          16 -> {
          _name_position = this@ArticleDtoJsonAdapter.voteCountAdapter.fromJson(reader)
        }
          17 -> {
          _name_promoted = this@ArticleDtoJsonAdapter.commentsDisabledAdapter.fromJson(reader)
        }
          18 -> {
          _name_title = this@ArticleDtoJsonAdapter.htmlUrlAdapter.fromJson(reader)
        }
          19 -> {
          _name_url = this@ArticleDtoJsonAdapter.htmlUrlAdapter.fromJson(reader)
        }
          -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName drops the unmatched key and skipValue drops its whole value, nested arrays or
          // objects included, so the reader stays aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Presence is checked only after endObject has consumed the whole object, so a missing id or
    // locale is reported as missingProperty, apart from the unexpectedNull raised for an explicit
    // null.
    if (_name_id == null) {
      throw Util.missingProperty("id", "id", reader)
    }
    if (_name_locale == null) {
      throw Util.missingProperty("locale", "locale", reader)
    }
    // The !! on id and locale cannot fail after the two checks above; all other arguments pass
    // through as read, null included.
    return ArticleDto(
        authorId = _name_author_id,
        commentsDisabled = _name_comments_disabled,
        createdAt = _name_created_at,
        htmlUrl = _name_html_url,
        labelNames = _name_label_names,
        sectionId = _name_section_id,
        sourceLocale = _name_source_locale,
        updatedAt = _name_updated_at,
        voteCount = _name_vote_count,
        voteSum = _name_vote_sum,
        body = _name_body,
        draft = _name_draft,
        id = _name_id!!,
        locale = _name_locale!!,
        name = _name_name,
        outdated = _name_outdated,
        position = _name_position,
        promoted = _name_promoted,
        title = _name_title,
        url = _name_url)
  }

  /**
   * Writes every property under its JSON key in the options order; whether a null property still
   * appears in the output is left to the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: ArticleDto?) {
    if (value_ == null) {
      // A null root value is refused; callers that must write null use the nullSafe wrapper named
      // in the message.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("author_id")
    this@ArticleDtoJsonAdapter.authorIdAdapter.toJson(writer, value_.authorId)
    writer.name("comments_disabled")
    this@ArticleDtoJsonAdapter.commentsDisabledAdapter.toJson(writer, value_.commentsDisabled)
    writer.name("created_at")
    this@ArticleDtoJsonAdapter.createdAtAdapter.toJson(writer, value_.createdAt)
    writer.name("html_url")
    this@ArticleDtoJsonAdapter.htmlUrlAdapter.toJson(writer, value_.htmlUrl)
    writer.name("label_names")
    this@ArticleDtoJsonAdapter.labelNamesAdapter.toJson(writer, value_.labelNames)
    writer.name("section_id")
    this@ArticleDtoJsonAdapter.authorIdAdapter.toJson(writer, value_.sectionId)
    writer.name("source_locale")
    this@ArticleDtoJsonAdapter.htmlUrlAdapter.toJson(writer, value_.sourceLocale)
    writer.name("updated_at")
    this@ArticleDtoJsonAdapter.createdAtAdapter.toJson(writer, value_.updatedAt)
    writer.name("vote_count")
    this@ArticleDtoJsonAdapter.voteCountAdapter.toJson(writer, value_.voteCount)
    writer.name("vote_sum")
    this@ArticleDtoJsonAdapter.voteCountAdapter.toJson(writer, value_.voteSum)
    writer.name("body")
    this@ArticleDtoJsonAdapter.htmlUrlAdapter.toJson(writer, value_.body)
    writer.name("draft")
    this@ArticleDtoJsonAdapter.commentsDisabledAdapter.toJson(writer, value_.draft)
    writer.name("id")
    this@ArticleDtoJsonAdapter.idAdapter.toJson(writer, value_.id)
    writer.name("locale")
    this@ArticleDtoJsonAdapter.localeAdapter.toJson(writer, value_.locale)
    writer.name("name")
    this@ArticleDtoJsonAdapter.htmlUrlAdapter.toJson(writer, value_.name)
    writer.name("outdated")
    this@ArticleDtoJsonAdapter.commentsDisabledAdapter.toJson(writer, value_.outdated)
    writer.name("position")
    this@ArticleDtoJsonAdapter.voteCountAdapter.toJson(writer, value_.position)
    writer.name("promoted")
    this@ArticleDtoJsonAdapter.commentsDisabledAdapter.toJson(writer, value_.promoted)
    writer.name("title")
    this@ArticleDtoJsonAdapter.htmlUrlAdapter.toJson(writer, value_.title)
    writer.name("url")
    this@ArticleDtoJsonAdapter.htmlUrlAdapter.toJson(writer, value_.url)
    writer.endObject()
  }

  /**
   * The capacity matches the result exactly: "GeneratedJsonAdapter(" is 21 characters,
   * "ArticleDto" 10 and ")" 1, giving 32.
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ArticleDto").append(')')
    }

  /**
   * This order defines the indices in fromJson, from author_id at 0 to url at 19, so inserting or
   * moving a key shifts every branch after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("author_id",
      "comments_disabled", "created_at", "html_url", "label_names", "section_id", "source_locale",
      "updated_at", "vote_count", "vote_sum", "body", "draft", "id", "locale", "name", "outdated",
      "position", "promoted", "title", "url")

  /**
   * Each delegate adapter is resolved once when this adapter is built, and the last argument is
   * the property name Moshi reports if the lookup fails.
   */
  private val authorIdAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "authorId")

  private val commentsDisabledAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "commentsDisabled")

  private val createdAtAdapter: JsonAdapter<LocalDateTime?> = moshi.adapter(LocalDateTime::class.java,
      emptySet(), "createdAt")

  private val htmlUrlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "htmlUrl")

  /**
   * labelNames is decoded through an adapter for the parameterized type List<String>, so each
   * element is read as a string.
   */
  private val labelNamesAdapter: JsonAdapter<MutableList<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "labelNames")

  private val voteCountAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "voteCount")

  /**
   * id is requested as primitive long, unlike the boxed Long of authorIdAdapter, to match its
   * non-null property.
   */
  private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(),
      "id")

  private val localeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "locale")
}
