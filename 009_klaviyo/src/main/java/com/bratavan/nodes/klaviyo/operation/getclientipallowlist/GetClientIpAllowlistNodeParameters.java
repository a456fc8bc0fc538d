/*
 * Holds the dialog settings for the allow-list GET request and turns them into a request
 * description. The framework persists text fields for the path id, company id and revision header,
 * an optional repeatable sparse-fieldset choice and a result format. That format is picked from
 * the static MAPPERS list, which the static initializer fills and sorts. validate rejects blank
 * required values. getRequestParams maps each setting onto a path, query or header parameter and
 * selects the mapper whose identifier equals resultFormat.
 */
package com.bratavan.nodes.klaviyo.operation.getclientipallowlist;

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
 * Node settings for the "Get Client Ip Allowlist" node.
 */
@SuppressWarnings("restriction")
final class GetClientIpAllowlistNodeParameters
		implements
		HttpRequestNodeParameters {

	/**
	 * Stores the array of wrapper objects as a plain string array under one key, so the wrappers
	 * never reach the settings file.
	 */
	private static final class Fields_Ip_AllowlistPersistor
			implements
			NodeParametersPersistor<Fields_Ip_Allowlist[]> {

		/**
		 * The first allowed name, "created", is used both for missing settings and for the field's
		 * initial value.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_IP_ALLOWLIST_VALUES[0];
		static final String CONFIG_KEY = "fieldsIpAllowlist";

		@Override
		public Fields_Ip_Allowlist[] load(
				final NodeSettingsRO settings)
				throws InvalidSettingsException {
			// A missing key yields ["created"]. Each stored string becomes a new wrapper as is,
			// without being checked against the allowed names.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY,
					new String[] { DEFAULT_ELEMENT_VALUE })) //
					.map(Fields_Ip_Allowlist::new) //
					.toArray(Fields_Ip_Allowlist[]::new);
		}

		@Override
		public void save(
				final Fields_Ip_Allowlist[] obj,
				final NodeSettingsWO settings) {
			// Writes only each element's text, the inverse of load, so one save and load returns
			// the same names in the same order.
			String[] stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single settings key this persistor reads and writes.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * Wraps one chosen field name so it can serve as an element of the array widget below.
	 */
	static final class Fields_Ip_Allowlist
			implements
			WidgetGroup {

		/**
		 * The dropdown for each element offers only the names from FIELDS_IP_ALLOWLIST_VALUES.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Ip_AllowlistChoicesProvider.class)
		String text;

		private static final class Fields_Ip_AllowlistChoicesProvider
				implements
				StringChoicesProvider {

			public List<String> choices(
					final NodeParametersInput context) {
				return Arrays.asList(FIELDS_IP_ALLOWLIST_VALUES);
			}

		}

		/**
		 * Leaves text null; the value is set later, when a name is chosen.
		 */
		Fields_Ip_Allowlist() {
			super();
		}

		Fields_Ip_Allowlist(
				final String text) {
			super();
			this.text = text;
		}

	}

	/**
	 * Fills the {id} placeholder in the path. Any non-empty text is accepted here, even though the
	 * node description names a single fixed id.
	 */
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Company Id", description = "Your Public API Key / Site ID. See <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005062267\">this article</a> for more details.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String companyId = null;

	/**
	 * FieldsIpAllowlistEnabledRef lets this flag show or hide the array below. When it is false,
	 * no fields parameter is sent, but the array keeps its saved values.
	 */
	@Widget(title = "Set Fields[ip Allowlist]", description = "Enable to set the optional field <b>Fields[ip Allowlist]</b>")
	@ValueReference(FieldsIpAllowlistEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsIpAllowlistEnabled = false;

	private static final class FieldsIpAllowlistEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Fields[ip Allowlist]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Effect(predicate = FieldsIpAllowlistEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@Persistor(Fields_Ip_AllowlistPersistor.class)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	Fields_Ip_Allowlist[] fieldsIpAllowlist = { new Fields_Ip_Allowlist(Fields_Ip_AllowlistPersistor.DEFAULT_ELEMENT_VALUE) };
	/**
	 * The order matters: index 0 supplies the default element.
	 */
	private static final String[] FIELDS_IP_ALLOWLIST_VALUES = new String[] {
			"created",
			"id",
			"prefixes",
			"sync_token"
	};

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Filled and sorted once in the static initializer before any instance reads it. Its order
	 * after sorting sets the dropdown order and the default format.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift moves data.type, data.id, data.attributes and data.links into cells 0 to
		// 3 of row 0, in the same order as the four body columns. So a response with data.id
		// "integration-egress" gives one row whose Id cell holds that string.
		MAPPERS.add(new TransformToTableMapper.Builder() //
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]") //
				.addBodyColumn( //
						new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec() //
				) //
				.addBodyColumn( //
						new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec() //
				) //
				.addBodyColumn( //
						new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec() //
				) //
				.addBodyColumn( //
						new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec() //
				) //
				.build() //
		);
		// Raw fallback that puts the whole body in one row instead of parsing it.
		MAPPERS.add(new SimpleResponseMapper.Builder() //
				.withBody() //
				.build() //
		);
		// Adds any extra mappers registered for this operation id, if there are any.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId( //
				"get_client_ip_allowlist" //
		));
		// Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
		// the order in which they were added.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class GetClientIpAllowlistNodeParametersResponseMapperChoicesProvider
			extends
			NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> Identifier of the allow list. Always <tt>integration-egress</tt> \u2014 the single, global list.</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@ChoicesProvider(GetClientIpAllowlistNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Checks run in order, and the first blank value throws. fieldsIpAllowlist is not checked.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (companyId == null || companyId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Company Id” is required.");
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
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		// The {id} placeholder is matched by the PATH parameter named "id" below.
		builder.setPath("/client/ip-allowlists/{id}");
		builder.addParam(new Param( //
				ParamType.PATH, //
				"id", //
				id //
		));
		builder.addParam(new Param( //
				ParamType.QUERY, //
				"company_id", //
				companyId //
		));
		// Adds one query parameter per element under the same name. For example,
		// ["created","prefixes"] sends fields[ip-allowlist] twice, once for each value.
		if (fieldsIpAllowlistEnabled) {
			Arrays.stream(fieldsIpAllowlist).forEach( //
					value -> builder.addParam(new Param( //
							ParamType.QUERY, //
							"fields[ip-allowlist]", //
							value.text //
					))
			);
		}
		builder.addParam(new Param( //
				ParamType.HEADER, //
				"revision", //
				revision //
		));
		// A GET request carries no body, so only the header and query parameters describe it.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Chooses from MAPPERS the entry whose identifier equals resultFormat. This is the same
		// list the dropdown offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
