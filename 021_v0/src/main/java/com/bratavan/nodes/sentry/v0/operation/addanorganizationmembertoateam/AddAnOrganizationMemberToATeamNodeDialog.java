/*
 * Gives the node a one-tab Swing form with three text fields and a result-format combo box, and
 * moves their values to and from KNIME settings through a private settings object. When the dialog
 * opens, loadSettingsFrom fills that object from the stored settings and copies its values into
 * the widgets. When the user applies, saveSettingsTo copies the widgets back into the object,
 * validates it and writes it out. The widget fields are created in createOptionsPanel, which the
 * constructor calls, so they are non-null before either settings method runs.
 */
package com.bratavan.nodes.sentry.v0.operation.addanorganizationmembertoateam;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "AddAnOrganizationMemberToATeam" Node.
 * Adds an organization member to a team.
 *
 *
 * This node dialog derives from {@link NodeDialogPane}, which allows creating a completely
 * custom dialog panel for the node. The methods
 * {@link NodeDialogPane#loadSettingsFrom(NodeSettingsRO, PortObjectSpec[])} and
 * {@link NodeDialogPane#saveSettingsTo(NodeSettingsWO)} are the methods which need to be
 * implemented at minimum.
 */
class AddAnOrganizationMemberToATeamNodeDialog extends NodeDialogPane {

    /**
     * Dialog-side staging copy of the settings, separate from the model's instance; values pass
     * through it in both directions, so its validation rules also decide whether the dialog may be
     * applied.
     */
    private final AddAnOrganizationMemberToATeamNodeSettings nodeSettings;
    private JTextField organizationIdOrSlug;
    private JTextField memberId;
    private JTextField teamIdOrSlug;
    private JComboBox<ResponseMapper> resultFormat;


    /**
     * New dialog pane for configuring the node. The dialog created here will show up when
     * double clicking on a node in KNIME Analytics Platform.
     */
    AddAnOrganizationMemberToATeamNodeDialog() {
        nodeSettings = new AddAnOrganizationMemberToATeamNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds four rows of three grid columns each: a right-anchored label at gridx 0, an empty
     * JLabel spacer at gridx 1, and the input at gridx 2. Only the input has weightx 1 and
     * horizontal fill, so it takes all extra width. gridy is incremented after each row; weightx,
     * fill and anchor are reset at the start of every row because the constraints object is
     * shared.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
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
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the same ResponseMapper instances as MAPPERS, in the same order, so
        // setSelectedItem in loadSettingsFrom can match the object returned by getResponseMapper.
        resultFormat = new JComboBox<>(AddAnOrganizationMemberToATeamNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Has no body; loadSettingsFrom calls it after the widgets are filled.
     */
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.memberId(memberId.getText());
        nodeSettings.teamIdOrSlug(teamIdOrSlug.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings,
                                    PortObjectSpec[] specs) throws NotConfigurableException {
        // The settings object is loaded first so each getter returns a stored value or its
        // default. A default of null for a text field leaves that field empty.
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        memberId.setText(nodeSettings.memberId());
        teamIdOrSlug.setText(nodeSettings.teamIdOrSlug());
        // getResponseMapper looks up the stored identifier and throws NoSuchElementException if no
        // mapper in MAPPERS has it.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
