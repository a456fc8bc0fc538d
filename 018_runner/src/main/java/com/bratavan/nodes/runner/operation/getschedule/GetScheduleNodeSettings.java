/*
 * Holds the dialog settings for a node that fetches one schedule by its ID and chooses how the
 * JSON response becomes a table. The dialog fills the Result Format choices from the static
 * MAPPERS array through ResponseMapperChoicesProvider, and the chosen identifier is stored in
 * resultFormat. getResponseMapper later resolves that identifier back to the matching mapper in
 * the same array. A migration supplies a value for older settings that lack the format, and
 * validateSettings rejects an empty ID or format before the mapper is looked up.
 */
package com.bratavan.nodes.runner.operation.getschedule;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;

/**
 * The restriction suppression covers the KNIME web UI dialog API used throughout. Fields are
 * package-private so the settings framework and same-package node code can read and persist them
 * directly.
 */
@SuppressWarnings("restriction")
class GetScheduleNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one dialog choice per entry of MAPPERS, in array order, so the first choice is the
     * structured table and the second the raw response.
     */
    private static final class ResponseMapperChoicesProvider implements org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider {
        /**
         * Each choice's value is the mapper identifier and its text is the mapper label, so
         * whatever the dialog stores in resultFormat can be matched by getResponseMapper.
         */
        @Override
        public java.util.List<org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice> computeState(final DefaultNodeSettings.DefaultNodeSettingsContext context) throws org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException {
            // No type is passed as the third argument; the list is rebuilt from the static array
            // on each call and does not depend on the context.
            return java.util.Arrays.stream(MAPPERS).map(m -> new org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * If the key is missing from saved settings, loadDefaultIfAbsent loads the default null
     * instead of failing. The not-empty check on the text widget only guides the dialog, so
     * validateSettings repeats it when the settings are applied.
     */
    @Widget(title = "ID", description = """
    	Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
    """)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    @org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget(minLengthValidation = org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    java.lang.String id = null;
    /**
     * Defaults to the first mapper, the structured table, for new nodes, while the migration below
     * sets the raw response for saved settings that lack this key. The column list in the
     * description mirrors the column order built in MAPPERS.
     */
    @Widget(title = "Result Format", description = """
    	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
    	and columns.</p>
    	<ul>
    		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
    		<li><b>Kind:</b> </li>
    		<li><b>Environment:</b> Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
    		<li><b>Type:</b> </li>
    		<li><b>Description:</b> </li>
    		<li><b>Cron:</b> </li>
    		<li><b>Active:</b> </li>
    		<li><b>Cleanup Run After Minutes:</b> The time in minutes since execution, when the run data will be removed.</li>
    		<li><b>Notify on Run Canceled:</b> </li>
    		<li><b>Notify on Run Failed:</b> </li>
    		<li><b>Notify on Run Passed:</b> </li>
    		<li><b>Deletable:</b> </li>
    		<li><b>Runnable:</b> </li>
    		<li><b>Latest Run:</b> </li>
    		<li><b>Next Run:</b> </li>
    		<li><b>Additional Files:</b> </li>
    		<li><b>Created At:</b> </li>
    		<li><b>Updated At:</b> </li>
    		<li><b>Created By:</b> </li>
    		<li><b>Updated By:</b> </li>
    		<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
    		<li><b>Tags:</b> </li>
    		<li><b>Cancel Running Run After Minutes:</b> The time in minutes after which a running run will be canceled.</li>
    		<li><b>Cancel Running Run After Minutes Enabled:</b> </li>
    		<li><b>Workflow:</b> </li>
    		<li><b>Flow Variables:</b> </li>
    		<li><b>Credentials:</b> </li>
    		<li><b>Xvfb:</b> experimental functionality</li>
    		<li><b>Script:</b> </li>
    	</ul>
    	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    	<ul>
    		<li><b>body:</b> Response body</li>
    		<li><b>status:</b> HTTP status code</li>
    	</ul>
    """)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration(ResponseMapperMigration.class)
    @org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider(ResponseMapperChoicesProvider.class)
    java.lang.String resultFormat = MAPPERS[0].identifier();

    
    /**
     * Static, so it is initialized when the class loads, before any instance initializer runs;
     * that is why resultFormat can read MAPPERS[0] although it is declared earlier. The Jolt shift
     * places each response field at a fixed cell of row 0, so one schedule object yields exactly
     * one row of 29 cells, and the n-th addBodyColumn call defines the column for index n. For
     * example "cron" goes to rows[0][5], the sixth column "Cron", typed as a string. Reordering
     * columns or indices in only one place would pair values with the wrong column name and type.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    	new TransformToTableMapper.Builder()
    		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"type\":\"rows[0][3]\",\"description\":\"rows[0][4]\",\"cron\":\"rows[0][5]\",\"active\":\"rows[0][6]\",\"cleanupRunAfterMinutes\":\"rows[0][7]\",\"notifyOnRunCanceled\":\"rows[0][8]\",\"notifyOnRunFailed\":\"rows[0][9]\",\"notifyOnRunPassed\":\"rows[0][10]\",\"deletable\":\"rows[0][11]\",\"runnable\":\"rows[0][12]\",\"latestRun\":\"rows[0][13]\",\"nextRun\":\"rows[0][14]\",\"additionalFiles\":\"rows[0][15]\",\"createdAt\":\"rows[0][16]\",\"updatedAt\":\"rows[0][17]\",\"createdBy\":\"rows[0][18]\",\"updatedBy\":\"rows[0][19]\",\"project\":\"rows[0][20]\",\"tags\":\"rows[0][21]\",\"cancelRunningRunAfterMinutes\":\"rows[0][22]\",\"cancelRunningRunAfterMinutesEnabled\":\"rows[0][23]\",\"workflow\":\"rows[0][24]\",\"flowVariables\":\"rows[0][25]\",\"credentials\":\"rows[0][26]\",\"xvfb\":\"rows[0][27]\",\"script\":\"rows[0][28]\"}}]")
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("ID", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Kind", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Environment", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Type", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Description", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Cron", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Active", org.knime.core.data.def.BooleanCell.BooleanCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Cleanup Run After Minutes", org.knime.core.data.def.IntCell.IntCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Notify on Run Canceled", org.knime.core.data.def.BooleanCell.BooleanCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Notify on Run Failed", org.knime.core.data.def.BooleanCell.BooleanCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Notify on Run Passed", org.knime.core.data.def.BooleanCell.BooleanCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Deletable", org.knime.core.data.def.BooleanCell.BooleanCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Runnable", org.knime.core.data.def.BooleanCell.BooleanCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Latest Run", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Next Run", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Additional Files", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Created At", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Updated At", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Created By", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Updated By", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Project", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Tags", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Cancel Running Run After Minutes", org.knime.core.data.def.IntCell.IntCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Cancel Running Run After Minutes Enabled", org.knime.core.data.def.BooleanCell.BooleanCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Workflow", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Flow Variables", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Credentials", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Xvfb", org.knime.core.data.def.BooleanCell.BooleanCellFactory.TYPE).createSpec())
    		.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Script", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
    		.build(),
    	new SimpleResponseMapper.Builder()
    		.withBody()
    		.build()
	};

	/**
	 * Runs when settings are loaded, before the field values are read.
	 */
	private static final class ResponseMapperMigration implements org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration<java.lang.String> {
		/**
		 * The matcher fires only when the stored resultFormat string is absent or null; any stored
		 * value, including one that matches no mapper, is loaded as is.
		 */
		@Override
		public java.util.List<org.knime.core.webui.node.dialog.configmapping.ConfigMigration<java.lang.String>> getConfigMigrations() {
			// settings saved without a result format fall back to the raw response
			return java.util.Arrays.asList(
				org.knime.core.webui.node.dialog.configmapping.ConfigMigration
				  .builder(settings -> "raw_response")
				  .withMatcher(t -> t.getString("resultFormat", null) == null)
				  .build());
		}
	}

	/**
	 * Resolves the stored identifier by a linear scan over MAPPERS and returns the first match.
	 */
	ResponseMapper getResponseMapper() {
		// A null, empty or unknown resultFormat matches no identifier, so orElseThrow raises
		// NoSuchElementException. Calling validateSettings first turns the null and empty cases
		// into an InvalidSettingsException instead.
		return java.util.Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat))
			.findFirst().orElseThrow();
	}

	/**
	 * Checks only presence, not the format of the ID or whether the result format names an
	 * existing mapper.
	 */
	void validateSettings() throws org.knime.core.node.InvalidSettingsException {
		// A string of spaces is not empty and passes this check.
		if (this.id == null || this.id.isEmpty()) {
			// The message quotes the dialog title so the user can find the field.
			throw new org.knime.core.node.InvalidSettingsException("Value for “ID” is required.");
		}
		// Guards the case where loaded settings carry an empty format, which the migration does
		// not replace because it only fires on a missing value.
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new org.knime.core.node.InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * The expected content type is fixed and does not depend on the chosen result format.
	 */
	java.lang.String getResponseType() {
		return "application/json";
	}
}
