/*
 * Holds the dialog settings for the client bulk-event request: company id, revision, JSON body and
 * result format. The company id becomes a query parameter and the revision a header. The result
 * format stores a mapper identifier that getResponseMapper looks up in the fixed MAPPERS array,
 * and the nested choices provider offers the same array in the dialog. validateSettings enforces
 * the three required text values, and getResponseType gives the constant that configure and
 * execute both pass to the mapper, so spec and table agree.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreateclientevents;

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

class BulkCreateClientEventsNodeSettings implements DefaultNodeSettings {

    /**
     * Maps every MAPPERS entry to a dialog choice: the identifier is what gets saved, the label is
     * what the user sees. The offered values therefore always match what getResponseMapper can
     * resolve.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();

        }

    }

    /**
     * Sent as the company_id query parameter. Its default is null, so validateSettings fails until
     * the user enters a value.
     */
    @Widget(title = "Company Id", description = """
            Your Public API Key / Site ID. See <a href="https://help.klaviyo.com/hc/en-us/articles/115005062267">this article</a> for more details.
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String companyId = null;

    /**
     * Copied into the revision request header; the default is loaded when a saved configuration
     * lacks this key.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * Posted as the JSON body when set; a null value makes the model post an empty body, and
     * validateSettings leaves it unchecked.
     */
    @Widget(title = "Body", description = """
            
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String body = null;

    /**
     * Initialized from MAPPERS[0], which is declared later but is static and therefore filled when
     * the class loads, before any instance exists.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * When loaded settings have no resultFormat value, the migration supplies raw_response;
     * settings that already hold a value are left to the normal load.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(settings -> settings.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * A single mapper means a single dialog choice, and the default result format names it.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().build()};

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. A null or unknown value
        // leaves the stream empty, and orElseThrow then throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {

        // Checks run in order company id, revision, result format, and only the first failure is
        // reported.
        if (companyId == null || companyId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Company Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Returns a constant, so the spec built in configure and the table built in execute use the
     * same argument.
     */
    String getResponseType() { return ""; }
}
