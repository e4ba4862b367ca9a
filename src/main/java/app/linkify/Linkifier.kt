/*
 * Turns plain text into an AnnotatedString where web addresses, email addresses and phone numbers
 * matched by Android's Patterns regexes are colored, underlined and annotated with their matched
 * text. The full text is appended before scanning, so offsets in the source string equal builder
 * offsets.
 */
package app.linkify

import android.util.Patterns
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import java.util.regex.Matcher

/**
 * Reads the matcher's current match, so it is only valid right after find() returns true; style
 * and annotation share one range.
 */
private fun AnnotatedString.Builder.applyLink(content: String, matcher: Matcher, style: SpanStyle, type: String) {
    val start = matcher.start()
    val end = matcher.end()
    addStyle(style, start, end)
    addStringAnnotation(
        tag = type,
        annotation = content,
        start = start,
        end = end
    )
}

fun linkify(text: String, textColor: Color, linkColor: Color): AnnotatedString {
    val builder = AnnotatedString.Builder()

    val baseStyle = SpanStyle(color = textColor)
    val linkStyle = SpanStyle(
        color = linkColor,
        textDecoration = TextDecoration.Underline
    )

    val webUrlMatcher = Patterns.WEB_URL.matcher(text)
    val emailAddressMatcher = Patterns.EMAIL_ADDRESS.matcher(text)
    val phoneMatcher = Patterns.PHONE.matcher(text)

    builder.withStyle(baseStyle) {
        // Appending inside withStyle gives all text the base color; link styles added later
        // overlap it.
        append(text)

        while (webUrlMatcher.find()) {
            applyLink(webUrlMatcher.group(), webUrlMatcher, linkStyle, "URL")
        }

        while (emailAddressMatcher.find()) {
            applyLink(emailAddressMatcher.group(), emailAddressMatcher, linkStyle, "EMAIL")
        }

        while (phoneMatcher.find()) {
            val number = phoneMatcher.group()
            // 過濾掉太短的電話號碼
            if (number.length >= 6) {
                // Length counts separators: 12345 is skipped, 555-1234 is tagged.
                applyLink(number, phoneMatcher, linkStyle, "PHONE")
            }
        }
    }

    return builder.toAnnotatedString()
}
