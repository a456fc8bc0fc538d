/*
 * Holds the settings that UpdateProjectNodeModel reads: the project ID placed in the request path,
 * the JSON body sent with the PUT, and the result format that picks how the response becomes a
 * table. The format dropdown lists the entries of MAPPERS. getResponseMapper resolves the stored
 * identifier, and both configure and execute in the model call it. The model calls
 * validateSettings in configure, so bad values surface before any request is made. Static fields
 * load with the class, so the instance defaults can refer to constants declared below them.
 */
package com.bratavan.nodes.runner.operation.updateproject;

import static java.util.Arrays.asList;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.IntCell.IntCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextAreaWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class UpdateProjectNodeSettings implements DefaultNodeSettings {

    /**
     * Builds one dropdown choice per entry of MAPPERS, in array order. The identifier is stored
     * and the label is displayed; the third argument is null.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    /**
     * Starts null; the model substitutes it into "/project/{id}". validateSettings repeats the
     * dialog's non-empty rule so configure fails on a missing ID.
     */
    @Widget(title = "ID", description = """
        	Stringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
        """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id;

    /**
     * Starts as the bundled example. loadDefaultIfAbsent makes settings stored without this key
     * load that example; the model sends this text as the request body.
     */
    @Widget(title = "Body", description = """
        
        """)
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Loaded once, when the class initialises, from body_example.json next to this class, and
     * shared as the starting value of every instance.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", UpdateProjectNodeSettings.class);

    /**
     * Resolved against getClass() when validateSettings checks the body.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Holds a mapper identifier and defaults to the structured table at MAPPERS[0]. A value that
     * matches no identifier makes getResponseMapper throw in both configure and execute.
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
     * Stored settings with no resultFormat string make getString return the null default, so the
     * matcher fires and "raw_response" is loaded. Those settings therefore get the raw format, not
     * the structured default. The literal must keep matching a mapper identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return asList(ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * The Jolt shift sends each response field to rows[0][i], and i must equal the position of the
     * matching addBodyColumn call. For example, "createdBy" goes to rows[0][6], the seventh column
     * "Created By" of JSON type, and "runCount" goes to rows[0][12], the thirteenth column "Run
     * Count" as an int. Changing either list alone misaligns headers and types. Index 0 is also
     * the dialog default, so reordering the array changes that default.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"_id":"rows[0][0]","kind":"rows[0][1]","description":"rows[0][2]","deletable":"rows[0][3]","createdAt":"rows[0][4]","updatedAt":"rows[0][5]","createdBy":"rows[0][6]","updatedBy":"rows[0][7]","members":"rows[0][8]","environmentCount":"rows[0][9]","fileCount":"rows[0][10]","scheduleCount":"rows[0][11]","runCount":"rows[0][12]","userCount":"rows[0][13]"}}]""")
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Kind", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Members", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Environment Count", IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("File Count", IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Schedule Count", IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Run Count", IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("User Count", IntCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Returns the first mapper whose identifier equals resultFormat. Otherwise orElseThrow raises
     * NoSuchElementException, which also happens for a null resultFormat because equals(null) is
     * false.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Called from configure. It checks ID, then Body, then Result Format, and throws on the first
     * failure. An empty body is reported as missing, and only a non-empty body is checked against
     * the schema.
     */
    void validateSettings() throws InvalidSettingsException {
        // Param Id* (pathParam)
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cID\u201d is required.");
        }

        // Body*
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        } else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        // Result Format*
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Constant JSON media type. The model sends it as the accept header and passes it to the
     * mapper's getSpec and getTable.
     */
    String getResponseType() {
        return "application/json";
    }
}
