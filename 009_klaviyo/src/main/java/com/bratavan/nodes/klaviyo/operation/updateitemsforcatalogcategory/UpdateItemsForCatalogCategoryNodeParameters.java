/*
 * Holds the settings for the catalog-category item update and turns them into an HTTP request
 * description. The dialog edits the id, revision, body and resultFormat fields through widgets.
 * validate() rejects a missing id, revision or result format. getRequestParams() maps the fields
 * onto a PATCH request with a path parameter, a header and a JSON body. A static block builds the
 * list of response mappers once, and the default value, the choices provider and the mapper lookup
 * all share it.
 */
package com.bratavan.nodes.klaviyo.operation.updateitemsforcatalogcategory;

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

final class UpdateItemsForCatalogCategoryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} placeholder in the request path. With loadDefaultIfAbsent, saved settings
     * that lack this key load it as null instead of failing.
     */
    @Widget( //
        title = "Id", //
        description = """
            The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
            """ //
    ) //
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    String id = null; //

    /**
     * Sent as the revision request header. Unlike id and body it has a non-null default, so this
     * field passes validate() on a new node without user input.
     */
    @Widget( //
        title = "Revision", //
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """ //
    ) //
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    String revision = "2026-07-15"; //

    @Widget( //
        title = "Body", //
        description = """

            """ //
    ) //
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    String body = null; //

    /**
     * Stores the identifier of the chosen mapper. This instance initializer reads MAPPERS, which
     * the static block has already filled and sorted, so the default is the first mapper in
     * ascending priority order.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) //
    @ChoicesProvider(UpdateItemsForCatalogCategoryNodeParametersResponseMapperChoicesProvider.class) //
    String resultFormat = MAPPERS.get(0).identifier();

    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Added before the extension mappers. Because List.sort is stable, it stays ahead of any
        // extension mapper with an equal priority.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_items_for_catalog_category"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class UpdateItemsForCatalogCategoryNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return UpdateItemsForCatalogCategoryNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("PATCH");
        builder.setPath("/api/catalog-categories/{id}/relationships/items");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);

        // Resolves resultFormat against the same MAPPERS list the dialog offers, so stored
        // identifiers and the available choices refer to one list.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
