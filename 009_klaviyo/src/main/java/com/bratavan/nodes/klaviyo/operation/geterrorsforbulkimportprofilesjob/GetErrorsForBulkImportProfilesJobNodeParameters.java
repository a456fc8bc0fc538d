/*
 * Holds the settings for fetching a job's import errors and converts them into one HTTP request
 * description. Required values are the path id, the revision header and the result format, and
 * validate checks only these three. The optional sparse-fieldset and paging query parameters each
 * sit behind a checkbox: a marker reference shows the value widget, and getRequestParams sends the
 * value only when its checkbox is on. The fieldset selection is an array of single-choice rows,
 * which a custom persistor stores as one flat string array. The response is mapped by the entry of
 * the sorted static MAPPERS list that matches resultFormat.
 */
package com.bratavan.nodes.klaviyo.operation.geterrorsforbulkimportprofilesjob;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings({ "restriction", "unused" })
final class GetErrorsForBulkImportProfilesJobNodeParameters implements HttpRequestNodeParameters {

	// Null by default, so validate fails until an id is entered. The value is sent as the PATH
	// parameter named id for the {id} placeholder.
	@Widget(title = "Id", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	// Only decides whether the fieldset array is sent. Turning it off hides the array but keeps
	// its values in the settings.
	@Widget(title = "Set Fields[import Error]", description = """
			Enable to set the optional field <b>Fields[import Error]</b>""")
	@ValueReference(FieldsImportErrorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsImportErrorEnabled = false;

	private static final class FieldsImportErrorEnabledRef implements BooleanReference {
	}

	// Starts with one element holding the first allowed value, code. Each element becomes its own
	// fields[import-error] query parameter, so two rows send that parameter twice.
	@Widget(title = "Fields[import Error]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsImportErrorEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Import_ErrorPersistor.class)
	Fields_Import_Error[] fieldsImportError = new Fields_Import_Error[] {
			new Fields_Import_Error(Fields_Import_ErrorPersistor.DEFAULT_ELEMENT_VALUE) };

	// Used both for the dropdown choices and for the persistor's default element, so reordering it
	// changes that default.
	private static final String[] FIELDS_IMPORT_ERROR_VALUES = { "code", "detail", "id", "original_payload", "source",
			"source.pointer", "title" };

	// One row of the array widget, wrapping a single dropdown value so the array can hold several
	// choices.
	static final class Fields_Import_Error implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Import_ErrorChoicesProvider.class)
		String text;

		private static final class Fields_Import_ErrorChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_IMPORT_ERROR_VALUES);
			}
		}

		/**
		 * Leaves text null, so an element built this way has no value until one is chosen.
		 */
		Fields_Import_Error() {
		}

		Fields_Import_Error(final String text) {
			this.text = text;
		}
	}

	// Saves the array as a flat string array under the key fieldsImportError rather than one entry
	// per group. For example, rows code and title are saved as [code, title] and load back as two
	// rows.
	private static final class Fields_Import_ErrorPersistor implements NodeParametersPersistor<Fields_Import_Error[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_IMPORT_ERROR_VALUES[0];
		static final String CONFIG_KEY = "fieldsImportError";

		@Override
		public Fields_Import_Error[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is absent, load yields the one-element default instead of an empty array.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })) //
					.map(Fields_Import_Error::new).toArray(Fields_Import_Error[]::new);
		}

		@Override
		public void save(final Fields_Import_Error[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single key that save writes, so the framework knows which settings path this
		 * field uses.
		 */
		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	@Widget(title = "Set Page[cursor]", description = """
			Enable to set the optional field <b>Page[cursor]</b>""")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	// Sent whenever its checkbox is on; validate does not require a value here.
	@Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	@Widget(title = "Set Page[size]", description = """
			Enable to set the optional field <b>Page[size]</b>""")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	private static final class PageSizeEnabledRef implements BooleanReference {
	}

	// The bounds 1 and 100 come from the two validation classes below and are enforced by the
	// dialog widget. validate does not check them again, and the int goes into the query parameter
	// unchanged.
	@Widget(title = "Page[size]", description = """
			Default: 20. Min: 1. Max: 100.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	int pageSize = 20;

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

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
				""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> Unique identifier for the error.</li>
				<li><b>Attributes:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetErrorsForBulkImportProfilesJobNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class GetErrorsForBulkImportProfilesJobNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	// The optional query fields are not checked here, only whether id, revision and resultFormat
	// are null or empty, in that order.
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

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// Jolt shift over the data array, where #2 takes the current element's index two levels
		// up. Element i's type, id and attributes therefore land in row i, columns 0, 1 and 2. For
		// example, two errors in data give two rows, and attributes stays a JSON object for the
		// JSON-typed Attributes column.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()).build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_errors_for_bulk_import_profiles_job"));
		// Ascending priority sets the dialog order and the default format, so extension mappers
		// for this operation id may come before the built-in table and raw mappers.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	// Parameters are added in a fixed order: the path id, then any enabled query parameters, then
	// the revision header. The request has no body and expects the JSON:API media type.
	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/profile-bulk-import-jobs/{id}/import-errors");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// An enabled but empty array adds no fields parameter at all.
		if (fieldsImportErrorEnabled) {
			Arrays.stream(fieldsImportError)
					.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[import-error]", value.text)));
		}
		if (pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}
		if (pageSizeEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
