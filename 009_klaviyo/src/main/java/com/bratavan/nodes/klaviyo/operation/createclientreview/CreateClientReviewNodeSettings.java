/*
 * Holds the dialog settings for the client review request and the list of response mappers the
 * node can use. Company id, revision and JSON body are text widgets, and resultFormat selects one
 * MAPPERS entry by identifier. A migration fills resultFormat for stored settings that lack it.
 * The model calls validateSettings in configure and getResponseMapper in both configure and
 * execute, so the stored resultFormat must match a mapper identifier.
 */
package com.bratavan.nodes.klaviyo.operation.createclientreview;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Create Client Review
 */
@SuppressWarnings("restriction")
class CreateClientReviewNodeSettings implements DefaultNodeSettings {

    /**
     * Fixed value passed to the mapper in both getSpec and getTable, keeping the configure-time
     * spec and the execute-time table in agreement.
     */
    String getResponseType() {
        return "";
    }

    /**
     * Fills the Result Format dropdown from MAPPERS, using each identifier as the stored value and
     * each label as the shown text; with one mapper there is one choice.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Sent as the company_id query parameter; null by default, so a new node fails validation
     * until it is filled in.
     */
    @Widget(title = "Company Id", description = "Your Public API Key / Site ID. See <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005062267\">this article</a> for more details.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String companyId = null;

    /**
     * Sent as the revision header; loadDefaultIfAbsent gives stored settings without this key the
     * default below.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Sent unchanged as the JSON request body; when null, the model sends a zero-length body
     * instead.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier and defaults to the first entry of MAPPERS.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Matches only stored settings with no resultFormat key and sets it to raw_response;
     * getResponseMapper throws if that value has no matching mapper identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null)
                            .build());
        }
    }

    /**
     * Index 0 supplies the default format. Although it is declared below resultFormat, it is
     * static and is initialised at class load, before any instance field reads it.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .build(),
    };

    // Get the appropriate response mapper based on format selection
    ResponseMapper getResponseMapper() {
        // Linear search by identifier; an unmatched resultFormat, null included, ends in
        // NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks run in field order and stop at the first failure, so only one missing value is
     * reported; body is not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        // validate required fields
        if (companyId == null || companyId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Company Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        // validate result format
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

}
