/*
 * Holds the settings of a node that reads one account with a GET request and builds its request
 * parameters. getRequestParams puts the ID in the path and the revision in a header, and sends no
 * body. It adds one fields[account] query parameter per entry, but only while the enable flag is
 * set, and sets a JSON:API response type. The field list is saved through a custom persistor as a
 * plain string array. The result format names one of the mappers in MAPPERS, which also supplies
 * the dialog's choices.
 */
package com.bratavan.nodes.klaviyo.operation.getaccount;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for GetAccountNodeFactory.
 */
@SuppressWarnings("restriction")
final class GetAccountNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so validate fails until an ID is entered.
	 */
	@Widget(title = "Id", description = "The ID of the account\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Exposed through FieldsAccountEnabledRef so the field list below is only shown while this is
	 * checked; getRequestParams ignores the list when it is false.
	 */
	@Widget(title = "Set Fields[account]", description = "Enable to set the optional field <b>Fields[account]</b>")
	@ValueReference(FieldsAccountEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsAccountEnabled = false;

	private static final class FieldsAccountEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[account]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsAccountEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_AccountPersistor.class)
	Fields_Account[] fieldsAccount = { new Fields_Account(Fields_AccountPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Values offered for every field entry; element 0 is the default for new and missing entries,
	 * so reordering the array changes that default.
	 */
	private static final String[] FIELDS_ACCOUNT_VALUES = new String[] { "contact_information",
			"contact_information.default_sender_email", "contact_information.default_sender_name",
			"contact_information.organization_name", "contact_information.street_address",
			"contact_information.street_address.address1", "contact_information.street_address.address2",
			"contact_information.street_address.city", "contact_information.street_address.country",
			"contact_information.street_address.region", "contact_information.street_address.zip",
			"contact_information.website_url", "id", "industry", "locale", "preferred_currency", "public_api_key",
			"test_account", "timezone" };

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> </li>
				<li><b>Attributes:</b> </li>
				<li><b>Links:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(value = GetAccountNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * One row of the field array widget, holding a single value chosen from FIELDS_ACCOUNT_VALUES.
	 */
	final static class Fields_Account implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_AccountChoicesProvider.class)
		String text;

		private static final class Fields_AccountChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				// Arrays.asList wraps the shared array as a fixed-size list rather than copying
				// it.
				return Arrays.asList(FIELDS_ACCOUNT_VALUES);
			}
		}

		Fields_Account() {
		}

		Fields_Account(String text) {
			this.text = text;
		}
	}

	/**
	 * Stores the whole array as one string array under a single key, keeping only each element's
	 * text.
	 */
	private static final class Fields_AccountPersistor implements NodeParametersPersistor<Fields_Account[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_ACCOUNT_VALUES[0];
		static final String CONFIG_KEY = "fieldsAccount";

		@Override
		public Fields_Account[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// A missing key loads as a one-element array with the default value, not as an empty
			// array; a stored empty array loads as empty.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Account::new).toArray(Fields_Account[]::new);
		}

		@Override
		public void save(Fields_Account[] obj, NodeSettingsWO settings) {
			// Text is written in array order, so load rebuilds the same elements in the same
			// order.
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the one key that load and save both use.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	private static final class GetAccountNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Holds the structured table mapper, the raw mapper that includes the body, and any mappers
	 * matched to this operation. The list is sorted by priority, so whichever comes first becomes
	 * the default Result Format.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();
	static {
		// The Jolt shift copies data.type, data.id, data.attributes and data.links into cells 0 to
		// 3 of row 0, in the same order as the four body columns added next. For example, a
		// response whose data has type "account" and id "abc" gives one row with Type "account"
		// and Id "abc", with attributes and links as JSON cells.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping(
						"""
								[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());

		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_account"));
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {

		// Null and empty are rejected alike; the field list and its enable flag are not checked
		// here.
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
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");
		builder.setPath("/api/accounts/{id}");

		builder.addParam(new Param(ParamType.PATH, "id", id));
		// Each entry becomes its own query parameter under the same name, so entries "id" and
		// "timezone" add two fields[account] parameters in that order.
		if (fieldsAccountEnabled) {
			Arrays.stream(fieldsAccount)
					.forEach(f -> builder.addParam(new Param(ParamType.QUERY, "fields[account]", f.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));

		builder.setBodyType(BodyType.NONE);
		// Sets the expected response media type to the JSON:API type.
		builder.setResponseType("application/vnd.api+json");

		// Looks up the mapper in MAPPERS by the identifier stored in resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
