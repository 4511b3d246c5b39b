package com.jaltatia.cas.common;

/**
 * Content store types available to a service.
 */
public final class ContentStore {

	private static final String CASSANDRA_CONTENT_STORE = "cassandra";
	private static final String FILESYSTEM_CONTENT_STORE = "fileSystem";

	
	public enum ContentStoreType {
		/**
		 * Constant names differ from stored strings: filesystem maps to "fileSystem".
		 */
		cassandra(CASSANDRA_CONTENT_STORE), filesystem(FILESYSTEM_CONTENT_STORE);

		private final String contentString;

		/**
		 * @param s
		 *            content store string.
		 */
		ContentStoreType(String s) {
			contentString = s;
		}

		/**
		 * @return get content store string.
		 */
		String getContentString() {
			return contentString;
		}
		
	}

	
	/**
	 * alternate storage
	 */
	public static final String ALTERNATE_STORAGE = "alternate";

	
	/**
	 * private constructor
	 */
	private ContentStore() {

	}

	/**
	 * @param contentStoreType  content store type
	 * @return content store string.
	 */
	public static String toString(ContentStoreType contentStoreType) {
		// A null argument throws NullPointerException.
		return contentStoreType.getContentString();
	}

		
}
