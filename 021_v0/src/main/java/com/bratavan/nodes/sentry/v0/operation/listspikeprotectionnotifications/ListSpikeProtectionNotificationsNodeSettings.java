/*
 * Keeps the configuration of a node that lists spike protection notifications, and moves it to and
 * from KNIME settings objects under fixed keys. The organization value is required and has no
 * on/off flag. Project, project id or slug, and trigger type each pair a value with an enabled
 * flag that is stored beside it. Values come in through loadSettingsFrom, go out through
 * saveSettingsTo, and are read and changed through paired getter and setter methods, while
 * validateSettings checks them. The chosen result format is kept as an identifier string, and
 * getResponseMapper turns it back into an entry of MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.listspikeprotectionnotifications;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** Holds UI settings for the node "List Spike Protection Notifications". */
class ListSpikeProtectionNotificationsNodeSettings
{
    // organizationIdOrSlug
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means validateSettings rejects a fresh instance until an organization value
     * is set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    // project
    private static final String PROJECT_KEY = "project";
    /**
     * The default is a one-element array holding null. This one static array is shared by every
     * instance still holding the default, because the field, getter and setter all pass the
     * reference on as is.
     */
    private static final String[] PROJECT_DEFAULT_VALUE = new String[1];
    private String[] project = PROJECT_DEFAULT_VALUE;
    private static final String PROJECT_ENABLED_KEY = "projectEnabled";
    private boolean projectEnabled = false;

    // projectIdOrSlug
    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String[] PROJECT_ID_OR_SLUG_DEFAULT_VALUE = new String[1];
    private String[] projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
    private static final String PROJECT_ID_OR_SLUG_ENABLED_KEY = "projectIdOrSlugEnabled";
    private boolean projectIdOrSlugEnabled = false;

    // triggerType
    private static final String TRIGGER_TYPE_KEY = "triggerType";
    private static final String TRIGGER_TYPE_DEFAULT_VALUE = null;
    private String triggerType = TRIGGER_TYPE_DEFAULT_VALUE;
    private static final String TRIGGER_TYPE_ENABLED_KEY = "triggerTypeEnabled";
    private boolean triggerTypeEnabled = false;

    // Result format
    static final ResponseMapper[] MAPPERS =
            {
                    new SimpleResponseMapper.Builder().withBody().build(),
                                    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the only mapper in MAPPERS, the one built with
     * withBody.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /** Saves the settings to a {@link NodeSettingsWO}. */
    void saveSettingsTo(final NodeSettingsWO settings)
    {
        // Each key written here must match the key read in loadSettingsFrom. Values are written
        // whatever their enabled flags say, so a value stays stored while its flag is off.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addStringArray(PROJECT_KEY, project);
        settings.addBoolean(PROJECT_ENABLED_KEY, projectEnabled);
        settings.addStringArray(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addBoolean(PROJECT_ID_OR_SLUG_ENABLED_KEY, projectIdOrSlugEnabled);
        settings.addString(TRIGGER_TYPE_KEY, triggerType);
        settings.addBoolean(TRIGGER_TYPE_ENABLED_KEY, triggerTypeEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /** Loads the settings from a {@link NodeSettingsRO}. */
    void loadSettingsFrom(final NodeSettingsRO settings)
    {
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.project = settings.getStringArray(PROJECT_KEY, PROJECT_DEFAULT_VALUE);
        this.projectEnabled = settings.getBoolean(PROJECT_ENABLED_KEY, false);
        this.projectIdOrSlug = settings.getStringArray(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        this.projectIdOrSlugEnabled = settings.getBoolean(PROJECT_ID_OR_SLUG_ENABLED_KEY, false);
        this.triggerType = settings.getString(TRIGGER_TYPE_KEY, TRIGGER_TYPE_DEFAULT_VALUE);
        this.triggerTypeEnabled = settings.getBoolean(TRIGGER_TYPE_ENABLED_KEY, false);
        // When the key is absent, the literal "raw_response" becomes the format. getResponseMapper
        // then finds a mapper only if one in MAPPERS carries that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /** Validates the current values. */
    void validateSettings() throws InvalidSettingsException
    {
        // Only the two required strings are checked, and both null and empty fail. The optional
        // values are not checked, whatever their enabled flags say.
        if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String organizationIdOrSlug()
    {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value)
    {
        this.organizationIdOrSlug = value;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this
     * instance.
     */
    String[] project()
    {
        return project;
    }

    void project(final String[] value)
    {
        this.project = value;
    }

    boolean projectEnabled()
    {
        return projectEnabled;
    }

    void projectEnabled(final boolean value)
    {
        this.projectEnabled = value;
    }

    String[] projectIdOrSlug()
    {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(final String[] value)
    {
        this.projectIdOrSlug = value;
    }

    boolean projectIdOrSlugEnabled()
    {
        return projectIdOrSlugEnabled;
    }

    void projectIdOrSlugEnabled(final boolean value)
    {
        this.projectIdOrSlugEnabled = value;
    }

    String triggerType()
    {
        return triggerType;
    }

    void triggerType(final String value)
    {
        this.triggerType = value;
    }

    boolean triggerTypeEnabled()
    {
        return triggerTypeEnabled;
    }

    void triggerTypeEnabled(final boolean value)
    {
        this.triggerTypeEnabled = value;
    }

    String resultFormat()
    {
        return resultFormat;
    }

    void resultFormat(final String value)
    {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper()
    {
        final String resultFormat = resultFormat();

        // Searches MAPPERS in order for the first entry whose identifier equals resultFormat. A
        // null or unknown format matches nothing, and orElseThrow then throws
        // NoSuchElementException. For example, a stored format equal to MAPPERS[0].identifier()
        // yields MAPPERS[0].
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
