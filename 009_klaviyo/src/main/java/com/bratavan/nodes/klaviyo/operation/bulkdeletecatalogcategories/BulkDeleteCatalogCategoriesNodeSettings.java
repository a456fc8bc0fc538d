/*
 * Holds the dialog settings for the bulk catalog category delete node: the revision header value,
 * the JSON request body, and which response mapper builds the output table. The mapper choices
 * come from a static array. getResponseMapper resolves the stored identifier back to one of its
 * entries, and validateSettings guards the two required values before configure builds specs. A
 * migration fills in the result format for settings saved without it.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeletecatalogcategories;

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
 * Settings of Bulk Delete Catalog Categories. Bulk deletes catalog categories.
 * 
 * @noreference This class is not intended to be referenced by clients.
 */
@SuppressWarnings({"restriction", "nls"})
    class BulkDeleteCatalogCategoriesNodeSettings
    implements DefaultNodeSettings { 
    
    // Builds the dialog's result format choices from MAPPERS, storing each mapper's identifier and
    // showing its label.
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }
    
    // Applies only when loaded settings lack a resultFormat key, and then supplies "raw_response";
    // otherwise the saved value is loaded normally.
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {            
            return Arrays.asList(ConfigMigration.builder(s -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    // A missing key in saved settings loads this default rather than raising an error.
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    String revision = "2025-07-15";

    // May stay null, which makes execute send an empty body with no media type; validateSettings
    // does not inspect it.
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Widget(title = "Body", description = "\n")
    String body = null;
    
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    String resultFormat = MAPPERS[0].identifier();
    
    // One mapper with default options makes up the list. It is static, so it is set before the
    // resultFormat initializer reads its first entry.
    private static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().build()};
    
    ResponseMapper getResponseMapper() {
        // Matches resultFormat against each mapper identifier in array order; an unknown value
        // makes orElseThrow raise NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    // Called from configure, so an empty revision or result format stops the node there, before
    // any request is sent.
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }
    // Always returns the empty string, which both configure and execute hand to the mapper as the
    // response type.
    String getResponseType() {
        return "";
    }
}
