/*
 * Holds the settings for the "Get Metric Id for Event" node: a required event Id, a required API
 * Revision, and the Result Format. The caller is expected to run validate() to reject empty values
 * before getRequestParams() builds a GET request. That request carries the Id as a path parameter
 * and the revision as a header. A static, priority-sorted list of response mappers provides the
 * format choices, the default format, and the mapper attached to the request.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidforevent;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Node parameters for the "Get Metric Id for Event" node.
 */
@SuppressWarnings("restriction")
/* default */ final class GetMetricIdForEventNodeParameters implements HttpRequestNodeParameters {

    // ##### I D ####################################################################################

    @Widget(
        title = "Id",
        description = """
            ID of the event
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    /* default */ String id = null;

    // ##### R E V I S I O N ########################################################################

    @Widget(
        title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    /* default */ String revision = "2026-07-15";

    // ##### R E S U L T   F O R M A T ##############################################################

    @Widget(
            title = "Result Format",
            description = """
                        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                        and columns.</p>
                        <ul>
                        \t<li><b>Type:</b> </li>
                        \t<li><b>Id:</b> The Metric ID</li>
                        </ul>
                        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                        <ul>
                        \t<li><b>body:</b> Response body</li>
                        \t<li><b>status:</b> HTTP status code</li>
                        </ul>
                        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetMetricIdForEventNodeParametersResponseMapperChoicesProvider.class)
    /* default */ String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block. After sorting, element 0 is the default resultFormat.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static
    {
        // The Jolt shift puts data.type into column 0 and data.id into column 1 of row 0, in the
        // same order as the Type and Id columns added below.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers registered for this operation id are added after the built-in ones.
        // There may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_metric_id_for_event"));
        // Sorts by ascending priority with a stable sort, so equal priorities keep the order in
        // which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetMetricIdForEventNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider
    {
        @Override
        public List<ResponseMapper> getResponseMappers()
        {
            // Returns the shared list, so the dialog choices match what pickResponseMapper
            // searches.
            return MAPPERS;
        }
    }

    // ##### I S   V A L I D ########################################################################

    @Override
    public void validate() throws InvalidSettingsException
    {
        // Checks run in field order and stop at the first empty value, so only one message is
        // reported at a time.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // ##### R E Q U E S T   P A R A M S ############################################################

    @Override
    public HttpRequestParams getRequestParams()
    {
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        // The {id} placeholder has the same name as the PATH parameter added next.
        builder.setPath("/api/events/{id}/relationships/metric");

        // PATH PARAMS
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // HEADER PARAMS
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // No request body is sent for this GET.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");

        // Finds the mapper whose identifier equals resultFormat in the same list the dialog
        // offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
