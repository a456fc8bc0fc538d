/*
 * Holds the dialog settings for adding items to a catalog category and turns them into one HTTP
 * request description. The framework fills the fields from the dialog, validate rejects missing
 * required values, and getRequestParams then assembles a POST from the path id, revision header
 * and JSON body. The static MAPPERS list is shared by the resultFormat default, the dialog's
 * choices provider and the final mapper lookup, so all three see the same options in the same
 * order.
 */
package com.bratavan.nodes.klaviyo.operation.additemstocatalogcategory;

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

/**
 * Node parameters for the 'Add Items to Catalog Category' node.
 */
final class AddItemsToCatalogCategoryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Substituted into the {id} placeholder of the request path; it starts as null, which validate
     * rejects until the user enters a value.
     */
    @Widget(title = "Id", description = """
            The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the revision header. Unlike id and body it has a non-null default, which
     * loadDefaultIfAbsent supplies when loading settings saved without this key.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Handed unchanged to the builder as the JSON request body text.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier rather than a mapper. This instance initializer runs only after
     * the static block has filled and sorted MAPPERS, so it takes whichever mapper sorts first by
     * priority, not necessarily the built-in one.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AddItemsToCatalogCategoryNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Adding the built-in mapper unconditionally keeps the list non-empty, so get(0) in the
        // resultFormat default cannot fail even when no extension matches.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        // Appends zero or more mappers registered under this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("add_items_to_catalog_category"));
        // Sorts ascending, so the entry with the smallest priority value lands at index 0 and
        // becomes the default; with only the built-in mapper present the list is unchanged.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from the same list that getRequestParams searches, so every
     * offered choice can be resolved later.
     */
    private static final class AddItemsToCatalogCategoryNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks fields in declaration order and throws at the first missing one. For example, a node
     * lacking both id and revision reports only the id.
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

    /**
     * Each call yields a fresh builder filled from the current field values, so settings changed
     * after an earlier call are picked up.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/catalog-categories/{id}/relationships/items");
        // The parameter name matches the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Looks up the stored format identifier in the same sorted list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
