/*
 * Holds the dialog settings that the model reads directly when building the request: the
 * mapped-metric id, the optional sparse-field list with its toggle, the revision header value and
 * the result format. getResponseMapper resolves resultFormat against MAPPERS by identifier, and
 * both configure and execute go through it, so they use the same mapper. The field list is
 * persisted as a flat string array under one key. Migrations load defaults for absent keys, except
 * that an absent resultFormat loads "raw_response".
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetricformappedmetric;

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

class GetCustomMetricForMappedMetricNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one choice per entry of MAPPERS, storing each identifier and showing its label, in
	 * MAPPERS order.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Saves the field wrappers as a plain string array under "fieldsCustomMetric" and wraps each
	 * string back on load, keeping order and duplicates. getConfigPaths reports that single key.
	 */
	private static final class Fields_Custom_MetricPersistor	implements NodeSettingsPersistor<Fields_Custom_Metric[]> {

	    static String CONFIG_KEY = "fieldsCustomMetric";

	    @Override
	    public Fields_Custom_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
	    	return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Custom_Metric::new).toArray(Fields_Custom_Metric[]::new);
	    }

	    @Override
	    public void save(Fields_Custom_Metric[] obj, NodeSettingsWO settings) {
	    	// An element whose text is null is stored as a null entry.
	    	final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
	    	settings.addStringArray(CONFIG_KEY, stringArray);
	    }

	    @Override
	    public String[][] getConfigPaths() {
	        return new String[][] {{ CONFIG_KEY }};
	    }
	}

	/**
	 * Wraps one selected field name so the array widget can render each element as its own
	 * dropdown row. The text is what the model sends as a query value.
	 */
	static final class Fields_Custom_Metric implements WidgetGroup {

		private static final class Fields_Custom_MetricChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_CUSTOM_METRIC_VALUES);
			}
		}

	    /**
	     * Empty title and description leave each array row as a bare dropdown.
	     */
	    @ChoicesProvider(Fields_Custom_MetricChoicesProvider.class)
	    @Widget(title = "", description = "")
	    String text;

	    Fields_Custom_Metric() {}
	    Fields_Custom_Metric(String text) {
	      this.text = text;
	    }
	}

    private static final class IdChoicesProvider implements StringChoicesProvider {

	    @Override
	    public List<String> choices(final DefaultNodeSettingsContext context) {
	        return Arrays.asList(ID_VALUES);
	    }
	}

	/**
	 * Defaults to the first entry, "added_to_cart". loadDefaultIfAbsent lets settings saved
	 * without this key still load.
	 */
	@Widget(title = "Id", description = "The type of mapping.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(IdChoicesProvider.class)
	String id = ID_VALUES[0];
	/**
	 * Static fields are initialised when the class loads, before any instance, so the field
	 * initialiser above can read ID_VALUES even though it is declared later.
	 */
	private static final String[] ID_VALUES = { "added_to_cart", "cancelled_sales", "ordered_product", "refunded_sales", "revenue", "started_checkout", "viewed_product" };

    /**
     * Ties the toggle to the Effect on the field list, which shows that list only while the toggle
     * is true.
     */
    private static final class FieldsCustomMetricEnabledRef implements BooleanReference {
    }

  @Widget(title = "Set Fields[custom Metric]", description = "Enable to set the optional field <b>Fields[custom Metric]</b>")
  @ValueReference(FieldsCustomMetricEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsCustomMetricEnabled = false;

	/**
	 * Starts as one element, "name". It is sent only when fieldsCustomMetricEnabled is true.
	 */
	@Widget(title = "Fields[custom Metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCustomMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Custom_MetricPersistor.class)
	Fields_Custom_Metric[] fieldsCustomMetric = new Fields_Custom_Metric[] { new Fields_Custom_Metric( FIELDS_CUSTOM_METRIC_VALUES[0] ) };
	/**
	 * Same static-initialisation order as ID_VALUES: the default above reads index 0 here.
	 */
	private static final String[] FIELDS_CUSTOM_METRIC_VALUES = { "name", "created", "updated", "definition", "definition.aggregation_method", "definition.metric_groups" };

	/**
	 * Sent verbatim as the "revision" header. The dialog rejects empty input, and validateSettings
	 * repeats that check at configure time.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured-table mapper.
	 */
	@Widget( //
			title = "Result Format", //
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Type:</b> </li>
						<li><b>Id:</b> The ID of the custom metric</li>
						<li><b>Attributes:</b> </li>
						<li><b>Links:</b> </li>
						<li><b>Relationships:</b> </li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Matches settings that have no resultFormat key at all and loads "raw_response" for them
	 * instead of the field default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(t -> "raw_response") //
					.withMatcher(s -> s.getString("resultFormat", null) == null) //
					.build());
		}
	}

	/**
	 * Order matters: index 0 is the default and the first dialog choice. The Jolt shift moves
	 * data.type, id, attributes, links and relationships into row 0, columns 0–4. That order
	 * matches the five body columns below; the last three become JSON cells. The second mapper
	 * keeps the response body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]") //
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() //
	};

	ResponseMapper getResponseMapper() {
		// Throws NoSuchElementException when resultFormat matches no mapper identifier, for
		// example a value loaded by the migration that no mapper carries.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks only that the values are present and non-empty. It does not check that id is one of
	 * ID_VALUES or that revision is well formed.
	 */
	void validateSettings() throws InvalidSettingsException {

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
	 * The same media type serves as the accept header and tells the mapper how to read the body.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
