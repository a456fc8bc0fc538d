/*
 * Holds the dialog settings for listing a fine-tuning job's checkpoints and turns them into the
 * request's parts. The job id becomes the single path parameter. The "after" and "limit" query
 * parameters are sent only when their "Set" toggles are on, and no body is sent. The resultFormat
 * string picks one of the two entries in MAPPERS, which turn the JSON response into the output
 * table. validate rejects a missing job id or result format before these getters are used.
 */
package com.bratavan.nodes.openai.v1.operation.listfinetuningjobcheckpoints;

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
class ListFineTuningJobCheckpointsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required path value: it starts as null, the text widget rejects an empty entry, and validate
     * throws when it is null or empty.
     */
    @Widget(title = "Fine Tuning Job Id", description = """
            The ID of the fine-tuning job to get checkpoints for.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fineTuningJobId = null;

    /**
     * The ValueReference lets the Effect on "after" read this toggle, and getQueryParams reads it
     * to decide whether "after" is sent at all.
     */
    @Widget(title = "Set After", description = """
            Enable to set the optional field <b>After</b>""")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    /**
     * A marker type that links the toggle's ValueReference to the Effect predicate on "after".
     */
    private static final class AfterEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while afterEnabled is true. validate does not check it, so with the toggle on, a
     * null or empty value is handed to getQueryParams as it stands.
     */
    @Widget(title = "After", description = """
            Identifier for the last checkpoint ID from the previous pagination request.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;

    @Widget(title = "Set Limit", description = """
            Enable to set the optional field <b>Limit</b>""")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to 10 and is sent only while limitEnabled is true. The number widget has no bounds,
     * and validate does not check the value.
     */
    @Widget(title = "Limit", description = """
            Number of checkpoints to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 10;

    /**
     * Stores the identifier of one MAPPERS entry, not the mapper itself. The default, MAPPERS[0],
     * is the structured-table mapper. MAPPERS is static, so it is already filled in when this
     * instance initializer runs, even though it is declared further down.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Data:</b> </li>
            	<li><b>Object:</b> </li>
            	<li><b>First Id:</b> </li>
            	<li><b>Last Id:</b> </li>
            	<li><b>Has More:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListFineTuningJobCheckpointsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The dialog's choices come from the same MAPPERS array that getResponseMapper searches, so
     * any identifier offered in the dialog can be found there.
     */
    @SuppressWarnings("serial")
    private static final class ListFineTuningJobCheckpointsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Entry 0 uses a Jolt shift that moves the top-level keys data, object, first_id, last_id and
     * has_more into row 0, cells 0 to 4. The addBodyColumn calls must follow the same index order.
     * For example, {"object":"list","has_more":true} puts "list" in the Object column (index 1)
     * and true in Has More (index 4). Entry 1 returns the raw body and status in one row.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder() //
                    .useJoltMapping(//
                            """
                                    [{"operation":"shift","spec":{"data":"rows[0][0]","object":"rows[0][1]","first_id":"rows[0][2]","last_id":"rows[0][3]","has_more":"rows[0][4]"}}]\
                                    """) //
                    .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder().withBody().build() //
    };

    /**
     * Scans MAPPERS for the first identifier equal to resultFormat. If nothing matches, which
     * includes a null resultFormat because equals(null) is false, orElseThrow throws
     * NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    /**
     * The job id is checked first, so when both values are missing, the error names only the job
     * id.
     */
    public void validate() throws InvalidSettingsException {
        if (fineTuningJobId == null || fineTuningJobId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Fine Tuning Job Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Returns a new one-element list on each call, keyed by the name of the placeholder in the
     * factory's path template.
     */
    @Override
    public List<Param> getPathParams() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("fine_tuning_job_id", fineTuningJobId));
        return params;
    }

    /**
     * Builds a new list in a fixed order, with "after" before "limit". For example, with both
     * toggles on, after "ckpt-1" and limit 10 give [after=ckpt-1, limit=10]. With both toggles
     * off, the list is empty.
     */
    @Override
    public List<Param> getQueryParams() {
        List<Param> params = new ArrayList<>();
        if (afterEnabled) {
            params.add(new Param("after", after));
        }
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        return params;
    }

    /**
     * NONE matches getJsonBody returning null, since a GET here carries no payload.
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
