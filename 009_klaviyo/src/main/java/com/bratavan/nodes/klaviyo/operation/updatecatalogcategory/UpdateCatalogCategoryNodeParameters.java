/*
 * Holds the dialog settings for the catalog-category PATCH request and turns them into HTTP
 * request parameters. validate() rejects a missing id, revision or result format, and
 * getRequestParams() builds the method, path, path/query/header parameters, JSON body and chosen
 * response mapper from the fields. The response mappers sit in a static list that is built and
 * sorted by priority once, when the class loads. Both the result-format choices and
 * getRequestParams read that list, so the default result format is the mapper that sorts first.
 */
package com.bratavan.nodes.klaviyo.operation.updatecatalogcategory;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class UpdateCatalogCategoryNodeParameters implements HttpRequestNodeParameters {
    @Widget(
        title = "Id",
        description = """
            The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Set Fields[catalog Category]",
        description = "Enable to set the optional field <b>Fields[catalog Category]</b>")
    @ValueReference(FieldsCatalogCategoryEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryEnabled = false;

    private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element holding the first allowed value, so turning the toggle on gives a
     * usable default without further input.
     */
    @Widget(
        title = "Fields[catalog Category]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_CategoryPersistor.class)
    Fields_Catalog_Category[] fieldsCatalogCategory = new Fields_Catalog_Category[] {
        new Fields_Catalog_Category(Fields_Catalog_CategoryPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Stores the widget array as a plain string array under one key instead of nested per-element
     * settings.
     */
    private static final class Fields_Catalog_CategoryPersistor implements NodeParametersPersistor<Fields_Catalog_Category[]> {
        /**
         * Resolves to the first entry of FIELDS_CATALOG_CATEGORY_VALUES, the same default the
         * field initializer uses.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogCategory";

        @Override
        public Fields_Catalog_Category[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, load returns a one-element array with the default value rather
            // than an empty array.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Catalog_Category::new)
                .toArray(Fields_Catalog_Category[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Category[] obj, final NodeSettingsWO settings) {
            // Only each element's text is written, so the stored strings round-trip through the
            // String constructor in load.
            String[] stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key written by save, so settings migration and checks can find
            // it.
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Wraps one string so the array widget can show each entry as its own dropdown, limited to the
     * allowed field names.
     */
    static final class Fields_Catalog_Category implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_VALUES);
            }
        }

        /**
         * The no-argument constructor lets the widget framework create new elements, for example
         * when the user presses Add.
         */
        Fields_Catalog_Category() {
        }

        Fields_Catalog_Category(String text) {
            this.text = text;
        }
    }

    /**
     * These names fill the dropdown choices and supply the persistor's default element.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = new String[] {"external_id", "id", "name", "updated"};

    @Widget(
        title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Body",
        description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateCatalogCategoryNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the dialog's result-format dropdown from the same list getRequestParams picks from, so
     * every choice offered can be resolved.
     */
    private static final class UpdateCatalogCategoryNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec copies data.type, id, attributes, relationships and links into columns 0
        // to 4 of row 0, giving one row in the order of the body columns added below.
        MAPPERS.add(
            new TransformToTableMapper.Builder().useJoltMapping(
                    """
                        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
                .addBodyColumn(
                    new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // The raw-response mapper, which returns the body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension-supplied mappers registered for this operation id, so the list can
        // hold more than the two built here.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_catalog_category"));
        // List.sort is stable, so mappers with equal priority keep the order they were added in.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // An empty string is rejected the same way as null, matching the dialog's not-empty
        // validation.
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
        builder.setMethod("PATCH");
        builder.setPath("/api/catalog-categories/{id}");
        // The id value fills the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        // Each array element becomes a separate query parameter with the same name; for example,
        // elements "id" and "name" give two fields[catalog-category] entries.
        if (fieldsCatalogCategoryEnabled) {
            Arrays.stream(fieldsCatalogCategory)
                .forEach(value -> builder.addParam(
                    new Param(ParamType.QUERY, "fields[catalog-category]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(this.body);
        // The requested response type is the JSON:API media type, not plain application/json.
        builder.setResponseType("application/vnd.api+json");
        // Looks up the mapper whose identifier matches resultFormat in the sorted list.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
