/*
 * Holds the dialog settings for listing catalog item bulk delete jobs and turns them into a
 * request description. The optional query values are sparse fields, filter and page cursor. Each
 * has a boolean toggle that shows its widget in the dialog and decides in getRequestParams whether
 * the value is sent. The revision header is sent on every request. One static MAPPERS list, filled
 * once and sorted by priority, feeds both the Result Format dropdown and the mapper chosen when
 * the request is built, so resultFormat must hold one of its identifiers.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecatalogitemsjobs;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetBulkDeleteCatalogItemsJobsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to false, so the fields parameter is left out unless the user enables it. Because
     * of loadDefaultIfAbsent, stored settings that lack this key load as false instead of failing.
     */
    @Widget(title = "Set Fields[catalog Item Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[catalog Item Bulk Delete Job]</b>")
    @ValueReference(FieldsCatalogItemBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemBulkDeleteJobEnabled = false;

    /**
     * Marker type that links the toggle's value to the SHOW effect on the array below.
     */
    private static final class FieldsCatalogItemBulkDeleteJobEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[catalog Item Bulk Delete Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Item_Bulk_Delete_JobPersistor.class)
    Fields_Catalog_Item_Bulk_Delete_Job[] fieldsCatalogItemBulkDeleteJob = { new Fields_Catalog_Item_Bulk_Delete_Job(
            Fields_Catalog_Item_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Wraps a single string so that each array entry renders as one dropdown row.
     */
    static final class Fields_Catalog_Item_Bulk_Delete_Job implements WidgetGroup {

        Fields_Catalog_Item_Bulk_Delete_Job() {
        }

        Fields_Catalog_Item_Bulk_Delete_Job(final String text) {
            this.text = text;
        }

        /**
         * The row's only widget, so its title and description are left empty.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Item_Bulk_Delete_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Item_Bulk_Delete_JobChoicesProvider
                implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Returns a fixed-size view over the shared static array, so the dropdown offers
                // exactly those nine names in declaration order.
                return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES);
            }

        }

    }

    /**
     * Stores the whole array as one flat string array under a single key instead of a nested
     * config per element.
     */
    private static final class Fields_Catalog_Item_Bulk_Delete_JobPersistor
            implements NodeParametersPersistor<Fields_Catalog_Item_Bulk_Delete_Job[]> {

        /**
         * Resolves to "completed_at", index 0 of the value list. It serves both as the initial row
         * and as the fallback when loading.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogItemBulkDeleteJob";

        @Override
        public Fields_Catalog_Item_Bulk_Delete_Job[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // If the key is absent, the varargs default produces a one-element array, so loading
            // yields a single "completed_at" row.
            final String[] stringArray = settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE);
            return Arrays.stream(stringArray).map(Fields_Catalog_Item_Bulk_Delete_Job::new)
                    .toArray(Fields_Catalog_Item_Bulk_Delete_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Item_Bulk_Delete_Job[] obj, final NodeSettingsWO settings) {
            // Keeps row order, which is also the order in which the query parameters are later
            // added.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key this persistor writes, so the framework can address it, for
            // example for flow variables.
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * Index 0 is the default element, so reordering this array changes the default.
     */
    private static final String[] FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES = { "completed_at", "completed_count",
            "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count" };

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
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
    @ChoicesProvider(GetBulkDeleteCatalogItemsJobsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Mutable, but written only in the static block. It is afterwards shared by the choices
     * provider and getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        //[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())

                .build());

        // Raw mapper that, per the Result Format description, yields the body and HTTP status in
        // one row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Adds any extension mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_delete_catalog_items_jobs"));

        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetBulkDeleteCatalogItemsJobsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so dropdown choices and request-time lookup see the
            // same mappers.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Both required strings are checked for null as well as empty.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    /**
     * @return The HTTP request params for the node parameters.
     */
    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/catalog-item-bulk-delete-jobs");
        // Adds one query parameter per array row, all under the same name. The rows stay out of
        // the request while the toggle is off, even though they keep their values.
        if (fieldsCatalogItemBulkDeleteJobEnabled) {
            Arrays.stream(fieldsCatalogItemBulkDeleteJob)
                    .forEach(value -> builder.addParam(new HttpRequestNodeParameters.Param(
                            HttpRequestNodeParameters.ParamType.QUERY, "fields[catalog-item-bulk-delete-job]",
                            value.text)));
        }
        if (filterEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "filter",
                    filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
                    "page[cursor]", pageCursor));
        }
        // Added whatever the toggles say; it is the only header this node sets.
        builder.addParam(
                new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));

        // Declares no body and asks for a JSON:API response type, consistent with a GET.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Hands the builder the full mapper list and the stored identifier so that it can select
        // the mapper matching resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
