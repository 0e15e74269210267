package org.raldadex.clx.expr;

import java.util.List;

/**
 * The header of a rule set, macro file, rule or macro: lists of author, description and comment
 * texts.
 */
public class ClxHeader {

	private final List authors;
	private final List descriptions;
	private final List comments;

	public ClxHeader(List authors, List descriptions, List comments) {
		this.authors = authors;
		this.descriptions = descriptions;
		this.comments = comments;
	}

	public List getAuthors() {
		return authors;
	}

	public List getDescriptions() {
		return descriptions;
	}

	public List getComments() {
		return comments;
	}
}
