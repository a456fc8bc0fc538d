/*
 * Holds the dialog settings for fetching one catalog category bulk update job and turns them into
 * a GET request description. Three optional multi-value query options follow one pattern. A
 * boolean toggle shows its array through a value reference, a persistor saves the chosen strings
 * under one settings key, and a choices provider offers a fixed list of values. A static,
 * priority-sorted list of response mappers serves two purposes: it supplies the Result Format
 * choices, and it is where getRequestParams picks the mapper. validate checks the required text
 * fields, while getRequestParams copies the fields into the request as they are.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecategoriesjob;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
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

final class GetBulkUpdateCategoriesJobNodeParameters implements HttpRequestNodeParameters {
        /**
         * Starts as null, so a newly created node fails validate until an ID is typed in. The
         * widget's non-empty rule only marks the dialog field, while validate rejects both null
         * and empty.
         */
        @Widget(title = "Job Id", description = """
        ID of the job to retrieve.
        """)
        @Migrate(loadDefaultIfAbsent = true)
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        String jobId = null;
        /**
         * Gates the array below. When it is false the array is hidden and none of its values are
         * sent, but the array keeps its contents, so switching the toggle back on restores the
         * earlier choices. Settings saved without this key load as false.
         */
        @Widget(title = "Set Fields[catalog Category Bulk Update Job]", description = "Enable to set the optional field <b>Fields[catalog Category Bulk Update Job]</b>")
        @ValueReference(FieldsCatalogCategoryBulkUpdateJobEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean fieldsCatalogCategoryBulkUpdateJobEnabled = false;

        /**
         * Marker type that links this toggle to the SHOW effect on the matching array field.
         */
        private static final class FieldsCatalogCategoryBulkUpdateJobEnabledRef implements BooleanReference {
        }

        /**
         * Defaults to one row that holds the first allowed value, so turning the toggle on already
         * requests one field.
         */
        @Widget(title = "Fields[catalog Category Bulk Update Job]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = FieldsCatalogCategoryBulkUpdateJobEnabledRef.class, type = EffectType.SHOW)
        @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
        @Persistor(Fields_Catalog_Category_Bulk_Update_JobPersistor.class)
        Fields_Catalog_Category_Bulk_Update_Job[] fieldsCatalogCategoryBulkUpdateJob = { new Fields_Catalog_Category_Bulk_Update_Job(
                Fields_Catalog_Category_Bulk_Update_JobPersistor.DEFAULT_ELEMENT_VALUE) };

        /**
         * Stores the array as a flat string array under a single key, not as nested per-row
         * settings. getConfigPaths reports that one key.
         */
        private static final class Fields_Catalog_Category_Bulk_Update_JobPersistor
                implements NodeParametersPersistor<Fields_Catalog_Category_Bulk_Update_Job[]> {
            /**
             * Taken from index 0 of the allowed list, so the default row always matches the first
             * dropdown choice, even if the list is reordered.
             */
            static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES[0];

            static final String CONFIG_KEY = "fieldsCatalogCategoryBulkUpdateJob";

            @Override
            public Fields_Catalog_Category_Bulk_Update_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
                // A missing key loads as one default row, for example [completed_at]. A stored
                // empty array loads as an empty array, which sends no parameter even when the
                // toggle is on.
                return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                        .map(Fields_Catalog_Category_Bulk_Update_Job::new)
                        .toArray(Fields_Catalog_Category_Bulk_Update_Job[]::new);
            }

            @Override
            public void save(final Fields_Catalog_Category_Bulk_Update_Job[] obj, final NodeSettingsWO settings) {
                // Only each row's text is saved, and the row order is kept. That order is also the
                // order of the query parameters later.
                final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
                settings.addStringArray(CONFIG_KEY, stringArray);
            }

            @Override
            public String[][] getConfigPaths() {
                return new String[][] { { CONFIG_KEY } };
            }

        }

        /**
         * Each array row is one dropdown over the fixed list. It is a WidgetGroup so that the
         * array widget can render and create rows.
         */
        static final class Fields_Catalog_Category_Bulk_Update_Job implements WidgetGroup {
            @Widget(title = "", description = "")
            @ChoicesProvider(Fields_Catalog_Category_Bulk_Update_JobChoicesProvider.class)
            String text;

            private static final class Fields_Catalog_Category_Bulk_Update_JobChoicesProvider
                    implements StringChoicesProvider {

                @Override
                public List<String> choices(final NodeParametersInput context) {
                    // Ignores the context and returns the same list for every node. Arrays.asList
                    // gives a fixed-size view backed by the shared static array.
                    return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES);
                }

            }

            Fields_Catalog_Category_Bulk_Update_Job() {
                // Needed by the UI element
            }

            Fields_Catalog_Category_Bulk_Update_Job(final String text) {
                this.text = text;
            }
        }

        /**
         * Allowed sparse fieldset values for the job resource. Index 0 is the default row.
         */
        private static final String[] FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES = {
                "completed_at", "completed_count", "created_at", "errors", "expires_at", "failed_count", "id",
                "status", "total_count" };
        /**
         * Same toggle, array and persistor pattern as the job fields, applied to the fieldset of
         * the related category records.
         */
        @Widget(title = "Set Fields[catalog Category]", description = "Enable to set the optional field <b>Fields[catalog Category]</b>")
        @ValueReference(FieldsCatalogCategoryEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean fieldsCatalogCategoryEnabled = false;

        private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference {
        }

        /**
         * Defaults to one row holding the first category field value.
         */
        @Widget(title = "Fields[catalog Category]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = EffectType.SHOW)
        @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
        @Persistor(Fields_Catalog_CategoryPersistor.class)
        Fields_Catalog_Category[] fieldsCatalogCategory = { new Fields_Catalog_Category(
                Fields_Catalog_CategoryPersistor.DEFAULT_ELEMENT_VALUE) };

        private static final class Fields_Catalog_CategoryPersistor
                implements NodeParametersPersistor<Fields_Catalog_Category[]> {
            static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_VALUES[0];

            static final String CONFIG_KEY = "fieldsCatalogCategory";

            @Override
            public Fields_Catalog_Category[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
                return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                        .map(Fields_Catalog_Category::new)
                        .toArray(Fields_Catalog_Category[]::new);
            }

            @Override
            public void save(final Fields_Catalog_Category[] obj, final NodeSettingsWO settings) {
                final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
                settings.addStringArray(CONFIG_KEY, stringArray);
            }

            @Override
            public String[][] getConfigPaths() {
                return new String[][] { { CONFIG_KEY } };
            }

        }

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

            Fields_Catalog_Category() {
                // Needed by the UI element
            }

            Fields_Catalog_Category(final String text) {
                this.text = text;
            }
        }

        /**
         * Index 0 of this list is the default row for the category fieldset array.
         */
        private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = { "external_id", "id", "name", "updated" };
        /**
         * Gates the related-resource include list. When it is off, no include parameter is sent.
         */
        @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
        @ValueReference(IncludeEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean includeEnabled = false;

        private static final class IncludeEnabledRef implements BooleanReference {
        }

        /**
         * The only choice is "categories", so the default is [categories]. Pressing Add and
         * picking it again sends the value twice, because rows are not de-duplicated.
         */
        @Widget(title = "Include", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
        """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
        @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
        @Persistor(IncludePersistor.class)
        Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

        private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
            static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

            static final String CONFIG_KEY = "include";

            @Override
            public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
                return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                        .map(Include::new)
                        .toArray(Include[]::new);
            }

            @Override
            public void save(final Include[] obj, final NodeSettingsWO settings) {
                final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
                settings.addStringArray(CONFIG_KEY, stringArray);
            }

            @Override
            public String[][] getConfigPaths() {
                return new String[][] { { CONFIG_KEY } };
            }

        }

        static final class Include implements WidgetGroup {
            @Widget(title = "", description = "")
            @ChoicesProvider(IncludeChoicesProvider.class)
            String text;

            private static final class IncludeChoicesProvider implements StringChoicesProvider {

                @Override
                public List<String> choices(final NodeParametersInput context) {
                    return Arrays.asList(INCLUDE_VALUES);
                }

            }

            Include() {
                // Needed by the UI element
            }

            Include(final String text) {
                this.text = text;
            }
        }

        private static final String[] INCLUDE_VALUES = { "categories" };
        /**
         * Sent as a request header, not a query parameter. Only emptiness is checked; the stated
         * date format is not validated anywhere in this class.
         */
        @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
        @Migrate(loadDefaultIfAbsent = true)
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        String revision = "2026-07-15";
        /**
         * The default is read from MAPPERS per instance, after the static block has sorted the
         * list. So it is the identifier of the mapper with the lowest priority value.
         */
        @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
        \t<li><b>Attributes:</b> </li>
        \t<li><b>Relationships:</b> </li>
        \t<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
        @Migration(ResponseMapperMigration.class)
        @ChoicesProvider(GetBulkUpdateCategoriesJobNodeParametersResponseMapperChoicesProvider.class)
        String resultFormat = MAPPERS.get(0).identifier();

        /**
         * One mutable list shared by all instances. It is filled only in the static block below,
         * and the choices provider returns this same instance.
         */
        private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

        static {
            // The Jolt shift moves data.type, id, attributes, relationships and links into row 0,
            // columns 0 to 4. These indices must match the order of the five body columns added
            // next: Type and Id become string cells, the other three JSON cells.
            MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
            // The raw mapper keeps the body as it is, which gives the Raw Response choice.
            MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
            // Adds any extra mappers registered for this operation ID. This may add none.
            MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_update_categories_job"));
            // Sorts by ascending priority. List.sort is stable, so mappers with equal priority
            // keep the order in which they were added.
            MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
        }

        /**
         * Exposes the shared mapper list to the Result Format dropdown, so the dialog choices and
         * request-time selection use the same list.
         */
        private static final class GetBulkUpdateCategoriesJobNodeParametersResponseMapperChoicesProvider
                extends ResponseMapperChoicesProvider {
            @Override
            public List<ResponseMapper> getResponseMappers() {
                return MAPPERS;
            }
        }

        @Override
        public void validate() throws InvalidSettingsException {
            // Checks the fields in a fixed order, so when several are missing only the first gap,
            // Job Id, is reported.
            if (this.jobId == null || this.jobId.isEmpty()) {
                throw new InvalidSettingsException("Value for “Job Id” is required.");
            }
            if (this.revision == null || this.revision.isEmpty()) {
                throw new InvalidSettingsException("Value for “Revision” is required.");
            }
            if (this.resultFormat == null || this.resultFormat.isEmpty()) {
                throw new InvalidSettingsException("Value for “Result Format” is required.");
            }
        }

        @Override
        public HttpRequestParams getRequestParams() {
           var builder = new HttpRequestParams.Builder();
            builder.setMethod("GET");
            // The {job_id} placeholder is matched by the PATH parameter named job_id added on the
            // next line.
            builder.setPath("/api/catalog-category-bulk-update-jobs/{job_id}");
            builder.addParam(new Param(ParamType.PATH, "job_id", this.jobId));
            // Adds one query parameter per row, all with the same name. For example, rows [id,
            // status] produce two fields[catalog-category-bulk-update-job] parameters with values
            // id and status.
            if (this.fieldsCatalogCategoryBulkUpdateJobEnabled) {
                Arrays.stream(this.fieldsCatalogCategoryBulkUpdateJob).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-category-bulk-update-job]", value.text)));
            }
            // Same repeated-parameter handling for the related category fieldset. For example,
            // [name] adds one fields[catalog-category] parameter.
            if (this.fieldsCatalogCategoryEnabled) {
                Arrays.stream(this.fieldsCatalogCategory).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-category]", value.text)));
            }
            if (this.includeEnabled) {
                Arrays.stream(this.include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
            }
            // Added after all the query parameters, so the parameters follow the field order:
            // path, job fields, category fields, include, then the header.
            builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
            // No body is sent for this GET request.
            builder.setBodyType(BodyType.NONE);
            builder.setResponseType("application/vnd.api+json");
            // Chooses from the same sorted list that fed the dropdown, using the stored
            // identifier.
            builder.pickResponseMapper(MAPPERS, this.resultFormat);
            return builder.build();
        }
}
