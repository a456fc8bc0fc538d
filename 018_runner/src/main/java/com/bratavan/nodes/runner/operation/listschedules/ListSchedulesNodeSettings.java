/*
 * Holds the dialog settings for listing schedules, together with the fixed list of response
 * mappers. Each optional query field is a pair: a boolean toggle, named through a
 * BooleanReference, and a value that the dialog shows only while that toggle is on. The node model
 * sends a value only when its toggle is set. resultFormat stores a mapper identifier, which
 * getResponseMapper resolves against MAPPERS during configure and execute. Migrations fill in keys
 * missing from older saved settings: field defaults for the query fields, and a raw-response
 * identifier for the result format.
 */
package com.bratavan.nodes.runner.operation.listschedules;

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
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;

/**
 * Fields are package-private so the model in the same package reads them directly. Saved keys
 * follow the field names, which is why the migration matcher looks up "resultFormat".
 */
class ListSchedulesNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers the TYPE_VALUES entries as dropdown options, in array order. Arrays.asList returns a
	 * fixed-size view over that shared array.
	 */
	private static final class TypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(TYPE_VALUES);
        }
    }

	/**
	 * Offers SORT_VALUES in array order, each field name followed by its minus-prefixed form.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

	/**
	 * Builds one choice per mapper from its identifier and label. The dialog shows the label, but
	 * the identifier is what gets stored in resultFormat.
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
 * Toggle for the type parameter. Its ValueReference lets the Effect on the type field watch it,
 * and loadDefaultIfAbsent makes settings saved without this key load as false.
 */
