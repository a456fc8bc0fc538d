/*
 * Holds the dialog settings for fetching one style rule list and turns them into the request
 * parameters used by the shared HTTP node model. The user enters a style ID and picks a result
 * format. validate rejects a missing value for either one. getRequestParams then builds a GET to
 * /v3/style_rules/{style_id} with no body, and the format identifier selects one mapper from the
 * static MAPPERS list. That list is filled and sorted once in the static initializer, before any
 * instance exists. The default format is read from its first entry, and the choices provider
 * offers the same list in the dialog.
 */
package com.bratavan.nodes.deepl.v2.operation.getstylerulelist;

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
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Node parameters of "Get Style Rule List" node
 */
final class GetStyleRuleListNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a freshly created node fails validate until an ID is entered. The widget
     * also rejects an empty string in the dialog.
     */
    @Widget(title = "Style Id", //
        description = """
            The unique ID of the style rule list
            """ //
        )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String styleId = null;

    /**
     * Stores a mapper identifier, not a label. The default is whichever mapper sorts first by
     * priority, which need not be the structured table if an extension mapper has a lower
     * priority.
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
    @ChoicesProvider(GetStyleRuleListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    
    /**
     * Offers exactly the mappers in MAPPERS, so the dialog choices and the lookup in
     * getRequestParams always draw from one list.
     */
    private static final class GetStyleRuleListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }
    
    /**
     * Filled only in the static block below. Static initialization runs before any instance field,
     * so MAPPERS.get(0) in the resultFormat initializer always sees the finished, sorted list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift places each top-level field of the single JSON object into row 0, in the
        // column order given below. For example, {"style_id":"a","name":"n",...} becomes rows[0] =
        // ["a","n",...], so the output has at most one row. The eight body columns must stay in
        // the same order as the indexes 0 to 7 in the spec.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"style_id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"creation_time\":\"rows[0][2]\",\"updated_time\":\"rows[0][3]\",\"language\":\"rows[0][4]\",\"version\":\"rows[0][5]\",\"configured_rules\":\"rows[0][6]\",\"custom_instructions\":\"rows[0][7]\"}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Style Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Updated Time", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Language", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Version", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Configured Rules", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Custom Instructions", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // The raw format keeps the body, and per the field description also the status, and adds
        // the X-Trace-ID response header as a string column.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec()) //
            .build());
        // Extension mappers registered for this operation ID are appended, so the choice list can
        // hold more than these two entries.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getStyleRuleList"));
        // Sorts by ascending priority, which fixes both the dialog order and the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Catches the null default and an empty string alike before any request is built.
        if (styleId == null || styleId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Style Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder b = new HttpRequestParams.Builder();
        b.setMethod("GET");
        b.setPath("/v3/style_rules/{style_id}");
        // The parameter name matches the placeholder in the path, so the entered ID fills that
        // path segment.
        b.addParam(new Param(ParamType.PATH, "style_id", styleId));
        b.setBodyType(BodyType.NONE);
        b.setResponseType("application/json");
        // Chooses the mapper whose identifier equals the stored resultFormat, drawing from the
        // same list the dialog offers.
        b.pickResponseMapper(MAPPERS, resultFormat);
        return b.build();
    }

}
