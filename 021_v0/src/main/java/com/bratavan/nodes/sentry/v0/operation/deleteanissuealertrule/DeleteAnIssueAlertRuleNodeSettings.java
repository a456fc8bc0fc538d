/*
 * Holds the node's four values (organization, project, rule id and result format) along with their
 * storage keys and defaults. The model and the dialog each own an instance and move values through
 * saveSettingsTo and loadSettingsFrom. validateSettings requires both identifiers and a result
 * format. getResponseMapper resolves the stored result format against the fixed MAPPERS list.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanissuealertrule;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAnIssueAlertRuleNodeSettings {
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug;
    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String projectIdOrSlug;
    private static final String RULE_ID_KEY = "ruleId";
	/**
	 * Package-visible so the dialog's spinner uses the same start value. Because the minimum and
	 * maximum are null, the spinner has no bounds.
	 */
	static final Integer RULE_ID_DEFAULT_VALUE = 0;
	static final Integer RULE_ID_MINIMUM_VALUE = null;
	static final Integer RULE_ID_MAXIMUM_VALUE = null;
	private int ruleId;
    /**
     * The only mapper available. Its identifier is the default result format, and the dialog's
     * combo lists exactly this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().build()
	};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat;

    DeleteAnIssueAlertRuleNodeSettings() {
        this.organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
        this.projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
        // The Integer default is unboxed into the int field.
        this.ruleId = RULE_ID_DEFAULT_VALUE;
        this.resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, this.projectIdOrSlug);
        settings.addInt(RULE_ID_KEY, this.ruleId);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // getString and getInt with a default do not throw on a missing key. A missing result
        // format falls back to the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        this.ruleId = settings.getInt(RULE_ID_KEY, RULE_ID_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

    }

    /**
     * Only presence is checked. Empty strings count as missing, and the rule id is not checked, so
     * 0 or a negative id passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (this.projectIdOrSlug == null || this.projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
        
    }

	String organizationIdOrSlug() {
    	return this.organizationIdOrSlug;
	}
	
	void organizationIdOrSlug(String value) {
		this.organizationIdOrSlug = value;
	}
	
	String projectIdOrSlug() {
    	return this.projectIdOrSlug;
	}
	
	void projectIdOrSlug(String value) {
		this.projectIdOrSlug = value;
	}
	
	int ruleId() {
    	return this.ruleId;
	}
	
	void ruleId(int value) {
		this.ruleId = value;
	}
	
	String resultFormat() {
    	return this.resultFormat;
	}
	
	void resultFormat(String value) {
		this.resultFormat = value;
	}
	
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format. If none matches,
        // orElseThrow raises NoSuchElementException, and both configure and execute call this
        // method.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
