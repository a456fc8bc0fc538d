/*
 * Holds the node's three options (the organization id or slug, the alert rule id and the result
 * format) together with their storage keys and defaults. It reads, writes and validates them
 * against KNIME NodeSettings. The result format is stored as a mapper identifier and resolved to
 * one of the response mappers in MAPPERS. The dialog and the model each keep their own instance
 * and exchange values through saved settings.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveactivationsforanalertrule;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveActivationsForAnAlertRuleNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

	/**
	 * A null default leaves the field unset, so validateSettings rejects a new node until an
	 * organization is entered.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
	
	private static final String ALERT_RULE_ID_KEY = "alertRuleId";

	static final Integer ALERT_RULE_ID_DEFAULT_VALUE = 0;
	/**
	 * Null bounds make the dialog's spinner unbounded, and validateSettings accepts any int.
	 */
	static final Integer ALERT_RULE_ID_MINIMUM_VALUE = null;
	static final Integer ALERT_RULE_ID_MAXIMUM_VALUE = null;
	
	private int alertRuleId = ALERT_RULE_ID_DEFAULT_VALUE;
	
	
	/**
	 * These are the formats offered in the dialog, in order, and the first is the default. The
	 * Jolt shift sends each field of each array element to rows[i][n], where i is the element's
	 * position and n is the column index. The nine body columns are listed in that same order, so
	 * "activator" of element 0 lands in row 0 under "Activator".
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			// Transforms the response to a table.
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"id\":\"rows[#2][0]\",\"activator\":\"rows[#2][1]\",\"alertRuleId\":\"rows[#2][2]\",\"conditionType\":\"rows[#2][3]\",\"dateCreated\":\"rows[#2][4]\",\"finishedAt\":\"rows[#2][5]\",\"isComplete\":\"rows[#2][6]\",\"metricValue\":\"rows[#2][7]\",\"querySubscriptionId\":\"rows[#2][8]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Activator", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Alert Rule Id", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Condition Type", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Finished At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Is Complete", BooleanCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Metric Value", LongCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Query Subscription Id", StringCell.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					// Passes through the body of the response as-is.
					.withBody()
					.build() 
	};
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * Must come after MAPPERS, because static fields are initialised in text order and MAPPERS
	 * would otherwise still be null here.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	

	/**
	 * Stores the settings in this class in the given {@link NodeSettingsWO}.
	 * 
	 * @param settings - The object to write settings into.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {

		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addInt(ALERT_RULE_ID_KEY, alertRuleId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Loads the settings in this class from the given {@link NodeSettingsRO}.
	 * 
	 * @param settings - The object to read settings from.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {

		// Each missing key falls back to a default. A missing result format becomes the literal
		// "raw_response", which getResponseMapper must then find among the mapper identifiers.
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		alertRuleId = settings.getInt(ALERT_RULE_ID_KEY, ALERT_RULE_ID_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates the settings in this class.
	 * 
	 * @throws InvalidSettingsException if the settings are invalid
	 */
	void validateSettings() throws InvalidSettingsException {
		
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}

		
		// No validation required for Alert Rule Id
		
		
		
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
	
	int alertRuleId() {
		return alertRuleId;
	}

	void alertRuleId(final int value) {
		alertRuleId = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Linear search by identifier where the first match wins. An identifier with no matching
		// mapper throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
