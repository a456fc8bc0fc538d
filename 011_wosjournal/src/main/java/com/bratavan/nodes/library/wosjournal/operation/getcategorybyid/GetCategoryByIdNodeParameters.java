/*
 * Holds the settings for the single-category GET node and turns them into an HttpRequestParams
 * description. validate checks id and resultFormat. getRequestParams then adds id as a path param
 * and picks the mapper named by resultFormat from the static MAPPERS list. The nested provider
 * feeds that same list into the Result Format choices, so the options shown and the mapper picked
 * at request time come from one source.
 */
package com.bratavan.nodes.library.wosjournal.operation.getcategorybyid;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetCategoryByIdNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node fails validate until an ID is entered. loadDefaultIfAbsent
     * lets settings without this key load with that null.
     */
    @Widget(title = "ID", description = "Category ID, consisting of a two-letter category code and four-letter edition, separated by <b>_</b> (i.e., <i><b>RZ_SSCI</b></i> or <i><b>IP_SCIE</b></i>)\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Defaults to the identifier of the first mapper after the priority sort. Static
     * initialisation finishes before any instance field is set, so MAPPERS is already filled here.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(GetCategoryByIdNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @Effect(predicate = GetCategoryByIdNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = GetCategoryByIdNodeParameters.MAPPERS.get(0).identifier();

    /**
     * Sorted by ascending priority. List.sort is stable, so on a tie the simple body mapper added
     * first stays ahead of the extension mappers.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getCategoryById"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetCategoryByIdNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {

        // An empty string counts as missing, the same as null.
        if ((id == null || id.isEmpty())) {
            throw new InvalidSettingsException("Value for \u201cID\u201d is required.");
        }

        if ((resultFormat == null || resultFormat.isEmpty())) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }

    }

    @Override
    public HttpRequestParams getRequestParams() {

        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/categories/{id}");
        // Named after the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Matches the stored resultFormat identifier against the same MAPPERS list the dialog
        // offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
