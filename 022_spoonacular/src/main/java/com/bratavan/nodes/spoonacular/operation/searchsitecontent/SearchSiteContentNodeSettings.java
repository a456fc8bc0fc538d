/*
 * Holds the query and result format for the site content search node and moves them to and from
 * KNIME settings. getResponseMapper turns the stored format identifier into one of the MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.searchsitecontent;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchSiteContentNodeSettings {
	private static final String QUERY_KEY = "query";
	private static final String QUERY_DEFAULT_VALUE = null;
	private String query = QUERY_DEFAULT_VALUE;
	/**
	 * There is one mapper, built with withBody(), so its identifier is the only result format that
	 * resolves.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(QUERY_KEY, query);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		// A missing format key falls back to the literal "raw_response" and not to
		// RESULT_FORMAT_DEFAULT_VALUE.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * The query is required here, and it is checked before the format, so a node with neither set
	 * reports the missing query.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (query == null || query.isEmpty()) {
			throw new InvalidSettingsException("Value for “Query” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String query() {
		return this.query;
	}

	void query(String value) {
		this.query = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * This scans MAPPERS for an equal identifier and throws NoSuchElementException when none
	 * matches, which includes a null format.
	 */
	ResponseMapper getResponseMapper() {
		var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
