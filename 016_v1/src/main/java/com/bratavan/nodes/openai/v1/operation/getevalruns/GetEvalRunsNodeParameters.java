/*
 * Holds the dialog settings for listing an evaluation's runs and turns them into the parts of an
 * HTTP request: one required path parameter, up to four optional query parameters, no body, and a
 * chosen response mapper. Each optional field is paired with a boolean. Through a BooleanReference
 * and a SHOW effect, that boolean shows the field in the dialog, and in getQueryParams it decides
 * whether the value is sent. The result format is stored as a mapper identifier and matched
 * against the static MAPPERS array when getResponseMapper is called. validate checks only the eval
 * id and the result format.
 */
package com.bratavan.nodes.openai.v1.operation.getevalruns;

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

/**
 * Package-private; the factory in the same package names it as the parameters class, and its
 * instance fields are the node's settings.
 */
class GetEvalRunsNodeParameters implements HttpRequestNodeParameters {
    
    /**
     * Feeds the Status dropdown from STATUS_VALUES; the context is not consulted, so every node
     * gets the same choices.
     */
    private static final class StatusChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            // Arrays.asList gives a fixed-size list backed by the shared array rather than a copy.
            return Arrays.asList(STATUS_VALUES);
        }
        
    }
    
    private static final class OrderChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }
        
    }

    /**
     * Starts as null, so a new node has no eval id. loadDefaultIfAbsent loads that null default
     * when older settings lack the key, and validate then rejects it.
     */
    @Widget(title = "Eval Id", description = """
    The ID of the evaluation to retrieve runs for.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String evalId = null;
    
    /**
     * Toggle for After: AfterEnabledRef lets the After widget react to it, and getQueryParams
     * sends after only while it is true.
     */
    @Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;
    
    private static final class AfterEnabledRef implements BooleanReference {}
    
    @Widget(title = "After", description = """
    Identifier for the last run from the previous pagination request.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;

    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;
    
    private static final class LimitEnabledRef implements BooleanReference {}
    
    /**
     * The default of 20 only matters once Set Limit is on; with the toggle off, no limit parameter
     * is sent, whatever value this holds.
     */
    @Widget(title = "Limit", description = """
    Number of runs to retrieve.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int limit = 20;

    @Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;
    
    private static final class OrderEnabledRef implements BooleanReference {}
    
    /**
     * Picked from ORDER_VALUES; the default asc is sent only when orderEnabled is true.
     */
    @Widget(title = "Order", description = """
    Sort order for runs by timestamp. Use <tt>asc</tt> for ascending order or <tt>desc</tt> for descending order. Defaults to <tt>asc</tt>.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = "asc";
    
    private static final String[] ORDER_VALUES = new String[] {"asc", "desc"};
    
    @Widget(title = "Set Status", description = "Enable to set the optional field <b>Status</b>")
    @ValueReference(StatusEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean statusEnabled = false;
    
    private static final class StatusEnabledRef implements BooleanReference {}
    
    /**
     * Defaults to the first entry, queued. The instance initializer can read STATUS_VALUES
     * although it is declared further down, because static fields are set when the class
     * initializes, before any instance exists.
     */
    @Widget(title = "Status", description = """
    Filter runs by status. One of <tt>queued</tt> | <tt>in_progress</tt> | <tt>failed</tt> | <tt>completed</tt> | <tt>canceled</tt>.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StatusEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(StatusChoicesProvider.class)
    String status = STATUS_VALUES[0];
    
    /**
     * The dropdown lists the values in this array order, which differs from the order in the
     * widget description.
     */
    private static final String[] STATUS_VALUES = new String[] {"queued", "in_progress", "completed", "canceled", "failed"};
    
    /**
     * Stores a mapper identifier and defaults to the structured table. In that mapper the Jolt
     * shift moves each top-level response key to rows[0][i], and i must match the position of the
     * addBodyColumn call. For example, has_more goes to rows[0][4], the fifth column, Has More, a
     * boolean cell. Adding a field therefore needs both a spec entry and a column at the same
     * index.
     */
    @Widget(title = "Result Format", description = """
    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
    and columns.</p>
    <ul>
    	<li><b>Object:</b> The type of this object. It is always set to &quot;list&quot;.</li>
    	<li><b>Data:</b> An array of eval run objects.</li>
    	<li><b>First Id:</b> The identifier of the first eval run in the data array.</li>
    	<li><b>Last Id:</b> The identifier of the last eval run in the data array.</li>
    	<li><b>Has More:</b> Indicates whether there are more evals available.</li>
    </ul>
    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    <ul>
    	<li><b>body:</b> Response body</li>
    	<li><b>status:</b> HTTP status code</li>
    </ul>
    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetEvalRunsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    
    // The structured table mapper comes first and is the default; the raw response mapper second.
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
            [
                {
                    "operation": "shift",
                    "spec": {
                        "object": "rows[0][0]",
                        "data": "rows[0][1]",
                        "first_id": "rows[0][2]",
                        "last_id": "rows[0][3]",
                        "has_more": "rows[0][4]"
                    }
                }
            ]""")
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    
    /**
     * Hands the same MAPPERS array to the shared choices provider, so the dropdown and
     * getResponseMapper see the same identifiers.
     */
    private static final class GetEvalRunsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }
    
    /**
     * Searches MAPPERS in order for a matching identifier; if resultFormat matches none, including
     * when it is null, orElseThrow throws NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
        
    /**
     * Checks run in order and only the first failure is reported; the optional fields are not
     * checked, since their toggles decide whether they are sent.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (evalId == null || evalId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Eval Id” is required."); 
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Declares JSON as the expected response, which is the form the Jolt spec in MAPPERS reads.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }
 
    /**
     * The name eval_id matches the {eval_id} placeholder in the path the factory passes to
     * buildExecute.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        
        params.add(new Param("eval_id", evalId));
        
        return params;
    }
    
    /**
     * Adds parameters in a fixed order (after, limit, order, status) and only those whose toggle
     * is on. For example, with only limitEnabled true and limit 20, the list holds the single
     * entry limit=20; with all toggles off it is empty.
     */
    @Override
    public List<Param> getQueryParams() {
        final var params = new ArrayList<Param>();
        
        if (afterEnabled) {
            params.add(new Param("after", after));
        }
                
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        
        if (orderEnabled) {
            params.add(new Param("order", order));
        }
        
        if (statusEnabled) {
            params.add(new Param("status", status));
        }
        
        return params;
    }
        
    /**
     * This GET sends no request body, which matches getJsonBody returning null.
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
