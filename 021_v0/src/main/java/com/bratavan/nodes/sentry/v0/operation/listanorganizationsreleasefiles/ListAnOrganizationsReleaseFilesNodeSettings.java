/*
 * Holds the options of a node that lists an organization's release files: an organization id or
 * slug, a version and a result format, each stored under its own key. The static MAPPERS array
 * offers two response mappers: a Jolt-driven table of seven columns and a simple body mapper. The
 * result format stores the identifier of the chosen mapper. saveSettingsTo and loadSettingsFrom
 * move the three strings to and from KNIME settings, validateSettings rejects null or empty
 * values, and getResponseMapper looks the identifier back up in MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreleasefiles;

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

class ListAnOrganizationsReleaseFilesNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * A null default leaves the field unset until it is loaded or set, so validateSettings fails
	 * on a fresh instance.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String VERSION_KEY = "version";
	private static final String VERSION_DEFAULT_VALUE = null;
	private String version = VERSION_DEFAULT_VALUE;

	/**
	 * The Jolt shift spec walks each element of the top-level JSON array ("*") and writes its
	 * fields to rows[i][n], where #2 stands for that element's array index. Index n lines up with
	 * the nth addBodyColumn call. For example, [{"sha1":"ab","size":12}] gives rows[0][0] = "ab"
	 * and rows[0][6] = 12, the seventh declared column, Size, of type Long. Adding or reordering a
	 * field means changing both places together.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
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
	 * Defaults to the identifier of the first entry, the table mapper, so a fresh instance selects
	 * that mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(VERSION_KEY, version);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
		// A missing key falls back to the literal "raw_response", not to
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then throws unless some mapper in MAPPERS
		// has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks the fields in declaration order and throws on the first one that is null or empty; it
	 * does not check that resultFormat names an entry in MAPPERS.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (version == null || version.isEmpty()) {
			throw new InvalidSettingsException("Value for “Version” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String value) {
		organizationIdOrSlug = value;
	}

	String version() {
		return version;
	}

	void version(final String value) {
		version = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat. With no match, orElseThrow
	 * throws NoSuchElementException. A null resultFormat makes equals false for every entry, so it
	 * throws as well.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
