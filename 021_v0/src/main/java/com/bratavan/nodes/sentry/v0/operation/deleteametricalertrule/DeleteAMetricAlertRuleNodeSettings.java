/*
 * Holds the three node parameters (organization id or slug, alert rule id, result format) and
 * moves them to and from KNIME settings under fixed keys. The dialog and the model each keep their
 * own instance, and these stay in step only through saveSettingsTo and loadSettingsFrom.
 * getResponseMapper resolves the stored format string to an entry in MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteametricalertrule;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAMetricAlertRuleNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * With a null default, a fresh node fails validateSettings until an organization is entered.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
	private static final String ALERT_RULE_ID_KEY = "alertRuleId";
	static final Integer ALERT_RULE_ID_DEFAULT_VALUE = Integer.valueOf(0);
	/**
	 * Null bounds are passed to the dialog's spinner model, leaving the id unbounded in both
	 * directions.
	 */
	static final Integer ALERT_RULE_ID_MINIMUM_VALUE = null;
	static final Integer ALERT_RULE_ID_MAXIMUM_VALUE = null;
	private int alertRuleId = ALERT_RULE_ID_DEFAULT_VALUE.intValue();
	/**
	 * Only one mapper is offered, so the default result format is that mapper's identifier.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Creates a new instance of {@link DeleteAMetricAlertRuleNodeSettings}.
	 */
	DeleteAMetricAlertRuleNodeSettings() {}

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
		settings.addInt(ALERT_RULE_ID_KEY, this.alertRuleId);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
				ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		this.alertRuleId = settings.getInt(ALERT_RULE_ID_KEY, ALERT_RULE_ID_DEFAULT_VALUE.intValue());
		// When the key is missing, the literal "raw_response" is used, and getResponseMapper then
		// needs a mapper with that identifier.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the two strings are checked. Any int, including 0 or a negative value, is accepted as
	 * the alert rule id.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}

		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return this.organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String value) {
		this.organizationIdOrSlug = value;
	}

	int alertRuleId() {
		return this.alertRuleId;
	}

	void alertRuleId(final int value) {
		this.alertRuleId = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {

		final String resultFormat = resultFormat();

		// Mappers are matched by identifier in array order. The first match wins, and no match
		// makes orElseThrow throw NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
				.orElseThrow();
	}
}
