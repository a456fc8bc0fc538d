/*
 * Describes the dialog settings for a node that lists data sources, and turns those settings into
 * a GET request. Each optional query value has a boolean toggle. The toggle's reference drives a
 * SHOW effect on its input, and getRequestParams adds the value only when the toggle is set. The
 * multi-choice fields list is stored through a custom persistor as a plain string array. A static,
 * priority-sorted list of response mappers supplies both the Result Format choices and the mapper
 * attached to the built request, while validate checks the two required text settings.
 */
package com.bratavan.nodes.klaviyo.operation.getdatasources;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetDataSourcesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Stores the fields selection as one string array under CONFIG_KEY rather than as nested
	 * element groups, so each element contributes only its text.
	 */
	private static final class Fields_Data_SourcePersistor implements NodeParametersPersistor<Fields_Data_Source[]> {

		/**
		 * First allowed value, "description". It is used when the key is missing on load and as
		 * the single preset element of a new instance.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_DATA_SOURCE_VALUES[0];
		static final String CONFIG_KEY = "fieldsDataSource";

		@Override
		public Fields_Data_Source[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, the result is a one-element array holding
			// DEFAULT_ELEMENT_VALUE. Otherwise each stored string becomes one element in the same
			// order, and a stored empty array loads as an empty array.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})).map(Fields_Data_Source::new).toArray(Fields_Data_Source[]::new);
		}

		@Override
		public void save(final Fields_Data_Source[] obj, final NodeSettingsWO settings) {
			// Writes the element texts in array order, so loading after a save gives back the same
			// sequence.
			final var stringArray = Arrays.stream(obj).map(s->s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor owns, so the framework can map it to a
			// settings path.
			return new String[][]{ { CONFIG_KEY } };
		}
	}

	/**
	 * Wraps one selected field name, so the array widget can render each entry as its own row with
	 * a dropdown.
	 */
	static final class Fields_Data_Source implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Data_SourceChoicesProvider.class)
		String text;
		private static final class Fields_Data_SourceChoicesProvider implements StringChoicesProvider {
			public Fields_Data_SourceChoicesProvider() {
			}
			@Override
			public List<String> choices(final NodeParametersInput context) {
				// Offers the fixed FIELDS_DATA_SOURCE_VALUES list, in its declared order.
				return Arrays.asList(FIELDS_DATA_SOURCE_VALUES);
			}
		}
		Fields_Data_Source() {
			this.text = null;
		}
		Fields_Data_Source(final String text) {
			this.text = text;
		}
	}
	/**
	 * Toggle exposed through FieldsDataSourceEnabledRef. It both shows the fields array in the
	 * dialog and decides whether getRequestParams sends that array.
	 */
	@SuppressWarnings("unused")
	@Widget(title = "Set Fields[data Source]", description = "Enable to set the optional field <b>Fields[data Source]</b>")
	@ValueReference(FieldsDataSourceEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsDataSourceEnabled = false;

	private static final class FieldsDataSourceEnabledRef implements BooleanReference {
	}

	/** For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets<br/> */
	@Widget(title = "Fields[data Source]", description="For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate=FieldsDataSourceEnabledRef.class, type=Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(value = Fields_Data_SourcePersistor.class)
	Fields_Data_Source[] fieldsDataSource = { new Fields_Data_Source(Fields_Data_SourcePersistor.DEFAULT_ELEMENT_VALUE) };
	/**
	 * Allowed field names, with index 0 serving as the default element, so reordering this array
	 * changes the default. Being static, it is set at class initialization, before any instance
	 * initializer reads the persistor default.
	 */
	private static final String[] FIELDS_DATA_SOURCE_VALUES = { "description", "id", "namespace", "title", "visibility" };

	/**
	 * When false, pageCursor stays hidden and no page[cursor] query parameter is sent, whatever
	 * value it holds.
	 */
	@SuppressWarnings("unused")
	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;
	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	/** For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination<br/>*/
	@Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate=PageCursorEnabledRef.class, type=Effect.EffectType.SHOW)
	String pageCursor = null;
	/**
	 * When false, pageSize is hidden and no page[size] query parameter is sent, so the default of
	 * 20 only matters once this is enabled.
	 */
	@SuppressWarnings("unused")
	@Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	private static final class PageSizeEnabledRef implements BooleanReference {
	}

	/** Default: 20. Min: 1. Max: 100.<br/>*/
	@Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate=PageSizeEnabledRef.class, type=Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	int pageSize = 20;

	/**
	 * Together with the max validation, this bounds the dialog input to 1..100 inclusive.
	 * getRequestParams sends pageSize as stored.
	 */
	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
		@Override
		public double getMin() {
			return 1;
		}
	}

	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		@Override
		public double getMax() {
			return 100;
		}
	}

	/**
	 * Sent as the revision header on every request. The dialog rejects an empty value, and
	 * validate repeats the check for null or empty.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Holds the identifier of the chosen mapper. It starts as the identifier of the first MAPPERS
	 * entry after the priority sort; that list is already filled here because the static block
	 * runs at class initialization, before any instance exists.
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
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetDataSourcesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Feeds the same MAPPERS list to the shared provider, so the dropdown choices and the mapper
	 * lookup in getRequestParams stay in step.
	 */
	private static final class GetDataSourcesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift maps each element of the response's data array to one row, with #2
		// resolving to that element's index two levels above the leaf. For example, a data array
		// of two entries yields rows[0] and rows[1], each holding Type, Id, Attributes and Links
		// in columns 0 to 3. That column order matches the order of the addBodyColumn calls below.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("""
						[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]"}}}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// Raw Response mapper that carries the body, as described in the Result Format help.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends any mappers registered for the get_data_sources operation id, so extra formats
		// can join the list without editing this class.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_data_sources"));
		// List.sort is stable, so mappers with equal priority keep their insertion order. The
		// entry with the lowest priority becomes the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Runs the null-or-empty checks in order and reports only the first missing setting. The
	 * optional page and fields values are not checked here.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
		}
	}

	/**
	 * Builds a GET for /api/data-sources in this order: the enabled optional query parameters,
	 * then the revision header, no body, the JSON:API media type, and the mapper matching
	 * resultFormat.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/data-sources");

		if(fieldsDataSourceEnabled) {
			// Adds one fields[data-source] query parameter per array element, so two selected
			// names yield two parameters with the same key, and an empty array adds none.
			Arrays.stream(fieldsDataSource)
				.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[data-source]", value.text)));
		}
		if(pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}
		if(pageSizeEnabled) {
			// pageSize is handed to Param as an int, not as a string.
			builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

}
