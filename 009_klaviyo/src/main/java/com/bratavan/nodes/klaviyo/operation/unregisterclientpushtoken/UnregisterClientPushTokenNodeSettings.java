/*
 * Holds the dialog settings for the push-token unregister request: company ID, revision header,
 * JSON body and result format. The model reads companyId, revision and body directly, and calls
 * validateSettings and getResponseMapper from both configure and execute. The result format stores
 * a mapper identifier, and MAPPERS is the single list that both the dialog's choices and
 * getResponseMapper draw from, which keeps them consistent. A migration fills in the result format
 * for stored settings that lack one.
 */
package com.bratavan.nodes.klaviyo.operation.unregisterclientpushtoken;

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

class UnregisterClientPushTokenNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one dialog choice per entry in MAPPERS, using the mapper's identifier as the stored
     * value and its label as the shown text, in array order.
     */
    private static final class ResponseMapperChoicesProvider
            implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(
                DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    @Widget(title = "Company Id", description = """
            Your Public API Key / Site ID. See <a href="https://help.klaviyo.com/hc/en-us/articles/115005062267">this article</a> for more details.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String companyId = null;

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Sent as the request's JSON body; when null the model sends an empty body with no media type
     * instead.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The only entry is a SimpleResponseMapper built without withBody, so the raw output has no
     * body column.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            // default mapper
            new SimpleResponseMapper.Builder().build()};

    /**
     * When stored settings have no resultFormat key, the value loaded is "raw_response" rather
     * than this field's default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(s -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Looks up the mapper whose identifier equals resultFormat exactly. If none matches, for
     * instance after the migration above produces an identifier that no mapper has, orElseThrow
     * throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
                .orElseThrow();
    }

    /**
     * Rejects null or empty values for the company ID, revision and result format. The body is not
     * checked here.
     */
    void validateSettings() throws InvalidSettingsException {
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
     * The empty string sets no accept header in the model and is passed to the mapper's getSpec
     * and getTable.
     */
    String getResponseType() {
        return "";
    }

}
