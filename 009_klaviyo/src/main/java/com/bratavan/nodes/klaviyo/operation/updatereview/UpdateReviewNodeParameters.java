/*
 * Holds the settings for updating one review and turns them into a PATCH request description.
 * Besides id, revision and JSON body, it carries an optional sparse-fieldset list. A boolean
 * controls both whether that list is shown in the dialog and whether its entries are sent. Each
 * entry is chosen from a fixed string table and stored by a custom persistor as a plain string
 * array. The result format selects one mapper from a static list sorted by priority, and the first
 * entry of that list is the default.
 */
package com.bratavan.nodes.klaviyo.operation.updatereview;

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

/**
 * This class holds all node values to be saved and loaded.
 *
 */
final class UpdateReviewNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Required by validate and sent as the path parameter whose name matches the {id} placeholder.
	 */
	@Widget(title = "Id", description = """
		The id of the review (review ID).
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Read in two places: the Effect on fieldsReview shows the list only when this is true, and
	 * getRequestParams sends the list only when this is true.
	 */
	@Widget(title = "Set Fields[review]", description = """
		Enable to set the optional field <b>Fields[review]</b>""")
	@ValueReference(FieldsReviewEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsReviewEnabled = false;
	/**
	 * Marker type that links this boolean's ValueReference to the Effect predicate on the list; it
	 * has no members.
	 */
	private static final class FieldsReviewEnabledRef implements BooleanReference { }

	/**
	 * Defaults to one element holding the table's first value, "author". How it is stored is
	 * decided by the persistor named below.
	 */
	@Widget(title = "Fields[review]", description = """
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsReviewEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = org.knime.node.parameters.array.ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_ReviewPersistor.class)
	Fields_Review[] fieldsReview = new Fields_Review[] {
		new Fields_Review(Fields_ReviewPersistor.DEFAULT_ELEMENT_VALUE)
	};

	/**
	 * Stores the wrapper array as a flat string array under one key, so saved settings hold plain
	 * strings rather than nested element groups. load and save must both use CONFIG_KEY.
	 */
	private static final class Fields_ReviewPersistor implements NodeParametersPersistor<Fields_Review[]> {
		/**
		 * Reads index 0 of the value table, so reordering that table also changes the default
		 * entry.
		 */
		static final String DEFAULT_ELEMENT_VALUE = UpdateReviewNodeParameters.FIELDS_REVIEW_VALUES[0];
		static final String CONFIG_KEY = "fieldsReview";

		@Override
		public Fields_Review[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, the result is a one-element array holding the default value.
			// For example, a stored ["rating","title"] loads as two wrappers with those texts, in
			// that order.
			return Arrays.stream(settings.getStringArray(
			        CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
			        .map(Fields_Review::new)
			        .toArray(Fields_Review[]::new);
		}

		@Override
		public void save(final Fields_Review[] obj, final NodeSettingsWO settings) {
			// Keeps element order, which is also the order in which the query parameters are later
			// added.
			String[] stringArray = Arrays.stream(obj)
			        .map(s -> s.text)
			        .toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single settings key this persistor owns, the same CONFIG_KEY used by load
		 * and save.
		 */
		public String[][] getConfigPaths() {
			return new String[][]{
			        {CONFIG_KEY}
			};
		}
	}

	/**
	 * One list entry: a string whose dialog choices are limited to the values in
	 * FIELDS_REVIEW_VALUES.
	 */
	static final class Fields_Review implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_ReviewChoicesProvider.class)
		String text;

		private static final class Fields_ReviewChoicesProvider implements StringChoicesProvider {

			/**
			 * Returns a fixed-size list view over the shared table; the context argument is not
			 * used.
			 */
			public java.util.List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_REVIEW_VALUES);
			}

		}

		Fields_Review() {
		}

		Fields_Review(String text) {
			this.text = text;
		}
	}
	/**
	 * Allowed values for the fields[review] query parameter; index 0 also supplies the persistor's
	 * default element.
	 */
	private static final String[] FIELDS_REVIEW_VALUES = {
		"author",
		"content",
		"created",
		"email",
		"id",
		"images",
		"product",
		"product.external_id",
		"product.image_url",
		"product.name",
		"product.url",
		"public_reply",
		"public_reply.author",
		"public_reply.content",
		"public_reply.updated",
		"rating",
		"review_type",
		"smart_quote",
		"status",
		"status.rejection_reason",
		"status.rejection_reason.reason",
		"status.rejection_reason.status_explanation",
		"status.value",
		"title",
		"updated",
		"verified"
	};

	/**
	 * Sent as the revision header; the fixed default applies when older settings lack the key.
	 */
	@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Sent unchanged as the JSON request body.
	 */
	@Widget(title = "Body", description = """
		DTO for updating reviews
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Holds a mapper identifier; its default is whichever mapper sorts first by priority once the
	 * static block has run.
	 */
	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Type:</b> </li>
			<li><b>Id:</b> The ID of the review</li>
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
	@ChoicesProvider(UpdateReviewNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Offers the same MAPPERS list that getRequestParams picks from, so the dialog and the request
	 * agree on identifiers.
	 */
	private static final class UpdateReviewNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift moves data.type, id, attributes, relationships and links into cells 0 to
		// 4 of row 0, so the five addBodyColumn calls must stay in that order. For example,
		// data.id lands in rows[0][1], which is the Id column.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("""
				[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build());
		// Unlike the structured mapper, this one keeps the response body next to the status, as
		// listed under Raw Response.
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.build());
		// Appends whatever ExtensionResponseMapper returns for this operation id.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_review"));
		// Ascending priority order: the mapper at index 0 after sorting becomes the default result
		// format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Stops at the first missing value, checking id, then revision, then result format.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * With the toggle on and entries "author" and "rating", two query parameters both named
	 * fields[review] are added, one per entry, before the revision header. With the toggle off,
	 * the list is skipped no matter how many entries it holds.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final var requestBuilder = new HttpRequestParams.Builder();
		requestBuilder.setMethod("PATCH");
		requestBuilder.setPath("/api/reviews/{id}");
		requestBuilder.addParam(new Param(ParamType.PATH, "id", id));
		if (fieldsReviewEnabled) {
			Arrays.stream(fieldsReview).forEach(v -> requestBuilder.addParam(new Param(ParamType.QUERY, "fields[review]", v.text)));
		}
		requestBuilder.addParam(new Param(ParamType.HEADER, "revision", revision));
		requestBuilder.setBodyType(BodyType.JSON);
		requestBuilder.setJsonBody(body);
		// Declares the expected response media type before the mapper is picked from MAPPERS.
		requestBuilder.setResponseType("application/vnd.api+json");
		requestBuilder.pickResponseMapper(MAPPERS, resultFormat);
		return requestBuilder.build();
	}
}
