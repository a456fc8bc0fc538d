/*
 * Builds the single Options tab of a KNIME node dialog and moves values between its Swing widgets
 * and a settings object. The panel is a grid of five rows. Organization, member and team
 * identifiers go in text fields, the JSON body in a syntax-highlighting editor, and the result
 * format is picked from the settings' MAPPERS. loadSettingsFrom fills the settings object from
 * stored settings and then copies its values into the widgets. saveSettingsTo goes the other way
 * and validates before anything is written.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersteamrole;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateAnOrganizationMembersTeamRoleNodeDialog extends NodeDialogPane {

    /**
     * The dialog keeps its own settings instance and uses it only as a staging area for conversion
     * and validation between the widgets and the stored settings.
     */
    private final UpdateAnOrganizationMembersTeamRoleNodeSettings nodeSettings = new UpdateAnOrganizationMembersTeamRoleNodeSettings();
    private JTextField organizationIdOrSlug;
    private JTextField memberId;
    private JTextField teamIdOrSlug;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    UpdateAnOrganizationMembersTeamRoleNodeDialog() {
        addTab("Options", createOptionsPanel());
        
        
    }

    /**
     * Every row uses three grid columns: a right-aligned label at x 0, an empty spacer label at x
     * 1, and the input at x 2. The input gets weight 1 so it takes the spare width. One
     * GridBagConstraints is reused for all rows, so x, weight, fill and anchor are reset at the
     * start of each row. Leaving one reset out would carry the previous input's settings onto the
     * next label.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // Each row ends by moving gridy down, so the next row's components land below this one.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton memberLabel = new LabelButton("Member Id:");
        panel.add(memberLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        memberId = new JTextField(30);
        panel.add(memberId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton teamLabel = new LabelButton("Team Id or Slug:");
        panel.add(teamLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        teamIdOrSlug = new JTextField(30);
        panel.add(teamIdOrSlug, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The body editor has JSON highlighting and code folding, wrapped in a scroll pane. Its
        // preferred 400 by 300 size gives it more height than the single-line rows.
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);

        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the mapper objects themselves, shown through
        // ResponseMapper.ListCellRenderer; only the selected mapper's identifier goes into the
        // settings.
        resultFormat = new JComboBox<>(UpdateAnOrganizationMembersTeamRoleNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat,c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /**
     * Widget values are copied first, then validated, and written only if validation passes. An
     * invalid entry throws InvalidSettingsException before the settings object is written.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.memberId(memberId.getText());
        nodeSettings.teamIdOrSlug(teamIdOrSlug.getText());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Stored settings are loaded into the settings object first and then pushed into the widgets.
     * The combo selection comes from getResponseMapper, which throws if no mapper carries the
     * stored identifier.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        memberId.setText(nodeSettings.memberId());
        teamIdOrSlug.setText(nodeSettings.teamIdOrSlug());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
