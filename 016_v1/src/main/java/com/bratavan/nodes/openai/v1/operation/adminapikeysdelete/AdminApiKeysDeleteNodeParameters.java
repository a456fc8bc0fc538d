/*
 * Holds the dialog settings for deleting one admin key: the key id that fills the path, and a
 * result format that picks one of two response mappers. No body is sent, so the body accessors
 * report none. getResponseMapper maps the stored format identifier back to a mapper. validate
 * requires both fields to be non-empty before a request is made.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeysdelete;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Admin Api Keys Delete node parameters.
 */
@SuppressWarnings("restriction")
class AdminApiKeysDeleteNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Null on a new node, so no key is preset. Both the dialog's non-empty check and validate
	 * reject that state. loadDefaultIfAbsent brings back this null default for settings saved
	 * without the key.
	 */
	@Widget(
			title = "Key Id",
			description = "The ID of the API key to be deleted.\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String keyId = null;

	/**
	 * Stores the identifier of a mapper from MAPPERS and defaults to index 0, the structured
	 * table. The static MAPPERS array is already set when the class loads, even though it is
	 * declared below.
	 */
	@Widget(
			title = "Result Format",
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Id:</b> </li>
						<li><b>Object:</b> </li>
						<li><b>Deleted:</b> </li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AdminApiKeysDeleteNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The shift spec sends id to column 0 (Id), object to column 1 (Object) and deleted to column
	 * 2 (Deleted, boolean). These indices must stay in step with the order of the addBodyColumn
	 * calls. Index 1 is the raw response with the body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"deleted\":\"rows[0][2]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	/**
	 * Gives the dialog the same MAPPERS array, so the choices and the lookup in getResponseMapper
	 * use one list.
	 */
	private static final class AdminApiKeysDeleteNodeParametersResponseMapperChoicesProvider extends
			NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}


	/**
	 * Returns the first mapper whose identifier equals resultFormat. A null or unknown format
	 * matches nothing, and orElseThrow then raises NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}



	/**
	 * Stops at the first failure. An empty key id is reported before an empty format.
	 */
	public void validate() throws InvalidSettingsException {
		if (keyId == null || keyId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Key Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}


	/**
	 * Builds a new single-entry list on each call. The value is keyId as entered; rejecting an
	 * empty id is left to validate.
	 */
	@Override
	public List<Param> getPathParams() {
		ArrayList<HttpRequestNodeParameters.Param> params = new ArrayList<>();
		params.add(new HttpRequestNodeParameters.Param("key_id", keyId));
		return params;
	}

	/**
	 * A DELETE without a body, which is why getJsonBody returns null.
	 */
	@Override
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}
}
