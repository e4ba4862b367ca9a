package app.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Extracts URL entities from text
 */
public class EntityParser {

	protected boolean useDotSeparator = true;

	/**
	 * Extract entities from the text.

	 * @param text of text which could contain entities.
	 *            
	 * @return list of extracted entities
	 */
	public List<Entity> extract(final String text) {
		// Performance optimizations to avoid regular expression matching
		// in uncertain cases.
		if (text == null || text.length() == 0) {
			// Immutable empty list; callers must not add to results for empty input.
			return Collections.emptyList();
		}
		// Url node fast indexOf.
		final int indexOfNode = text.indexOf(this.useDotSeparator ? '.' : ':');

		// Not containing any url node, probably - no urls.
		if (indexOfNode == -1) {
			return Collections.emptyList();
		}

		final List<Entity> extracted = new ArrayList<Entity>();
		final Matcher mAll = UrlPatterns.VALID_URL.matcher(text);
		while (mAll.find()) {
			// A match is kept if group 4 is present, or, with the dot separator, if group 2 is not
			// an invalid protocol-less URL.
			if (mAll.group(4) != null || (this.useDotSeparator
					&& !UrlPatterns.INVALID_URL_WITHOUT_PROTOCOL.matcher(mAll.group(2)).matches())) {
				final String valid = mAll.group(3);
				int start = mAll.start(3);
				int end = mAll.end(3);
				// When the prefix pattern matches, the entity is cut to that prefix and end is
				// recomputed from its length.
				final Matcher matcher = UrlPatterns.VALID_URL_PREFIX.matcher(valid);
				if (matcher.find()) {
					final String url = matcher.group();
					end = start + url.length();
					extracted.add(new Entity(start, end, url, Entity.EntityType.URL));
				} else {
					extracted.add(new Entity(start, end, valid, Entity.EntityType.URL));
				}
			}
		}
		return extracted;
	}

	/**
	 * An entity representation. Conveys information about entity type, value and indices in original
	 * text.
	 *

	 */
	public static class Entity {
		public enum EntityType {
			URL, HASHTAG, MENTION, CASHTAG
		}

		/**
		 * Index begin the entity location in original text.
		 */
		protected int start = 0;
		/**
		 * Index after last element of the entity location in original text.
		 */
		protected int end = 0;
		/**
		 * Extracted entity value;
		 */
		protected final String text;
		/**
		 * Extracted entity typed value;
		 */
		protected final String extra;
		/**
		 * Extracted entity type {@link EntityType}.
		 */
		protected final EntityType type;
		/**
		 * Extracted entity prefix.
		 */
		protected String prefix = null;
		/**
		 * Extracted entity suffix.
		 */
		protected String suffix = null;

		/**
		 * Construct entity without entity specific value.
		 * 

		 * @param startx the starting index (including) of the entity
		 * @param endx the ending index (not including) of the entity
		 * @param valuex the entity value
		 * @param typex the entity type
		 */
		public Entity(final int startx, final int endx, final String valuex, final EntityType typex) {

			this(startx, endx, valuex, null, typex);
		}

		/**
		 * Construct entity.
		 * 

		 * @param startx the starting index (including) of the entity
		 * @param endx the ending index (not including) of the entity
		 * @param valuex the entity value
		 * @param infox the extra entity value
		 * @param typex the entity type
		 */
		public Entity(final int startx, final int endx, final String valuex, final String infox,
				final EntityType typex) {
			this.start = startx;
			this.end = endx;
			this.text = valuex;
			this.extra = infox;
			this.type = typex;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Entity)) {
				return false;
			}

			final Entity entity = (Entity) o;

			// Equality uses type, start, end and text only; extra, prefix and suffix are ignored.
			// Text and type must be non-null.
			return !(!this.type.equals(entity.type) || this.start != entity.start
					|| this.end != entity.end || !this.text.equals(entity.text));

		}

		@Override
		public int hashCode() {
			// Uses the same fields as equals, so equal entities hash alike.
			return this.type.hashCode() + this.text.hashCode() + this.start + this.end;
		}

		@Override
		public String toString() {
			return this.text + "(" + this.type + ") [" + this.start + "," + this.end + "]";
		}

	}


}
