/*
 * Holds the node's four string settings and defines the available result formats. Save and load
 * read and write each value under a fixed key, and `validateSettings` requires every value to be
 * non-empty. `MAPPERS` lists the formats. The first is a Jolt shift that sends each element of the
 * top-level response to `rows[i]`, with its fields at column indices 0 to 6 in the same order as
 * the `addBodyColumn` calls. The second mapper keeps the body as it is. `getResponseMapper`
 * resolves the stored identifier back to one of these instances, which the dialog and the model
 * both use.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsreleasefiles;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAProjectsReleaseFilesNodeSettings {

	// Organization Id Or Slug
	
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

	/**
	 * A null default makes `validateSettings` fail on a fresh node until the user configures it.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	// Project Id Or Slug
	
	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

	// Version
	
	private static final String VERSION_KEY = "version";

	private static final String VERSION_DEFAULT_VALUE = null;

	private String version = VERSION_DEFAULT_VALUE;

	// Result Format

	static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"sha1\":\"rows[#2][0]\",\"dist\":\"rows[#2][1]\",\"name\":\"rows[#2][2]\",\"dateCreated\":\"rows[#2][3]\",\"headers\":\"rows[#2][4]\",\"id\":\"rows[#2][5]\",\"size\":\"rows[#2][6]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Sha1", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Dist", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Headers", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Size", LongCell.LongCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
		};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The default is the first mapper, the table transform. Its Jolt indices must stay aligned
	 * with the column order: for example, element 3's "sha1" goes to `rows[3][0]`, the "Sha1"
	 * column.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		// Null values are written as they are and read back as null.
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addString(VERSION_KEY, version);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
		// A missing key yields the literal "raw_response" instead of
		// `RESULT_FORMAT_DEFAULT_VALUE`, so `getResponseMapper` then needs a mapper with exactly
		// that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only null and empty are rejected; a value of spaces such as " " passes and is then
		// encoded into the URL path.
		if( organizationIdOrSlug == null || organizationIdOrSlug.isEmpty() )
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		if( projectIdOrSlug == null || projectIdOrSlug.isEmpty() )
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		if( version == null || version.isEmpty() )
			throw new InvalidSettingsException("Value for “Version” is required.");
		if( resultFormat == null || resultFormat.isEmpty() )
			throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(String newValue) {
		organizationIdOrSlug = newValue;
	}

	String projectIdOrSlug() {
		return projectIdOrSlug;
	}

	void projectIdOrSlug(String newValue) {
		projectIdOrSlug = newValue;
	}

	String version() {
		return version;
	}

	void version(String newValue) {
		version = newValue;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String newValue) {
		resultFormat = newValue;
	}

	/**
	 * Linear search over `MAPPERS` that returns the shared instance, so the dialog's combo can
	 * select it by identity. The no-argument `orElseThrow` throws `NoSuchElementException` when no
	 * identifier matches.
	 */
	ResponseMapper getResponseMapper() {
		// Copying the value into a final local lets the lambda below capture it.
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter( (m) -> m.identifier().equals(resultFormat) )
			.findFirst()
			.orElseThrow();
	}
}
