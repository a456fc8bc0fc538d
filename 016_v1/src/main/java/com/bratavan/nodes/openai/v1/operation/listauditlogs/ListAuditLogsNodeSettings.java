/*
 * Holds the options for a request that lists audit logs and moves them to and from the node's
 * stored settings. Most options come as a value paired with an enabled flag, each stored under its
 * own key, so a value is kept while its flag is off. saveSettingsTo writes every key, and
 * loadSettingsFrom reads each one back, falling back to a default when a key is missing.
 * validateSettings checks only the result format, and getResponseMapper turns that stored
 * identifier into one of the MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.listauditlogs;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAuditLogsNodeSettings {

    private static final String EFFECTIVE_AT_KEY = "effectiveAt";
    /**
     * Starts as null, and is null again after a load that finds no stored key.
     */
    private static final String EFFECTIVE_AT_DEFAULT_VALUE = null;
    private String effectiveAt = EFFECTIVE_AT_DEFAULT_VALUE;

    private static final String EFFECTIVE_AT_ENABLED_KEY = "effectiveAtEnabled";
    private boolean effectiveAtEnabled = false;

    private static final String PROJECT_IDS_KEY = "projectIds";
    /**
     * A one-element array whose only entry is null, not an empty array; loadSettingsFrom falls
     * back to it when the key is absent, and actorIds, actorEmails and resourceIds follow the same
     * pattern.
     */
    private static final String[] PROJECT_IDS_DEFAULT_VALUE = new String[1];
    private String[] projectIds = PROJECT_IDS_DEFAULT_VALUE;

    private static final String PROJECT_IDS_ENABLED_KEY = "projectIdsEnabled";
    private boolean projectIdsEnabled = false;

    /**
     * The fixed set of twenty-two event type strings offered for this option, package-visible like
     * the limit constants below.
     */
    static final String[] EVENT_TYPES_VALUES = { //
            "api_key.created", //
            "api_key.updated", //
            "api_key.deleted", //
            "invite.sent", //
            "invite.accepted", //
            "invite.deleted", //
            "login.succeeded", //
            "login.failed", //
            "logout.succeeded", //
            "logout.failed", //
            "organization.updated", //
            "project.created", //
            "project.updated", //
            "project.archived", //
            "service_account.created", //
            "service_account.updated", //
            "service_account.deleted", //
            "rate_limit.updated", //
            "rate_limit.deleted", //
            "user.added", //
            "user.updated", //
            "user.deleted" //
    };
    private static final String EVENT_TYPES_KEY = "eventTypes";
    /**
     * The default selection is only the first listed type, wrapped in a new one-element array.
     */
    private static final String[] EVENT_TYPES_DEFAULT_VALUE = new String[] { EVENT_TYPES_VALUES[0] };
    private String[] eventTypes = EVENT_TYPES_DEFAULT_VALUE;

    private static final String EVENT_TYPES_ENABLED_KEY = "eventTypesEnabled";
    private boolean eventTypesEnabled = false;

    private static final String ACTOR_IDS_KEY = "actorIds";
    private static final String[] ACTOR_IDS_DEFAULT_VALUE = new String[1];
    private String[] actorIds = ACTOR_IDS_DEFAULT_VALUE;

    private static final String ACTOR_IDS_ENABLED_KEY = "actorIdsEnabled";
    private boolean actorIdsEnabled = false;

    private static final String ACTOR_EMAILS_KEY = "actorEmails";
    private static final String[] ACTOR_EMAILS_DEFAULT_VALUE = new String[1];
    private String[] actorEmails = ACTOR_EMAILS_DEFAULT_VALUE;

    private static final String ACTOR_EMAILS_ENABLED_KEY = "actorEmailsEnabled";
    private boolean actorEmailsEnabled = false;

    private static final String RESOURCE_IDS_KEY = "resourceIds";
    private static final String[] RESOURCE_IDS_DEFAULT_VALUE = new String[1];
    private String[] resourceIds = RESOURCE_IDS_DEFAULT_VALUE;

    private static final String RESOURCE_IDS_ENABLED_KEY = "resourceIdsEnabled";
    private boolean resourceIdsEnabled = false;

    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    /**
     * Both bounds are null, so this class sets no range for limit, and validateSettings does not
     * check it either; the field below unboxes the Integer default into an int.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String AFTER_KEY = "after";
    private static final String AFTER_DEFAULT_VALUE = null;
    private String after = AFTER_DEFAULT_VALUE;

    private static final String AFTER_ENABLED_KEY = "afterEnabled";
    private boolean afterEnabled = false;

    private static final String BEFORE_KEY = "before";
    private static final String BEFORE_DEFAULT_VALUE = null;
    private String before = BEFORE_DEFAULT_VALUE;

    private static final String BEFORE_ENABLED_KEY = "beforeEnabled";
    private boolean beforeEnabled = false;

    /**
     * Holds a single response mapper, built to take the response body; its identifier is both the
     * default result format and what getResponseMapper matches against.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build() //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must come after MAPPERS, because static initializers run in text order and MAPPERS would
     * otherwise still be null here.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value and its flag even when the flag is off, so switching an option off keeps
     * what was entered.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(EFFECTIVE_AT_KEY, effectiveAt);
        settings.addBoolean(EFFECTIVE_AT_ENABLED_KEY, effectiveAtEnabled);
        settings.addStringArray(PROJECT_IDS_KEY, projectIds);
        settings.addBoolean(PROJECT_IDS_ENABLED_KEY, projectIdsEnabled);
        settings.addStringArray(EVENT_TYPES_KEY, eventTypes);
        settings.addBoolean(EVENT_TYPES_ENABLED_KEY, eventTypesEnabled);
        settings.addStringArray(ACTOR_IDS_KEY, actorIds);
        settings.addBoolean(ACTOR_IDS_ENABLED_KEY, actorIdsEnabled);
        settings.addStringArray(ACTOR_EMAILS_KEY, actorEmails);
        settings.addBoolean(ACTOR_EMAILS_ENABLED_KEY, actorEmailsEnabled);
        settings.addStringArray(RESOURCE_IDS_KEY, resourceIds);
        settings.addBoolean(RESOURCE_IDS_ENABLED_KEY, resourceIdsEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
        settings.addString(BEFORE_KEY, before);
        settings.addBoolean(BEFORE_ENABLED_KEY, beforeEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every key has a fallback, so settings saved without some key still load; the missing options
     * come back at their defaults and disabled.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        effectiveAt = settings.getString(EFFECTIVE_AT_KEY, EFFECTIVE_AT_DEFAULT_VALUE);
        effectiveAtEnabled = settings.getBoolean(EFFECTIVE_AT_ENABLED_KEY, false);
        projectIds = settings.getStringArray(PROJECT_IDS_KEY, PROJECT_IDS_DEFAULT_VALUE);
        projectIdsEnabled = settings.getBoolean(PROJECT_IDS_ENABLED_KEY, false);
        eventTypes = settings.getStringArray(EVENT_TYPES_KEY, EVENT_TYPES_DEFAULT_VALUE);
        eventTypesEnabled = settings.getBoolean(EVENT_TYPES_ENABLED_KEY, false);
        actorIds = settings.getStringArray(ACTOR_IDS_KEY, ACTOR_IDS_DEFAULT_VALUE);
        actorIdsEnabled = settings.getBoolean(ACTOR_IDS_ENABLED_KEY, false);
        actorEmails = settings.getStringArray(ACTOR_EMAILS_KEY, ACTOR_EMAILS_DEFAULT_VALUE);
        actorEmailsEnabled = settings.getBoolean(ACTOR_EMAILS_ENABLED_KEY, false);
        resourceIds = settings.getStringArray(RESOURCE_IDS_KEY, RESOURCE_IDS_DEFAULT_VALUE);
        resourceIdsEnabled = settings.getBoolean(RESOURCE_IDS_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        before = settings.getString(BEFORE_KEY, BEFORE_DEFAULT_VALUE);
        beforeEnabled = settings.getBoolean(BEFORE_ENABLED_KEY, false);
        // The fallback for a missing result format is the literal raw_response rather than
        // RESULT_FORMAT_DEFAULT_VALUE, so getResponseMapper finds a mapper afterwards only if one
        // in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required, and a null or empty value fails; every other option is
     * accepted as loaded, including null strings and arrays holding null.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    String effectiveAt() {
        return effectiveAt;
    }

    void effectiveAt(String value) {
        effectiveAt = value;
    }

    boolean effectiveAtEnabled() {
        return effectiveAtEnabled;
    }

    void effectiveAtEnabled(boolean value) {
        effectiveAtEnabled = value;
    }

    String[] projectIds() {
        return projectIds;
    }

    void projectIds(String[] value) {
        projectIds = value;
    }

    boolean projectIdsEnabled() {
        return projectIdsEnabled;
    }

    void projectIdsEnabled(boolean value) {
        projectIdsEnabled = value;
    }

    String[] eventTypes() {
        return eventTypes;
    }

    void eventTypes(String[] value) {
        eventTypes = value;
    }

    boolean eventTypesEnabled() {
        return eventTypesEnabled;
    }

    void eventTypesEnabled(boolean value) {
        eventTypesEnabled = value;
    }

    String[] actorIds() {
        return actorIds;
    }

    void actorIds(String[] value) {
        actorIds = value;
    }

    boolean actorIdsEnabled() {
        return actorIdsEnabled;
    }

    void actorIdsEnabled(boolean value) {
        actorIdsEnabled = value;
    }

    String[] actorEmails() {
        return actorEmails;
    }

    void actorEmails(String[] value) {
        actorEmails = value;
    }

    boolean actorEmailsEnabled() {
        return actorEmailsEnabled;
    }

    void actorEmailsEnabled(boolean value) {
        actorEmailsEnabled = value;
    }

    String[] resourceIds() {
        return resourceIds;
    }

    void resourceIds(String[] value) {
        resourceIds = value;
    }

    boolean resourceIdsEnabled() {
        return resourceIdsEnabled;
    }

    void resourceIdsEnabled(boolean value) {
        resourceIdsEnabled = value;
    }

    int limit() {
        return limit;
    }

    void limit(int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean value) {
        limitEnabled = value;
    }

    String after() {
        return after;
    }

    void after(String value) {
        after = value;
    }

    boolean afterEnabled() {
        return afterEnabled;
    }

    void afterEnabled(boolean value) {
        afterEnabled = value;
    }

    String before() {
        return before;
    }

    void before(String value) {
        before = value;
    }

    boolean beforeEnabled() {
        return beforeEnabled;
    }

    void beforeEnabled(boolean value) {
        beforeEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Scans MAPPERS in order for the first mapper whose identifier equals the stored result
     * format; with no match, orElseThrow raises NoSuchElementException, and a null result format
     * also ends there because equals(null) is false. The local copy shadows the field so that the
     * lambda captures an effectively final value.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
