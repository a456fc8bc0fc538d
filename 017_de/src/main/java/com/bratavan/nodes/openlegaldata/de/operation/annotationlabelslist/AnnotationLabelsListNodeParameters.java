/*
 * Holds the settings for the annotation label list node and builds the GET request from them. Each
 * optional query parameter is a pair: a boolean toggle and a value field. The toggle shows or
 * hides the value field through a BooleanReference marker, and the value is added to the query
 * only while its toggle is on. The response can be turned into a twelve-column table by a Jolt
 * mapping over the results array, returned raw, or handled by matching extension mappers. All of
 * these sit in one priority-sorted MAPPERS list that is shared by the dropdown, the constructor
 * default and the request builder.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelslist;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings("restriction")
final class AnnotationLabelsListNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Toggle for the ordering query parameter. Its ValueReference lets the Ordering field below be
	 * shown only while this is true, and every other toggle follows the same pattern with its own
	 * marker class.
	 */
	@Widget(
			title = "Set Ordering",
			description = "Enable to set the optional field <b>Ordering</b>"
	)
	@ValueReference(OrderingEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean orderingEnabled = false;

	/**
	 * Null by default. The value is kept while hidden but is sent only when orderingEnabled is
	 * true.
	 */
	@Widget(
			title ="Ordering",
			description = """
						Feld, das zum Sortieren der Ergebnisse verwendet werden soll.
						"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OrderingEnabledRef.class, type = Effect.EffectType.SHOW)
	String ordering = null;

	@Widget(
			title = "Set Owner",
			description = "Enable to set the optional field <b>Owner</b>"
	)
	@ValueReference(OwnerEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean ownerEnabled = false;

	@Widget(
			title ="Owner",
			description = "\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OwnerEnabledRef.class, type = Effect.EffectType.SHOW)
	String owner = null;

	@Widget(
			title = "Set Slug",
			description = "Enable to set the optional field <b>Slug</b>"
	)
	@ValueReference(SlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean slugEnabled = false;

	@Widget(
			title ="Slug",
			description = "\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String slug = null;

	/**
	 * The trailing underscore on private_ and its toggle avoids the Java keyword; the query name
	 * actually sent is still private.
	 */
	@Widget(
			title = "Set Private",
			description = "Enable to set the optional field <b>Private</b>"
	)
	@ValueReference(Private_EnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean private_Enabled = false;

	/**
	 * Kept as a String rather than a boolean, so the entered text is passed through as the query
	 * value without conversion.
	 */
	@Widget(
			title ="Private",
			description = "\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = Private_EnabledRef.class, type = Effect.EffectType.SHOW)
	String private_ = null;

	@Widget(
			title = "Set Trusted",
			description = "Enable to set the optional field <b>Trusted</b>"
	)
	@ValueReference(TrustedEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean trustedEnabled = false;

	@Widget(
			title ="Trusted",
			description = "\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = TrustedEnabledRef.class, type = Effect.EffectType.SHOW)
	String trusted = null;

	@Widget(
			title = "Set Limit",
			description = "Enable to set the optional field <b>Limit</b>"
	)
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	/**
	 * Sent only when limitEnabled is true. If the toggle is on and the field is untouched, the
	 * value passed is 0.
	 */
	@Widget(
			title ="Limit",
			description = """
						Anzahl der pro Seite zurückzugebenden Ergebnisse.
						"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 0;

	@Widget(
			title = "Set Offset",
			description = "Enable to set the optional field <b>Offset</b>"
	)
	@ValueReference(OffsetEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean offsetEnabled = false;

	/**
	 * Like limit, this is an int passed only when its toggle is on, with 0 passed unchanged if
	 * left at the default.
	 */
	@Widget(
			title ="Offset",
			description = """
						Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.
						"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int offset = 0;

	@Widget(
			title = "Result Format",
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Id:</b> </li>
						<li><b>Owner:</b> </li>
						<li><b>Trusted:</b> </li>
						<li><b>Name:</b> Verbose name, e.g. This Awesome annotation</li>
						<li><b>Slug:</b> Identifier, e.g. this-awesome-annotation</li>
						<li><b>Private:</b> Private annotations are only visible to its author</li>
						<li><b>Many Annotations Per Label:</b> A content object can have more than one annotation per label</li>
						<li><b>Use Marker:</b> Marker annotations are extracted from the text content and have a position in the text</li>
						<li><b>Annotation Value Type:</b> Annotation values must be in this data type</li>
						<li><b>Color:</b> </li>
						<li><b>Created At:</b> Entry is created at this date time</li>
						<li><b>Updated At:</b> Date time of last change</li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AnnotationLabelsListNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat;

	/**
	 * Shared by all instances and by the choices provider, and filled once in the static block
	 * below.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();

	static {
		// The shift spec walks each element of results and writes its fields to rows[i][c], where
		// #2 is that element's index in results. For example, results[1].slug goes to rows[1][4].
		// Each column index must match the position of the corresponding addBodyColumn call, so
		// Slug must be the fifth column added; reordering either side puts values under the wrong
		// column or type.
		MAPPERS.add(new TransformToTableMapper.Builder()
						.useJoltMapping("""
								[{"operation":"shift","spec":{"results":{"*":{"id":"rows[#2][0]","owner":"rows[#2][1]","trusted":"rows[#2][2]","name":"rows[#2][3]","slug":"rows[#2][4]","private":"rows[#2][5]","many_annotations_per_label":"rows[#2][6]","use_marker":"rows[#2][7]","annotation_value_type":"rows[#2][8]","color":"rows[#2][9]","created_at":"rows[#2][10]","updated_at":"rows[#2][11]"}}}}]""")
						.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Trusted", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Private", BooleanCell.BooleanCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Many Annotations Per Label", BooleanCell.BooleanCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Use Marker", BooleanCell.BooleanCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Annotation Value Type", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Color", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
						.build());
		// The raw body mapper is added after the table mapper, so if both report the same
		// priority, the stable sort keeps the table mapper first and it becomes the default.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Mappers contributed for this operation id join the same list and take part in the same
		// ordering.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_annotation_labels_list"));
		// Ascending priority decides the dropdown order and which entry the constructor
		// preselects.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private final static class AnnotationLabelsListNodeParametersResponseMapperChoicesProvider
				extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	AnnotationLabelsListNodeParameters() {
		// Defaults to whichever mapper sorted first. The table and raw mappers are always present,
		// so index 0 exists.
		resultFormat = MAPPERS.get(0).identifier();
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only checks that a format is chosen; the identifier is not matched against MAPPERS here.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/annotation_labels/");
		// Each optional parameter is added only when its toggle is on. A toggled-on string field
		// that was never filled is passed to the builder as null.
		if (orderingEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "ordering", ordering));
		}
		if (ownerEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "owner", owner));
		}
		if (slugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "slug", slug));
		}
		if (private_Enabled) {
			builder.addParam(new Param(ParamType.QUERY, "private", private_));
		}
		if (trustedEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "trusted", trusted));
		}
		// Limit and offset are passed as ints, while the other query values are strings.
		if (limitEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "limit", limit));
		}
		if (offsetEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "offset", offset));
		}
		// A GET sends no body, and the response is expected as JSON, which is the form the Jolt
		// mapping reads.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// Passes the MAPPERS list the dropdown offered together with the stored identifier, so the
		// builder picks from the same set the user saw.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

	/**
	 * Empty marker types, each naming one toggle for its ValueReference and the matching Effect
	 * predicate. This is how each value field is shown only while its own toggle is true.
	 */
	private final static class OrderingEnabledRef implements BooleanReference {}

	private static final class OwnerEnabledRef implements BooleanReference {}

	private static final class SlugEnabledRef implements BooleanReference {}

	private static final class Private_EnabledRef implements BooleanReference {}

	private static final class TrustedEnabledRef implements BooleanReference {}

	private static final class LimitEnabledRef implements BooleanReference {}

	private static final class OffsetEnabledRef implements BooleanReference {}
}
