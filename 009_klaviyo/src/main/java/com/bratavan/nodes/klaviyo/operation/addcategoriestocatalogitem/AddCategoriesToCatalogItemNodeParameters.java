/*
 * Describes the add-categories request: the item id goes into the URL path, the revision into a
 * header, and the body text is sent as JSON. The static MAPPERS list supplies the result formats.
 * The chosen identifier is resolved against that list when getRequestParams builds the request for
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.klaviyo.operation.addcategoriestocatalogitem;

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

final class AddCategoriesToCatalogItemNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Id", description = "The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    @Widget(title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
        + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
        + "<ul>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AddCategoriesToCatalogItemNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The simple raw-response mapper is always added, so MAPPERS is never empty and get(0)
        // cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("add_categories_to_catalog_item"));
        // The sort is ascending by priority. List.sort is stable, so mappers with equal priority
        // keep their insertion order, with the simple mapper first.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Fills the Result Format choices from the same list that getRequestParams picks from, so each
     * offered choice can be resolved.
     */
    private static final class AddCategoriesToCatalogItemNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return AddCategoriesToCatalogItemNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in field order, so only the first missing value is reported.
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
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        // The {id} placeholder in this path template is filled from the PATH param named id added
        // below.
        builder.setPath("/api/catalog-items/{id}/relationships/categories");
        
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // The revision travels as an HTTP header named revision, not as a query parameter.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        
        // Selects, from the same sorted list, the mapper whose identifier matches resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
    }
}
