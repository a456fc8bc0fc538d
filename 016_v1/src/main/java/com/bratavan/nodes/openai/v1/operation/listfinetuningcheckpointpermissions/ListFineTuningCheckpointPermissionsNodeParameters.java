/*
 * Holds the dialog settings for the checkpoint-permissions request and turns them into request
 * parts: one required path parameter, up to four optional query parameters, no body, and a choice
 * of how the JSON response becomes a table. Each optional query field is paired with a boolean
 * toggle. The toggle shows the field in the dialog through a BooleanReference and an Effect, and
 * it also decides in getQueryParams whether the field is sent. MAPPERS is shared by the Result
 * Format choices provider, the default of resultFormat and getResponseMapper, so its order and
 * identifiers tie all three together.
 */
package com.bratavan.nodes.openai.v1.operation.listfinetuningcheckpointpermissions;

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
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class ListFineTuningCheckpointPermissionsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Returns a fixed-size list view backed by ORDER_VALUES. It reads the static array only when
     * called, after class initialization, so declaring ORDER_VALUES further down causes no
     * problem.
     */
    private static final class OrderChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }
    }

    /**
     * Required: the null default makes validate fail on a fresh node until an ID is entered. The
     * text widget also flags an empty entry in the dialog.
     */
    @Widget(title = "Fine Tuned Model Checkpoint", description = """
            The ID of the fine-tuned model checkpoint to get permissions for.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fineTunedModelCheckpoint = null;

    /**
     * Toggle for projectId. Its ValueReference lets the SHOW Effect on projectId display that
     * field only while this is true, and getQueryParams sends project_id only when it is true. The
     * after, limit and order toggles below follow the same pattern.
     */
    @Widget(title = "Set Project Id", description = "Enable to set the optional field <b>Project Id</b>")
    @ValueReference(ProjectIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectIdEnabled = false;

    private static final class ProjectIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "Project Id", description = """
            The ID of the project to get permissions for.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String projectId = null;

    @Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    private static final class AfterEnabledRef implements BooleanReference {
    }

    @Widget(title = "After", description = """
            Identifier for the last permission ID from the previous pagination request.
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
     * An int cannot be null, so the value 10 stands until the user changes it. It is sent only
     * when limitEnabled is true.
     */
    @Widget(title = "Limit", description = """
            Number of permissions to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 10;

    @Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;

    private static final class OrderEnabledRef implements BooleanReference {
    }

    /**
     * The choices come from ORDER_VALUES, and the default "descending" is one of them. The value
     * is sent only when orderEnabled is true.
     */
    @Widget(title = "Order", description = """
            The order in which to retrieve permissions.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = "descending";
    private static final String[] ORDER_VALUES = {"ascending", "descending"};

    /**
     * Index 0 is the structured-table mapper and the default format; index 1 returns the raw body.
     * The Jolt shift copies the top-level keys data, object, first_id, last_id and has_more into
     * row 0 at positions 0 to 4, which matches the order of the addBodyColumn calls. For example,
     * {"object":"list","data":[...],"has_more":false} fills Data with the array, Object with
     * "list" and Has More with false. The shift copies no other response keys.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build(), //
            new SimpleResponseMapper.Builder().withBody().build(), //
    };

    /**
     * Stores the identifier of one MAPPERS entry and defaults to the structured table at index 0.
     * It loads through NodeParametersUtils.ResponseMapperMigration rather than the
     * default-if-absent rule the other fields use.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Data:</b> </li>
            \t<li><b>Object:</b> </li>
            \t<li><b>First Id:</b> </li>
            \t<li><b>Last Id:</b> </li>
            \t<li><b>Has More:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListFineTuningCheckpointPermissionsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Supplies MAPPERS, the same array that getResponseMapper searches, to the shared
     * ResponseMapperChoicesProvider base class.
     */
    private static final class ListFineTuningCheckpointPermissionsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Searches MAPPERS linearly for the entry whose identifier equals resultFormat. If none
     * matches, for example because the stored value is null or unknown, orElseThrow raises
     * NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only the two required fields and rejects both null and the empty string. Enabled
     * optional fields are not checked here, so their values reach getQueryParams as they stand.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fineTunedModelCheckpoint == null || fineTunedModelCheckpoint.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cFine Tuned Model Checkpoint\u201d is required.");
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
     * The name must equal the {fine_tuned_model_checkpoint} placeholder in the factory's path
     * template.
     */
    @Override
    public List<HttpRequestNodeParameters.Param> getPathParams() {
        var params = new ArrayList<HttpRequestNodeParameters.Param>();
        params.add(new HttpRequestNodeParameters.Param("fine_tuned_model_checkpoint", this.fineTunedModelCheckpoint));
        return params;
    }

    /**
     * Adds each optional parameter only when its toggle is on, in the fixed order project_id,
     * after, limit, order. With all toggles off the list is empty, and values that stay in the
     * settings while hidden are not sent.
     */
    @Override
    public List<HttpRequestNodeParameters.Param> getQueryParams() {
        var params = new ArrayList<HttpRequestNodeParameters.Param>();
        if (projectIdEnabled) {
            params.add(new HttpRequestNodeParameters.Param("project_id", this.projectId));
        }
        if (afterEnabled) {
            params.add(new HttpRequestNodeParameters.Param("after", this.after));
        }
        if (limitEnabled) {
            params.add(new HttpRequestNodeParameters.Param("limit", this.limit));
        }
        if (orderEnabled) {
            params.add(new HttpRequestNodeParameters.Param("order", this.order));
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
