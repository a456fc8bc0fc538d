/*
 * Stores the dialog settings for deleting a tag and converts them into an HTTP request
 * description. The dialog edits three strings, which validate checks for null or empty.
 * getRequestParams then substitutes the id into the path, adds the revision as a header, and
 * chooses the mapper whose identifier equals resultFormat. MAPPERS is built and sorted once when
 * the class loads. The same list serves the resultFormat default, the dropdown choices and the
 * request builder.
 */
package com.bratavan.nodes.klaviyo.operation.deletetag;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class DeleteTagNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so validate rejects the settings until a tag id is entered.
     */
    @Widget(title = "Id", description = """
            The Tag ID
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Travels as the revision header on each request; loadDefaultIfAbsent gives settings saved
     * without this key this non-empty value.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the mapper with the lowest priority after sorting. The static block has already
     * run when instance fields are initialized, so MAPPERS is populated at this point.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteTagNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Only the static block below adds to this list, and the choices provider returns it directly
     * rather than a copy.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Always added, so get(0) for the resultFormat default cannot fail even when no extension
        // mapper matches "delete_tag".
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_tag"));
        // The sort is stable, so ties keep insertion order. A mapper with the same priority as the
        // simple mapper therefore stays behind it, and the simple mapper stays the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the Result Format options from MAPPERS, keeping the dropdown and the mapper lookup
     * in getRequestParams on one list.
     */
    private static final class DeleteTagNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Fields are checked in order, so only the first blank one is reported; a value of spaces
        // passes because only isEmpty is tested.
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

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("DELETE");
        // The {id} placeholder is matched by name to the PATH parameter "id" added below; the two
        // names must stay identical.
        builder.setPath("/api/tags/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // The DELETE is sent without a body.
        builder.setBodyType(BodyType.NONE);
        // Matches resultFormat against the identifiers in the same sorted MAPPERS list the
        // dropdown showed.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
