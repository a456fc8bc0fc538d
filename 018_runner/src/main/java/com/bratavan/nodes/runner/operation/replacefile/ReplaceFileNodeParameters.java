/*
 * Holds the Replace File node's settings and turns them into a multipart PUT to /file/{id}/upload.
 * The ID fills the path placeholder, and the chosen local file is sent as the body part named
 * file. A static block builds the response mappers once: a fifteen-column structured table, a
 * raw-body mapper and any extension mappers for ReplaceFile, sorted by priority. That list
 * supplies the Result Format choices and the default, and it is searched again when the request is
 * built.
 */
package com.bratavan.nodes.runner.operation.replacefile;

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
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.FileSelectionWidget;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.FileSystemOption;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.SingleFileSelectionMode;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.WithFileSystem;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class ReplaceFileNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Has no default, so settings without this key load null and validate rejects them; the text
	 * widget also flags an empty entry in the dialog.
	 */
	@Widget(title = "ID", description = """
				Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id;

	/**
	 * Chosen from the local file system only; the empty default makes validate fail until a file
	 * is picked.
	 */
	@Widget(title = "File", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@FileSelectionWidget(SingleFileSelectionMode.FILE)
	@WithFileSystem(FileSystemOption.LOCAL)
	String file = "";

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {

		// The shift spec moves fifteen response fields into row 0, columns 0 to 14, in the same
		// order as the addBodyColumn calls. Each index therefore meets its column: size goes to
		// rows[0][4], the fifth column, Size, typed as an integer.
		MAPPERS.add(
				new TransformToTableMapper.Builder()
						.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"originalName\":\"rows[0][2]\",\"mimeType\":\"rows[0][3]\",\"size\":\"rows[0][4]\",\"path\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"createdBy\":\"rows[0][8]\",\"updatedBy\":\"rows[0][9]\",\"project\":\"rows[0][10]\",\"deletable\":\"rows[0][11]\",\"type\":\"rows[0][12]\",\"download\":\"rows[0][13]\",\"preview\":\"rows[0][14]\"}}]")
						.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Original Name", StringCell.StringCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Mime Type", StringCell.StringCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Size", IntCell.IntCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Path", StringCell.StringCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Download", StringCell.StringCellFactory.TYPE)
								.createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Preview", StringCell.StringCellFactory.TYPE)
								.createSpec())
						.build());

		// Raw mapper that keeps the body unparsed; it is offered next to the structured table.
		MAPPERS.add(
				new SimpleResponseMapper.Builder()
						.withBody()
						.build());

		// Adds any extension mappers registered under the ReplaceFile operation id.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ReplaceFile"));

		// Ascending priority; List.sort is stable, so mappers with equal priority keep the order
		// they were added in.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Supplies the dialog's Result Format choices from the same list that the request later
	 * searches.
	 */
	private static final class ReplaceFileNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
					<li><b>Kind:</b> </li>
					<li><b>Original Name:</b> File name including the extension.</li>
					<li><b>Mime Type:</b> MIME type of the file.</li>
					<li><b>Size:</b> File size in bytes.</li>
					<li><b>Path:</b> Internal storage path.</li>
					<li><b>Created At:</b> </li>
					<li><b>Updated At:</b> </li>
					<li><b>Created By:</b> </li>
					<li><b>Updated By:</b> </li>
					<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
					<li><b>Deletable:</b> </li>
					<li><b>Type:</b> </li>
					<li><b>Download:</b> URL to download the file, relative the API base URL.</li>
					<li><b>Preview:</b> URL to preview the file, relative the API base URL.</li>
				</ul>
				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
				<ul>
					<li><b>body:</b> Response body</li>
					<li><b>status:</b> HTTP status code</li>
				</ul>
				""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ReplaceFileNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	@Override
	public void validate() throws InvalidSettingsException {

		// id
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cID\u201d is required.");
		}

		// file
		if (file == null || file.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cFile\u201d is required.");
		}

		// resultFormat
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {

		var builder = new HttpRequestParams.Builder();
		builder.setMethod("PUT");
		builder.setPath("/file/{id}/upload");
		// The PATH parameter's name, id, matches the {id} placeholder in the path above; the ID is
		// passed as typed.
		builder.addParam(new Param(ParamType.PATH, "id", id));

		// Multipart because the body carries a file part rather than JSON text.
		builder.setBodyType(BodyType.MULTIPART);
		// The stored path string is wrapped in File and sent as the body part named file.
		builder.addParam(new Param(ParamType.BODY, "file", new File(file)));

		// Expects JSON back, which the structured mapper's shift spec reads.
		builder.setResponseType("application/json");

		// Selects among MAPPERS by the stored identifier, the same list that the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

}
