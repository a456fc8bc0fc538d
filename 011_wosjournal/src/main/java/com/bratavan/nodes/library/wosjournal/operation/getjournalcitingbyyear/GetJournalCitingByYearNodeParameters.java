/*
 * Holds the dialog settings for the citing-by-year request and turns them into an HTTP request
 * description. validate rejects a missing ID or result format. getRequestParams then fills the
 * /journals/{id}/citing/year/{year} template, adds page and limit only when their toggles are on,
 * and picks a response mapper by identifier. The static MAPPERS list feeds the default result
 * format, the choices provider and the final mapper lookup, so all three use the same ordering.
 */
package com.bratavan.nodes.library.wosjournal.operation.getjournalcitingbyyear;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class GetJournalCitingByYearNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "ID", description = """
            Journal unique identifier
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class) //
    String id = null;

    /**
     * Defaults to 0 and is not checked in validate, so an untouched year is sent as 0 in the path.
     */
    @Widget(title = "Year", description = """
            A citing Year
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @NumberInputWidget //
    int year = 0;

    /**
     * Controls whether the page field is shown, through PageEnabledRef, and whether
     * getRequestParams sends page at all.
     */
    @Widget(title = "Set Page", description = """
            """) //
    @WidgetInternal(hideControlInNodeDescription = """
            The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.""") //
    @ValueReference(PageEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean pageEnabled = false;

    /**
     * Marker type that links the toggle's value to the Effect on the page field.
     */
    private static final class PageEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page", description = """
            Specifying a page to retrieve
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW) //
    @NumberInputWidget //
    int page = 1;

    @Widget(title = "Set Limit", description = """
            """) //
    @WidgetInternal(hideControlInNodeDescription = """
            The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.""") //
    @ValueReference(LimitEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Keeps its value of 10 while hidden, but when limitEnabled is false it has no effect on the
     * request.
     */
    @Widget(title = "Limit", description = """
            Number of returned results, ranging from 1 to 50
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW) //
    @NumberInputWidget //
    int limit = 10;

    /**
     * Starts as the identifier of the first MAPPERS entry after sorting. This works because static
     * fields are set up when the class loads, before any instance exists.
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
    @ChoicesProvider(GetJournalCitingByYearNodeParametersResponseMapperChoicesProvider.class) //
    @Effect(predicate = GetJournalCitingByYearNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW) //
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and returned as is by the choices provider.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getJournalCitingByYear"));
        // Sorts ascending by priority. List.sort is stable, so an extension mapper with the same
        // priority as the raw-body mapper stays after it, and the raw-body mapper stays the
        // default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetJournalCitingByYearNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only ID and Result Format are required; year, page and limit pass through without range
        // checks.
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
        // The {id} and {year} placeholders correspond to the PATH parameter names added below, so
        // those names must stay in step with this template.
        builder.setPath("/journals/{id}/citing/year/{year}");

        // Add path parameter: id
        builder.addParam(new Param(ParamType.PATH, "id", this.id));

        // Add path parameter: year
        builder.addParam(new Param(ParamType.PATH, "year", this.year));

        // Add query parameter: page (only if enabled)
        if (this.pageEnabled) {
            // Example: pageEnabled true with page 2 and limitEnabled false adds only the query
            // parameter page=2 next to the two path values.
            builder.addParam(new Param(ParamType.QUERY, "page", this.page));
        }

        // Add query parameter: limit (only if enabled)
        if (this.limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "limit", this.limit));
        }

        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Selects the mapper whose identifier matches resultFormat, from the same list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
