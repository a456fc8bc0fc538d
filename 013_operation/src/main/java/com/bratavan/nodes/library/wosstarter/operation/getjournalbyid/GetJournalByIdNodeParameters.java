/*
 * Holds the settings for fetching one journal by ID and turns them into an HTTP request
 * description. validate rejects a missing ID or result format. getRequestParams builds a GET on
 * /journals/{id} with the ID as its only parameter, no body, a JSON response type and the chosen
 * response mapper. The static MAPPERS list feeds both the Result Format choices and the mapper
 * lookup.
 */
package com.bratavan.nodes.library.wosstarter.operation.getjournalbyid;

import com.bratavan.nodes.library.wosstarter.ExtensionResponseMapper;
import com.bratavan.nodes.library.wosstarter.HttpRequestNodeParameters;
import com.bratavan.nodes.library.wosstarter.NodeParametersUtils;
import com.bratavan.nodes.library.wosstarter.ResponseMapper;
import com.bratavan.nodes.library.wosstarter.SimpleResponseMapper;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Parameters of the node "Get Journal by ID"
 */
@SuppressWarnings("restriction")
final class GetJournalByIdNodeParameters implements HttpRequestNodeParameters {

    GetJournalByIdNodeParameters() {
    }

    /**
     * Has no default value. Empty input is refused both by the widget and by validate.
     */
    @Widget(title = "ID", description = "\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id;

    /**
     * Defaults to the identifier of the first mapper after sorting. This works because the static
     * MAPPERS list is filled at class load, before any instance exists.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(GetJournalByIdNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @Effect(predicate = GetJournalByIdNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Mutable list shared by all instances and filled once in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The body-only mapper is always present, so MAPPERS.get(0) has an element to return.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getJournalById"));
        // List.sort is stable, so equal priorities keep insertion order. The lowest priority value
        // becomes the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetJournalByIdNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // ID fills the path placeholder, so an empty value would leave /journals/ without an
        // identifier.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/journals/{id}");

        builder.addParam(new Param(ParamType.PATH, "id", id));

        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/json");

        // Selects the mapper from MAPPERS whose identifier equals the stored resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
