/*
 * Holds the dialog settings for the delete-form node and turns them into a request description.
 * The user enters the form ID, the revision header and a result format. validate rejects a null or
 * empty value for any of these. getRequestParams puts the ID into the path and the revision into a
 * header, and sends no body. The result format choices and the mapper lookup both use the static
 * MAPPERS list, so the dialog offers exactly the identifiers that pickResponseMapper searches.
 */
package com.bratavan.nodes.klaviyo.operation.deleteform;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class DeleteFormNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Defaults to null, so a new node fails validate until an ID is entered.
	 */
	@Widget(title = "Id", description = """
	The ID of the form
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = """
	API endpoint revision (format: YYYY-MM-DD[.suffix])
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Returns the shared MAPPERS list itself, so the dialog's choices cannot drift from the
	 * mappers used at request time.
	 */
	private static final class DeleteFormNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * The default read below works even though MAPPERS is declared later, because static
	 * initialization finishes before any instance exists. That default is the first entry after
	 * the ascending sort, i.e. the mapper with the lowest priority value.
	 */
	@Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>status:</b> HTTP status code</li>
	</ul>
	""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(DeleteFormNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * A mutable list filled only in the static block below and shared by all instances.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// Added unconditionally, so MAPPERS.get(0) succeeds even when no extension mapper matches
		// "delete_form".
		MAPPERS.add(new SimpleResponseMapper.Builder().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_form"));
		// List.sort is stable, so mappers with equal priority keep their insertion order, and the
		// simple mapper stays ahead of extensions that tie with it.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// The checks run in field order and the first failure throws, so only one missing value is
		// reported at a time.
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

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("DELETE");
		// The {id} placeholder stays literal here; it pairs with the PATH parameter named "id" on
		// the next line.
		builder.setPath("/api/forms/{id}");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		// Passes the stored identifier so the builder can select the matching entry from MAPPERS.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
