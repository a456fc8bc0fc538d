/*
 * Holds the node's two options, the organization id or slug and the result-format identifier, and
 * stores them under fixed keys. MAPPERS lists the available response mappers: one reshapes the
 * JSON array of members into a fourteen-column table, and the other is a simple body mapper. The
 * result-format string picks one of them by identifier. The dialog and the model each own an
 * instance and exchange values only through the KNIME settings store.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsmembers;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAnOrganizationsMembersNodeSettings {
    
    //Path parameters
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means a new node fails validation until an id is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    
    /**
     * The order matters because the first entry is the default format and the combo box lists
     * entries in this order. The Jolt shift sends each field of every array element to rows[i][n],
     * where i is the element's index (#2) and n is its column number. The numbers 0 to 13 follow
     * the order of the addBodyColumn calls; for example, the email of the third member lands in
     * rows[2][5], the Email column.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"externalUsers\":\"rows[#2][0]\",\"user\":\"rows[#2][1]\",\"role\":\"rows[#2][2]\",\"roleName\":\"rows[#2][3]\",\"id\":\"rows[#2][4]\",\"email\":\"rows[#2][5]\",\"name\":\"rows[#2][6]\",\"orgRole\":\"rows[#2][7]\",\"pending\":\"rows[#2][8]\",\"expired\":\"rows[#2][9]\",\"flags\":\"rows[#2][10]\",\"dateCreated\":\"rows[#2][11]\",\"inviteStatus\":\"rows[#2][12]\",\"inviterName\":\"rows[#2][13]\"}}}]")
        .addBodyColumn(new DataColumnSpecCreator("External Users", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Role Name", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Org Role", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Pending", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Expired", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Flags", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Invite Status", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Inviter Name", StringCell.StringCellFactory.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the identifier of the table mapper, so new nodes produce the fourteen-column
     * table.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        // Values are stored as they are, including a null id.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Missing keys fall back to the given defaults instead of throwing, and loading never
        // validates; that happens later in validateSettings.
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // An empty string is rejected the same way as null.
        if(organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cOrganization Id or Slug\u201d is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }
    
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        // A linear search by identifier. A format that matches no mapper makes orElseThrow raise
        // NoSuchElementException, which reaches both the model's configure and the dialog's
        // loading.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
