/*
 * Holds the dialog settings for removing items from a catalog category and turns them into a
 * DELETE request description. validate runs first and rejects a missing id, revision or result
 * format. getRequestParams copies the values into an HttpRequestParams: the id as a path
 * parameter, the revision as a header and the body as JSON. The static MAPPERS list is filled once
 * at class load. It supplies the Result Format choices and is also the list the request picks its
 * mapper from, so both read the same entries.
 */
package com.bratavan.nodes.klaviyo.operation.removeitemsfromcatalogcategory;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class RemoveItemsFromCatalogCategoryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Compound category ID placed in the path. It has no initializer, so a new instance, or
     * settings lacking this key, leaves it null; validate catches that along with empty text.
     */
    @Widget(title = "Id",
        description = """
            The catalog category ID is a compound ID (string), with format: \
            <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is \
            <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id;

    /**
     * Sent as the revision header. Older settings without this key load this fixed default.
     */
    @Widget(title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed through unparsed as the JSON request body; it starts null because it has no
     * initializer.
     */
    @Widget(title = "Body",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body;

    /**
     * Stores a mapper identifier rather than a label. The initializer can read MAPPERS because
     * static initialization has already run, and it takes whichever mapper sorts first by
     * priority.
     */
    @Widget(title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RemoveItemsFromCatalogCategoryNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Built once per class and returned directly by the choices provider, so every caller shares
     * this list instance.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        // Adds the extension mappers registered under this operation identifier; if there are
        // none, only the simple mapper remains.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("remove_items_from_catalog_category"));
        // The sort is ascending and stable. For example, if the simple mapper has priority 0 and
        // an extension mapper has -1, the extension mapper takes index 0 and becomes the default
        // choice; with equal priorities, the simple mapper stays first.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from MAPPERS, so the offered identifiers match the ones
     * pickResponseMapper later resolves.
     */
    private static final class RemoveItemsFromCatalogCategoryNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks stop at the first missing value, so only one message appears per validation.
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
        builder.setPath("/api/catalog-categories/{id}/relationships/items");
        // The parameter name id matches the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Receives the full list together with the stored identifier and resolves which mapper
        // shapes the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
