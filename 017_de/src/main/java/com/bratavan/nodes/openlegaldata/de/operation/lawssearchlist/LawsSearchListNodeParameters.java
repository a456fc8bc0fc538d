/*
 * Describes one HTTP GET on /api/laws/search/ as node settings. Each optional query parameter is a
 * pair of fields: a boolean toggle and a value. The toggle shows the value field in the dialog,
 * and getRequestParams uses it to decide whether the parameter is sent. The required text
 * parameter has no toggle and is checked in validate. A static list of response mappers, sorted by
 * priority, feeds both the Result Format choices and the mapper picked for the built request, so
 * the dialog and the request share one list and one order.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawssearchlist;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * validate rejects a missing text or result format, and getRequestParams reads the fields and
 * returns the request description.
 */
final class LawsSearchListNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the fixed values "0" and "1" for return_text. Arrays.asList gives a fixed-size view
     * over the static array, so the list cannot be added to.
     */
    private final static class Return_TextChoicesProvider
            implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(RETURN_TEXT_VALUES);
        }
    }

    /**
     * Lists relevance, date and most_cited in array order, so relevance comes first and is also
     * the field default.
     */
    private final static class Order_ByChoicesProvider
            implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ORDER_BY_VALUES);
        }
    }

    
    /**
     * Toggle pattern shared by every optional parameter below. The BooleanReference class named in
     * ValueReference lets the matching Effect show the value field only while this is true.
     * loadDefaultIfAbsent fills in false when stored settings lack the key.
     */
    @Widget(
            title = "Set Start Date",
            description = "Enable to set the optional field <b>Start Date</b>")
        @ValueReference(StartDateEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean startDateEnabled = false;

        /**
         * Has no members; its only role is to join this toggle to the Effect on startDate.
         */
        private static final class StartDateEnabledRef
            implements BooleanReference {
        }

        /**
         * The default is the date on which the settings object is created, not a fixed date. If
         * the toggle is switched on without editing, that creation day is sent.
         */
        @Widget(
            title = "Start Date",
            description = """
                Filter results from this date (YYYY-MM-DD).
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = StartDateEnabledRef.class, type = EffectType.SHOW)
        LocalDate startDate = LocalDate.now();

        
    
    /**
     * Same toggle pattern; while false, the end date stays stored but is not sent.
     */
    @Widget(
            title = "Set End Date",
            description = "Enable to set the optional field <b>End Date</b>")
        @ValueReference(EndDateEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean endDateEnabled = false;

        private static final class EndDateEnabledRef
            implements BooleanReference {
        }

        @Widget(
            title = "End Date",
            description = """
                Filter results up to this date (YYYY-MM-DD).
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = EndDateEnabledRef.class, type = EffectType.SHOW)
        LocalDate endDate = LocalDate.now();

        
    
    /**
     * Toggle for return_text, following the same pattern.
     */
    @Widget(
            title = "Set Return Text",
            description = "Enable to set the optional field <b>Return Text</b>")
        @ValueReference(ReturnTextEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean returnTextEnabled = false;

        private static final class ReturnTextEnabledRef
            implements BooleanReference {
        }

        @Widget(
            title = "Return Text",
            description = """
                Set to 1 to include full text in addition to snippets.
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = ReturnTextEnabledRef.class, type = EffectType.SHOW)
        @ChoicesProvider(Return_TextChoicesProvider.class)
        String returnText = RETURN_TEXT_VALUES[0];
        /**
         * Declared after returnText, yet its initializer can read it: static fields are set when
         * the class initializes, before any instance field initializer runs.
         */
        private static final String[] RETURN_TEXT_VALUES = {"0","1"};

        
    
    /**
     * Toggle for order_by; the value is sent only while this is true.
     */
    @Widget(
            title = "Set Order By",
            description = "Enable to set the optional field <b>Order By</b>")
        @ValueReference(OrderByEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean orderByEnabled = false;

        private static final class OrderByEnabledRef
            implements BooleanReference {
        }

        @Widget(
            title = "Order By",
            description = """
                Result order: 'relevance' (default), 'date' (newest first), or 'most_cited' (most-cited cases first).
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = OrderByEnabledRef.class, type = EffectType.SHOW)
        @ChoicesProvider(Order_ByChoicesProvider.class)
        String orderBy = ORDER_BY_VALUES[0];
        /**
         * Static for the same reason as RETURN_TEXT_VALUES. Reordering the array changes both the
         * dialog order and the default orderBy.
         */
        private static final String[] ORDER_BY_VALUES = {"relevance","date","most_cited"};

        
    
    /**
     * Toggle for cited_law_book.
     */
    @Widget(
            title = "Set Cited Law Book",
            description = "Enable to set the optional field <b>Cited Law Book</b>")
        @ValueReference(CitedLawBookEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean citedLawBookEnabled = false;

        private static final class CitedLawBookEnabledRef
            implements BooleanReference {
        }

        /**
         * Starts as null, and validate does not look at it. Whatever it holds, null included, goes
         * into the Param when the toggle is on.
         */
        @Widget(
            title = "Cited Law Book",
            description = """
                Restrict results to cases citing a law from this book (slug, e.g. <tt>bgb</tt>). Combine with <tt>cited_law_section</tt>. Cases-only; ignored for law search.
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = CitedLawBookEnabledRef.class, type = EffectType.SHOW)
        String citedLawBook = null;

        
    
    /**
     * Toggle for cited_law_section, independent of the cited_law_book toggle.
     */
    @Widget(
            title = "Set Cited Law Section",
            description = "Enable to set the optional field <b>Cited Law Section</b>")
        @ValueReference(CitedLawSectionEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean citedLawSectionEnabled = false;

        private static final class CitedLawSectionEnabledRef
            implements BooleanReference {
        }

        @Widget(
            title = "Cited Law Section",
            description = """
                Restrict results to cases citing this law section (slug, e.g. <tt>823</tt>). Requires <tt>cited_law_book</tt>.
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = CitedLawSectionEnabledRef.class, type = EffectType.SHOW)
        String citedLawSection = null;

        
    
    /**
     * Toggle for cited_case.
     */
    @Widget(
            title = "Set Cited Case",
            description = "Enable to set the optional field <b>Cited Case</b>")
        @ValueReference(CitedCaseEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean citedCaseEnabled = false;

        private static final class CitedCaseEnabledRef
            implements BooleanReference {
        }

        /**
         * A primitive, so it is never null. An enabled toggle with the value left unchanged sends
         * 0.
         */
        @Widget(
            title = "Cited Case",
            description = """
                Restrict results to cases citing the case with this numeric id. Mutually exclusive with <tt>cited_law_book</tt>/<tt>cited_law_section</tt>.
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = CitedCaseEnabledRef.class, type = EffectType.SHOW)
        @NumberInputWidget
        int citedCase = 0;

        
    /**
     * Has no toggle, so text is always added to the request. The widget rejects an empty entry,
     * and validate checks the stored value again because the field starts as null.
     */
    @Widget(title = "Text", description = """
            Search query on text content (Lucene syntax support).
            """)
        @Migrate(loadDefaultIfAbsent = true)
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        String text = null;

        
    
    /**
     * Toggle for facet_model_name.
     */
    @Widget(
            title = "Set Facet Model Name",
            description = "Enable to set the optional field <b>Facet Model Name</b>")
        @ValueReference(FacetModelNameEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean facetModelNameEnabled = false;

        private static final class FacetModelNameEnabledRef
            implements BooleanReference {
        }

        @Widget(
            title = "Facet Model Name",
            description = """
                facet_model_name
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = FacetModelNameEnabledRef.class, type = EffectType.SHOW)
        String facetModelName = null;

        
    
    /**
     * Toggle for book_code.
     */
    @Widget(
            title = "Set Book Code",
            description = "Enable to set the optional field <b>Book Code</b>")
        @ValueReference(BookCodeEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean bookCodeEnabled = false;

        private static final class BookCodeEnabledRef
            implements BooleanReference {
        }

        @Widget(
            title = "Book Code",
            description = """
                book_code
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = BookCodeEnabledRef.class, type = EffectType.SHOW)
        String bookCode = null;

        
    
    /**
     * Toggle for page; like citedCase, the int value defaults to 0 and is sent as it stands when
     * enabled.
     */
    @Widget(
            title = "Set Page",
            description = "Enable to set the optional field <b>Page</b>")
        @ValueReference(PageEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean pageEnabled = false;

        private static final class PageEnabledRef
            implements BooleanReference {
        }

        @Widget(
            title = "Page",
            description = """
                Eine Seitenzahl in der paginierten Ergebnismenge.
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = PageEnabledRef.class, type = EffectType.SHOW)
        @NumberInputWidget
        int page = 0;

        
    
    /**
     * Toggle for page_size, with the same 0 default on its value.
     */
    @Widget(
            title = "Set Page Size",
            description = "Enable to set the optional field <b>Page Size</b>")
        @ValueReference(PageSizeEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean pageSizeEnabled = false;

        private static final class PageSizeEnabledRef
            implements BooleanReference {
        }

        @Widget(
            title = "Page Size",
            description = """
                Anzahl der pro Seite zurückzugebenden Ergebnisse.
                """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
        @NumberInputWidget
        int pageSize = 0;

        
    
    /**
     * Stores the identifier of a mapper from MAPPERS, not the mapper itself. The default is read
     * after the static block has filled and sorted the list, so it names the mapper with the
     * lowest priority value. Stored values are migrated by ResponseMapperMigration rather than by
     * loadDefaultIfAbsent.
     */
    @Widget(
            title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                	<li><b>Id:</b> </li>
                	<li><b>Book Code:</b> </li>
                	<li><b>Title:</b> </li>
                	<li><b>Text:</b> </li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                	<li><b>body:</b> Response body</li>
                	<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
        @Migration(ResponseMapperMigration.class)
        @ChoicesProvider(LawsSearchListNodeParametersResponseMapperChoicesProvider.class)
        String resultFormat = MAPPERS.get(0).identifier();

        /**
         * Filled once in the static block below and shared by all instances. The choices provider
         * and getRequestParams both read this same list.
         */
        private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

        static {
            // Structured Table mapper. The Jolt shift sends each element of the results array to
            // one row, using the element's array index as the row index via #2. It places id,
            // book_code, title and text in cells 0 to 3. Example: results [{id:7, book_code:"bgb",
            // title:"T", text:"x"}] gives rows[0] = [7, "bgb", "T", "x"], which fills the Id, Book
            // Code, Title and Text columns in that order.
            MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"book_code\":\"rows[#2][1]\",\"title\":\"rows[#2][2]\",\"text\":\"rows[#2][3]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Book Code", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Title", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Text", StringCellFactory.TYPE).createSpec())
                .build());
            // Raw Response mapper; withBody is the only option set on its builder.
            MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
            // Appends whatever mappers ExtensionResponseMapper returns for this operation id. With
            // no matches, the list holds only the two built-in mappers.
            MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_laws_search_list"));
            // Sorts in ascending priority order, and List.sort is stable, so equal priorities keep
            // the order in which they were added. This order decides both the dialog order and the
            // default result format, so the sort must come after every add.
            MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
        }

        /**
         * Hands the dialog the shared MAPPERS list, already sorted by the static block.
         */
        private static final class LawsSearchListNodeParametersResponseMapperChoicesProvider
                extends ResponseMapperChoicesProvider {
            @Override
            public List<ResponseMapper> getResponseMappers() {
                return MAPPERS;
            }
        }
        
        
    /**
     * Checks only the two fields that have no toggle, treating an empty string as missing just
     * like null. Optional values are not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (text == null || text.isEmpty()) {
            throw new InvalidSettingsException("Value for “Text” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request in a fixed sequence. Method and path come first, then one query Param per
     * enabled option plus text, then body and response settings, and finally the mapper choice.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/laws/search/");
    
        // Every optional block follows this rule. The parameter is added only when its toggle is
        // true, and the field is passed to Param in its own type: LocalDate, String or int.
        if(startDateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "start_date", startDate));
        }
    
        
    
        if(endDateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "end_date", endDate));
        }
    
        
    
        if(returnTextEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "return_text", returnText));
        }
    
        
    
        if(orderByEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "order_by", orderBy));
        }
    
        
    
        if(citedLawBookEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "cited_law_book", citedLawBook));
        }
    
        
    
        if(citedLawSectionEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "cited_law_section", citedLawSection));
        }
    
        
    
        if(citedCaseEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "cited_case", citedCase));
        }
    
        
        
        
        // Added with no condition. This method relies on validate, not on a check of its own, for
        // text being non-empty.
        builder.addParam(new Param(ParamType.QUERY, "text", text));
    
            
        if(facetModelNameEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "facet_model_name", facetModelName));
        }
    
        
    
        if(bookCodeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "book_code", bookCode));
        }
    
        
    
        if(pageEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page", page));
        }
    
        
    
        if(pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page_size", pageSize));
        }
    
        
        
        
        
        // A GET here carries no body, and JSON is set as the response type handed to the mappers.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Passes the stored identifier together with the same MAPPERS list the dialog offered, so
        // any format chosen in the dialog is an entry in this list.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
