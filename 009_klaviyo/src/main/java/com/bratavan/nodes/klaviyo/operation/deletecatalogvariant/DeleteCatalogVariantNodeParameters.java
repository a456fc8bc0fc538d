/*
 * Collects the settings for deleting a catalog variant and converts them into a DELETE request on
 * the variants route. validate() stops on the first null or empty field. getRequestParams() then
 * binds the id into the path and the revision into a header, declares no body, and picks the
 * mapper whose identifier equals resultFormat. MAPPERS is static and filled during class
 * initialization, before any instance field initializer reads it for the default format. The same
 * list is offered as the Result Format choices.
 */
package com.bratavan.nodes.klaviyo.operation.deletecatalogvariant;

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

@SuppressWarnings("restriction")
final class DeleteCatalogVariantNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} segment of the variants path. Only emptiness is checked, by the widget and by
     * validate(); the compound structure is left to the server.
     */
    @Widget(title = "Id", description = "The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id;

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2026-07-15";

    /**
     * Its initial value is the identifier at index 0 of the priority-sorted MAPPERS. This is the
     * simple mapper unless an extension mapper has a lower priority value.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteCatalogVariantNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class DeleteCatalogVariantNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Order matters for the message shown: an empty Id is reported before an empty Revision.
        // Whitespace-only strings are not empty and pass.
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
        // method and path
        builder.setMethod("DELETE");
        // The placeholder name must equal the name of the PATH param added below.
        builder.setPath("/api/catalog-variants/{id}");
        // params
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // body
        builder.setBodyType(BodyType.NONE);
        // response mapper
        builder.pickResponseMapper(MAPPERS, resultFormat);
        // done
        return builder.build();
    }

    private static final List<ResponseMapper> MAPPERS;

    static {
        MAPPERS = new ArrayList<>();
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_catalog_variant"));
        // The sort keeps insertion order among equal priorities. A tie with an extension mapper
        // leaves the simple mapper ahead, so it stays the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
}
