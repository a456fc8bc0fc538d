/*
 * Holds the dialog settings for the update-catalog-item request and turns them into one
 * HttpRequestParams. The settings are the compound item ID, an optional list of sparse fields, the
 * API revision header, a JSON body and the result format. The framework loads and saves these
 * fields, and the nested persistor stores the field list as a plain string array. A static,
 * priority-sorted list of response mappers feeds both the Result Format dropdown and the mapper
 * picked in getRequestParams. The model calls validate() to reject missing required values before
 * the request is built.
 */
package com.bratavan.nodes.klaviyo.operation.updatecatalogitem;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class UpdateCatalogItemNodeParameters implements HttpRequestNodeParameters {

    /**
     * The ID starts as null, so a new node fails validate() until the user fills it in. The ID is
     * later substituted into the {id} path segment.
     */
    @Widget(title = "Id", description = """
            The catalog item ID is a compound ID (string), with format: \
            <tt>{integration}:::{catalog}:::{external_id}</tt>. \
            Currently, the only supported integration type is <tt>$custom</tt>, \
            and the only supported catalog is <tt>$default</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * This toggle controls the sparse-field list in two ways: the Effect shows or hides the list
     * in the dialog, and getRequestParams adds the list's query parameters only when the toggle is
     * true.
     */
    @Widget(title = "Set Fields[catalog Item]", description = "Enable to set the optional field <b>Fields[catalog Item]</b>")
    @ValueReference(FieldsCatalogItemEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemEnabled = false;

    private static final class FieldsCatalogItemEnabledRef implements BooleanReference {
    }

    /**
     * The list starts with one element set to the first allowed field name. It keeps its contents
     * while hidden, but those contents are not sent unless the toggle above is on.
     */
    @Widget(title = "Fields[catalog Item]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_ItemPersistor.class)
    Fields_Catalog_Item[] fieldsCatalogItem = { new Fields_Catalog_Item(Fields_Catalog_ItemPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Stores the element array as a flat string array under one settings key instead of nested
     * per-element settings.
     */
    private static final class Fields_Catalog_ItemPersistor implements NodeParametersPersistor<Fields_Catalog_Item[]> {

        /**
         * This reads the outer value array when the nested class is first initialized, so the
         * default always follows whatever name is listed first.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogItem";

        @Override
        public Fields_Catalog_Item[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, as in settings from before this field existed, load returns
            // one element holding the default. A stored empty array stays empty.
            return Arrays
                    .stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Catalog_Item::new) //
                    .toArray(Fields_Catalog_Item[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Item[] obj, final NodeSettingsWO settings) {
            // Each element is reduced to its text, so order and duplicates survive a save and
            // reload.
            final String[] stringArray = Arrays
                    .stream(obj)
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key that this persistor writes.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * Wraps one string so that the array widget can show each entry as a row with its own
     * dropdown.
     */
    static final class Fields_Catalog_Item implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_ItemChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_ItemChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_VALUES);
            }

        }

        /**
         * The no-argument form leaves text null.
         */
        Fields_Catalog_Item() {
        }

        Fields_Catalog_Item(final String text) {
            this.text = text;
        }

    }

    /**
     * These are the allowed values for the fields[catalog-item] query parameter. Index 0 is the
     * default for new list elements.
     */
    private static final String[] FIELDS_CATALOG_ITEM_VALUES = { //
            "created", //
            "custom_metadata", //
            "description", //
            "external_id", //
            "id", //
            "image_full_url", //
            "image_thumbnail_url", //
            "images", //
            "price", //
            "published", //
            "title", //
            "updated", //
            "url", //
    };

    /**
     * The value is sent as the revision request header. The text widget and validate() both
     * require it to be non-empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * This string is passed unchanged as the JSON request body. validate() does not check it, so
     * only the dialog's text validation flags an empty body.
     */
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * The default is the identifier of the first mapper after sorting, which is the one with the
     * lowest priority value.
     */
    @Widget(title = "Result Format", //
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Type:</b> </li>
                    	<li><b>Id:</b> The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
                    	<li><b>Attributes:</b> </li>
                    	<li><b>Relationships:</b> </li>
                    	<li><b>Links:</b> </li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                                        """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(UpdateCatalogItemNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * One static list, filled and sorted once in the static block below. It is shared by the
     * dropdown choices and by pickResponseMapper, so both see the same order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift copies data.type, data.id, data.attributes, data.relationships and
        // data.links into row 0, cells 0 to 4. Those cells line up with the five columns added
        // next, in the same order. Type and Id are strings; the other three hold JSON.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());
        // This is the Raw Response option, which returns the response body and HTTP status in one
        // row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id. There may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_catalog_item"));
        // Collections.sort is stable, so mappers with equal priority keep the order in which they
        // were added: structured, then raw, then extension mappers.
        Collections.sort(MAPPERS, Comparator.comparing(ResponseMapper::priority));
    }

    private static final class UpdateCatalogItemNodeParametersResponseMapperChoicesProvider
            extends ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * The checks run in order and throw on the first missing value, so an empty ID is reported
     * even when the revision is also empty.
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
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("PATCH");
        builder.setPath("/api/catalog-items/{id}");
        // Fills the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each list element adds its own fields[catalog-item] query parameter with the same name,
        // keeping duplicates. For example, two elements "price" and "title" add two parameters. An
        // enabled but empty list adds none.
        if (fieldsCatalogItemEnabled) {
            Arrays.stream(fieldsCatalogItem) //
                    .forEach((value) -> {
                        builder.addParam(new Param(ParamType.QUERY, "fields[catalog-item]", value.text));
                    });
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");
        // The response mapper is chosen by matching the saved resultFormat identifier against the
        // same sorted list that the dropdown offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();

    }

}
