/*
 * Holds the dialog settings for the bulk-delete-job request and turns them into HttpRequestParams.
 * getRequestParams sets POST on a fixed path, adds a revision header and sends body as JSON. It
 * adds one fields query parameter per selected entry, but only while the enable flag is set. The
 * static MAPPERS list is filled and sorted by priority in the static block, and it supplies the
 * Result Format choices, the default for resultFormat and the lookup at request time. The array
 * field is stored through a custom persistor as a plain string array.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeletecatalogitems;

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

@SuppressWarnings({ "restriction" })
final class BulkDeleteCatalogItemsNodeParameters implements HttpRequestNodeParameters {

	// Stores the field selections as a string array under one key rather than as nested widget
	// groups. load and save are inverses, mapping each element to and from its text.
	private static final class Fields_Catalog_Item_Bulk_Delete_JobPersistor
            implements NodeParametersPersistor<Fields_Catalog_Item_Bulk_Delete_Job[]> {

            /**
             * Resolves to the first entry of the value list, "completed_at". It is used both as
             * the load fallback and as the single element of the field's initial array.
             */
            static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES[0];

            static final String CONFIG_KEY = "fieldsCatalogItemBulkDeleteJob";

            @Override
            public Fields_Catalog_Item_Bulk_Delete_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // When the key is absent, the varargs default makes getStringArray return a
            // one-element array, so a missing setting loads as ["completed_at"] rather than as an
            // empty array.
            return Arrays //
            .stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
            .map(Fields_Catalog_Item_Bulk_Delete_Job::new) //
            .toArray(Fields_Catalog_Item_Bulk_Delete_Job[]::new);
            }

            @Override
            public void save(final Fields_Catalog_Item_Bulk_Delete_Job[] obj, final NodeSettingsWO settings) {
            // Array order is kept, so the query parameters built later follow the saved order.
            final var stringArray = Arrays//
            .stream(obj) //
            .map(s -> s.text) //
            .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
            }

            @Override
            public String[][] getConfigPaths() {
            // Reports the single key written by save as this setting's only config path.
            return new String[][] { { CONFIG_KEY } };
            }

        }

    // One array element, a single string picked from the fixed value list and wrapped so the array
    // widget can show it on one line.
    static final class Fields_Catalog_Item_Bulk_Delete_Job implements WidgetGroup {

        private static final class Fields_Catalog_Item_Bulk_Delete_JobChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES);
            }

        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Item_Bulk_Delete_JobChoicesProvider.class)
        String text;

        Fields_Catalog_Item_Bulk_Delete_Job() {}

        Fields_Catalog_Item_Bulk_Delete_Job(final String text) {
            this.text = text;
        }
    }

    // Off by default. While it is false, the SHOW effect below hides the array and
    // getRequestParams adds no fields parameter, even though the array still holds its values.
    @Widget(title = "Set Fields[catalog Item Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[catalog Item Bulk Delete Job]</b>")

            @ValueReference(FieldsCatalogItemBulkDeleteJobEnabledRef.class)
            @Migrate(loadDefaultIfAbsent = true)
            
            boolean fieldsCatalogItemBulkDeleteJobEnabled = false;

            private static final class FieldsCatalogItemBulkDeleteJobEnabledRef implements BooleanReference {
            }

    @Widget(title = "Fields[catalog Item Bulk Delete Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
            @Migrate(loadDefaultIfAbsent = true)
            @Effect(predicate = FieldsCatalogItemBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)

            @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
            @Persistor(Fields_Catalog_Item_Bulk_Delete_JobPersistor.class)
            Fields_Catalog_Item_Bulk_Delete_Job[] fieldsCatalogItemBulkDeleteJob = {//
            new Fields_Catalog_Item_Bulk_Delete_Job(Fields_Catalog_Item_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE) //
            };

    // Static, so the choices provider and the persistor default read the same nine names; index 0
    // is the default.
    private static final String[] FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES = {//
            "completed_at", //
            "completed_count", //
            "created_at", //
            "errors", //
            "expires_at", //
            "failed_count", //
            "id", //
            "status", //
            "total_count"//
    };

    // Sent as the revision header on every request. The default is loaded when the key is absent
    // from saved settings.
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    
    String revision = "2026-07-15";

    // Starts null. The string is passed unchanged to setJsonBody, so it must already be the JSON
    // text to send.
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    
    String body = null;

    // Stores a mapper identifier, not a mapper. The default is the identifier of whichever mapper
    // sorts first in MAPPERS, which is ready because static initialization finishes before any
    // instance field is set.
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Relationships:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(BulkDeleteCatalogItemsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
		static {
			// The shift spec copies data.type, data.id, data.attributes, data.relationships and
			// data.links into row 0, cells 0 to 4. These match the five columns added next, in the
			// same order. Type and Id become string cells and the other three become JSON cells.
			MAPPERS.add(new TransformToTableMapper.Builder()

					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())

					.build());
			MAPPERS.add(new SimpleResponseMapper.Builder()
					.withBody()
					.build());
			// Appends whatever mappers the extension lookup returns for this operation id.
			MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_delete_catalog_items"));
			// Sorting by priority means that list order, and so the default Result Format, does
			// not follow insertion order.
			MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
		}

		@SuppressWarnings("restriction")
		private static final class BulkDeleteCatalogItemsNodeParametersResponseMapperChoicesProvider
				extends NodeParametersUtils.ResponseMapperChoicesProvider {
			@Override
			public List<ResponseMapper> getResponseMappers() {
				// Returns the shared list itself, so the dialog offers the same mappers in the
				// same sorted order that the request uses.
				return MAPPERS;
			}
		}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only revision and resultFormat are checked here; a null or empty value stops execution
		// with the given message.
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();

		builder.setMethod("POST");
		builder.setPath("/api/catalog-item-bulk-delete-jobs");

		// Example: with the flag on and the entries "id" and "status", two query parameters named
		// fields[catalog-item-bulk-delete-job] are added, one for each value. Duplicate entries
		// are each sent, and an empty array adds none.
		if (fieldsCatalogItemBulkDeleteJobEnabled) {
			Arrays.stream(fieldsCatalogItemBulkDeleteJob).forEach(fieldsCatalogItemBulkDeleteJobVal ->
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
            "fields[catalog-item-bulk-delete-job]", fieldsCatalogItemBulkDeleteJobVal.text)));
		}
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision",
            this.revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		builder.setResponseType("application/vnd.api+json");
		// Passes the full list together with the stored identifier, so a format saved from the
		// dialog is looked up in the same list the choices came from.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
