/*
 * Holds the settings for the List Batches request and turns them into its parts: optional
 * pagination values become query parameters, the body stays empty, and the chosen result format
 * selects one of two response mappers. Each optional value is paired with a boolean toggle. The
 * toggle shows or hides its widget through a BooleanReference predicate, and getQueryParams reads
 * the same toggle to decide whether to send the value. The result format is stored as a mapper
 * identifier string and resolved back to a mapper by getResponseMapper, after validate has
 * rejected a missing one.
 */
package com.bratavan.nodes.openai.v1.operation.listbatches;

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

/**
 * Node parameters for the operation/list batches node.
 */
class ListBatchesNodeParameters implements HttpRequestNodeParameters {

    /**
     * A marker type with no state; the same class is named in the toggle's ValueReference and in
     * the value widget's Effect predicate, which ties the two together.
     */
    private static final class AfterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set After", description = """
        Enable to set the optional field <b>After</b>""")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    /**
     * Read only when afterEnabled is true; a stored cursor is kept while the toggle is off but is
     * left out of the request.
     */
    @Widget(title = "After", description = """
        A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, \
        if you make a list request and receive 100 objects, ending with obj_foo, \
        your subsequent call can include after=obj_foo in order to fetch the next page of the list.
        """)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String after = null;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Limit", description = """
        Enable to set the optional field <b>Limit</b>""")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Passed on unchanged when limitEnabled is set; neither this field nor validate limits it to
     * the 1 to 100 range in the description, and 20 is only the widget default.
     */
    @Widget(title = "Limit", description = """
        A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.
        """)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()
    int limit = 20;

    /**
     * Defaults to the identifier of MAPPERS[0], the structured table. The forward reference works
     * because static fields are set when the class initializes, before any instance field
     * initializer runs.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Data:</b> </li>
        \t<li><b>First Id:</b> </li>
        \t<li><b>Last Id:</b> </li>
        \t<li><b>Has More:</b> </li>
        \t<li><b>Object:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListBatchesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Gives the shared choices provider the same MAPPERS array that getResponseMapper searches, so
     * every offered format can be resolved.
     */
    private static final class ListBatchesNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Index 0 is the structured table and index 1 the raw response. The Jolt shift moves each
     * named top-level key to rows[0][n], which gives a single row, and n must match the order of
     * the addBodyColumn calls. For example, has_more goes to rows[0][3], the fourth column, Has
     * More, which is boolean. Keys not named in the spec are dropped.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":"rows[0][0]","first_id":"rows[0][1]","last_id":"rows[0][2]","has_more":"rows[0][3]","object":"rows[0][4]"}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .build()
        ,
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // A linear search by identifier. If resultFormat names no mapper, orElseThrow throws
        // NoSuchElementException, because validate checks only for null or empty.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getQueryParams() {
        // Parameters are added in a fixed order, after and then limit. A toggle that is off leaves
        // its parameter out, and a toggle that is on adds it even when the value is null or empty.
        var params = new ArrayList<Param>();
        if (afterEnabled) {
            params.add(new Param("after", after));
        }
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // The GET on /batches carries no body, so the body type is NONE and getJsonBody returns
        // null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
