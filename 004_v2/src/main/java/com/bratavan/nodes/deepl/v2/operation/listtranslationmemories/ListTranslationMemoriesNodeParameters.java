package com.bratavan.nodes.deepl.v2.operation.listtranslationmemories;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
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
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;

/**
 * Node parameters for "listTranslationMemories".
 *
 */
@SuppressWarnings("restriction")
final class ListTranslationMemoriesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Enable to set the optional field <b>Page</b>
     */
    @Widget(title = "Set Page", description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;
    /**
     * Links the Set Page checkbox to the Effect on page, which shows that field only while the box
     * is ticked.
     */
    private static final class PageEnabledRef implements BooleanReference {}

    /**
     * The index of the first page to return. Use with <tt>page_size</tt> to get the next page of translation memories.
     *
     */
    @Widget(title = "Page", description = """
            The index of the first page to return. Use with <tt>page_size</tt> to get the next page of translation memories.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int page = 0;

    /**
     * Enable to set the optional field <b>Page Size</b>
     */
    @Widget(title = "Set Page Size", description = "Enable to set the optional field <b>Page Size</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;
    /**
     * Links the Set Page Size checkbox to the Effect on pageSize, which shows that field only
     * while the box is ticked.
     */
    private static final class PageSizeEnabledRef implements BooleanReference {}

    /**
     * The maximum number of translation memories to return.
     *
     */
    @Widget(title = "Page Size", description = """
            The maximum number of translation memories to return.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(
    minValidation = Page_SizeMinValidation.class,
    maxValidation = Page_SizeMaxValidation.class
    )
    int pageSize = 10;
    /**
     * The dialog lower bound for Page Size is 1, so a request can never ask for zero entries
     * through the widget.
     */
    private static final class Page_SizeMinValidation extends org.knime.node.parameters.widget.number.NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }
    /**
     * The dialog upper bound for Page Size is 25. The default of 10 lies inside the range from 1
     * to 25.
     */
    private static final class Page_SizeMaxValidation extends org.knime.node.parameters.widget.number.NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 25;
        }
    }

    /**
     * Filled in the static block below before any instance exists. This guarantees that the
     * resultFormat default, MAPPERS.get(0), always sees the complete, sorted list. The first entry
     * after sorting becomes the default format.
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        MAPPERS = new ArrayList<>();

        // The shift spec sends each element of "translation_memories" to rows[#2][n], where #2 is
        // that element's index in the array. The value of n must match the order of the five
        // addBodyColumn calls. For example, translation_memories[0].segment_count lands in
        // rows[0][4], the Segment Count column. Target Languages is a JSON column because it holds
        // a list.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\","
                        + "\"spec\":{"
                        + "\"translation_memories\":{"
                          + "\"*\":{"
                            + "\"translation_memory_id\":\"rows[#2][0]\","
                            + "\"name\":\"rows[#2][1]\","
                            + "\"source_language\":\"rows[#2][2]\","
                            + "\"target_languages\":\"rows[#2][3]\","
                            + "\"segment_count\":\"rows[#2][4]\""
                          + "}"
                        + "}"
                      + "}"
                    + "}]")
                .addBodyColumn(new DataColumnSpecCreator("Translation Memory Id", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Source Language", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Target Languages", JSONCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Segment Count", LongCell.LongCellFactory.TYPE)
                        .createSpec())
                .build());

        // The raw-response option returns the body plus the X-Trace-ID response header as an extra
        // column.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .build());

        // Mappers from extensions that are registered for this operation id join the list before
        // sorting. This lets their priority place them ahead of the built-in ones.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("listTranslationMemories"));

        // Sorts in ascending priority order. List.sort is stable, so mappers with equal priority
        // keep the order in which they were added above.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the same list that getRequestParams picks from, so every option offered in the
     * dialog can be resolved at request time.
     */
    private static final class ListTranslationMemoriesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Specify how the response should be mapped to the table output. The following formats are available:
     *
     * <p><b>Structured Table:</b> Returns a parsed table with data split into rows
     * and columns.</p>
     *
     * <ul>
     *     <li><b>Translation Memory Id:</b> <p>A unique ID assigned to a translation memory.</p>
     * <p><b>Note:</b> Requests with the <tt>translation_memory_id</tt> parameter must use the <tt>quality_optimized</tt> model type. Requests combining <tt>translation_memory_id</tt> and <tt>model_type: latency_optimized</tt> will be rejected.</p></li>
     *     <li><b>Name:</b> Name associated with the translation memory.</li>
     *     <li><b>Source Language:</b> The source language of the translation memory.</li>
     *     <li><b>Target Languages:</b> The list of target languages available in the translation memory.</li>
     *     <li><b>Segment Count:</b> The number of segments stored in the translation memory.</li>
     * </ul>
     *
     * <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
     *
     * <ul>
     *     <li><b>body:</b> Response body</li>
     *     <li><b>status:</b> HTTP status code</li>
     *     <li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
     * </ul>
     *
     */
    @Widget(title = "Result Format", description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>Translation Memory Id:</b> <p>A unique ID assigned to a translation memory.</p>
            <p><b>Note:</b> Requests with the <tt>translation_memory_id</tt> parameter must use the <tt>quality_optimized</tt> model type. Requests combining <tt>translation_memory_id</tt> and <tt>model_type: latency_optimized</tt> will be rejected.</p></li>
            		<li><b>Name:</b> Name associated with the translation memory.</li>
            		<li><b>Source Language:</b> The source language of the translation memory.</li>
            		<li><b>Target Languages:</b> The list of target languages available in the translation memory.</li>
            		<li><b>Segment Count:</b> The number of segments stored in the translation memory.</li>
            	</ul>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            		<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
            	</ul>
            """)
    @ChoicesProvider(ListTranslationMemoriesNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Checks only the result format. Page has no bounds at all, and the bounds for pageSize sit
     * only on its widget validation.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // General required field check
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/v3/translation_memories");
        // Page is sent only while its checkbox is set. Otherwise the query omits it, even though
        // the field still holds 0.
        if (pageEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page", page));
        }
        // With both options enabled, page = 2 and pageSize = 10 add the query parameters page=2
        // and page_size=10.
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page_size", pageSize));
        }

        // A GET request carries no body, and the response is read as JSON.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Looks up the mapper in MAPPERS using the stored resultFormat identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
