/*
 * Holds the dialog settings of the delete-variant node: a required id, a required revision string
 * with a fixed default, and a result format chosen from the MAPPERS array. The choices provider
 * lists each mapper in the dialog, and the migration supplies resultFormat for saved settings
 * without it. getResponseMapper maps the stored identifier back to a mapper for the node model.
 * The model calls validateSettings, getResponseMapper and getResponseType in configure and
 * execute.
 */
package com.bratavan.nodes.klaviyo.operation.deletecatalogvariant;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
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

class DeleteCatalogVariantNodeSettings implements DefaultNodeSettings {

    /**
     * Produces one dialog choice per MAPPERS entry, in array order. The identifier is stored and
     * the label is displayed.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS) //
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                .toList();
        }
    };

    /**
     * Settings saved without this key load the field default of null because of
     * loadDefaultIfAbsent, and validateSettings then rejects it. The dialog's non-empty check
     * guides input but does not block execution.
     */
    @Widget(title = "Id", description = "The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * When a stored configuration lacks this key, the default below is loaded instead of an error.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * The default is the first mapper's identifier. MAPPERS is static and therefore initialized
     * before any instance, even though it is declared later.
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
     * The matcher applies when stored settings hold no resultFormat string, because getString with
     * a null default returns null. The constant "raw_response" is then loaded.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration
                .builder((final NodeSettingsRO settings) -> "raw_response") //
                .withMatcher(t -> t.getString("resultFormat", null) == null) //
                .build());
        }
    }

    /**
     * There is a single mapper, so the dialog offers one choice and both the default and the
     * lookup resolve to it.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build(),
    };

    /**
     * Returns the first mapper whose identifier equals resultFormat. If none matches, including
     * when resultFormat is null, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    /**
     * Checks run in field order and stop at the first failure. Empty strings are rejected like
     * null, but values made only of whitespace pass.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The empty string is handed unchanged to the mapper's getSpec and getTable.
     */
    String getResponseType() {
        return "";
    }

}
