/*
 * Defines the settings for the environment lookup: a required id, and a result format that selects
 * one of two response mappers. The structured mapper reshapes the JSON object with a Jolt shift
 * into one row of 23 typed columns; the raw mapper keeps the body. The dropdown provider and
 * getResponseMapper both read the same MAPPERS array. A migration gives older saved settings a
 * format when they lack one.
 */
package com.bratavan.nodes.runner.operation.getenvironment;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * The GetEnvironmentNodeSettings class registers the persisted settings of this configuration.
 */
class GetEnvironmentNodeSettings implements DefaultNodeSettings {

    /**
     * One dropdown entry per mapper, in MAPPERS order, with the identifier stored and the label
     * shown.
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
     * Required twice: IsNotEmptyValidation flags empty text in the dialog, and validateSettings
     * checks it at configure time. loadDefaultIfAbsent loads null for old settings without the
     * key, and that null then fails validation.
     */
    @Widget(title = "ID", description = """
            	Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * New settings default to MAPPERS[0], the structured table. Reading the static array from this
     * instance initializer works because static fields are set up first.
     */
    @Widget(title = "Result Format", description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are \
            available:</p>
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
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following \
            columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 reshapes the response. The Jolt shift moves each top-level field into one slot of
     * rows[0], and the slot numbers follow the order of the addBodyColumn calls. So "_id" at
     * rows[0][0] lines up with ID, and "vmargsEnabled" at rows[0][22] lines up with Use JVM
     * Arguments, the 23rd column. Adding or reordering a field means editing both lists together.
     * Nested values get JSON columns, flags get Boolean columns and timestamps get zoned date-time
     * columns. Index 1 keeps the raw body.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("""
                            [{"operation":"shift","spec":{"_id":"rows[0][0]","kind":"rows[0][1]",\
                            "description":"rows[0][2]","type":"rows[0][3]","deletable":\
                            "rows[0][4]","cacheable":"rows[0][5]","latestRun":"rows[0][6]",\
                            "token":"rows[0][7]","additionalDockerInstructions":"rows[0][8]",\
                            "additionalFiles":"rows[0][9]","createdAt":"rows[0][10]",\
                            "updatedAt":"rows[0][11]","createdBy":"rows[0][12]","updatedBy":\
                            "rows[0][13]","project":"rows[0][14]","tags":"rows[0][15]",\
                            "knimeVersion":"rows[0][16]","repositories":"rows[0][17]","ius":\
                            "rows[0][18]","epfFile":"rows[0][19]","epfRows":"rows[0][20]",\
                            "vmargs":"rows[0][21]","vmargsEnabled":"rows[0][22]"}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Cacheable", BooleanCell.BooleanCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Latest Run", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Token", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Additional Docker Instructions",
                            StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Additional Files", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("KNIME Version", StringCell.StringCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Repositories", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("IUs", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("EPF File", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("EPF Rows", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("JVM Arguments", StringCell.StringCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Use JVM Arguments", BooleanCell.BooleanCellFactory.TYPE)
                            .createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Fires only when the saved settings have no resultFormat string, and then loads
     * "raw_response". Old nodes therefore get that identifier rather than the structured default
     * that new nodes receive from the initializer, and the identifier must match one entry in
     * MAPPERS.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration
                    .builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build()
            );
        }
    }

    /**
     * Scans MAPPERS for the stored identifier and returns the first match. An unknown value throws
     * NoSuchElementException, so validateSettings should run before this.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * The id is checked first, so when both values are missing only the ID error is reported.
     * Whitespace-only strings pass these checks.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed type sent as the accept header and handed to the mapper when it builds the spec and
     * table, so both steps agree.
     */
    String getResponseType() {
        return "application/json";
    }

}
