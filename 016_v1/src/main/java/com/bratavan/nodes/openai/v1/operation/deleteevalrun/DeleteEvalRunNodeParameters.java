/*
 * Holds the settings for the Delete Eval Run node and turns them into request parts: the eval id
 * and the run id become the eval_id and run_id path parameters, there is no body, and the response
 * type is JSON. The result format selects one of two mappers from a static array. That same array
 * feeds the format dropdown, so the stored identifier and the lookup share one list.
 */
package com.bratavan.nodes.openai.v1.operation.deleteevalrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

class DeleteEvalRunNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, and settings saved without this key load that null default. validate rejects
     * the null, and it rejects an empty string in the same way.
     */
    @Widget(title = "Eval Id", description = """
            The ID of the evaluation to delete the run from.
            """)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String evalId = null;

    /**
     * Also null by default. validate checks it only after evalId, so when both are missing it
     * reports only the eval id.
     */
    @Widget(title = "Run Id", description = """
            The ID of the run to delete.
            """)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String runId = null;

    /**
     * Holds a mapper identifier and defaults to the structured table at MAPPERS[0]. The static
     * array is filled when the class initialises, before this instance initialiser reads it, even
     * though it is declared below.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Object:</b> </li>
            	<li><b>Deleted:</b> </li>
            	<li><b>Run Id:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(DeleteEvalRunNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the structured table and index 1 is the simple mapper built with the body. The
     * shift moves object, deleted and run_id to cells 0, 1 and 2 of row 0, and these indices must
     * match the order of the addBodyColumn calls. For example, a body with object "x", deleted
     * true and run_id "r1" gives one row: Object=x, Deleted=true, Run Id=r1. Any eval id in the
     * response gets no column here.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"deleted\":\"rows[0][1]\",\"run_id\":\"rows[0][2]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Run Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Gives the Result Format dropdown the same array that getResponseMapper searches, so every
     * identifier on offer has a matching mapper.
     */
    private static final class DeleteEvalRunNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Finds the mapper by its identifier. If nothing matches, which includes a null format,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Reports the first missing value in the order eval id, run id, result format. Text made only
     * of whitespace passes, because only isEmpty is tested.
     */
    public void validate() throws InvalidSettingsException {
        if (evalId == null || evalId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Eval Id” is required.");
        }
        if (runId == null || runId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Run Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // Each name must equal a placeholder in the factory's path template. The values are
        // inserted as stored, and this method does no checking of its own.
        var params = new ArrayList<Param>();
        params.add(new Param("eval_id", this.evalId));
        params.add(new Param("run_id", this.runId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // The delete sends no payload, so the body type is NONE and getJsonBody returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
