/*
 * Holds the settings of a GET request for one annotation label and turns them into request
 * parameters for the shared HTTP node model. The only input is the label id placed in the path; no
 * body is sent. A static, priority-sorted list of response mappers serves both the Result Format
 * dropdown and the lookup in getRequestParams(). validate() requires a result format before the
 * request is assembled.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsread;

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
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * <p>These are the parameters for the Annotation Labels Read node. The node was created for operation_id <i>api_annotation_labels_read</i>.</p>
*/
@SuppressWarnings({"restriction", "deprecated"})
final class AnnotationLabelsReadNodeParameters implements HttpRequestNodeParameters {

	// Label id put into the request path. It is not checked in validate(), so the default 0
	// passes. loadDefaultIfAbsent gives 0 when stored settings lack the key.
	@Widget(
		title = "Id",
		description = "Ein eindeutiger Ganzzahl-Wert, der Label identifiziert.\n"
	)
	@NumberInputWidget
	@Migrate(loadDefaultIfAbsent = true)
	int id = 0;

	// Identifier of the chosen mapper, defaulting to the first sorted entry. Static initialization
	// completes before this instance initializer runs, so MAPPERS is already filled and sorted.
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
	@ChoicesProvider(AnnotationLabelsReadNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	// Filled and sorted once in the static block. It is shared by the choices provider and the
	// request builder.
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// Each top-level response key is shifted to a fixed column index of row 0. For example,
		// created_at goes to rows[0][10], the eleventh column, Created At. The addBodyColumn order
		// must match these indexes.
		MAPPERS.add(
				new TransformToTableMapper.Builder()
						.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"owner\":\"rows[0][1]\",\"trusted\":\"rows[0][2]\",\"name\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"private\":\"rows[0][5]\",\"many_annotations_per_label\":\"rows[0][6]\",\"use_marker\":\"rows[0][7]\",\"annotation_value_type\":\"rows[0][8]\",\"color\":\"rows[0][9]\",\"created_at\":\"rows[0][10]\",\"updated_at\":\"rows[0][11]\"}}]")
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
		// Raw Response choice, which returns the response body in a single row.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds extension mappers registered for this operation id; there may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_annotation_labels_read"));
		// Stable sort by priority. Index 0 becomes the default, and entries with equal priority
		// keep their insertion order.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	// Exposes the same list to the dropdown, so every offered identifier can be found again by
	// pickResponseMapper.
	private final static class AnnotationLabelsReadNodeParametersResponseMapperChoicesProvider extends  NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	// Only the result format is required here; a null or empty value fails. The id has no check.
	@Override
	public void validate() throws InvalidSettingsException {

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
		}
	

	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Built fresh on each call from the current field values.
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/annotation_labels/{id}/");
		// The PATH parameter named id pairs with the {id} placeholder, so an id of 7 reads label
		// 7.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		
		// A GET request sends no body, so the body type is NONE.
		builder.setBodyType(BodyType.NONE);
	
		builder.setResponseType("application/json");
		
		// Chooses the mapper in MAPPERS identified by resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
		
}
