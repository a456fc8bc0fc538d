/*
 * Holds the dialog settings for the test-email request: an editable JSON body, and a result format
 * that picks how the response becomes a table. The node model reads body directly and calls
 * validateSettings in configure. It then uses getResponseMapper and getResponseType to build both
 * the output spec and the table. MAPPERS is the single list behind the dialog choices, the default
 * format and the lookup, so a mapper added there appears in all three.
 */
package com.bratavan.nodes.runner.operation.sendtestemail;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextAreaWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

class SendTestEmailNodeSettings implements DefaultNodeSettings {

    /**
     * loadDefaultIfAbsent fills in the example body when saved settings have no body entry.
     */
    @Widget(title = "Body", description = "\n")
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Read once, when the class initialises, from the resource body_example.json via
     * Utils.readToString. Each new instance starts from this text.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            SendTestEmailNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Defaults to the identifier of MAPPERS[0], the structured-table mapper.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Success:</b> </li>
            	<li><b>Message:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Index 0 uses a Jolt shift, so a reply like {"success":true,"message":"sent"} becomes
     * rows[0][0]=true and rows[0][1]="sent". That gives one row under Success (boolean) and
     * Message (string). Index 1 returns the raw body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"success":"rows[0][0]","message":"rows[0][1]"}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Success", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec())
                .build(),
            new SimpleResponseMapper.Builder()
                .withBody()
                .build(),
    };
    
    /**
     * Offers each mapper as a dialog choice in MAPPERS order, with its identifier as the stored
     * value and its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            
                return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }

    }
    /**
     * Settings saved without a resultFormat key load as "raw_response" rather than the current
     * default, so they do not silently switch to the structured table.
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
     * Returns the first mapper whose identifier equals resultFormat. When none matches,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only null or empty is rejected. An unknown non-empty value passes here and fails later in
     * getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }
    
    /**
     * Fixed to JSON. The model sends it as the accept header and passes it to the mapper for both
     * spec and table.
     */
    String getResponseType() {
        return "application/json";
    }
}
