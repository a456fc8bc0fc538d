/*
 * Holds the dialog settings of the get-data-source node and turns them into one HTTP request
 * description. The settings are the id, an optional list of sparse field names behind a toggle,
 * the revision header and a result format; validate checks them. getRequestParams then builds a
 * GET with path, query and header params and attaches the chosen format. The formats come from the
 * static MAPPERS list, which the static block fills and sorts before any instance reads its
 * default.
 */
package com.bratavan.nodes.klaviyo.operation.getdatasource;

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

final class GetDataSourceNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Persistor for the {@code string[]} value
	 */
	private static final class Fields_Data_SourcePersistor
			implements NodeParametersPersistor<Fields_Data_Source[]> {

		/**
		 * Takes the first allowed field name, "description", so a missing setting and a new node
		 * both start with that one entry; it reads the outer array when this nested class
		 * initializes.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_DATA_SOURCE_VALUES[0];
    	static final String CONFIG_KEY = "fieldsDataSource";

		@Override
		public Fields_Data_Source[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// A missing key yields a one-element array holding the default rather than an empty
			// one, and each stored string is wrapped in a new Fields_Data_Source.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })) //
					.map(Fields_Data_Source::new).toArray(Fields_Data_Source[]::new);
		}

		@Override
		public void save(final Fields_Data_Source[] strings, final NodeSettingsWO settings) {
			// Only the text of each element is written, so the array is stored as plain strings
			// under the same key that load reads.
			final var stringArray = Arrays.stream(strings).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[]{ CONFIG_KEY } };
		}
	}

	static final class Fields_Data_Source implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Data_SourceChoicesProvider.class)
		String text;

		private static final class Fields_Data_SourceChoicesProvider implements StringChoicesProvider {

	        @Override
	        public List<String> choices(final NodeParametersInput context) {
	            return Arrays.asList(FIELDS_DATA_SOURCE_VALUES);
	        }
	    }

		@SuppressWarnings("unused") // Needed for instantiation
		Fields_Data_Source() {
		}

		Fields_Data_Source(final String text) {
			this.text = text;
		}
	}

	/**
	 * Required path value; validate rejects null or empty, and a missing setting falls back to the
	 * null default.
	 */
	@Widget(
		title = "Id",
		description = "The ID of the data source\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Gates the field list: the list below is shown only while this is true, and getRequestParams
	 * sends it only then.
	 */
	@Widget(
		title = "Set Fields[data Source]",
		description = "Enable to set the optional field <b>Fields[data Source]</b>")
	@ValueReference(FieldsDataSourceEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsDataSourceEnabled = false;

	private static final class FieldsDataSourceEnabledRef implements BooleanReference {
	}

	/*
	 * fields[data-source]
	 */
	@Widget(
		title = "Fields[data Source]",
		description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsDataSourceEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Data_SourcePersistor.class)
	Fields_Data_Source[] fieldsDataSource = { new Fields_Data_Source(Fields_Data_SourcePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Allowed field names for the choices provider; index 0 is the persistor's default, so
	 * reordering this array changes the default.
	 */
	private static final String[] FIELDS_DATA_SOURCE_VALUES = { "description", "id", "namespace", "title",
			"visibility" };

	/*
	 * revision
	 */
	@Widget(
		title = "Revision",
		description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/*
	 * Result format selection
	 */
	@Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> The ID of the data source</li>
	<li><b>Attributes:</b> </li>
	<li><b>Links:</b> </li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""") //
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetDataSourceNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Reuses the shared choices logic but offers this class's MAPPERS, so the dialog lists the
	 * same formats that getRequestParams picks from.
	 */
	private static final class GetDataSourceNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return GetDataSourceNodeParameters.MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The shift spec copies data.type, data.id, data.attributes and data.links into cells 0 to
		// 3 of the single row, matching the four body columns in the order they are added.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Extension mappers registered for this operation id join the list, so its size is not
		// fixed here.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_data_source"));
		// Sorting by priority decides which mapper comes first and so becomes the default
		// resultFormat; List.sort is stable, so equal priorities keep the order they were added
		// in.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only id, revision and result format are checked; an empty string counts as a missing
		// value.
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
		final var builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");
		// The {id} placeholder is filled from the PATH param added next.
		builder.setPath("/api/data-sources/{id}");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// With the toggle off, no fields param is sent even though the array keeps its entries;
		// with it on, each element adds its own query param of the same name, duplicates included,
		// so two entries send fields[data-source] twice.
		if (fieldsDataSourceEnabled) {
			Arrays.stream(fieldsDataSource).forEach(value ->
				builder.addParam(new Param(ParamType.QUERY, "fields[data-source]", value.text))
			);
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Passes the whole mapper list with the stored format so the request carries the chosen
		// result mapping.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
