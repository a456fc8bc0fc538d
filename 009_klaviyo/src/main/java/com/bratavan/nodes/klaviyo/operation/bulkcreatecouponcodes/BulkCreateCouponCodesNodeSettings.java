/*
 * Holds the dialog settings for the coupon code bulk create request: the revision header value, an
 * optional JSON body and the result format. The result format is a string identifier taken from
 * the static MAPPERS array. getResponseMapper looks that identifier up again whenever the model
 * configures or executes. The model calls validateSettings in configure and getResponseType in
 * both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecouponcodes;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

@SuppressWarnings("restriction")
 class BulkCreateCouponCodesNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one choice per MAPPERS entry, storing the mapper identifier as the value and showing
     * its label. With the single entry, the dropdown has one option.
     */
    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();   
        }
    }

    /**
     * Sent as the revision header. Stored settings without this key load the default instead of
     * failing, and both the widget and validateSettings reject an empty value.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    /**
     * Defaults to null, in which case the model posts an empty body. validateSettings does not
     * check this field.
     */
    @Widget(title = "Body", description = """

            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;
    
    
    /**
     * Must equal the identifier of a MAPPERS entry, or getResponseMapper throws
     * NoSuchElementException. The default can read MAPPERS[0] even though MAPPERS is declared
     * below, because static fields are initialized when the class loads, before any instance
     * field.
     */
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
     * The first entry supplies the default result format, so its position matters.
     */
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().build()
    };
    
    // Settings without a stored result format fall back to the raw response format
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when stored settings hold no resultFormat string. The loaded
            // identifier must still match a mapper for lookup to succeed.
            return Arrays.asList(ConfigMigration
                    .builder(settings -> "raw_response")
                    .withMatcher(settings -> settings.getString("resultFormat", null) == null)
                    .build());
        }
    }
    
    ResponseMapper getResponseMapper() {
        // Scans MAPPERS by identifier; a value with no match makes orElseThrow raise
        // NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    /**
     * Only revision and result format are required here; a missing body is allowed.
     */
    void validateSettings() throws InvalidSettingsException {
        if(revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }
    
    /**
     * Returns the same value on every call, so configure and execute pass identical arguments to
     * the mapper.
     */
    String getResponseType() {
        return "";
    }

}