@Widget(title = "Set Type", description = "Enable to set the optional field <b>Type</b>")
    @ValueReference(TypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean typeEnabled = false;

    /**
     * Marker class with no logic. It only names the toggle for the Effect predicate.
     */
    private static final class TypeEnabledRef implements BooleanReference {
    };

    @Widget(title = "Type", description = "\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=TypeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(TypeChoicesProvider.class)
    String type = TYPE_VALUES[0];
    /**
     * The first entry is the default, and the dropdown follows this order.
     */
    private static final String[] TYPE_VALUES = new String[] {
        "shell",
        "knime",
        "all" };
    @Widget(title = "Set Query", description = "Enable to set the optional field <b>Query</b>")
    @ValueReference(QEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean qEnabled = false;

    private static final class QEnabledRef implements BooleanReference {
    };

    @Widget(title = "Query", description = "\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=QEnabledRef.class, type = Effect.EffectType.SHOW)
    String q = null;
    @Widget(title = "Set Project", description = "Enable to set the optional field <b>Project</b>")
    @ValueReference(ProjectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean projectEnabled = false;

    private static final class ProjectEnabledRef implements BooleanReference {
    };

    /**
     * The value is sent as entered. The description states the expected 24-character hexadecimal
     * form.
     */
    @Widget(title = "Project", description = "\tStringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
    String project = null;
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    };

    @Widget(title = "Sort", description = "\n")
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];
    /**
     * The first entry, "description", is the default once sorting is enabled.
     */
    private static final String[] SORT_VALUES = new String[] {
        "description",
        "-description",
        "updatedAt",
        "-updatedAt" };
/**
 * New settings default to the first mapper, the structured table; the second mapper returns the
 * raw body and status in one row. The Migration applies only to saved settings that lack this key
 * entirely.
 */
@Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n\tand columns.</p>\n\t<ul>\n\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Kind:</b> </li>\n\t\t<li><b>Environment:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Type:</b> </li>\n\t\t<li><b>Description:</b> </li>\n\t\t<li><b>Cron:</b> </li>\n\t\t<li><b>Active:</b> </li>\n\t\t<li><b>Cleanup Run After Minutes:</b> The time in minutes since execution, when the run data will be removed.</li>\n\t\t<li><b>Notify on Run Canceled:</b> </li>\n\t\t<li><b>Notify on Run Failed:</b> </li>\n\t\t<li><b>Notify on Run Passed:</b> </li>\n\t\t<li><b>Deletable:</b> </li>\n\t\t<li><b>Runnable:</b> </li>\n\t\t<li><b>Latest Run:</b> </li>\n\t\t<li><b>Next Run:</b> </li>\n\t\t<li><b>Additional Files:</b> </li>\n\t\t<li><b>Created At:</b> </li>\n\t\t<li><b>Updated At:</b> </li>\n\t\t<li><b>Created By:</b> </li>\n\t\t<li><b>Updated By:</b> </li>\n\t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Tags:</b> </li>\n\t\t<li><b>Cancel Running Run After Minutes:</b> The time in minutes after which a running run will be canceled.</li>\n\t\t<li><b>Cancel Running Run After Minutes Enabled:</b> </li>\n\t\t<li><b>Workflow:</b> </li>\n\t\t<li><b>Flow Variables:</b> </li>\n\t\t<li><b>Credentials:</b> </li>\n\t\t<li><b>Xvfb:</b> experimental functionality</li>\n\t\t<li><b>Script:</b> </li>\n\t</ul>\n\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n\t<ul>\n\t\t<li><b>body:</b> Response body</li>\n\t\t<li><b>status:</b> HTTP status code</li>\n\t</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * The first mapper uses a Jolt shift in which each element of the "schedules" array becomes
     * one row, and #2 takes the array index matched by "*", so the third schedule fills rows[2].
     * Positions 0 to 28 must match the order of the 29 addBodyColumn calls. For example, cron goes
     * to position 5 and lands in the sixth column, Cron, as a string. Flags map to boolean cells,
     * minute counts to int cells, timestamps to zoned date-time cells and nested values to JSON
     * cells.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"schedules\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"environment\":\"rows[#2][2]\",\"type\":\"rows[#2][3]\",\"description\":\"rows[#2][4]\",\"cron\":\"rows[#2][5]\",\"active\":\"rows[#2][6]\",\"cleanupRunAfterMinutes\":\"rows[#2][7]\",\"notifyOnRunCanceled\":\"rows[#2][8]\",\"notifyOnRunFailed\":\"rows[#2][9]\",\"notifyOnRunPassed\":\"rows[#2][10]\",\"deletable\":\"rows[#2][11]\",\"runnable\":\"rows[#2][12]\",\"latestRun\":\"rows[#2][13]\",\"nextRun\":\"rows[#2][14]\",\"additionalFiles\":\"rows[#2][15]\",\"createdAt\":\"rows[#2][16]\",\"updatedAt\":\"rows[#2][17]\",\"createdBy\":\"rows[#2][18]\",\"updatedBy\":\"rows[#2][19]\",\"project\":\"rows[#2][20]\",\"tags\":\"rows[#2][21]\",\"cancelRunningRunAfterMinutes\":\"rows[#2][22]\",\"cancelRunningRunAfterMinutesEnabled\":\"rows[#2][23]\",\"workflow\":\"rows[#2][24]\",\"flowVariables\":\"rows[#2][25]\",\"credentials\":\"rows[#2][26]\",\"xvfb\":\"rows[#2][27]\",\"script\":\"rows[#2][28]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cron", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cleanup Run After Minutes", IntCell.IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Notify on Run Canceled", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Notify on Run Failed", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Notify on Run Passed", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Runnable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Latest Run", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Next Run", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Additional Files", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes", IntCell.IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes Enabled", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Workflow", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Flow Variables", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Credentials", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Xvfb", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Script", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Matches only settings with no resultFormat string. Those load the raw_response identifier
     * instead of the field's structured-table default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder(ResponseMapperMigration::setToRawResponseIfAbsent)
                        .withMatcher(t -> t.getString("resultFormat", null) == null)
                        .build());
        }

        /**
         * Ignores its argument and returns a constant. The constant must equal one of the MAPPERS
         * identifiers, or getResponseMapper will not find it.
         */
        private static String setToRawResponseIfAbsent(final NodeSettingsRO settings) {
            return "raw_response";
        }
    }

    /**
     * Searches MAPPERS in order for the first identifier equal to resultFormat. validateSettings
     * rejects only null and empty values, so a non-empty identifier with no match reaches
     * orElseThrow, which throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

/**
 * Called from configure. It requires a result format but leaves the query fields unchecked, since
 * each of them is optional.
 */
void validateSettings() throws InvalidSettingsException {
	if (resultFormat==null || resultFormat.isEmpty()) {
		throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
	}
    }
    /**
     * Fixed JSON media type. It is used as the Accept header and as the type for which the mapper
     * builds its spec and parses the response.
     */
    String getResponseType() {
                return "application/json";
    }
}
