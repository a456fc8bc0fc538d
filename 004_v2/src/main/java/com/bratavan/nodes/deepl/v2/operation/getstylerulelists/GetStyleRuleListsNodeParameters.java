/*
 * Holds the dialog settings for listing style rule lists and turns them into the request
 * parameters used by the shared HTTP node model. Page, page size and detailed are optional query
 * parameters. Each one is paired with a boolean toggle that shows its input in the dialog and
 * decides whether it is sent at all. getRequestParams builds a GET to /v3/style_rules, adds only
 * the enabled query parameters, and picks a response mapper from the static MAPPERS list using the
 * stored format identifier. MAPPERS is filled and sorted once in the static initializer, before
 * any instance exists, so the default format can be read from its first entry.
 */
package com.bratavan.nodes.deepl.v2.operation.getstylerulelists;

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
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;

/**
 * Node parameters of "Get Style Rule Lists" node
 */
final class GetStyleRuleListsNodeParameters implements HttpRequestNodeParameters {

    /**
     * When false, the page value is kept but neither shown nor sent. PageEnabledRef lets the Page
     * widget react to this toggle.
     */
    @Widget(title = "Set Page", //
        description = """
            Enable to set the optional field <b>Page</b>""" //
        )
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    private static final class PageEnabledRef implements BooleanReference {
    }

    /**
     * Has no lower or upper bound of its own. The default of 0 is sent only when Set Page is on.
     */
    @Widget(title = "Page", //
        description = """
            The index of the first page to return. Use with <tt>page_size</tt> to get the next page of rule lists
            """ //
        ) //
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int page = 0;

    /**
     * Toggles both whether Page Size is shown and whether page_size is added to the query.
     */
    @Widget(title = "Set Page Size", //
        description = """
            Enable to set the optional field <b>Page Size</b>""" //
        )
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The dialog limits input to the range 1 to 25 through the two validation classes below.
     * validate does not check this range, so a value outside it would still be sent if the toggle
     * is on.
     */
    @Widget(title = "Page Size", //
        description = """
            The maximum number of style rule lists to return.
            """ //
        ) //
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 10;

    /**
     * Sets the lowest page size the dialog accepts to 1.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1d;
        }
    }

    /**
     * Sets the highest page size the dialog accepts to 25.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 25d;
        }
    }

    @Widget(title = "Set Detailed", //
        description = """
            Enable to set the optional field <b>Detailed</b>""" //
        )
    @ValueReference(DetailedEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean detailedEnabled = false;

    private static final class DetailedEnabledRef implements BooleanReference {
    }

    /**
     * Kept as a String because its choices come from a boolean choices provider. The text "false"
     * or "true" is sent exactly as stored when Set Detailed is on.
     */
    @Widget(title = "Detailed", //
        description = """
            Determines if the rule list's <tt>configured_rules</tt> and <tt>custom_instructions</tt> should be included in the response body.
            """ //
        ) //
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DetailedEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(DetailedPersistor.class)
    String detailed = "false";

    /**
     * Saves and loads this setting under the config key "detailed". Renaming the key would stop
     * existing saved settings from loading into this field.
     */
    private static final class DetailedPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "detailed";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Stores a mapper identifier. The default is the mapper that sorts first by priority.
     */
    @Widget(title = "Result Format", //
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Style Id:</b> A unique ID assigned to a style rule.</li>
            	<li><b>Name:</b> Name associated with the style rule.</li>
            	<li><b>Creation Time:</b> The creation time of the style rule in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>
            	<li><b>Updated Time:</b> The time of the style rule when it was last updated in the ISO 8601-1:2019 format (e.g.: <tt>2022-08-03T14:16:18.329Z</tt>).</li>
            	<li><b>Language:</b> The language that the style rules are applied to.</li>
            	<li><b>Version:</b> The version of the style rule. Incremented when the style rule is updated.</li>
            	<li><b>Configured Rules:</b> The enabled rules for the style rule list including what option was selected for each rule. This schema combines rules from all supported languages.</li>
            	<li><b>Custom Instructions:</b> List of custom instructions enabled for the style rule list.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            	<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
            </ul>
            """) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetStyleRuleListsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    
    /**
     * Offers exactly the mappers in MAPPERS, so the dialog choices and the lookup in
     * getRequestParams draw from one list.
     */
    private static final class GetStyleRuleListsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }
    
    /**
     * Filled only in the static block below. Static initialization finishes before any instance
     * field, so the resultFormat default always reads the sorted list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift walks each element of the style_rules array and uses its array index (#2)
        // as the row number. For example, style_rules [{"style_id":"a",...},{"style_id":"b",...}]
        // yields rows[0] starting "a" and rows[1] starting "b", one row per list. The column
        // indexes 0 to 7 must match the order of the body columns below. Configured Rules and
        // Custom Instructions are filled only when the response includes them, which the Detailed
        // option governs.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"style_rules\":{\"*\":{\"style_id\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"creation_time\":\"rows[#2][2]\",\"updated_time\":\"rows[#2][3]\",\"language\":\"rows[#2][4]\",\"version\":\"rows[#2][5]\",\"configured_rules\":\"rows[#2][6]\",\"custom_instructions\":\"rows[#2][7]\"}}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Style Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Updated Time", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Language", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Version", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Configured Rules", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Custom Instructions", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // The raw format keeps the body and adds the X-Trace-ID response header as a string
        // column.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec()) //
            .build());
        // Extension mappers registered for this operation ID are appended before sorting.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getStyleRuleLists"));
        // Sorts by ascending priority, which fixes the dialog order and the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the format is required, because every query parameter has a toggle and a default.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder b = new HttpRequestParams.Builder();
        b.setMethod("GET");
        b.setPath("/v3/style_rules");
        // Each query parameter is added only when its toggle is on. For example, with page on at
        // 2, page size on at 10 and detailed off, the request is GET /v3/style_rules with page=2
        // and page_size=10 and no detailed parameter.
        if (pageEnabled) {
            b.addParam(new Param(ParamType.QUERY, "page", page));
        }
        if (pageSizeEnabled) {
            b.addParam(new Param(ParamType.QUERY, "page_size", pageSize));
        }
        // Sends the stored string, so the API receives the text "true" or "false".
        if (detailedEnabled) {
            b.addParam(new Param(ParamType.QUERY, "detailed", detailed));
        }
        b.setBodyType(BodyType.NONE);
        b.setResponseType("application/json");
        // Chooses the mapper whose identifier equals the stored resultFormat.
        b.pickResponseMapper(MAPPERS, resultFormat);
        return b.build();
    }

}
