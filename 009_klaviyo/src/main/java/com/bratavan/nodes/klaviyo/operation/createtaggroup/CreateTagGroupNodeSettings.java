/*
 * Stores the dialog settings for the tag-group-creating node and defines the response mappers that
 * shape its output table. resultFormat holds one mapper identifier: the choices provider lists
 * every MAPPERS entry, and getResponseMapper resolves the identifier again whenever the model
 * configures or executes. The model uses revision as a request header and body as the POST
 * payload, and calls validateSettings from configure. Migration annotations fill in values for
 * saved settings missing a field.
 */
package com.bratavan.nodes.klaviyo.operation.createtaggroup;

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

class CreateTagGroupNodeSettings implements DefaultNodeSettings {

    /**
     * Lists one dropdown choice per MAPPERS entry in array order; the identifier is what gets
     * stored and the label is what the user sees.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(
                final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }

    }

    /**
     * Matches only saved settings without a "resultFormat" key and loads "raw_response" for them;
     * settings that have the key keep their value.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }

    }

    /**
     * Becomes the revision header. Settings saved without it load the initial value, and empty
     * text is rejected both by the dialog and by validateSettings.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * When null, the model posts an empty payload with no Content-Type. Otherwise the text is sent
     * as-is with type application/json, without JSON validation here.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The Tag Group ID</li>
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

    /**
     * The Jolt shift moves type, id, attributes, relationships and links from the reply's
     * top-level data object into cells 0 to 4 of one row. These cells match the five body columns
     * below in order: Type and Id as strings, the other three as JSON. For example,
     * {"data":{"type":"tag-group","id":"7"}} gives one row with Type "tag-group" and Id "7". The
     * second mapper passes the raw response, including its body, through.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Scans MAPPERS for the first identifier equal to resultFormat; when none is equal, including
     * for a null value, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only revision and resultFormat must be non-null and non-empty; body may be null, which
     * yields an empty request.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The constant JSON:API media type, sent as the accept header and handed to the mapper when
     * building specs and tables.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
