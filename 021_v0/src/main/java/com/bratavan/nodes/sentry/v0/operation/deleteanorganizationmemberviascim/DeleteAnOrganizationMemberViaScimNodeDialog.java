/*
 * Builds the node's Options tab, moves its values into a settings object, and fills them back in.
 * The tab has two text inputs for the path ids and a combo box for the result format. On save, the
 * values are copied into a private settings instance and validated before anything is written. On
 * load, the stored values are read into that instance and pushed back into the widgets. Each row
 * of the panel is a three-column grid: a right-aligned label, an empty spacer label, and an input
 * that stretches.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmemberviascim;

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

@SuppressWarnings("serial")
class DeleteAnOrganizationMemberViaScimNodeDialog extends NodeDialogPane {

    /**
     * Staging object between the widgets and the framework's NodeSettings. It is separate from the
     * model's instance; the two exchange data only through saved settings.
     */
    private final DeleteAnOrganizationMemberViaScimNodeSettings nodeSettings = new DeleteAnOrganizationMemberViaScimNodeSettings();
    private JTextField organizationIdOrSlug;
    private JTextField memberId;
    private JComboBox<ResponseMapper> resultFormat;

    DeleteAnOrganizationMemberViaScimNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row repeats one pattern. Column 0 holds a label with weightx 0 and no fill, column 1
     * holds an empty spacer, and column 2 holds the input with weightx 1 and horizontal fill, so
     * only the inputs absorb extra width. gridy then moves down one row and gridx goes back to 0.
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
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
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
        LabelButton memberIdLabel = new LabelButton("Member Id:");
        panel.add(memberIdLabel, c);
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
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo is filled from MAPPERS, so every item is a ResponseMapper. That is what lets
        // saveSettingsTo cast the selected item without a check.
        resultFormat = new JComboBox<>(DeleteAnOrganizationMemberViaScimNodeSettings.MAPPERS);
        // Shared renderer from ResponseMapper that draws each mapper entry in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        // Leaves gridy pointing at the next free row; nothing more is added after this.
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
        // currently nothing to do
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.memberId(memberId.getText());
        // Only the mapper's identifier string is stored, not the mapper object itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing. If either text field is empty, the save aborts with the
        // settings class's field-specific message and nothing is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        memberId.setText(nodeSettings.memberId());
        // The mapper is looked up by its stored identifier. If that identifier matches no entry in
        // MAPPERS, getResponseMapper throws here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Hook for dependent widget state; it currently has no effect.
        updateComponents();
    }

}
