/*
 * Holds the dialog settings for the fine-tuning events request and turns them into request parts:
 * a required job-ID path parameter, optional after and limit query parameters, no body, and a
 * choice of response mapping. Each optional field is paired with a boolean toggle. The toggle
 * shows the field in the dialog through a BooleanReference and an Effect, and it decides in
 * getQueryParams whether the field is sent. MAPPERS feeds the Result Format choices, the default
 * of resultFormat and getResponseMapper, so one array order governs all three.
 */
package com.bratavan.nodes.openai.v1.operation.listfinetuningevents;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class ListFineTuningEventsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required: the null default makes validate fail until an ID is entered, and the widget flags
     * an empty entry in the dialog.
     */
    @Widget(title = "Fine Tuning Job Id", description = """
            The ID of the fine-tuning job to get events for.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fineTuningJobId = null;

    /**
     * Toggle whose ValueReference drives the SHOW Effect on after. getQueryParams reads the same
     * flag to decide whether after is sent, and limitEnabled works the same way for limit.
     */
    @Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    private static final class AfterEnabledRef implements BooleanReference {
    }

    @Widget(title = "After", description = """
            Identifier for the last event from the previous pagination request.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;

    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * An int, so it is never null. The default 20 is sent only when limitEnabled is true.
     */
    @Widget(title = "Limit", description = """
            Number of events to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 20;

    /**
     * Index 0 is the structured-table default and index 1 returns the raw body. The Jolt shift
     * puts data, object and has_more at row 0 positions 0 to 2, matching the order of the
     * addBodyColumn calls. For example, {"object":"list","data":[...],"has_more":true} gives one
     * row with Data holding the array, Object "list" and Has More true. Adding a column means
     * extending both the shift spec and the column list, keeping their positions in step.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"has_more\":\"rows[0][2]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build(), //
            new SimpleResponseMapper.Builder().withBody().build(), //
    };

    /**
     * Holds the identifier of one MAPPERS entry and defaults to index 0. It loads through
     * ResponseMapperMigration instead of the default-if-absent rule the other fields use.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Data:</b> </li>
            \t<li><b>Object:</b> </li>
            \t<li><b>Has More:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListFineTuningEventsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Gives the shared choices base class the same MAPPERS array that getResponseMapper searches.
     */
    private static final class ListFineTuningEventsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Linear search by identifier. A stored value that matches no mapper, or a null, ends in
     * NoSuchElementException from orElseThrow.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only the job ID and the result format, rejecting null and the empty string. The after
     * value is not checked here, even when it is enabled.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fineTuningJobId == null || fineTuningJobId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cFine Tuning Job Id\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * The name must equal the {fine_tuning_job_id} placeholder in the factory's path template.
     */
    @Override
    public List<HttpRequestNodeParameters.Param> getPathParams() {
        var params = new ArrayList<HttpRequestNodeParameters.Param>();
        params.add(new HttpRequestNodeParameters.Param("fine_tuning_job_id", this.fineTuningJobId));
        return params;
    }

    /**
     * Adds after, then limit, each only when its toggle is on. With both toggles off the list is
     * empty, and values hidden in the dialog are not sent.
     */
    @Override
    public List<HttpRequestNodeParameters.Param> getQueryParams() {
        var params = new ArrayList<HttpRequestNodeParameters.Param>();
        if (afterEnabled) {
            params.add(new HttpRequestNodeParameters.Param("after", this.after));
        }
        if (limitEnabled) {
            params.add(new HttpRequestNodeParameters.Param("limit", this.limit));
        }
        return params;
    }

    /**
     * This is a GET request with no body, so getJsonBody returns null.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
