/*
 * Holds the dialog settings for deleting a segment and turns them into an HTTP request
 * description. The three string fields are edited in the dialog and checked by validate.
 * getRequestParams then reads them: it fills the path placeholder with the id, sends the revision
 * as a header, and picks the result mapper whose identifier equals resultFormat. The static
 * MAPPERS list is filled and sorted once at class load. It is shared by the resultFormat default,
 * the dialog's choice list and the request builder.
 */
package com.bratavan.nodes.klaviyo.operation.deletesegment;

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

final class DeleteSegmentNodeParameters implements HttpRequestNodeParameters {

    /**
     * Has no default, so a fresh node fails validate until an id is entered.
     */
    @Widget(title = "Id", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the revision header on each request; loadDefaultIfAbsent lets saved settings that
     * lack this key fall back to this non-empty value.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The default is the first mapper after sorting, that is, the one with the lowest priority.
     * Instance initializers run after the static block, so MAPPERS is already filled when this
     * default is read.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteSegmentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled only in the static block below; the choices provider hands out this same list rather
     * than a copy.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Added unconditionally, so the list is never empty and the get(0) default for
        // resultFormat works even when no extension mapper matches this operation id.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_segment"));
        // List.sort is stable, so mappers with equal priority keep insertion order. If an
        // extension mapper ties with the simple mapper, the simple one stays at index 0 and
        // remains the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from MAPPERS, so the dialog offers exactly the mappers that
     * getRequestParams can pick from.
     */
    private static final class DeleteSegmentNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order, so if several values are blank only the Id message is
        // reported; whitespace-only values pass because only isEmpty is tested.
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
        // The {id} placeholder is paired by name with the PATH parameter "id" added next; renaming
        // one without the other breaks that pairing.
        builder.setPath("/api/segments/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A DELETE here carries no request body.
        builder.setBodyType(BodyType.NONE);
        // Looks up the stored identifier in the same sorted list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
