/*
 * Holds the dialog settings for adding an upload part and supplies them to the shared HTTP node
 * model. The upload id becomes the upload_id path parameter. The data setting is a local file path
 * that is sent as a multipart field named data, so getJsonBody has nothing to return. Result
 * Format stores a mapper identifier that getResponseMapper resolves against MAPPERS: the first
 * entry builds a four-column structured table and the second returns the raw body.
 */
package com.bratavan.nodes.openai.v1.operation.adduploadpart;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class AddUploadPartNodeParameters implements HttpRequestNodeParameters {

	@Widget(title = "Upload Id", description = """
			The ID of the Upload.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String uploadId = null;

	@Widget(title = "Data", description =  """
			The chunk of bytes for this Part.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String data = "";

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Id:</b> The upload Part unique identifier, which can be referenced in API endpoints.</li>
				<li><b>Created At:</b> The Unix timestamp (in seconds) for when the Part was created.</li>
				<li><b>Upload Id:</b> The ID of the Upload object that this Part was added to.</li>
				<li><b>Object:</b> The object type, which is always <tt>upload.part</tt>.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AddUploadPartNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The Jolt shift column indices must match the order of the addBodyColumn calls: id to 0,
	 * created_at to 1 as a long, upload_id to 2 and object to 3. For example,
	 * {"id":"p1","created_at":1700,"object":"upload.part"} gives Id p1, Created At 1700 and Object
	 * upload.part, with Upload Id empty.
	 */
	private static final ResponseMapper[] MAPPERS = { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping("""
						[{"operation":"shift","spec":{"id":"rows[0][0]","created_at":"rows[0][1]","upload_id":"rows[0][2]","object":"rows[0][3]"}}]""") //
					// Column for each property
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Upload Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder().withBody().build() //
	};

	/**
	 * Exposes the same MAPPERS array to the dialog, so every choice shown there resolves in
	 * getResponseMapper.
	 */
	private static final class AddUploadPartNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat; an unknown identifier
		// makes orElseThrow raise NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Only checks that values were entered; whether the data path points to a readable file is not
	 * tested here.
	 */
	public void validate() throws InvalidSettingsException {
		if (uploadId == null || uploadId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Upload Id” is required.");
		}
		if (data == null || data.isEmpty()) {
			throw new InvalidSettingsException("Value for “Data” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		// The name matches the {upload_id} placeholder in the path given in the factory.
		params.add(new Param("upload_id", uploadId));
		return params;
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.MULTIPART;
	}

	@Override
	public List<Param> getBodyParams() {
		var params = new ArrayList<Param>();
		// new File(data) only wraps the path string; a relative path resolves against the process
		// working directory.
		params.add(new Param("data", new File(data)));
		return params;
	}

	@Override
	public String getJsonBody() {
		// Null because the request body is multipart rather than JSON.
		return null;
	}
}
