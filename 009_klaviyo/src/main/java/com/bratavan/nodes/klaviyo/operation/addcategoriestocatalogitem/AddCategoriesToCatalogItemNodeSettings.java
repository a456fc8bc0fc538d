/*
 * Holds the dialog settings for adding categories to a catalog item: the item id, the API
 * revision, the JSON body and the result format. The result format is an identifier picked from
 * MAPPERS, offered by the choices provider and resolved back to a mapper by getResponseMapper. A
 * migration fills it in for saved settings that lack it.
 */
package com.bratavan.nodes.klaviyo.operation.addcategoriestocatalogitem;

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

@SuppressWarnings("restriction")
class AddCategoriesToCatalogItemNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one dialog choice per entry of MAPPERS, using its identifier as the value and its
     * label as the text.
     */
    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    @Widget(title = "Id", description = "The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. " +
            "Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
    @Migrate(loadDefaultIfAbsent=true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the revision header on each request; the default applies when saved settings lack
     * this key.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent=true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Sent as the request body with a JSON media type. validateSettings leaves it unchecked, and
     * execute sends an empty body when it is null.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent=true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the identifier of the first mapper. MAPPERS is static, so it is initialised
     * before any instance reads it here.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n"
            + "\t<li><b>status:</b> HTTP status code</li>\n"
            + "</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Only one mapper is registered, so the Result Format choice has exactly one option.
     */
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().build()
    };

    /**
     * For settings saved without a resultFormat key, this loads the fixed identifier raw_response.
     * If that text matches no mapper identifier, getResponseMapper throws later.
     */
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat. A null or unknown format
     * matches none, so orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Called from configure, so a missing id, revision or result format stops the node before
     * execute; the body is not checked here.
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
     * Passed unchanged to the mapper's getSpec and getTable calls.
     */
    String getResponseType() {
        return "";
    }
}
