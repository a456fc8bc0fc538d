/*
 * Holds the settings for retrying one run and turns them into an HTTP request with no body. The
 * run ID fills the {id} placeholder of the path, and Result Format picks one entry of the static
 * MAPPERS list. The structured mapper spreads the returned run object over 22 typed columns of a
 * single row. The other built-in mapper returns the raw body and status, and any extension mappers
 * registered for RetryRun can be chosen too. validate checks that both values are set, and
 * getRequestParams assembles the request.
 */
package com.bratavan.nodes.runner.operation.retryrun;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * The id field starts as null, so a fresh node fails validate until an ID is entered. The dialog
 * widget separately flags an empty input.
 */
final class RetryRunNodeParameters implements HttpRequestNodeParameters {

	// ID
	@Widget(
			title = "ID",
			description = """
						Stringified ObjectId (hexadecimal string with 24 characters).
					See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
					""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	// Result Format

	@Widget(
			title = "Result Format",
			description = """
						<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
						<p><b>Structured Table:</b> Returns a parsed table with data split into rows
						and columns.</p>
						<ul>
							<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
					See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
							<li><b>Kind:</b> </li>
							<li><b>Environment:</b> </li>
							<li><b>Schedule:</b> </li>
							<li><b>Description:</b> </li>
							<li><b>Active:</b> </li>
							<li><b>Status:</b> </li>
							<li><b>Cancelable:</b> </li>
							<li><b>Deletable:</b> </li>
							<li><b>Retryable:</b> </li>
							<li><b>Artifact:</b> </li>
							<li><b>Created At:</b> </li>
							<li><b>Updated At:</b> </li>
							<li><b>Created By:</b> </li>
							<li><b>Updated By:</b> </li>
							<li><b>Started At:</b> </li>
							<li><b>Finished At:</b> </li>
							<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
					See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
							<li><b>Source:</b> </li>
							<li><b>Tags:</b> </li>
							<li><b>Executor:</b> </li>
							<li><b>Estimated Running Duration in Seconds:</b> </li>
						</ul>
						<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
						<ul>
							<li><b>body:</b> Response body</li>
							<li><b>status:</b> HTTP status code</li>
						</ul>
						""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(RetryRunNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Offers exactly the entries of MAPPERS as the Result Format choices, in their sorted order.
	 */
	@SuppressWarnings("unused")
	private static final class RetryRunNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Filled once in the static block below. The Result Format default is index 0 after sorting,
	 * so the list must never be empty; the two built-in mappers guarantee at least two entries.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// Each top-level response field is shifted to column N of row 0, and column N takes the
		// type of the Nth addBodyColumn call. Spec indices and column order must therefore stay in
		// step: 0 through 21 match the 22 columns. For example, "_id" goes to rows[0][0] and lands
		// in the ID string column. "estimatedRunningDurationInSeconds" goes to rows[0][21], the
		// IntCell column. Nested objects such as environment and createdBy land in JSON columns,
		// and the four timestamps in zoned date-time columns.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"schedule\":\"rows[0][3]\",\"description\":\"rows[0][4]\",\"active\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"cancelable\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\",\"retryable\":\"rows[0][9]\",\"artifact\":\"rows[0][10]\",\"createdAt\":\"rows[0][11]\",\"updatedAt\":\"rows[0][12]\",\"createdBy\":\"rows[0][13]\",\"updatedBy\":\"rows[0][14]\",\"startedAt\":\"rows[0][15]\",\"finishedAt\":\"rows[0][16]\",\"project\":\"rows[0][17]\",\"source\":\"rows[0][18]\",\"tags\":\"rows[0][19]\",\"executor\":\"rows[0][20]\",\"estimatedRunningDurationInSeconds\":\"rows[0][21]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Environment", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Schedule", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Cancelable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Retryable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Artifact", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Started At", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Finished At", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Source", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Executor", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Estimated Running Duration in Seconds", IntCell.IntCellFactory.TYPE).createSpec())
				.build());

		// Raw Response option: the response body and HTTP status in a single row.
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
				.build());

		// Appends any mappers registered elsewhere for the RetryRun operation id; the list may
		// gain none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("RetryRun"));

		// Ascending by priority, so the entry with the lowest priority value becomes the default.
		// An extension mapper can take that place ahead of the structured table.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// isEmpty rejects only a zero-length string; no 24-character hexadecimal format is checked
		// here.
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “ID” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/run/{id}/retry");
		// The parameter name "id" must match the {id} placeholder in the path above. With id
		// "abc", the path that is sent is built from /run/{id}/retry with "abc" in place of {id}.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// Retrying needs only the path parameter, so no request body is sent.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// Hands the whole sorted list and the stored identifier to the builder, which picks the
		// response mapper from them.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
