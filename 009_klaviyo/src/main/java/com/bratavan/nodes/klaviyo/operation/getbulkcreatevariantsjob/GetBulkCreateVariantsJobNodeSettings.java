/*
 * Holds the dialog settings for fetching one bulk variant-creation job: the required job id and
 * revision, three optional multi-value query groups and the response mapper choice. Each group has
 * a boolean flag that shows its array widget and decides whether the model sends it. Each array
 * uses a one-field wrapper class whose choices come from a fixed string list. A persistor stores
 * each array as a plain string array under a single config key. The node model calls
 * validateSettings during configure, then reads the flags, arrays, revision, getResponseMapper and
 * getResponseType to build and decode the request.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatevariantsjob;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

/**
 * Settings of the Klaviyo.
 * API Overview
 *
 */
@SuppressWarnings("restriction")
class GetBulkCreateVariantsJobNodeSettings implements DefaultNodeSettings {
    /**
     * Offers one choice per entry in MAPPERS, storing the mapper identifier and showing its label,
     * so every dialog choice is a value getResponseMapper can find.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

// -- Include
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        /**
         * Key for the include values; getConfigPaths returns it as this field's only config path.
         */
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Builds one Include per stored string, keeping order; a stored empty array yields an
            // empty Include array. NodeSettingsRO.getStringArray throws InvalidSettingsException
            // when the key is missing.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Include::new)
                    .toArray(Include[] ::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Stores only each wrapper's text, so saving then loading gives back the same values
            // in the same order.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[] ::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{
                {CONFIG_KEY}
            };
        }
    }

    /**
     * Wraps one include value so the array widget can render a choice box per element. The
     * one-argument constructor serves the persistor's load and the field default.
     */
    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Limits each element's choices to INCLUDE_VALUES.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {}

        Include(String text) {
            this.text = text;
        }
    }

// -- Fields Catalog Variant Bulk Create Job
    private static final class Fields_Catalog_Variant_Bulk_Create_JobPersistor implements NodeSettingsPersistor<Fields_Catalog_Variant_Bulk_Create_Job[]> {

        /**
         * Same load and save scheme as IncludePersistor under this group's own key. Each group's
         * key must stay distinct, since addStringArray with a repeated key would overwrite the
         * other group.
         */
        static String CONFIG_KEY = "fieldsCatalogVariantBulkCreateJob";

        @Override
        public Fields_Catalog_Variant_Bulk_Create_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Variant_Bulk_Create_Job::new)
                    .toArray(Fields_Catalog_Variant_Bulk_Create_Job[] ::new);
        }

        @Override
        public void save(Fields_Catalog_Variant_Bulk_Create_Job[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[] ::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{
                {CONFIG_KEY}
            };
        }
    }

    /**
     * Wrapper whose values the model sends as fields[catalog-variant-bulk-create-job] query
     * parameters.
     */
    static final class Fields_Catalog_Variant_Bulk_Create_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Create_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Variant_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES);
            }
        }

        Fields_Catalog_Variant_Bulk_Create_Job() {}

        Fields_Catalog_Variant_Bulk_Create_Job(String text) {
            this.text = text;
        }
    }

// -- Fields Catalog Variant
    private static final class Fields_Catalog_VariantPersistor implements NodeSettingsPersistor<Fields_Catalog_Variant[]> {

        /**
         * Key for the fields[catalog-variant] group, kept separate from the other two keys.
         */
        static String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Variant::new)
                    .toArray(Fields_Catalog_Variant[] ::new);
        }

        @Override
        public void save(Fields_Catalog_Variant[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[] ::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{
                {CONFIG_KEY}
            };
        }
    }

    /**
     * Wrapper whose values the model sends as fields[catalog-variant] query parameters.
     */
    static final class Fields_Catalog_Variant implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }
        }

        Fields_Catalog_Variant() {}

        Fields_Catalog_Variant(String text) {
            this.text = text;
        }
    }

// -- Id
	@Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String jobId = null;

