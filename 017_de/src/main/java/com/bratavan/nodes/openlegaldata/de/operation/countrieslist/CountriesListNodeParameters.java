/*
 * Holds the settings for listing countries and turns them into a GET request on a fixed route.
 * Three optional query values, code, limit and offset, each pair with a boolean switch. The switch
 * both shows the input field and decides whether the value is sent. The Result Format setting
 * picks a mapper from a static, priority-sorted list, and the same list fills the dropdown.
 * Validation checks only that a format is chosen.
 */
package com.bratavan.nodes.openlegaldata.de.operation.countrieslist;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class CountriesListNodeParameters implements HttpRequestNodeParameters {

    // Parameters

    @Widget(title = "Set Code", description = "Enable to set the optional field <b>Code</b>")
    @ValueReference(CodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean codeEnabled = false;

    /**
     * A marker type that links the codeEnabled value to the SHOW effect on the code field. It
     * carries no members of its own.
     */
    private static final class CodeEnabledRef implements BooleanReference {
    }

    /**
     * Hidden while codeEnabled is false. It starts as null and keeps any typed value even while
     * hidden, but the value is only sent when the switch is on.
     */
    @Widget(title = "Code", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CodeEnabledRef.class, type = Effect.EffectType.SHOW)
    String code = null;

    /**
     * Switching this on both reveals Limit and adds it to the query. With the switch off, no limit
     * parameter is sent at all.
     */
    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * The default of 0 is sent as limit=0 once the switch is on; no lower bound is enforced here.
     */
    @Widget(title = "Limit", description = "Anzahl der pro Seite zurückzugebenden Ergebnisse.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 0;

    /**
     * Works like the limit switch: it controls both the visibility of Offset and whether offset is
     * sent.
     */
    @Widget(title = "Set Offset", description = "Enable to set the optional field <b>Offset</b>")
    @ValueReference(OffsetEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean offsetEnabled = false;

    private static final class OffsetEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while offsetEnabled is true. The default of 0 is sent as offset=0 once enabled.
     */
    @Widget(title = "Offset", description = "Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int offset = 0;

    // Response-Mapper

    @Widget(
        title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> </li>
            	<li><b>Name:</b> </li>
            	<li><b>Code:</b> ISO country code (en, de, fr, ...)</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CountriesListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled and sorted once by the static block below. The resultFormat initializer takes its
     * first element as the default choice.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The response is a page object, so the shift walks each element of results. The #2 index
        // copies that element's array position, so results[3].name lands in rows[3][1]. Rows
        // follow the order of the array, and the cells follow the Id, Name, Code column order.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping( //
                """
                    [{"operation":"shift","spec":{"results":{"*":{"id":"rows[#2][0]","name":"rows[#2][1]","code":"rows[#2][2]"}}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec()) //
            .build());
        // The raw option keeps the unparsed response body rather than splitting it into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        // Adds any extension mappers registered under this operation id. If there are none, the
        // list keeps only the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_countries_list"));
        // Sorts ascending by priority, and the first entry becomes the default. The sort is
        // stable, so equal priorities keep the order table, raw, extensions.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the same sorted list to the dropdown that getRequestParams later searches, so the
     * offered choices and the resolved mapper always agree.
     */
    private static final class CountriesListNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the format is checked. The optional fields are not validated whether they are
        // switched on or off.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        // Operation
        builder.setMethod("GET");
        // The route has no placeholder, so every setting below becomes a query parameter.
        builder.setPath("/api/countries/");

        // Parameters
        if (codeEnabled) {
            // Sends code exactly as stored, with no check here for null or blank.
            builder.addParam(new Param(ParamType.QUERY, "code", code));
        }
        // Each switch is tested on its own. For example, limit on and offset off sends only limit,
        // and both on sends limit followed by offset.
        if (limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "limit", limit));
        }
        if (offsetEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "offset", offset));
        }

        // Request-Body
        builder.setBodyType(BodyType.NONE);

        // Response
        builder.setResponseType("application/json");
        // Resolves the stored identifier against the list the dropdown offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
