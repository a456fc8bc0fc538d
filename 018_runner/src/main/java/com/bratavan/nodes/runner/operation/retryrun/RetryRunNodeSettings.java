/*
 * Holds the dialog settings for the retry run node: the run ID, and a result format that picks one
 * entry of MAPPERS. The choices provider lists those mappers in the dialog. getResponseMapper
 * resolves the stored identifier back to a mapper when the model configures and executes, and
 * validateSettings requires both values to be present. A migration gives settings saved without a
 * result format a fixed raw-response identifier.
 */
package com.bratavan.nodes.runner.operation.retryrun;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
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

class RetryRunNodeSettings implements DefaultNodeSettings {

    /**
     * Builds one dropdown entry per mapper in MAPPERS order, with the mapper's identifier as the
     * stored value and its label as the display text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * The run ID placed in the request path; loadDefaultIfAbsent makes settings saved without this
     * key load as null instead of failing, and validateSettings then reports it as missing.
     */
    @Widget(title="ID", description="""
			\tStringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
			""")
    @Migrate(loadDefaultIfAbsent=true)
        @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
        String id = null;

    /**
     * Stores a mapper identifier, not the mapper itself, and defaults to the first entry of
     * MAPPERS, the structured table. MAPPERS is static, so it is already filled when this instance
     * initializer runs even though it is declared below.
     */
    @Widget(title="Result Format", description="""
			\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			\tand columns.</p>
			\t<ul>
			\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
			\t\t<li><b>Kind:</b> </li>
			\t\t<li><b>Environment:</b> </li>
			\t\t<li><b>Schedule:</b> </li>
			\t\t<li><b>Description:</b> </li>
			\t\t<li><b>Active:</b> </li>
			\t\t<li><b>Status:</b> </li>
			\t\t<li><b>Cancelable:</b> </li>
			\t\t<li><b>Deletable:</b> </li>
			\t\t<li><b>Retryable:</b> </li>
			\t\t<li><b>Artifact:</b> </li>
			\t\t<li><b>Created At:</b> </li>
			\t\t<li><b>Updated At:</b> </li>
			\t\t<li><b>Created By:</b> </li>
			\t\t<li><b>Updated By:</b> </li>
			\t\t<li><b>Started At:</b> </li>
			\t\t<li><b>Finished At:</b> </li>
			\t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
			\t\t<li><b>Source:</b> </li>
			\t\t<li><b>Tags:</b> </li>
			\t\t<li><b>Executor:</b> </li>
			\t\t<li><b>Estimated Running Duration in Seconds:</b> </li>
			\t</ul>
			\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			\t<ul>
			\t\t<li><b>body:</b> Response body</li>
			\t\t<li><b>status:</b> HTTP status code</li>
			\t</ul>
			""")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The structured mapper's Jolt shift copies each top-level field of the response object into
     * row 0 at a fixed column index, e.g. "_id" to rows[0][0] and
     * "estimatedRunningDurationInSeconds" to rows[0][21]. The 22 addBodyColumn calls must stay in
     * that same index order so each value lands under the right name and type. The second mapper
     * returns the raw body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"schedule\":\"rows[0][3]\",\"description\":\"rows[0][4]\",\"active\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"cancelable\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\",\"retryable\":\"rows[0][9]\",\"artifact\":\"rows[0][10]\",\"createdAt\":\"rows[0][11]\",\"updatedAt\":\"rows[0][12]\",\"createdBy\":\"rows[0][13]\",\"updatedBy\":\"rows[0][14]\",\"startedAt\":\"rows[0][15]\",\"finishedAt\":\"rows[0][16]\",\"project\":\"rows[0][17]\",\"source\":\"rows[0][18]\",\"tags\":\"rows[0][19]\",\"executor\":\"rows[0][20]\",\"estimatedRunningDurationInSeconds\":\"rows[0][21]\"}}]")
        .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Environment", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Schedule", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Cancelable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Retryable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Artifact", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Started At", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Finished At", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Source", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Executor", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Estimated Running Duration in Seconds", DoubleCell.DoubleCellFactory.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    /**
     * Matches saved settings whose resultFormat key is missing or null and loads the literal
     * "raw_response" instead; that string must equal the identifier of an entry in MAPPERS, or
     * getResponseMapper throws later.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        // settings saved without a result format fall back to the raw response
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(savedSettings -> savedSettings.getString("resultFormat", null) == null).build());
        }
    }

    ResponseMapper getResponseMapper() {
        // Searches MAPPERS by identifier and the first match wins; an identifier with no match
        // makes orElseThrow throw NoSuchElementException, so stored values must stay in step with
        // MAPPERS.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Called from configure; it rejects null and empty strings but accepts any other text, so an
     * ID of the wrong length or with non-hex characters only fails at the server.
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
     * Always application/json; the model sends it as the accept header and hands it to the mapper
     * for both the spec and the table, so changing it affects the request and the parsing
     * together.
     */
    String getResponseType() {
        return "application/json";
    }
}
