/*
 * Holds the dialog settings for the create-environment node: the JSON request body and the result
 * format that picks how the reply is mapped to a table. The format choices come from the MAPPERS
 * array, which is used in three places: the dialog's choice list, the default value, and
 * getResponseMapper, which the node model calls during both configure and execute. Saved settings
 * that lack a result format are upgraded by a migration when they are loaded. validateSettings
 * only checks that a format is set. getResponseType fixes the accept header and the mapping type
 * to JSON.
 */
package com.bratavan.nodes.runner.operation.createenvironment;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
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

@SuppressWarnings("restriction")
class CreateEnvironmentNodeSettings implements DefaultNodeSettings {

    @SuppressWarnings("serial")
    @Widget(title = "Body", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Static fields are set up when the class loads, before any instance field initializer runs.
     * So body can use this value even though it is declared further down. The example text is read
     * from a resource stored next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateEnvironmentNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Offers one choice for each mapper, in array order. The mapper's identifier is the stored
     * value and its label is the displayed text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @SuppressWarnings("restriction")
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS) //
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Older saved settings that have no "resultFormat" key are loaded as "raw_response". Settings
     * that already have the key are not affected by this migration.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO s) -> {
                return "raw_response";
            }).withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build() //
            );
        }
    }

    /**
     * The default is the first mapper, the structured table. Like body, this instance initializer
     * can read MAPPERS because static initialization has already finished.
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
            		<li><b>Type:</b> </li>
            		<li><b>Deletable:</b> </li>
            		<li><b>Cacheable:</b> </li>
            		<li><b>Latest Run:</b> </li>
            		<li><b>Token:</b> </li>
            		<li><b>Additional Docker Instructions:</b> </li>
            		<li><b>Additional Files:</b> </li>
            		<li><b>Created At:</b> </li>
            		<li><b>Updated At:</b> </li>
            		<li><b>Created By:</b> </li>
            		<li><b>Updated By:</b> </li>
            		<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            		<li><b>Tags:</b> </li>
            		<li><b>KNIME Version:</b> </li>
            		<li><b>Repositories:</b> </li>
            		<li><b>IUs:</b> </li>
            		<li><b>EPF File:</b> </li>
            		<li><b>EPF Rows:</b> </li>
            		<li><b>JVM Arguments:</b> </li>
            		<li><b>Use JVM Arguments:</b> </li>
            	</ul>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift spec moves each top-level field of the reply into cell rows[0][i] of one
     * single row. Index i must match the position of the column added below. For example,
     * "deletable" goes to rows[0][4], the fifth column "Deletable", which is a boolean.
     * "vmargsEnabled" goes to rows[0][22], the last of the 23 columns. Adding or reordering a
     * column means updating the index in the spec too.
     */
    @SuppressWarnings("restriction")
    private static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder() //
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"_id":"rows[0][0]","kind":"rows[0][1]","description":"rows[0][2]","type":"rows[0][3]","deletable":"rows[0][4]","cacheable":"rows[0][5]","latestRun":"rows[0][6]","token":"rows[0][7]","additionalDockerInstructions":"rows[0][8]","additionalFiles":"rows[0][9]","createdAt":"rows[0][10]","updatedAt":"rows[0][11]","createdBy":"rows[0][12]","updatedBy":"rows[0][13]","project":"rows[0][14]","tags":"rows[0][15]","knimeVersion":"rows[0][16]","repositories":"rows[0][17]","ius":"rows[0][18]","epfFile":"rows[0][19]","epfRows":"rows[0][20]","vmargs":"rows[0][21]","vmargsEnabled":"rows[0][22]"}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Cacheable", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Latest Run", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Token", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Additional Docker Instructions", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Additional Files", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("KNIME Version", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Repositories", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("IUs", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("EPF File", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("EPF Rows", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("JVM Arguments", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Use JVM Arguments", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .build(), //
            new SimpleResponseMapper.Builder().withBody() //
            .build() //
    };

    /**
     * The first mapper whose identifier equals resultFormat is returned. If no identifier matches,
     * orElseThrow throws NoSuchElementException, which validateSettings does not catch because it
     * only rejects null or empty values.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // Both null and "" are rejected. A non-empty value is accepted even if no mapper has that
        // identifier.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The same JSON type is sent as the accept header and passed to the mapper for building both
     * the spec and the table.
     */
    String getResponseType() {
            return "application/json";
    }

}