// -- Fields Catalog Variant Bulk Create Job
	@Widget(title = "Set Fields[catalog Variant Bulk Create Job]", description = "Enable to set the optional field <b>Fields[catalog Variant Bulk Create Job]</b>")
	@ValueReference(FieldsCatalogVariantBulkCreateJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogVariantBulkCreateJobEnabled = false;
	/**
	 * Ties the SHOW effect on the array below to the flag declared just above. The flag defaults
	 * to false, and the model checks it too, so values left in a hidden array are never sent.
	 */
	private static final class FieldsCatalogVariantBulkCreateJobEnabledRef implements BooleanReference { }

	/**
	 * Defaults to one element holding index 0 of the list below ("status"). The static list is
	 * initialized before any instance field, even though it is declared later.
	 */
	@Widget(title = "Fields[catalog Variant Bulk Create Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogVariantBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Catalog_Variant_Bulk_Create_JobPersistor.class)
	Fields_Catalog_Variant_Bulk_Create_Job[] fieldsCatalogVariantBulkCreateJob = { new Fields_Catalog_Variant_Bulk_Create_Job(FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES[0]) };
	/**
	 * Choices for each element of the array above; only the first entry matters to the default.
	 */
	private static final String[] FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES = {
			"status", 
			"created_at", 
			"total_count", 
			"completed_count", 
			"failed_count", 
			"completed_at", 
			"errors", 
			"expires_at"
	};
// -- Fields Catalog Variant
	@Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
	@ValueReference(FieldsCatalogVariantEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogVariantEnabled = false;
	/**
	 * Flag for the fields[catalog-variant] group; the model checks it before adding any of that
	 * group's parameters.
	 */
	private static final class FieldsCatalogVariantEnabledRef implements BooleanReference { }

	/**
	 * Defaults to a single "external_id" element taken from index 0 of the list below.
	 */
	@Widget(title = "Fields[catalog Variant]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Catalog_VariantPersistor.class)
	Fields_Catalog_Variant[] fieldsCatalogVariant = { new Fields_Catalog_Variant(FIELDS_CATALOG_VARIANT_VALUES[0]) };
	private static final String[] FIELDS_CATALOG_VARIANT_VALUES = {
			"external_id", 
			"title", 
			"description", 
			"sku", 
			"inventory_policy", 
			"inventory_quantity", 
			"price", 
			"url", 
			"image_full_url", 
			"image_thumbnail_url", 
			"images", 
			"custom_metadata", 
			"published", 
			"created", 
			"updated"
	};
// -- Include
	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;
	/**
	 * Flag for the include group, checked by both the SHOW effect and the model.
	 */
	private static final class IncludeEnabledRef implements BooleanReference { }

	/**
	 * Defaults to the list's only value, "variants", so enabling the flag alone sends
	 * include=variants.
	 */
	@Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(IncludePersistor.class)
	Include[] include = { new Include(INCLUDE_VALUES[0]) };
	private static final String[] INCLUDE_VALUES = {
			"variants"
	};

// -- Revision
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

// -- Result Format
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
			+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
			+ "and columns.</p>\n"
			+ "<ul>\n"
			+ "\t<li><b>Type:</b> </li>\n"
			+ "\t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>\n"
			+ "\t<li><b>Attributes:</b> </li>\n"
			+ "\t<li><b>Links:</b> </li>\n"
			+ "\t<li><b>Relationships:</b> </li>\n"
			+ "</ul>\n"
			+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
			+ "<ul>\n"
			+ "\t<li><b>body:</b> Response body</li>\n"
			+ "\t<li><b>status:</b> HTTP status code</li>\n"
			+ "</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

    /**
     * Applies when stored settings have no resultFormat string (getString with a null default
     * returns null). In that case it loads "raw_response" instead of the field default. That
     * string must equal some mapper identifier, or getResponseMapper throws.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return List.of(
                ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response")
                        .withMatcher((NodeSettingsRO t) -> t.getString("resultFormat", null) == null)
                        .build()
            );
        }
    }

// -- Mappers (Transform to table / raw)
    private static final ResponseMapper [] MAPPERS = {
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Returns the first entry of MAPPERS whose identifier equals resultFormat, and throws
     * NoSuchElementException when none does. MAPPERS[0] is the field default. Its Jolt shift
     * places data.type, id, attributes, links and relationships at rows[0][0] through rows[0][4],
     * and the five body columns are added in that same order, so an index and its column must
     * change together. MAPPERS[1] is the body-only SimpleResponseMapper.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

    /**
     * Rejects a null or empty job id, revision or result format. jobId defaults to null, so a new
     * node fails here until an id is entered. Whether resultFormat names a known mapper is decided
     * later, in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (jobId == null || jobId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Job Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

	/**
	 * Fixed JSON:API media type, used by the model both as the accept header and as the type given
	 * to the mapper.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

}
