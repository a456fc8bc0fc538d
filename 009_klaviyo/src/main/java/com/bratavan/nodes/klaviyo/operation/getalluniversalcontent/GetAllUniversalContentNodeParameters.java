/*
 * Holds the dialog settings for the get-all-universal-content node and turns them into an HTTP
 * request description. Each optional query parameter is paired with a boolean toggle. The toggle
 * shows or hides its value widget through a BooleanReference, and getRequestParams adds the
 * parameter only when the toggle is on. The revision header is always sent. A static list of
 * response mappers is filled and sorted by priority at class load. That list backs both the Result
 * Format choices and the mapper picked at request time, so the saved resultFormat has to match one
 * of their identifiers.
 */
package com.bratavan.nodes.klaviyo.operation.getalluniversalcontent;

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

final class GetAllUniversalContentNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers the eight sort keys, each field name either plain or with a leading minus;
	 * Arrays.asList gives a fixed-size view over SORT_VALUES.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Stores the field selections as a flat string array under one settings key instead of as
	 * nested groups, converting between element objects and their text on load and save.
	 */
	private static final class Fields_Template_Universal_ContentPersistor implements NodeParametersPersistor<Fields_Template_Universal_Content[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES[0];
		static final String CONFIG_KEY = "fieldsTemplateUniversalContent";

		@Override
		public Fields_Template_Universal_Content[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, the fallback is a one-element array holding the first
			// allowed value. Settings without this key therefore load as a single "created"
			// selection, not as an empty list.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
				.map(Fields_Template_Universal_Content::new) //
				.toArray(Fields_Template_Universal_Content[]::new);
		}

		@Override
		public void save(final Fields_Template_Universal_Content[] obj, final NodeSettingsWO settings) {
			// Element order is kept, so saving and then loading yields the same selections in the
			// same order.
			final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// A single path, matching the one key that save writes.
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * One row of the array widget: a single string chosen from the allowed field names.
	 */
	static final class Fields_Template_Universal_Content implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Template_Universal_ContentChoicesProvider.class)
		String text;

		private static final class Fields_Template_Universal_ContentChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES);
			}
		}

		Fields_Template_Universal_Content() {

		}

		/**
		 * Used by the persistor on load and by the field's default value.
		 */
		Fields_Template_Universal_Content(String text) {
            this.text = text;
        }
	}

	private static final class FieldsTemplateUniversalContentEnabledRef implements BooleanReference {
	}

	/**
	 * Controls both the visibility of the field list below and whether it is sent;
	 * loadDefaultIfAbsent makes settings without this key load as off.
	 */
	@Widget(title = "Set Fields[template Universal Content]", description = "Enable to set the optional field <b>Fields[template Universal Content]</b>")
	@ValueReference(FieldsTemplateUniversalContentEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTemplateUniversalContentEnabled = false;

	@Widget(title = "Fields[template Universal Content]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTemplateUniversalContentEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Template_Universal_ContentPersistor.class)
	Fields_Template_Universal_Content[] fieldsTemplateUniversalContent = new Fields_Template_Universal_Content[]{new Fields_Template_Universal_Content(Fields_Template_Universal_ContentPersistor.DEFAULT_ELEMENT_VALUE)};
	/**
	 * Allowed field names; the first entry also serves as the persistor's fallback and as the
	 * default single selection.
	 */
	private static final String[] FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES = new String[]{"created", "definition", "definition.content_type", "definition.data", "definition.data.content", "definition.data.display_options", "definition.data.display_options.content_repeat", "definition.data.display_options.content_repeat.item_alias", "definition.data.display_options.content_repeat.repeat_for", "definition.data.display_options.show_on", "definition.data.display_options.visible_check", "definition.data.styles", "definition.data.styles.background_color", "definition.data.styles.block_background_color", "definition.data.styles.block_border_color", "definition.data.styles.block_border_style", "definition.data.styles.block_border_width", "definition.data.styles.block_padding_bottom", "definition.data.styles.block_padding_left", "definition.data.styles.block_padding_right", "definition.data.styles.block_padding_top", "definition.data.styles.color", "definition.data.styles.extra_css_class", "definition.data.styles.font_family", "definition.data.styles.font_size", "definition.data.styles.font_style", "definition.data.styles.font_weight", "definition.data.styles.inner_padding_bottom", "definition.data.styles.inner_padding_left", "definition.data.styles.inner_padding_right", "definition.data.styles.inner_padding_top", "definition.data.styles.letter_spacing", "definition.data.styles.line_height", "definition.data.styles.mobile_stretch_content", "definition.data.styles.text_align", "definition.data.styles.text_decoration", "definition.data.styles.text_table_layout", "definition.type", "id", "name", "screenshot_status", "screenshot_url", "updated"};

	private static final class FilterEnabledRef implements BooleanReference {
	}

	/**
	 * Same toggle pattern for the filter expression. This class adds the filter text as one query
	 * value and does not check it beforehand.
	 */
	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	@Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>name</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>created</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>definition.content_type</tt>: <tt>equals</tt><br/><tt>definition.type</tt>: <tt>equals</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter = null;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	/**
	 * When this toggle is off, the page[cursor] parameter is left out of the request entirely.
	 */
	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	@Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	private static final class PageSizeEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	/**
	 * Kept within 1 to 100 in the dialog by the two validation classes below; the default of 20 is
	 * only sent when its toggle is on.
	 */
	@Widget(title = "Page[size]", description = """
			Default: 20. Min: 1. Max: 100.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	int pageSize = 20;

	/**
	 * Lower bound that NumberInputWidget reads for the page size.
	 */
	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

		@Override
		public double getMin() {
			return 1;
		}
	}

	/**
	 * Upper bound that NumberInputWidget reads for the page size.
	 */
	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

		@Override
		public double getMax() {
			return 100;
		}
	}

	private static final class SortEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	/**
	 * Defaults to the first entry of SORT_VALUES, "created"; it is sent only when the sort toggle
	 * is on.
	 */
	@Widget(title = "Sort", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];
	private static final String[] SORT_VALUES = new String[]{"created", "-created", "id", "-id", "name", "-name", "updated", "-updated"};

	/**
	 * Required value. The text widget rejects an empty value in the dialog, and validate rejects
	 * null or empty again when the settings are checked.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Holds the identifier of one ResponseMapper from MAPPERS, with the shared
	 * ResponseMapperMigration converting stored values on load. The default is the identifier of
	 * the first mapper after the priority sort.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the universal content</li>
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
	@ChoicesProvider(GetAllUniversalContentNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled once in the static block below. Static initialization runs before any instance
	 * exists, so the resultFormat default can read its first entry.
	 */
	private final static List<ResponseMapper> MAPPERS = new ArrayList<>();
	
	static {
		// Jolt shift spec: for each element of the response data array, #2 resolves to that
		// element's index, so data[1].id lands in rows[1][1]. Column indexes 0 to 3 must match the
		// order of the four addBodyColumn calls: Type, Id, Attributes, Links.
		MAPPERS.add(new TransformToTableMapper.Builder() //
				.useJoltMapping( //
						"""
					[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]"}}}}]	""") //
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
				.build());
		// Raw mapper that returns the response body, matching the Raw Response format.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension-contributed mappers registered for this operation id; the result may
		// add none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_all_universal_content"));		
		// List.sort is stable, so mappers with equal priority keep their insertion order. The
		// first element after sorting becomes the default Result Format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));		
	}
	
	private static final class GetAllUniversalContentNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the shared list itself, so the dialog choices and pickResponseMapper work
			// from the same mappers.
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only revision and resultFormat are checked here; the optional parameters rely on their
		// toggles and widget validations.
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
		builder.setPath("/api/template-universal-content");
		// Each selected field becomes its own query parameter under the same name, in array order.
		// For example, selections id and name add fields[template-universal-content]=id and then
		// fields[template-universal-content]=name.
		if (fieldsTemplateUniversalContentEnabled) {
			Arrays.stream(fieldsTemplateUniversalContent).forEach(p -> builder.addParam(new Param(ParamType.QUERY, "fields[template-universal-content]", p.text)));
		}
		if (filterEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "filter", filter));
		}
		if (pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}
		if (pageSizeEnabled) {
			// pageSize is passed as an int rather than as text.
			builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
		}
		if (sortEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "sort", sort));
		}
		// The revision header is added unconditionally, after all optional query parameters.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		// Expected media type of the response; the request itself carries no body.
		builder.setResponseType("application/vnd.api+json");
		// Resolves the stored resultFormat identifier against MAPPERS to choose how the response
		// becomes the output table.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
