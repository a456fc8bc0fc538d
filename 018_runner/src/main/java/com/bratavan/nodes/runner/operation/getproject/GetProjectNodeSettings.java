/*
 * Holds the dialog settings for the project request (the ID and a result format) and the fixed
 * list of response mappers that format selects from. The result format stores a mapper identifier:
 * the choices provider offers each entry of MAPPERS, and getResponseMapper resolves the stored
 * identifier back to its mapper when the node model configures and executes. The first mapper
 * applies a shift transform that moves each top-level response field into row 0 at a fixed column
 * index, matching the order of its addBodyColumn calls; for example, kind goes to rows[0][1], the
 * Kind column. The second mapper returns the raw body. A migration supplies a format for settings
 * saved without one.
 */
package com.bratavan.nodes.runner.operation.getproject;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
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

/**
 * Node settings of the "GetProject" node.
 *
 */
class GetProjectNodeSettings implements DefaultNodeSettings {

    // Widgets
    @Widget(title = "ID", description = """
            	Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Defaults to the first mapper's identifier, the structured table; MAPPERS is static, so it is
     * already initialized when this instance field is set.
     */
    @Widget(title = "Result Format", description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            		<li><b>Kind:</b> </li>
            		<li><b>Description:</b> </li>
            		<li><b>Deletable:</b> </li>
            		<li><b>Created At:</b> </li>
            		<li><b>Updated At:</b> </li>
            		<li><b>Created By:</b> </li>
            		<li><b>Updated By:</b> </li>
            		<li><b>Members:</b> </li>
            		<li><b>Environment Count:</b> </li>
            		<li><b>File Count:</b> </li>
            		<li><b>Schedule Count:</b> </li>
            		<li><b>Run Count:</b> </li>
            		<li><b>User Count:</b> </li>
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
     * Builds one dropdown entry per mapper in array order, using the identifier as the stored
     * value and the label as the displayed text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Adding or reordering mappers in MAPPERS changes this list and the default format,
            // because the default is whatever identifier comes first.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }
    
    /**
     * Applies only when loaded settings lack a resultFormat key; the matcher then yields true and
     * the value becomes "raw_response".
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The migrated string is resolved later by getResponseMapper like any stored value, so
            // it must equal a mapper identifier, or lookup throws.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    // Implementation
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping(
                    """
                        [{"operation":"shift","spec":{"_id":"rows[0][0]","kind":"rows[0][1]","description":"rows[0][2]","deletable":"rows[0][3]","createdAt":"rows[0][4]","updatedAt":"rows[0][5]","createdBy":"rows[0][6]","updatedBy":"rows[0][7]","members":"rows[0][8]","environmentCount":"rows[0][9]","fileCount":"rows[0][10]","scheduleCount":"rows[0][11]","runCount":"rows[0][12]","userCount":"rows[0][13]"}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Members", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Environment Count", IntCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("File Count", IntCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Schedule Count", IntCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Run Count", IntCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("User Count", IntCell.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };
    /**
     * Linear search by identifier. If two mappers share an identifier, the earlier one wins, and
     * an unknown identifier throws NoSuchElementException rather than InvalidSettingsException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Called from configure; both null and empty strings are rejected, but a whitespace-only ID
     * passes and is sent as an encoded path segment.
     */
    void validateSettings() throws InvalidSettingsException {
		// check if settings are valid
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “ID” is required.");
		}
		// An empty format would otherwise only fail later inside getResponseMapper with a less
		// descriptive exception.
		if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    /**
     * Fixed to JSON; the node model uses it both for the accept header and to ask the mapper for
     * its spec and table.
     */
    String getResponseType() {
        return "application/json";
    }
}
