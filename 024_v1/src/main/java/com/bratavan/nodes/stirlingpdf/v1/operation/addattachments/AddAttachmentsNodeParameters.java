/*
 * Collects the settings for a multipart POST to the add-attachments endpoint: one PDF path, one or
 * more attachment paths and a result format. validate rejects empty values. getRequestParams then
 * turns the fields into body parts, one for the PDF and one repeated part per attachment row. The
 * result format is picked from MAPPERS, which here holds only a body mapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addattachments;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

/**
 * This class holds the parameters for the Add Attachments node.
 */
@SuppressWarnings("restriction")
final class AddAttachmentsNodeParameters implements HttpRequestNodeParameters {
    /**
     * Stores the attachment rows as a plain string array of their file paths under one key, rather
     * than as nested settings per row.
     */
    private static final class AttachmentsPersistor implements NodeParametersPersistor<Attachments[]> {

        final static String CONFIG_KEY = "attachments";

        @Override
        public Attachments[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored path becomes one row, so a saved array of two strings loads as two
            // Attachments in the same order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Attachments::new).toArray(Attachments[]::new);
        }

        @Override
        public void save(final Attachments[] obj, final NodeSettingsWO settings) {
            // Only the path of each row is kept, in list order, so load rebuilds the same rows.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";

	/**
	 * Starts with one row whose path is null, so the dialog shows a file picker, but validate
	 * rejects the node until a path is chosen.
	 */
	@Widget(title = "Attachments", description = "The image file to be overlaid onto the PDF.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(AttachmentsPersistor.class)
	Attachments[] attachments = new Attachments[] {new Attachments(null)};

	static final class Attachments implements WidgetGroup {
		@Widget(title = "File", description = "")
		@LocalFileReaderWidget
		String text;

        Attachments() {
        }

        Attachments(String text) {
            this.text = text;
        }
	}

	/**
	 * Defaults to the identifier of the first and only mapper, so a fresh node already has a valid
	 * choice.
	 */
	@Widget(title = "Result Format", // @formatter:off
			description =  """
					<p>\
					Specify how the response should be mapped to the table output. \
					The following formats are available:\
					</p>
					<p><b>Raw Response:</b> \
					Returns the raw response in a single row with the following columns:\
					</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					""") // @formatter:on
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AddAttachmentsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	private static final ResponseMapper[] MAPPERS = {
		new SimpleResponseMapper.Builder().withBody().build()
	};

	/**
	 * Hands MAPPERS to the shared choices provider, keeping the dropdown in step with the array
	 * pickResponseMapper searches.
	 */
	private static final class AddAttachmentsNodeParametersResponseMapperChoicesProvider
		extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		// Fails if the list is empty or if any single row lacks a path, so one filled row plus one
		// blank row is still rejected.
		if (attachments == null|| attachments.length == 0
			|| Arrays.stream(attachments).anyMatch(a -> a == null || a.text == null || a.text.isEmpty())) {
			throw new InvalidSettingsException("Value for “Attachments” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();

		builder.setMethod("POST");
		builder.setPath("/api/v1/misc/add-attachments");
		builder.setBodyType(BodyType.MULTIPART);
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
		// Adds one part per row, all under the name attachments, so three rows send three parts
		// with that name in row order.
		Arrays.stream(attachments).forEach((value) -> {
			builder.addParam(new Param(ParamType.BODY, "attachments", new File(value.text)));
		});
		builder.setResponseType("application/pdf");
		// Selects the mapper whose identifier equals resultFormat from the same MAPPERS array
		// offered in the dialog.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

}
