/*
 * Holds the settings of the search node and turns them into a GET request to /search with no body.
 * The Set Query checkbox decides whether the q query parameter is sent at all, and through a value
 * reference it also decides whether the Query field is shown. A static, priority-sorted list of
 * response mappers supplies the Result Format choices and the mapper that getRequestParams
 * attaches.
 */
package com.bratavan.nodes.runner.operation.search;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

final class SearchNodeParameters implements HttpRequestNodeParameters {

    /**
     * Gates the q field: the dialog shows Query only while this is true, and getRequestParams adds
     * the q parameter only then.
     */
    @Widget(title = "Set Query", description = """
                    Enable to set the optional field <b>Query</b>""")
    @ValueReference(QEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean qEnabled = false;

    /**
     * Marker type with no members that ties the qEnabled value to the Effect predicate on q.
     */
    private static final class QEnabledRef implements BooleanReference {}

    /**
     * Read only when qEnabled is true. A value left here while the checkbox is off is kept but not
     * sent, and validate does not check it.
     */
    @Widget(title = "Query", description = "\n")
    @Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String q = null;

    @Widget(title = "Result Format", description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Results:</b> </li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SearchNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec copies the top-level results field into the single cell rows[0][0], which
        // becomes the one JSON column, Results. Any other response field is left out of the table.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":\"rows[0][0]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Results", JSONCellFactory.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Adds the mappers found for the operation ID Search before sorting, so they join the
        // priority order. The first entry after sorting becomes the default resultFormat.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("Search"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class SearchNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only the result format is required. The query is optional, so neither qEnabled nor q is
     * checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/search");
        if (qEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "q", q));
        }
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
