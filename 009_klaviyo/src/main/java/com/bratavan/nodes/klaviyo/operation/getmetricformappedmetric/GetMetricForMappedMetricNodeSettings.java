/*
 * Holds the dialog settings for the mapped-metric lookup, plus the helpers the node model uses to
 * build the request and the result table. The mapping type comes from a fixed choice list. The
 * optional fieldset list is shown only while its toggle is on and is stored by its own persistor
 * as a plain string array. The result format names one entry of MAPPERS; getResponseMapper
 * resolves it at run time, and getResponseType fixes the media type used for both the accept
 * header and the mapping.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricformappedmetric;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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

/**
 * Node settings for 'Get Metric for Mapped Metric' node.
 *
 */
class GetMetricForMappedMetricNodeSettings implements DefaultNodeSettings {

	// Endpoint specific

	@Widget(
			title = "Id",
			description = """
The type of mapping.
""")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(IdChoicesProvider.class)
	String id = ID_VALUES[0];

	/**
	 * Offers the ID_VALUES entries in their declared order, so the default id is also the first
	 * choice.
	 */
	private static final class IdChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(DefaultNodeSettingsContext context) {
			return Arrays.asList(ID_VALUES);
		}
	}

	/**
	 * Being static, it is initialized when the class loads, before the id field default reads its
	 * first entry, even though it is declared later.
	 */
	private static final String[] ID_VALUES = new String[]{"added_to_cart", "cancelled_sales", "ordered_product",
		"refunded_sales", "revenue", "started_checkout", "viewed_product"};

	@Widget(
			title = "Set Fields[metric]",
			description = """
Enable to set the optional field <b>Fields[metric]</b>""")
	@ValueReference(FieldsMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricEnabled = false;

	private static final class FieldsMetricEnabledRef implements BooleanReference {
	}

	/**
	 * Shown only while the toggle is true; the default holds one entry, name, and stored entries
	 * are kept but not sent while the toggle is off.
	 */
	@Widget(
			title = "Fields[metric]",
			description = """
For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_MetricPersistor.class)
	Fields_Metric[] fieldsMetric = new Fields_Metric[]{new Fields_Metric(FIELDS_METRIC_VALUES[0])};

	/**
	 * Saves the wrapper array as a flat string array under the key fieldsMetric; load rebuilds one
	 * Fields_Metric per stored string in the same order, and an empty array loads as no entries.
	 */
	private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {
		static String CONFIG_KEY = "fieldsMetric";

		@Override
		public Fields_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Metric::new)
				.toArray(Fields_Metric[]::new);
		}

		@Override
		public void save(Fields_Metric[] obj, NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * Wraps one field name so the array widget can show each entry as its own row with a choice
	 * box; the no-argument constructor leaves text null.
	 */
	static final class Fields_Metric implements WidgetGroup {
		Fields_Metric() {
		}

		Fields_Metric(String text) {
			this.text = text;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_MetricChoicesProvider.class)
		String text;
		private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(DefaultNodeSettings.DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_METRIC_VALUES);
			}
		}
	}

	/**
	 * Static for the same reason as ID_VALUES: the fieldsMetric default reads its first entry.
	 */
	private static final String[] FIELDS_METRIC_VALUES = new String[]{"name", "created", "updated", "integration"};

	@Widget(
			title = "Revision",
			description = """
API endpoint revision (format: YYYY-MM-DD[.suffix])
""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	// Result format

	@Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> The Metric ID</li>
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
	 * Order matters, because index 0 is the default result format. Its Jolt shift moves data.type,
	 * id, attributes, links and relationships into row 0, columns 0 to 4. These line up with the
	 * five body columns added next, so the first two become string cells and the rest JSON cells.
	 * The second entry returns the response body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new TransformToTableMapper.Builder()
			.useJoltMapping(
				"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	};

	/**
	 * Builds the dropdown from each mapper's identifier and label, so a mapper added to MAPPERS
	 * becomes a choice with no other change.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
			throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
				.map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Applies when loaded settings have no resultFormat key: getString then returns its null
	 * default, the matcher fires, and the value raw_response is used instead of the structured
	 * default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response").withMatcher(
				t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat; a value that matches none
	 * throws NoSuchElementException from orElseThrow, not InvalidSettingsException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks presence only: an id outside ID_VALUES or a revision in another format is not
	 * rejected here.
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
	 * Constant, so the accept header and the mapper's getTable and getSpec calls always agree on
	 * one media type.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
