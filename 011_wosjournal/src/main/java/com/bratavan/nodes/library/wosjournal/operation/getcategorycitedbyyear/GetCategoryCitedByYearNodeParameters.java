/*
 * Holds the settings for the category cited-by-year node and turns them into an HttpRequestParams
 * description for a GET request. Category id and year go into the path. Page and limit are added
 * as query params only when their Set Page and Set Limit switches are on. Each switch's
 * BooleanReference drives the SHOW effect on its field, so the dialog hides a value that would not
 * be sent. The result mapper is picked from the static MAPPERS list that also supplies the Result
 * Format choices.
 */
package com.bratavan.nodes.library.wosjournal.operation.getcategorycitedbyyear;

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
import org.knime.node.parameters.experimental.widget.WidgetInternal;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetCategoryCitedByYearNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "ID", description = "Category ID\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Defaults to 0. validate does not look at it, so the set value is sent as the year path param
     * as it is.
     */
    @Widget(title = "Year", description = "JCR Year (from 2003)\n")
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    int year = 0;

    /**
     * Decides whether page is sent at all. PageEnabledRef lets the effect on the page widget read
     * this flag.
     */
    @Widget(title = "Set Page", description = "")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    boolean pageEnabled = false;

    /**
     * Marker type only: it links the pageEnabled value to the SHOW effect on page.
     */
    private static final class PageEnabledRef implements BooleanReference {
    }

    /**
     * Keeps its value of 1 even while hidden, but getRequestParams ignores it unless pageEnabled
     * is true.
     */
    @Widget(title = "Page", description = "Specifying a page to retrieve\n")
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    int page = 1;

    @Widget(title = "Set Limit", description = "")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Same pattern as page: default 10, sent as the limit query param only when limitEnabled is
     * set.
     */
    @Widget(title = "Limit", description = "Number of returned results, ranging from 1 to 50\n")
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    int limit = 10;

    /**
     * Defaults to the first mapper's identifier after the priority sort, which static
     * initialisation has finished before any instance exists.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(GetCategoryCitedByYearNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @Effect(predicate = GetCategoryCitedByYearNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = GetCategoryCitedByYearNodeParameters.MAPPERS.get(0).identifier();

    /**
     * Shared by the choices provider and getRequestParams. It is sorted by ascending priority, and
     * the stable sort keeps the simple body mapper ahead on ties.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getCategoryCitedByYear"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetCategoryCitedByYearNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {

        // Only the text settings are checked here, since the int fields always hold a number. An
        // empty string fails the same as null.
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
        builder.setPath("/categories/{id}/cited/year/{year}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // year is passed as an int. Its name matches the {year} placeholder in the same way id
        // matches {id}.
        builder.addParam(new Param(ParamType.PATH, "year", year));
        // Example: with pageEnabled true, page 3 and limitEnabled false, only a page query param
        // of 3 is added and limit is left out of the request.
        if (pageEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page", page));
        }
        if (limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "limit", limit));
        }
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
