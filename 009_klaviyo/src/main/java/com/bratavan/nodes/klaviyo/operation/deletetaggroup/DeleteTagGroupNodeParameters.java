/*
 * Holds the dialog settings for deleting one tag group and turns them into a request description.
 * The three string fields back the dialog widgets. validate() rejects a missing or empty value.
 * Then getRequestParams() builds a DELETE request with the id as a path parameter and the revision
 * as a header, and picks the response mapper whose identifier equals resultFormat. The static
 * MAPPERS list is shared by three users: the resultFormat default, the dialog's choices provider
 * and the request builder, so all three see the same options in the same order.
 */
package com.bratavan.nodes.klaviyo.operation.deletetaggroup;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class DeleteTagGroupNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to null, so a fresh or migrated instance fails validate() until a value is entered;
     * loadDefaultIfAbsent makes older saved settings without this key load that null instead of
     * failing.
     */
    @Widget(title = "Id", description = """
The Tag Group ID
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the revision request header rather than in the path; the widget and validate() both
     * refuse an empty value.
     */
    @Widget(title = "Revision", description = """
API endpoint revision (format: YYYY-MM-DD[.suffix])
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Its default is the identifier of the first mapper after sorting; reading MAPPERS here is
     * sound because the static initializer runs before any instance field is set.
     */
    @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteTagGroupNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Available response mappers, ordered by priority; the first one is the default.
    private static final List<ResponseMapper> MAPPERS;

    static {
        // The simple mapper is always added, so the list is never empty and MAPPERS.get(0) cannot
        // fail even when no extension matches.
        MAPPERS = new ArrayList<>();
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .build());
        // Extension mappers are matched by the operation id string, so it must stay equal to the
        // id used in the factory keywords.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_tag_group"));
        // Sorts by ascending priority, and ArrayList.sort is stable: on equal priorities the
        // simple mapper, added first, stays first and remains the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class DeleteTagGroupNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the dialog offers exactly the mappers that
            // pickResponseMapper later searches.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order and the first failure is the one reported; isEmpty lets a
        // whitespace-only value pass.
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CId\u201D is required.");
        }
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("DELETE");
        // The {id} placeholder corresponds to the PATH parameter named id that is added next.
        builder.setPath("/api/tag-groups/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
        // A DELETE here carries no payload, so no body type is set.
        builder.setBodyType(BodyType.NONE);
        // Chooses from the same sorted MAPPERS list by the stored identifier; for example, an
        // untouched node selects the first mapper's identifier.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }
}
