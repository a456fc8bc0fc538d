/*
 * Holds the dialog settings for a GET request to the cases search endpoint and turns them into
 * request parameters. Most optional query fields come as a pair: a boolean toggle, bound to a
 * BooleanReference class, that shows its value widget in the dialog, and the value itself, which
 * getRequestParams adds as a query parameter only while the toggle is on. The required Text field
 * is checked by validate and always sent. The static MAPPERS list is filled once at class load and
 * does two jobs: it supplies the Result Format choices, and getRequestParams picks from it the
 * mapper that turns the JSON response into table rows.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casessearchlist;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Node parameters for OpenLegalData (DE).CasesSearchList
 */
@SuppressWarnings("restriction")
final class CasesSearchListNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the fixed Return Text choices from RETURN_TEXT_VALUES, which is declared further down
     * but is a static constant, so it is set before the dialog asks for choices.
     */
    private static final class Return_TextChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(RETURN_TEXT_VALUES);
        }
    }
    /**
     * Offers the three Order By values in array order, so relevance is listed first.
     */
    private static final class Order_ByChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ORDER_BY_VALUES);
        }
    }
    /**
     * The Ref class lets the Start Date widget below show only while this is true; with
     * loadDefaultIfAbsent, settings saved without this key load as false, so the parameter stays
     * off.
     */
    @Widget(title = "Set Start Date", //
                description = "Enable to set the optional field <b>Start Date</b>")
    @ValueReference(StartDateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startDateEnabled = false;
    private static final class StartDateEnabledRef implements BooleanReference {
    }
    /**
     * Defaults to the date on which the parameters object is created, not the date of a later run;
     * it reaches the request only when startDateEnabled is true.
     */
    @Widget(title = "Start Date", //
                description = "Filter results from this date (YYYY-MM-DD).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartDateEnabledRef.class, type = Effect.EffectType.SHOW)
    LocalDate startDate = LocalDate.now();
    /**
     * Same toggle pattern as Start Date, driving the End Date widget and the end_date parameter.
     */
    @Widget(title = "Set End Date", //
                description = "Enable to set the optional field <b>End Date</b>")
    @ValueReference(EndDateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean endDateEnabled = false;
    private static final class EndDateEnabledRef implements BooleanReference {
    }
    /**
     * Also defaults to the creation date, so with both date toggles on and nothing changed the
     * range usually covers a single day.
     */
    @Widget(title = "End Date", //
                description = "Filter results up to this date (YYYY-MM-DD).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EndDateEnabledRef.class, type = Effect.EffectType.SHOW)
    LocalDate endDate = LocalDate.now();
    @Widget(title = "Set Return Text", //
                description = "Enable to set the optional field <b>Return Text</b>")
    @ValueReference(ReturnTextEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean returnTextEnabled = false;
    private static final class ReturnTextEnabledRef implements BooleanReference {
    }
    /**
     * Kept as a string rather than a boolean because the choices are the literal values sent as
     * return_text; the default is the first entry, "0".
     */
    @Widget(title = "Return Text", //
                description = "Set to 1 to include full text in addition to snippets.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReturnTextEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Return_TextChoicesProvider.class)
    String returnText = RETURN_TEXT_VALUES[0];
    /**
     * Order matters: index 0 is the default for returnText above.
     */
    private static final String[] RETURN_TEXT_VALUES = { "0", "1" };
    @Widget(title = "Set Order By", //
                description = "Enable to set the optional field <b>Order By</b>")
    @ValueReference(OrderByEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderByEnabled = false;
    private static final class OrderByEnabledRef implements BooleanReference {
    }
    /**
     * Defaults to ORDER_BY_VALUES[0], "relevance", and the chosen string is sent unchanged as
     * order_by.
     */
    @Widget(title = "Order By", //
                description = "Result order: 'relevance' (default), 'date' (newest first), or 'most_cited' (most-cited cases first).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OrderByEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Order_ByChoicesProvider.class)
    String orderBy = ORDER_BY_VALUES[0];
    /**
     * Entries are the exact order_by values the request carries, and index 0 is the default above.
     */
    private static final String[] ORDER_BY_VALUES = { "relevance", "date", "most_cited" };
    @Widget(title = "Set Cited Law Book", //
                description = "Enable to set the optional field <b>Cited Law Book</b>")
    @ValueReference(CitedLawBookEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean citedLawBookEnabled = false;
    private static final class CitedLawBookEnabledRef implements BooleanReference {
    }
    /**
     * Null by default; if the toggle is on, getRequestParams passes the value to its Param as it
     * stands, without checking whether anything was entered.
     */
    @Widget(title = "Cited Law Book", //
                description = "Restrict results to cases citing a law from this book (slug, e.g. <tt>bgb</tt>). Combine with <tt>cited_law_section</tt>. Cases-only; ignored for law search.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CitedLawBookEnabledRef.class, type = Effect.EffectType.SHOW)
    String citedLawBook = null;
    @Widget(title = "Set Cited Law Section", //
                description = "Enable to set the optional field <b>Cited Law Section</b>")
    @ValueReference(CitedLawSectionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean citedLawSectionEnabled = false;
    private static final class CitedLawSectionEnabledRef implements BooleanReference {
    }
    /**
     * The description ties this to Cited Law Book, but validate does not check the pair, so either
     * toggle can be on alone.
     */
    @Widget(title = "Cited Law Section", //
                description = "Restrict results to cases citing this law section (slug, e.g. <tt>823</tt>). Requires <tt>cited_law_book</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CitedLawSectionEnabledRef.class, type = Effect.EffectType.SHOW)
    String citedLawSection = null;
    @Widget(title = "Set Cited Case", //
                description = "Enable to set the optional field <b>Cited Case</b>")
    @ValueReference(CitedCaseEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean citedCaseEnabled = false;
    private static final class CitedCaseEnabledRef implements BooleanReference {
    }
    /**
     * An int that defaults to 0; an enabled toggle with the value left untouched sends cited_case
     * as 0.
     */
    @Widget(title = "Cited Case", //
                description = "Restrict results to cases citing the case with this numeric id. Mutually exclusive with <tt>cited_law_book</tt>/<tt>cited_law_section</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CitedCaseEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int citedCase = 0;
    /**
     * The only required input: it has no toggle, the widget flags an empty entry, and validate
     * rejects null or empty, so getRequestParams adds it unconditionally.
     */
    @Widget(title = "Text", //
                description = "Search query on text content (Lucene syntax support).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String text = null;
    @Widget(title = "Set Facet Model Name", //
                description = "Enable to set the optional field <b>Facet Model Name</b>")
    @ValueReference(FacetModelNameEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean facetModelNameEnabled = false;
    private static final class FacetModelNameEnabledRef implements BooleanReference {
    }
    /**
     * Free text passed through unchanged as facet_model_name while its toggle is on.
     */
    @Widget(title = "Facet Model Name", //
                description = "facet_model_name\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FacetModelNameEnabledRef.class, type = Effect.EffectType.SHOW)
    String facetModelName = null;
    @Widget(title = "Set Decision Type", //
                description = "Enable to set the optional field <b>Decision Type</b>")
    @ValueReference(DecisionTypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean decisionTypeEnabled = false;
    private static final class DecisionTypeEnabledRef implements BooleanReference {
    }
    /**
     * Decision Type, Court, Court Jurisdiction, Court Level of Appeal and Date follow the same
     * toggle-and-string pattern, each sent under the snake-case query key of its field name.
     */
    @Widget(title = "Decision Type", //
                description = "decision_type\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DecisionTypeEnabledRef.class, type = Effect.EffectType.SHOW)
    String decisionType = null;
    @Widget(title = "Set Court", //
                description = "Enable to set the optional field <b>Court</b>")
    @ValueReference(CourtEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtEnabled = false;
    private static final class CourtEnabledRef implements BooleanReference {
    }
    @Widget(title = "Court", //
                description = "court\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CourtEnabledRef.class, type = Effect.EffectType.SHOW)
    String court = null;
    @Widget(title = "Set Court Jurisdiction", //
                description = "Enable to set the optional field <b>Court Jurisdiction</b>")
    @ValueReference(CourtJurisdictionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtJurisdictionEnabled = false;
    private static final class CourtJurisdictionEnabledRef implements BooleanReference {
    }
    @Widget(title = "Court Jurisdiction", //
                description = "court_jurisdiction\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CourtJurisdictionEnabledRef.class, type = Effect.EffectType.SHOW)
    String courtJurisdiction = null;
    @Widget(title = "Set Court Level of Appeal", //
                description = "Enable to set the optional field <b>Court Level of Appeal</b>")
    @ValueReference(CourtLevelOfAppealEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtLevelOfAppealEnabled = false;
    private static final class CourtLevelOfAppealEnabledRef implements BooleanReference {
    }
    @Widget(title = "Court Level of Appeal", //
                description = "court_level_of_appeal\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CourtLevelOfAppealEnabledRef.class, type = Effect.EffectType.SHOW)
    String courtLevelOfAppeal = null;
    @Widget(title = "Set Date", //
                description = "Enable to set the optional field <b>Date</b>")
    @ValueReference(DateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dateEnabled = false;
    private static final class DateEnabledRef implements BooleanReference {
    }
    /**
     * Unlike Start Date and End Date this is a plain string, so no date format is enforced before
     * it is sent as date.
     */
    @Widget(title = "Date", //
                description = "date\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DateEnabledRef.class, type = Effect.EffectType.SHOW)
    String date = null;
    @Widget(title = "Set Page", //
                description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;
    private static final class PageEnabledRef implements BooleanReference {
    }
    /**
     * Defaults to 0 and has no bound set on the widget, so whatever number the user enters is sent
     * as page.
     */
    @Widget(title = "Page", //
                description = "Eine Seitenzahl in der paginierten Ergebnismenge.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int page = 0;
    @Widget(title = "Set Page Size", //
                description = "Enable to set the optional field <b>Page Size</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;
    private static final class PageSizeEnabledRef implements BooleanReference {
    }
    /**
     * Also 0 by default and unbounded; sent as page_size only while its toggle is on.
     */
    @Widget(title = "Page Size", //
                description = "Anzahl der pro Seite zurückzugebenden Ergebnisse.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int pageSize = 0;
    /**
     * The stored value is the identifier of one entry in MAPPERS. MAPPERS is static and filled in
     * the static block during class initialization, so it is complete before any instance runs
     * this initializer. Loading of this key goes through
     * NodeParametersUtils.ResponseMapperMigration instead of loadDefaultIfAbsent.
     */
    @Widget(
            title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Id:</b> </li>
                    	<li><b>Citing Cases Count:</b> </li>
                    	<li><b>Court:</b> </li>
                    	<li><b>Slug:</b> </li>
                    	<li><b>Date:</b> </li>
                    	<li><b>Text:</b> </li>
                    	<li><b>Court Jurisdiction:</b> </li>
                    	<li><b>Court Level of Appeal:</b> </li>
                    	<li><b>Decision Type:</b> </li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CasesSearchListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Shared by every instance and filled once in the static block; both the dialog choices and
     * the request-time lookup read this same list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The table mapper uses a Jolt shift spec: for each element of the results array, each
        // listed field goes to rows[i][n], where i is that element's position and n matches the
        // order of the addBodyColumn calls below. For example, the court of results[1] lands in
        // rows[1][2], the third column, Court. Only Citing Cases Count is typed as a long; the
        // other eight columns, Id included, are strings.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        """
                        [{"operation":"shift","spec":{"results":{"*":{"id":"rows[#2][0]","citing_cases_count":"rows[#2][1]","court":"rows[#2][2]","slug":"rows[#2][3]","date":"rows[#2][4]","text":"rows[#2][5]","court_jurisdiction":"rows[#2][6]","court_level_of_appeal":"rows[#2][7]","decision_type":"rows[#2][8]"}}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Citing Cases Count", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Court", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Date", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Court Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Court Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Decision Type", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        // Keeps the response body instead of parsing it, matching the Raw Response choice in the
        // Result Format description.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Appends the mappers ExtensionResponseMapper returns for the operation id
        // api_cases_search_list; when it returns none, the list holds just the two above.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_search_list"));
        // Sorted ascending by priority, so the mapper with the lowest priority value becomes
        // MAPPERS.get(0) and thus the default Result Format. List.sort is stable, so mappers with
        // equal priority keep the order they were added in.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    /**
     * Feeds the Result Format dropdown from MAPPERS, returning the static list itself, so the
     * options match what getRequestParams later picks from.
     */
    private static final class CasesSearchListNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only Text and Result Format are checked; toggled optional fields are passed on even when
     * their values are null or zero, and they are not checked against one another.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Rejects both an absent value and an empty string; a value made only of spaces passes.
        if (text == null || text.isEmpty()) {
            throw new InvalidSettingsException("Value for “Text” is required.");
        }
        // Checked here because getRequestParams uses this identifier to pick a mapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request from the current field values without calling validate, so the
     * required-Text rule holds only if validate ran first.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // Fixed path with a trailing slash; every input travels as a query parameter, none in the
        // path or body.
        builder.setPath("/api/cases/search/");
        // Each optional block follows the same rule: the Param is added only when its toggle is
        // true, whatever the value field holds. Params reach the builder in field order, so with
        // only End Date and Page enabled they are added as end_date, text, page.
        if (startDateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "start_date", startDate));
        }
        if (endDateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "end_date", endDate));
        }
        if (returnTextEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "return_text", returnText));
        }
        if (orderByEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "order_by", orderBy));
        }
        if (citedLawBookEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "cited_law_book", citedLawBook));
        }
        if (citedLawSectionEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "cited_law_section", citedLawSection));
        }
        if (citedCaseEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "cited_case", citedCase));
        }
        // Added unconditionally, between the cited-case and facet parameters; it relies on
        // validate having rejected an empty Text.
        builder.addParam(new Param(ParamType.QUERY, "text", text));
        if (facetModelNameEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "facet_model_name", facetModelName));
        }
        if (decisionTypeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "decision_type", decisionType));
        }
        if (courtEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "court", court));
        }
        if (courtJurisdictionEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "court_jurisdiction", courtJurisdiction));
        }
        if (courtLevelOfAppealEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "court_level_of_appeal", courtLevelOfAppeal));
        }
        if (dateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "date", date));
        }
        if (pageEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page", page));
        }
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page_size", pageSize));
        }
        // A GET carries no body, and the response type is declared as JSON, which the table
        // mapper's Jolt spec reads for a results array.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Looks up the mapper whose identifier matches resultFormat in the same MAPPERS list the
        // dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
