/*
 * Holds the settings of the catalog-item category update node and turns them into one HTTP request
 * description. validate rejects a missing item ID, revision or result format before a request is
 * built. getRequestParams then fills the id path placeholder, the revision header and a JSON body
 * taken verbatim from the Body field. The response mapper list is built and sorted once in a
 * static block, and its first entry supplies the default Result Format.
 */
package com.bratavan.nodes.klaviyo.operation.updatecategoriesforcatalogitem;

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

/**
 * Node parameters for Update Categories for Catalog Item (update_categories_for_catalog_item)
 */
@SuppressWarnings("restriction")
final class UpdateCategoriesForCatalogItemNodeParameters implements HttpRequestNodeParameters {

    /**
     * Substituted into the {id} placeholder of the request path. The widget blocks an empty entry,
     * and validate also rejects null or empty values.
     */
    @Widget( //
        title = "Id", //
        description = """
			The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
			""" //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget( //
        title = "Revision", //
        description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""" //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed unchanged as the JSON request body; its content is not parsed or checked here.
     */
    @Widget( //
        title = "Body", //
        description = """

			""" //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    @Widget( //
        title = "Result Format", //
        description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""" //
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateCategoriesForCatalogItemNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes the static MAPPERS list as the Result Format choices, so the dropdown offers the
     * same mappers that getRequestParams picks from.
     */
    private final static class UpdateCategoriesForCatalogItemNodeParametersResponseMapperChoicesProvider //
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

    /**
     * Filled and sorted in the static block below. It must be populated before any instance
     * exists, because the initializer of resultFormat reads its first element.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
    	MAPPERS.add(new SimpleResponseMapper.Builder().build());
    	// Adds any extension-provided mappers registered for this operation ID. There may be none,
    	// which leaves only the simple mapper.
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_categories_for_catalog_item"));

        // Sorts ascending by priority. List.sort is stable, so equal priorities keep insertion
        // order, and the mapper with the lowest priority lands at index 0 and becomes the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

    /**
     * Each check throws on null as well as on an empty string, so settings loaded without a value
     * fail before any request is built.
     */
    @Override
    public void validate() throws InvalidSettingsException {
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
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("PATCH");
		builder.setPath("/api/catalog-items/{id}/relationships/categories");
        // The PATH parameter named id pairs with the {id} placeholder in the path set just above.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));

		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));

		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);

		// Selects the mapper whose identifier equals resultFormat from the same list the choices
		// provider offers.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
    }

}
