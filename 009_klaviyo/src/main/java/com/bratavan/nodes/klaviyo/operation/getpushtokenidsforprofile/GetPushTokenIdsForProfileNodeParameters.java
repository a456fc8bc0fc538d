/*
 * Holds the dialog settings for the profile push-token request and turns them into HTTP request
 * parameters. The node model is expected to call validate first, then getRequestParams, which
 * builds a GET on the profile push-token relationship path. The id becomes the path parameter, the
 * revision a header, and resultFormat picks one mapper from the static MAPPERS list. That same
 * list also fills the Result Format dropdown, so every identifier the dialog offers is one
 * getRequestParams can look up.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokenidsforprofile;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class GetPushTokenIdsForProfileNodeParameters implements HttpRequestNodeParameters {
		/**
		 * Defaults to null, so a node that was never configured fails validate. With
		 * loadDefaultIfAbsent, older settings that lack this key load null as well instead of
		 * failing to load.
		 */
		@Widget(
				title = "Id",
				description = """

				""")
		@Migrate(loadDefaultIfAbsent = true)
		@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
		String id = null;

		/**
		 * Sent as the "revision" request header in getRequestParams. An empty value is rejected
		 * both in the dialog and by validate.
		 */
		@Widget(
				title = "Revision",
				description = """
				API endpoint revision (format: YYYY-MM-DD[.suffix])
				""")
		@Migrate(loadDefaultIfAbsent = true)
		@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
		String revision = "2026-07-15";

		/**
		 * Instance fields are set only after the static block below has filled and sorted MAPPERS,
		 * so the default is the identifier of the mapper with the smallest priority. The list
		 * always holds at least the two built-in mappers, so get(0) has an element to read.
		 */
		@Widget(
				title = "Result Format",
				description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Type:</b> </li>
					<li><b>Id:</b> ID of push token</li>
				</ul>
				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
				<ul>
					<li><b>body:</b> Response body</li>
					<li><b>status:</b> HTTP status code</li>
				</ul>
				""")
		@Migration(NodeParametersUtils.ResponseMapperMigration.class)
		@ChoicesProvider(GetPushTokenIdsForProfileNodeParametersResponseMapperChoicesProvider.class)
		String resultFormat = MAPPERS.get(0).identifier();

		/**
		 * Filled once in the static block in three steps: a structured-table mapper, a raw body
		 * mapper, then any extension mappers registered for this operation id. It is then sorted
		 * by ascending priority. In the Jolt shift, "#2" is the array index of each element of
		 * "data", so data [{type:"t",id:"a"},{type:"t",id:"b"}] gives rows[0]=["t","a"] and
		 * rows[1]=["t","b"]. Slot 0 and slot 1 match the Type and Id columns, in the order they
		 * are added.
		 */
		private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
		static {
			// Set up the preferred response mapper(s)
			MAPPERS.add(new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.build());

			// Add the default response mapper
			MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

			// add all extension response mappers
			MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_push_token_ids_for_profile"));

			// sort mappers by priority
			MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
		}

		/**
		 * Gives the dialog's Result Format dropdown the same mapper list that getRequestParams
		 * picks from.
		 */
		private static final class GetPushTokenIdsForProfileNodeParametersResponseMapperChoicesProvider
				extends NodeParametersUtils.ResponseMapperChoicesProvider {
			@Override
			public List<ResponseMapper> getResponseMappers() {
				// Returns the shared static list itself, not a copy.
				return MAPPERS;
			}
		}

		/**
		 * Checks the fields in declaration order and stops at the first one that is null or empty.
		 * When several are missing, only the message for Id is reported.
		 */
		@Override
		public void validate() throws InvalidSettingsException {
			if(id == null || id.isEmpty()) {
				throw new InvalidSettingsException("Value for “Id” is required.");
			}
			if(revision == null || revision.isEmpty()) {
				throw new InvalidSettingsException("Value for “Revision” is required.");
			}
			if(resultFormat == null || resultFormat.isEmpty()) {
				throw new InvalidSettingsException("Value for “Result Format” is required.");
			}
		}

		/**
		 * Assumes validate has passed; a null id or revision would otherwise be passed on
		 * unchanged.
		 */
		@Override
		public HttpRequestParams getRequestParams() {
			final var builder = new HttpRequestParams.Builder();

			builder.setMethod("GET");

			builder.setPath("/api/profiles/{id}/relationships/push-tokens");

			// Fills the {id} placeholder in the path set just above, so the parameter name must
			// match that placeholder.
			builder.addParam(new Param(ParamType.PATH, "id", this.id));

			builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

			// A GET here carries no request body.
			builder.setBodyType(BodyType.NONE);

			// Declares the JSON:API media type expected in the response.
			builder.setResponseType("application/vnd.api+json");

			// set response mapper
			builder.pickResponseMapper(MAPPERS, resultFormat);
			// The Builder is fully set up only after the mapper has been picked from resultFormat.
			return builder.build();
		}
}
