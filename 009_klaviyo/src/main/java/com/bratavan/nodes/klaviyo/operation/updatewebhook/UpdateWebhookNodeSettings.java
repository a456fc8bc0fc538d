/*
 * Holds the dialog settings of the update-webhook node and the fixed set of response mappers.
 * `resultFormat` stores a mapper identifier. `ResponseMapperChoicesProvider` offers the
 * identifiers from `MAPPERS` in the dialog, and `getResponseMapper` resolves the stored identifier
 * against the same array. `ResponseMapperMigration` fills in `resultFormat` for stored settings
 * that lack that key, and `validateSettings` rejects empty required fields before the model runs.
 */
package com.bratavan.nodes.klaviyo.operation.updatewebhook;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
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

class UpdateWebhookNodeSettings implements DefaultNodeSettings {

    /**
     * Lists one choice per entry of `MAPPERS`, in array order, with the identifier as the stored
     * value and the label as the shown text. The dialog context is not used.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS) //
                .map((final var m) -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                .toList();
        }
    }

    @Widget(title = "Id", description = """
            The ID of the webhook.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the identifier of `MAPPERS[0]`, the structured table; the static array is
     * initialized before any instance, so it is available here. That mapper's Jolt shift copies
     * `data.type`, `data.id`, `data.attributes`, `data.relationships` and `data.links` into cells
     * 0 to 4 of row 0, matching the five body columns in order. For example,
     * `{"data":{"type":"webhook","id":"w1",...}}` gives one row that starts with `webhook` and
     * `w1`, followed by three JSON cells. The second mapper returns the body as is.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The ID of the webhook.</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Relationships:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    // @formatter:off
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new TransformToTableMapper.Builder() //
            .useJoltMapping(
                """
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]\
                """
            ) //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };
    // @formatter:on

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // `getString` with a null default returns null only when the key is missing. Such
            // older settings receive `raw_response` instead of the structured-table default.
            return Arrays.asList( //
                ConfigMigration.<String> builder(settings -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build() //
            );
        }
    }

    ResponseMapper getResponseMapper() {
        // Linear search by identifier. `orElseThrow` raises `NoSuchElementException` when the
        // stored value matches no mapper, and `configure` calls this right after validation.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only id, revision and result format for null or empty values; body is not checked
     * here. Each message puts the field label in typographic quotes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for " + '\u201c' + "Id" + '\u201d' + " is required.");
        }

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for " + '\u201c' + "Revision" + '\u201d' + " is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for " + '\u201c' + "Result Format" + '\u201d' + " is required.");
        }
    }

    String getResponseType() {
        // The same constant serves as the `accept` header and as the type handed to the mapper,
        // for both spec and table creation.
        return "application/vnd.api+json";
    }
}
