/*
 * Holds the dialog settings of the flow update node and decides how its response becomes a table.
 * Result Format stores the identifier of one of the two mappers in MAPPERS. The choices provider
 * offers exactly those identifiers, the migration fills the field for saved settings that lack it,
 * and getResponseMapper resolves the stored identifier back to a mapper. The node model calls
 * validateSettings, getResponseMapper and getResponseType in both configure and execute. The one
 * response type serves both as the accept header and as the mapper's input.
 */
package com.bratavan.nodes.klaviyo.operation.updateflow;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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

class UpdateFlowNodeSettings implements DefaultNodeSettings {

    /**
     * Builds the Result Format dropdown from MAPPERS in array order, using each mapper's
     * identifier as the stored value and its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(UpdateFlowNodeSettings.MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null ))
                .toList();
        }
    }

    /**
     * Defaults to null, and loadDefaultIfAbsent keeps it null when saved settings lack the key, so
     * validateSettings blocks the node until an id is entered.
     */
    @Widget(title = "Id", description = "ID of the Flow to update. Ex: XVTP5Q\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent verbatim as the revision header. Its default is used when saved settings have no value
     * for it.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * When null, execute sends an empty PATCH body. validateSettings does not check this field, so
     * only the dialog's non-empty validation applies to it.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Instance initializers run after static initialization, so MAPPERS can be read here even
     * though it is declared further down. The default is the first mapper, the structured table.
     */
    @Widget(
        title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. "
            + "The following formats are available:</p>\n"
            + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
            + "and columns.</p>\n"
            + "<ul>\n"
            + "\t<li><b>Type:</b> </li>\n"
            + "\t<li><b>Id:</b> </li>\n"
            + "\t<li><b>Attributes:</b> </li>\n"
            + "\t<li><b>Relationships:</b> </li>\n"
            + "\t<li><b>Links:</b> </li>\n"
            + "</ul>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n"
            + "\t<li><b>body:</b> Response body</li>\n"
            + "\t<li><b>status:</b> HTTP status code</li>\n"
            + "</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Array order sets both the default and the dropdown order. The Jolt shift copies data.type,
     * id, attributes, relationships and links into row 0, columns 0 to 4. These indices must
     * follow the order of the addBodyColumn calls, so changing either one means changing the
     * other.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
            [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE ).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE ).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE ).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE ).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE ).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * The matcher fires only when saved settings hold no resultFormat string, and in that case the
     * field is loaded as "raw_response".
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays
                .asList(ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null)==null).build());
        }
    }

    /**
     * Linear search by identifier. If resultFormat names no mapper, orElseThrow raises
     * NoSuchElementException, which configure would hit first.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks run in order Id, Revision, Result Format, and the first missing value is the one
     * reported. Body is not checked.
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
     * A constant media type, used both as the accept header and as the type handed to the mapper
     * for the spec and the table.
     */
    String getResponseType() { return "application/vnd.api+json"; }
}
