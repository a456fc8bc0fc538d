/*
 * Holds the node's three settings: organization, project, and result format. It also defines the
 * available response mappers and translates between its fields and KNIME's settings store. The
 * dialog and the model each own a separate instance and exchange values only through
 * saveSettingsTo and loadSettingsFrom. The result format is stored as a mapper identifier and
 * resolved back to a mapper on demand.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveownershipconfigurationforaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveOwnershipConfigurationForAProjectNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * A null default makes validateSettings fail until the user enters a value.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;  		
	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;  		

	/**
	 * The array order sets the dialog's choices and the default format. The Jolt shift moves each
	 * top-level response field into a fixed column of a single row. For example, "isActive" goes
	 * to rows[0][5], which is the sixth body column, "Is Active". The column order added below
	 * must therefore match these indices.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"schema\":\"rows[0][0]\",\"raw\":\"rows[0][1]\",\"fallthrough\":\"rows[0][2]\",\"dateCreated\":\"rows[0][3]\",\"lastUpdated\":\"rows[0][4]\",\"isActive\":\"rows[0][5]\",\"autoAssignment\":\"rows[0][6]\",\"codeownersAutoSync\":\"rows[0][7]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Schema", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Raw", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Fallthrough", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Last Updated", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Auto Assignment", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Codeowners Auto Sync", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is the first mapper, the one that transforms the response into a table.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;	
	
	// Save user settings to the config object.
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Missing keys fall back to the null defaults, which validateSettings later rejects.
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);  
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);  
		
		// When the key is absent, the fallback is the literal "raw_response", not
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper succeeds only if some mapper's identifier
		// equals the stored string.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only null and empty strings are rejected, so whitespace-only values pass. Fields are checked
	 * in order, so the message names the first missing one.
	 */
	void validateSettings() throws InvalidSettingsException {
		if(organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if(projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		}
		if(resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}
	
	void organizationIdOrSlug(String value) {
		this.organizationIdOrSlug = value;
	}
	
	String projectIdOrSlug() {
		return projectIdOrSlug;
	}
	
	void projectIdOrSlug(String value) {
		this.projectIdOrSlug = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(String value) {
		this.resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// The first mapper whose identifier matches is returned. If none matches, orElseThrow
		// raises NoSuchElementException, which would reach both the dialog and configure.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	

}
