/*
 * Holds the one saved option of the current-user-profile node, the result format, and turns it
 * into one of two response mappers. The first mapper uses a Jolt shift to place twelve top-level
 * JSON fields of the response into row 0, columns 0 to 11, and declares one typed column for each
 * index in the same order. The second mapper keeps the body as returned. The setting is written
 * and read under one key, checked only for emptiness, and resolved to a mapper by matching the
 * mapper's identifier.
 */
package com.bratavan.nodes.spotify.v1.operation.getcurrentusersprofile;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetCurrentUsersProfileNodeSettings {

	
	/**
	 * Order matters twice here. The index in each Jolt target (email goes to rows[0][2]) must
	 * match the position of its addBodyColumn call, so Email is the third column. MAPPERS[0] also
	 * supplies the default format, so reordering the array changes that default.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new TransformToTableMapper.Builder()
		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"country\":\"rows[0][0]\",\"display_name\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"explicit_content\":\"rows[0][3]\",\"external_urls\":\"rows[0][4]\",\"followers\":\"rows[0][5]\",\"href\":\"rows[0][6]\",\"id\":\"rows[0][7]\",\"images\":\"rows[0][8]\",\"product\":\"rows[0][9]\",\"type\":\"rows[0][10]\",\"uri\":\"rows[0][11]\"}}]")
			.addBodyColumn(
				new DataColumnSpecCreator("Country", StringCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Display Name", StringCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Email", StringCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Explicit Content", JSONCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Followers", JSONCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Href", StringCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Product", StringCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Uri", StringCellFactory.TYPE).createSpec()
			)
		.build(), new SimpleResponseMapper.Builder().withBody().build() };

	// result format
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * When the key is missing, this loads the literal "raw_response", not
	 * RESULT_FORMAT_DEFAULT_VALUE. So a fresh instance and a load without the key can hold
	 * different formats.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		resultFormat = settings.getString(RESULT_FORMAT_KEY,
				"raw_response");
	}

	/**
	 * Rejects only null or empty. An identifier that matches no mapper passes here and fails later
	 * in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
		}
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}
	
	/**
	 * Searches MAPPERS in order for the first equal identifier. If none matches, orElseThrow
	 * raises NoSuchElementException. A null resultFormat also ends there, because equals(null) is
	 * false.
	 */
	ResponseMapper getResponseMapper() {
		final String id = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(id)).findFirst()
				.orElseThrow();
	}

}
