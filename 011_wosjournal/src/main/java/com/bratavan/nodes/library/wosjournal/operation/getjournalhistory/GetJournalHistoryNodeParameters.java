/*
 * Holds the settings for the journal history request and converts them into an HTTP request. Only
 * an ID and a result format can be set. validate requires both, and getRequestParams puts the ID
 * into /journals/{id}/history and picks the mapper named by resultFormat. MAPPERS is built once
 * statically and feeds the default format, the dialog choices and the final lookup.
 */
package com.bratavan.nodes.library.wosjournal.operation.getjournalhistory;

import com.bratavan.nodes.library.wosjournal.ExtensionResponseMapper;
import com.bratavan.nodes.library.wosjournal.HttpRequestNodeParameters;
import com.bratavan.nodes.library.wosjournal.NodeParametersUtils;
import com.bratavan.nodes.library.wosjournal.ResponseMapper;
import com.bratavan.nodes.library.wosjournal.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class GetJournalHistoryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node fails validate until an ID is entered. The widget's non-empty
     * check marks the dialog field, while validate stops the settings themselves.
     */
    @Widget(title = "ID", description = """
            \t<p>Journal unique identifier</p>
            <p>Currently an identifier is a JCR abbreviation, where blank spaces are substituted with underscores (e.g. <i>PLOS ONE</i> Journal has the ID <b>PLOS_ONE</b>)</p>
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class) //
    String id = null;

    /**
     * Defaults to the identifier of the first MAPPERS element after sorting. Static initialisation
     * runs before any instance is created, so the list is already filled here.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) //
    @ChoicesProvider(GetJournalHistoryNodeParametersResponseMapperChoicesProvider.class) //
    @Effect(predicate = GetJournalHistoryNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW) //
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getJournalHistory"));
        // Sorts ascending by priority with a stable sort, so ties keep the raw-body mapper ahead
        // of extension mappers and it stays the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetJournalHistoryNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Both checks treat null and empty alike; no other setting is validated.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The PATH parameter added below must be named id to match this placeholder. For example,
        // the ID PLOS_ONE refers to that journal's history.
        builder.setPath("/journals/{id}/history");

        // Add path parameter: id
        builder.addParam(new Param(ParamType.PATH, "id", this.id));

        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // This operation has no query parameters and no body, so the ID and the mapper choice are
        // the only inputs to the request.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
