/*
 * Holds the node's dialog settings and turns them into what the model needs: a mapper, a media
 * type and query values. Four optional string lists are each paired with a boolean toggle. The
 * toggle's reference drives a SHOW effect that hides the list in the dialog, and execute reads a
 * list only while its toggle is true. Each list is stored through its own persistor as a flat
 * string array under a fixed key. Each list entry is restricted to a fixed value array by a
 * choices provider. The result format stores a mapper identifier, which getResponseMapper resolves
 * against MAPPERS, and a migration supplies a value when older settings lack that key.
 */
package com.bratavan.nodes.klaviyo.operation.getmappedmetrics;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetMappedMetricsNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one choice per entry in MAPPERS, in array order, using the identifier as the stored
	 * value and the label as the shown text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}

	/**
	 * Stores the include list as a plain string array under one key; load wraps each string back
	 * into an element, so order and duplicates survive a save/load round trip.
	 */
	private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

		static String CONFIG_KEY = "include";

	    @Override
	    public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
	        return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
	    }

	    @Override
	    public void save(Include[] obj, NodeSettingsWO settings) {
	        String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
	        settings.addStringArray(CONFIG_KEY, stringArray);
	    }

	    /**
	     * Reports the single key this persistor reads and writes, so the framework can map it to
	     * the field.
	     */
	    public String[][] getConfigPaths() {
	        return new String[][] {{ CONFIG_KEY }};
	    }
	}

	/**
	 * One row of the include array widget; its text is picked from INCLUDE_VALUES by the choices
	 * provider below.
	 */
	static final class Include implements WidgetGroup {

		Include(){}

		Include(String text) {
			this.text = text;
		}

	    @Widget(
	        title = "",
	        description = ""
	    )

	    @ChoicesProvider(IncludeChoicesProvider.class)

	    String text;

	    private static final class IncludeChoicesProvider implements StringChoicesProvider {
	        public List<String> choices(DefaultNodeSettingsContext context) {
	            return Arrays.asList(GetMappedMetricsNodeSettings.INCLUDE_VALUES);
	        }
	    }
	}

	/**
	 * Same scheme as the include persistor, for the fieldsMetric key.
	 */
	private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {

		static String CONFIG_KEY = "fieldsMetric";

	    @Override
	    public Fields_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
	        return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Metric::new).toArray(Fields_Metric[]::new);
	    }

	    @Override
	    public void save(Fields_Metric[] obj, NodeSettingsWO settings) {
	        String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
	        settings.addStringArray(CONFIG_KEY, stringArray);
	    }

	    public String[][] getConfigPaths() {
	        return new String[][] {{ CONFIG_KEY }};
	    }
	}

	/**
	 * One fields[metric] entry, chosen from FIELDS_METRIC_VALUES.
	 */
	static final class Fields_Metric implements WidgetGroup {

		Fields_Metric(){}

		Fields_Metric(String text) {
			this.text = text;
		}

	    @Widget(
	        title = "",
	        description = ""
	    )

	    @ChoicesProvider(Fields_MetricChoicesProvider.class)

	    String text;

	    private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
	        public List<String> choices(DefaultNodeSettingsContext context) {
	            return Arrays.asList(GetMappedMetricsNodeSettings.FIELDS_METRIC_VALUES);
	        }
	    }
	}

	/**
	 * Same scheme as the include persistor, for the fieldsMappedMetric key.
	 */
	private static final class Fields_Mapped_MetricPersistor implements NodeSettingsPersistor<Fields_Mapped_Metric[]> {

		static String CONFIG_KEY = "fieldsMappedMetric";

	    @Override
	    public Fields_Mapped_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
	        return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Mapped_Metric::new).toArray(Fields_Mapped_Metric[]::new);
	    }

	    @Override
	    public void save(Fields_Mapped_Metric[] obj, NodeSettingsWO settings) {
	        String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
	        settings.addStringArray(CONFIG_KEY, stringArray);
	    }

	    public String[][] getConfigPaths() {
	        return new String[][] {{ CONFIG_KEY }};
	    }
	}

	/**
	 * One fields[mapped-metric] entry, chosen from FIELDS_MAPPED_METRIC_VALUES.
	 */
	static final class Fields_Mapped_Metric implements WidgetGroup {

		Fields_Mapped_Metric(){}

		Fields_Mapped_Metric(String text) {
			this.text = text;
		}

	    @Widget(
	        title = "",
	        description = ""
	    )

	    @ChoicesProvider(Fields_Mapped_MetricChoicesProvider.class)

	    String text;

	    private static final class Fields_Mapped_MetricChoicesProvider implements StringChoicesProvider {
	        public List<String> choices(DefaultNodeSettingsContext context) {
	            return Arrays.asList(GetMappedMetricsNodeSettings.FIELDS_MAPPED_METRIC_VALUES);
	        }
	    }
	}

	/**
	 * Same scheme as the include persistor, for the fieldsCustomMetric key.
	 */
	private static final class Fields_Custom_MetricPersistor implements NodeSettingsPersistor<Fields_Custom_Metric[]> {

		static String CONFIG_KEY = "fieldsCustomMetric";

	    @Override
	    public Fields_Custom_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
	        return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Custom_Metric::new).toArray(Fields_Custom_Metric[]::new);
	    }

	    @Override
	    public void save(Fields_Custom_Metric[] obj, NodeSettingsWO settings) {
	        String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
	        settings.addStringArray(CONFIG_KEY, stringArray);
	    }

	    public String[][] getConfigPaths() {
	        return new String[][] {{ CONFIG_KEY }};
	    }
	}

	/**
	 * One fields[custom-metric] entry, chosen from FIELDS_CUSTOM_METRIC_VALUES.
	 */
	static final class Fields_Custom_Metric implements WidgetGroup {

		Fields_Custom_Metric(){}

		Fields_Custom_Metric(String text) {
			this.text = text;
		}

	    @Widget(
	        title = "",
	        description = ""
	    )

	    @ChoicesProvider(Fields_Custom_MetricChoicesProvider.class)

	    String text;

	    private static final class Fields_Custom_MetricChoicesProvider implements StringChoicesProvider {
	        public List<String> choices(DefaultNodeSettingsContext context) {
	            return Arrays.asList(GetMappedMetricsNodeSettings.FIELDS_CUSTOM_METRIC_VALUES);
	        }
	    }
	}

	/**
	 * The toggle both shows the list in the dialog and decides in execute whether the list is
	 * sent; loadDefaultIfAbsent makes settings saved without this key load as false.
	 */
	@Widget(
	    title = "Set Fields[custom Metric]",
	    description = "Enable to set the optional field <b>Fields[custom Metric]</b>"
	)

	@ValueReference(FieldsCustomMetricEnabledRef.class)

	@Migrate(loadDefaultIfAbsent = true)

	boolean fieldsCustomMetricEnabled = false;

	private static final class FieldsCustomMetricEnabledRef implements BooleanReference {
	}

	@Widget(
	    title = "Fields[custom Metric]",
	    description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n"
	)

	@Migrate(loadDefaultIfAbsent = true)

	@Effect(predicate = FieldsCustomMetricEnabledRef.class, type = Effect.EffectType.SHOW)

	@ArrayWidget

	@Persistor(Fields_Custom_MetricPersistor.class)

	Fields_Custom_Metric[] fieldsCustomMetric = new Fields_Custom_Metric[] {new Fields_Custom_Metric(FIELDS_CUSTOM_METRIC_VALUES[0])};

	/**
	 * Allowed values for fields[custom-metric]; index 0 also supplies the default entry.
	 */
	private static final String[] FIELDS_CUSTOM_METRIC_VALUES = new String[] {"name", "created", "updated", "definition", "definition.aggregation_method", "definition.metric_groups"};

	@Widget(
	    title = "Set Fields[mapped Metric]",
	    description = "Enable to set the optional field <b>Fields[mapped Metric]</b>"
	)

	@ValueReference(FieldsMappedMetricEnabledRef.class)

	@Migrate(loadDefaultIfAbsent = true)

	boolean fieldsMappedMetricEnabled = false;

	private static final class FieldsMappedMetricEnabledRef implements BooleanReference {
	}

	@Widget(
	    title = "Fields[mapped Metric]",
	    description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n"
	)

	@Migrate(loadDefaultIfAbsent = true)

	@Effect(predicate = FieldsMappedMetricEnabledRef.class, type = Effect.EffectType.SHOW)

	@ArrayWidget

	@Persistor(Fields_Mapped_MetricPersistor.class)

	Fields_Mapped_Metric[] fieldsMappedMetric = new Fields_Mapped_Metric[] {new Fields_Mapped_Metric(FIELDS_MAPPED_METRIC_VALUES[0])};

	private static final String[] FIELDS_MAPPED_METRIC_VALUES = new String[] {"updated"};

	@Widget(
	    title = "Set Fields[metric]",
	    description = "Enable to set the optional field <b>Fields[metric]</b>"
	)

	@ValueReference(FieldsMetricEnabledRef.class)

	@Migrate(loadDefaultIfAbsent = true)

	boolean fieldsMetricEnabled = false;

	private static final class FieldsMetricEnabledRef implements BooleanReference {
	}

	@Widget(
	    title = "Fields[metric]",
	    description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n"
	)

	@Migrate(loadDefaultIfAbsent = true)

	@Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)

	@ArrayWidget

	@Persistor(Fields_MetricPersistor.class)

	Fields_Metric[] fieldsMetric = new Fields_Metric[] {new Fields_Metric(FIELDS_METRIC_VALUES[0])};

	private static final String[] FIELDS_METRIC_VALUES = new String[] {"name", "created", "updated", "integration"};

	@Widget(
	    title = "Set Include",
	    description = "Enable to set the optional field <b>Include</b>"
	)

	@ValueReference(IncludeEnabledRef.class)

	@Migrate(loadDefaultIfAbsent = true)

	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	@Widget(
	    title = "Include",
	    description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n"
	)

	@Migrate(loadDefaultIfAbsent = true)

	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)

	@ArrayWidget

	@Persistor(IncludePersistor.class)

	Include[] include = new Include[] {new Include(INCLUDE_VALUES[0])};

	private static final String[] INCLUDE_VALUES = new String[] {"custom-metric", "metric"};


    @Widget(
        title = "Revision",
        description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n"
    )

    @Migrate(loadDefaultIfAbsent = true)
    
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    
    String revision = "2025-07-15";

    

    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The type of mapping.</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
            	<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    
    @Migration(ResponseMapperMigration.class)
    
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
	
    String resultFormat = MAPPERS[0].identifier();
	
	/**
	 * Index 0 is the structured table. The Jolt shift sends each element of the response's data
	 * array to the row at the same index, filling cells 0 to 4 in the column order below. For
	 * example, data[1].id lands in rows[1][1], the Id column of the second row.
	 */
	private static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody().build()
	};

	/**
	 * Settings that store no resultFormat string load the identifier raw_response instead of the
	 * field default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat. If none matches, orElseThrow
	 * raises NoSuchElementException, which happens in configure before any request is sent.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst().orElseThrow();
	}

	/**
	 * Called first in configure, so a missing revision or result format stops the node before the
	 * output spec is computed.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Fixed media type, used both as the accept header and as the response type handed to the
	 * mapper for spec and table building.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
