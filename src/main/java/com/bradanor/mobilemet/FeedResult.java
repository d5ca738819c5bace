/*
 * Immutable result of one feed download; code decides which of the other fields a caller may read.
 */
package com.bradanor.mobilemet;

/**
 * Outcome of Feed.download: code 0 failure, 1 not a feed, 2 not modified, 3 new content (then
 * feed, etag and modified are set).
 */
final class FeedResult {
	final int code;
	final Feed feed;
	final String etag;
	final String modified;

	FeedResult(int code, Feed feed, String etag, String modified) {
		this.code = code;
		this.feed = feed;
		this.etag = etag;
		this.modified = modified;
	}
}
