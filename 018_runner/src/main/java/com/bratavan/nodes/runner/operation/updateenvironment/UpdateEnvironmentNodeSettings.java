/*
 * Defines and checks the dialog settings for a node that updates an environment: a required ID, a
 * JSON request body with a bundled example as default, and a choice of how the response becomes a
 * table. The choices come from the MAPPERS array. ResponseMapperChoicesProvider offers them in the
 * dialog, and getResponseMapper resolves the stored identifier back to one of them.
 * validateSettings rejects empty or schema-breaking input. ResponseMapperMigration fills in a
 * result format when older stored settings have none. getResponseType fixes the expected response
 * media type as JSON.
 */
package com.bratavan.nodes.runner.operation.updateenvironment;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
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

/**
 * Holds the settings as plain fields that the dialog framework reads and writes through the
 * annotations. The static constants are initialized when the class loads, before any instance
 * exists, so the field initializers can use BODY_DEFAULT_VALUE and MAPPERS even though those are
 * declared further down.
 */
class UpdateEnvironmentNodeSettings implements DefaultNodeSettings {

    /**
     * Starts as null, so a fresh node fails validateSettings until an ID is entered.
     * loadDefaultIfAbsent lets settings saved without this key load as null instead of failing.
     */
    @Widget(title = "ID", description = "\tStringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * The default body is the bundled example JSON, so a new node starts with a template to edit
     * rather than an empty text area.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Read once from a resource located relative to this class and shared by all instances.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateEnvironmentNodeSettings.class);

    /**
     * Resource name of the JSON schema that validateSettings checks the body against.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Holds a mapper identifier, not a label. It defaults to the first entry of MAPPERS, the
     * structured table. If the value matches none of the identifiers, getResponseMapper throws.
     */
    @Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n\tand columns.</p>\n\t<ul>\n\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Kind:</b> </li>\n\t\t<li><b>Description:</b> </li>\n\t\t<li><b>Type:</b> </li>\n\t\t<li><b>Deletable:</b> </li>\n\t\t<li><b>Cacheable:</b> </li>\n\t\t<li><b>Latest Run:</b> </li>\n\t\t<li><b>Token:</b> </li>\n\t\t<li><b>Additional Docker Instructions:</b> </li>\n\t\t<li><b>Additional Files:</b> </li>\n\t\t<li><b>Created At:</b> </li>\n\t\t<li><b>Updated At:</b> </li>\n\t\t<li><b>Created By:</b> </li>\n\t\t<li><b>Updated By:</b> </li>\n\t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Tags:</b> </li>\n\t\t<li><b>KNIME Version:</b> </li>\n\t\t<li><b>Repositories:</b> </li>\n\t\t<li><b>IUs:</b> </li>\n\t\t<li><b>EPF File:</b> </li>\n\t\t<li><b>EPF Rows:</b> </li>\n\t\t<li><b>JVM Arguments:</b> </li>\n\t\t<li><b>Use JVM Arguments:</b> </li>\n\t</ul>\n\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n\t<ul>\n\t\t<li><b>body:</b> Response body</li>\n\t\t<li><b>status:</b> HTTP status code</li>\n\t</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Array order matters: index 0 is the default format and also the order of the dialog choices.
     * In the Jolt shift spec, each response field goes to rows[0][n], and n must equal the
     * position of its addBodyColumn call. For example, createdAt goes to rows[0][10], which is the
     * eleventh column, "Created At", typed as a zoned date-time. To add or remove a field, change
     * both the spec index and the column list together, or the values land in the wrong columns.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"description\":\"rows[0][2]\",\"type\":\"rows[0][3]\",\"deletable\":\"rows[0][4]\",\"cacheable\":\"rows[0][5]\",\"latestRun\":\"rows[0][6]\",\"token\":\"rows[0][7]\",\"additionalDockerInstructions\":\"rows[0][8]\",\"additionalFiles\":\"rows[0][9]\",\"createdAt\":\"rows[0][10]\",\"updatedAt\":\"rows[0][11]\",\"createdBy\":\"rows[0][12]\",\"updatedBy\":\"rows[0][13]\",\"project\":\"rows[0][14]\",\"tags\":\"rows[0][15]\",\"knimeVersion\":\"rows[0][16]\",\"repositories\":\"rows[0][17]\",\"ius\":\"rows[0][18]\",\"epfFile\":\"rows[0][19]\",\"epfRows\":\"rows[0][20]\",\"vmargs\":\"rows[0][21]\",\"vmargsEnabled\":\"rows[0][22]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("ID", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Kind", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Cacheable", BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Latest Run", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Token", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Additional Docker Instructions", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Additional Files", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Project", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("KNIME Version", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Repositories", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("IUs", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("EPF File", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("EPF Rows", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("JVM Arguments", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Use JVM Arguments", BooleanCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    /**
     * Builds one dialog choice per mapper in MAPPERS order, using the identifier as the stored
     * value and the label as the shown text. It does not depend on the dialog context.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS) //
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                    .toList();
        }
    }

    /**
     * Applies only when the stored settings have no string under "resultFormat", because getString
     * with a null default then returns null. In that case it loads "raw_response" rather than the
     * field's default. Getting a mapper from this value requires one of the MAPPERS to have that
     * identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((settings) -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build());
        }
    }

    /**
     * Does a linear search for the first mapper whose identifier equals resultFormat. A null or
     * unknown value finds no match, and orElseThrow then throws NoSuchElementException. Both
     * configure and execute depend on this lookup.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    /**
     * The checks run in order, and the first failure stops the rest. The schema check runs only
     * once the body is known to be non-null and non-empty, so an empty body is reported as missing
     * rather than as a schema mismatch. A blank result format is reported only after the ID and
     * body pass.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The same value is used for the accept header and handed to the mapper, so the request and
     * the parsing agree on JSON.
     */
    String getResponseType() {
        return "application/json";
    }
}
